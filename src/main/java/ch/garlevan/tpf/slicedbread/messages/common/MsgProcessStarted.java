package ch.garlevan.tpf.slicedbread.messages.common;

import ch.garlevan.tpf.slicedbread.MsgCommon;

/**
 * Sent by the console to the parent when a task's thread starts; the sender is the new task.
 */
public class MsgProcessStarted extends MsgCommon {
}
