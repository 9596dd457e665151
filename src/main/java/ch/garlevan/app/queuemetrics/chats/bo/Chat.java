package ch.garlevan.app.queuemetrics.chats.bo;

import java.util.Date;

/**
 * A row of the <code>chats</code> table: one chat or transcribed call.
 * <code>speakers</code> holds the speaker names separated by "|"; a segment's
 * speaker_id is the position of its name in that list.
 */
public class Chat {
    /**
     * The database key of the chat.
     */
    public int id;
    public String driverId = "";
    public String extChatId;
    public String uniqueId = "";
    public Date startedAt;
    public ChatType type = ChatType.TRANSCRIPTION;
    public String fileName = "";
    public String lang = "";
    public ChatStatus status = ChatStatus.OK;
    /**
     * Empty until speaker names are known; since names are joined with "|", a name containing "|"
     * would shift every later speaker_id.
     */
    public String speakers = "";

    public String sysDtCreazione;
    public int sysUserCreazione;
    public String sysDtModifica;
    public int sysUserModifica;
    public int sysOptilock;
}
