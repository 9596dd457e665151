/*
 * A message that carries its sender and recipient PIDs, both null until set; the console routes by
 * the recipient and bounces to the sender.
 */
package ch.garlevan.tpf.slicedbread.messages;

import ch.garlevan.tpf.slicedbread.containers.PID;

/**
 * A message exchanged through the MessagingConsole; it knows its sender and its recipient.
 */
public abstract class Msg {

    private PID fromPid = null;
    private PID toPid = null;

    public PID getFromPid() {
        return fromPid;
    }

    public void setFromPid(PID fromPid) {
        this.fromPid = fromPid;
    }

    public PID getToPid() {
        return toPid;
    }

    public void setToPid(PID toPid) {
        this.toPid = toPid;
    }

    /**
     * Sets both ends in one call, as MsgPleaseStop.build does.
     */
    public void setRecipients(PID from, PID to) {
        fromPid = from;
        toPid = to;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " from " + fromPid + " to " + toPid;
    }
}
