package ch.garlevan.tpf.slicedbread;

import ch.garlevan.tpf.slicedbread.containers.PID;
import ch.garlevan.tpf.slicedbread.containers.QueueInfo;
import ch.garlevan.tpf.slicedbread.messages.Msg;
import ch.garlevan.tpf.slicedbread.messages.common.MsgProcessEnded;
import ch.garlevan.tpf.slicedbread.messages.common.MsgProcessStarted;
import ch.garlevan.tpf.slicedbread.messages.error.MsgErrProcessDied;
import ch.garlevan.tpf.slicedbread.messages.error.MsgErrUndeliverable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The in-process messaging backplane. Each registered process has a name, a PID and a mailbox;
 * tasks run on their own threads, and their parent is told when they start, end or die.
 * A message to a PID that is not registered goes back to its sender as MsgErrUndeliverable.
 */
public class MessagingConsole {

    private static final Logger logger = LoggerFactory.getLogger(MessagingConsole.class);
    /**
     * One console for the whole JVM.
     */
    private static final MessagingConsole console = new MessagingConsole();

    /**
     * Incremented only under the console lock, so PIDs are numbered 1, 2, 3... without repeats.
     */
    private int lastId = 0;
    /**
     * Insertion-ordered, so list() follows registration order. With several processes of the same
     * name, findByDescription returns the oldest.
     */
    private final Map<PID, Mailbox> boxes = new LinkedHashMap<PID, Mailbox>();

    private static class Mailbox {
        final PID parent;
        final Thread thread;
        final LinkedBlockingQueue<Msg> queue = new LinkedBlockingQueue<Msg>();

        Mailbox(PID parent, Thread thread) {
            this.parent = parent;
            this.thread = thread;
        }
    }

    public static MessagingConsole getConsole() {
        return console;
    }

    /**
     * Gives the calling thread a mailbox under the name descr, so that it can send and receive.
     * If the name is already registered, its PID is returned.
     */
    public synchronized PID registerExistingThread(String descr) {
        PID pid = findByDescription(descr);
        if (pid == null) {
            // Nothing ever unregisters this mailbox; unregister is called only when a task started
            // by register() ends. The parent is null.
            pid = new PID(++lastId, descr);
            boxes.put(pid, new Mailbox(null, Thread.currentThread()));
        }
        return pid;
    }

    /**
     * The PID of the process registered as name, or null if there is none.
     */
    public PID registerExistingThreadByName(String name) {
        // Only looks the name up; it never creates a mailbox.
        return findByDescription(name);
    }

    /**
     * The PID of the process registered as descr, or null if there is none.
     */
    public synchronized PID findByDescription(String descr) {
        for (PID pid : boxes.keySet()) {
            if (pid.getDescr().equals(descr)) {
                return pid;
            }
        }
        return null;
    }

    /**
     * Registers task under descr and starts it on a new thread; parent (may be null) gets
     * MsgProcessStarted, then MsgProcessEnded or MsgErrProcessDied.
     */
    public synchronized PID register(final PID parent, String descr, final TaskProcess task) {
        // register() does not check names, so two processes may share a description.
        final PID pid = new PID(++lastId, descr);
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                runTask(parent, pid, task);
            }
        }, descr);
        // A daemon thread does not keep the JVM running.
        th.setDaemon(true);
        // The PID and the mailbox are in place before the thread starts, so the task can receive
        // at once. The lock is held until return, so the task's first send (MsgProcessStarted)
        // waits for register() to finish.
        task.setOwnPid(pid);
        boxes.put(pid, new Mailbox(parent, th));
        th.start();
        return pid;
    }

    /**
     * Like register(), unless a process named descr is already registered: then its PID is
     * returned and task is not started.
     */
    public synchronized PID registerIfNotRunning(PID parent, String descr, TaskProcess task) {
        PID pid = findByDescription(descr);
        // The lookup and the start happen under one lock, so two callers cannot both start a task
        // with the same name.
        return pid != null ? pid : register(parent, descr, task);
    }

    private void runTask(PID parent, PID pid, TaskProcess task) {
        notifyParent(new MsgProcessStarted(), pid, parent);
        Throwable err = null;
        try {
            task.run();
        } catch (Throwable t) {
            logger.error("Process {} died", pid, t);
            err = t;
        }
        // Unregistering before the final notice bounces mail still queued for the task. It also
        // makes any reply to that notice come back as MsgErrUndeliverable.
        unregister(pid);
        notifyParent(err == null ? new MsgProcessEnded() : new MsgErrProcessDied(err), pid, parent);
    }

    private void notifyParent(Msg m, PID pid, PID parent) {
        if (parent != null) {
            m.setRecipients(pid, parent);
            send(m);
        }
    }

    /**
     * Removes the mailbox of pid; messages still queued go back to their senders.
     */
    private synchronized void unregister(PID pid) {
        Mailbox mb = boxes.remove(pid);
        if (mb != null) {
            // Runs under the console lock, so no message can join the queue while it is being
            // drained.
            for (Msg m : mb.queue) {
                bounce(m);
            }
        }
    }

    /**
     * Queues m for its recipient, or returns it to its sender if the recipient is unknown.
     */
    public synchronized void send(Msg m) {
        // A message with no recipient is bounced like one for an unknown PID.
        Mailbox mb = m.getToPid() == null ? null : boxes.get(m.getToPid());
        if (mb != null) {
            mb.queue.add(m);
        } else {
            bounce(m);
        }
    }

    private void bounce(Msg m) {
        logger.debug("Undeliverable: {}", m);
        Mailbox sender = m.getFromPid() == null ? null : boxes.get(m.getFromPid());
        // An MsgErrUndeliverable is never bounced again, which stops two missing mailboxes from
        // trading errors for ever. With no known sender the message is only logged.
        if (sender != null && !(m instanceof MsgErrUndeliverable)) {
            sender.queue.add(new MsgErrUndeliverable(m));
        }
    }

    /**
     * Waits up to timeoutMs for the next message of pid.
     *
     * @return the message, or null if none arrived in time
     * @throws IllegalStateException if pid has no mailbox
     */
    public Msg receive(PID pid, long timeoutMs) throws InterruptedException {
        Mailbox mb;
        // Only the lookup holds the lock; the wait runs outside it, so other threads can send
        // while this one blocks.
        synchronized (this) {
            mb = boxes.get(pid);
        }
        if (mb == null) {
            throw new IllegalStateException("No mailbox for " + pid);
        }
        return mb.queue.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /**
     * A snapshot of all the registered processes.
     */
    public synchronized List<QueueInfo> list() {
        List<QueueInfo> ret = new ArrayList<QueueInfo>();
        for (Map.Entry<PID, Mailbox> e : boxes.entrySet()) {
            Mailbox mb = e.getValue();
            // For a thread registered with registerExistingThread, alive reports the registering
            // thread itself.
            ret.add(new QueueInfo(e.getKey(), mb.parent, mb.queue.size(), mb.thread.isAlive()));
        }
        return ret;
    }
}
