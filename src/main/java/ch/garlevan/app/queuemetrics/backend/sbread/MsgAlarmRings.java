package ch.garlevan.app.queuemetrics.backend.sbread;

import ch.garlevan.tpf.slicedbread.MsgCommon;

/**
 * Message delivered to a task when its alarm rings.
 * 
 */
public class MsgAlarmRings extends MsgCommon {
    @Override
    public String toString() {
        // Fixed text used when the message is logged.
        return "MsgAlarmRings";
    }
    
}
