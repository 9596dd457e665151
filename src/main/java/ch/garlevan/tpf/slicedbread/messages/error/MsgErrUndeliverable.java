package ch.garlevan.tpf.slicedbread.messages.error;

import ch.garlevan.tpf.slicedbread.messages.Msg;

/**
 * Returned to the sender of a message whose recipient is not (or no longer) registered.
 */
public class MsgErrUndeliverable extends Msg {

    private final Msg original;

    public MsgErrUndeliverable(Msg original) {
        this.original = original;
        // The pids are swapped so the error goes from the original recipient back to the original
        // sender.
        setRecipients(original.getToPid(), original.getFromPid());
    }

    public Msg getOriginal() {
        return original;
    }

    @Override
    public String toString() {
        return super.toString() + ": " + original;
    }
}
