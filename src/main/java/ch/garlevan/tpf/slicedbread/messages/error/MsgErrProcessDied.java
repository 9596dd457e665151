package ch.garlevan.tpf.slicedbread.messages.error;

import ch.garlevan.tpf.slicedbread.messages.Msg;

/**
 * Sent to the parent when a task ended with an uncaught error; the sender is the dead task.
 */
public class MsgErrProcessDied extends Msg {

    /**
     * The Throwable caught from the task's run(); it may be an Error, not just an Exception.
     */
    private final Throwable cause;

    public MsgErrProcessDied(Throwable cause) {
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return super.toString() + ": " + cause;
    }
}
