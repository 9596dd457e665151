package ch.garlevan.tpf.slicedbread.messages.common;

import ch.garlevan.tpf.slicedbread.MsgCommon;

/**
 * Tells that a task ended normally; the sender is the task that ended.
 */
public class MsgProcessEnded extends MsgCommon {
}
