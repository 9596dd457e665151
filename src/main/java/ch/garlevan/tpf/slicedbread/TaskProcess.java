package ch.garlevan.tpf.slicedbread;

import ch.garlevan.tpf.slicedbread.containers.PID;

/**
 * A task that the MessagingConsole runs on its own thread; run() is its body and getOwnPid()
 * the mailbox it receives on.
 */
public abstract class TaskProcess implements Runnable {

    /**
     * null until the console registers the task. volatile because it is set by the registering
     * thread and read from the task's own thread.
     */
    private volatile PID ownPid = null;

    public PID getOwnPid() {
        return ownPid;
    }

    /**
     * Package-private, so only MessagingConsole assigns it.
     */
    void setOwnPid(PID pid) {
        ownPid = pid;
    }

    public MessagingConsole getConsole() {
        return MessagingConsole.getConsole();
    }
}
