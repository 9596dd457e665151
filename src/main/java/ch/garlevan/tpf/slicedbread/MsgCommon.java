package ch.garlevan.tpf.slicedbread;

import ch.garlevan.tpf.slicedbread.messages.Msg;

/**
 * Base of the ordinary (non-error) messages exchanged between tasks.
 */
public abstract class MsgCommon extends Msg {
}
