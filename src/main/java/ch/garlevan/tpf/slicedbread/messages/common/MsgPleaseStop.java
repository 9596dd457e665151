package ch.garlevan.tpf.slicedbread.messages.common;

import ch.garlevan.tpf.slicedbread.MsgCommon;
import ch.garlevan.tpf.slicedbread.containers.PID;

/**
 * Asks a task to end; the task is expected to shut down and return.
 */
public class MsgPleaseStop extends MsgCommon {

    /**
     * Only a request: the console delivers it but never stops the thread itself.
     */
    public static MsgPleaseStop build(PID from, PID to) {
        MsgPleaseStop m = new MsgPleaseStop();
        m.setRecipients(from, to);
        return m;
    }
}
