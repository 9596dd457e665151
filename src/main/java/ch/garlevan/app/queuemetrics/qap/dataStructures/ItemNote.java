/*
 * Stores a note record with private fields behind plain getters and setters, and builds new ones
 * through two static factories. buildEvent and buildComment both start from
 * buildNoteWithAssociationParms, which fills relCId, relTst, relQ and relAg, then each sets its
 * own NoteType and title, and only buildComment also sets bodyMd. Fields the factories leave alone
 * (id, lUpdBy, lUpdOn, optLck, visKey) keep Java defaults until set: 0 for ints and null for
 * strings.
 */
package ch.garlevan.app.queuemetrics.qap.dataStructures;

import java.io.Serializable;

/**
 * Storage for item notes, i.e. the cards
 */
public class ItemNote implements Serializable {


    private int id;
    private NoteType type;
    private String title;
    private String bodyMd;
    private String relCId;
    private int relTst;
    private String relQ;
    private String relAg;
    private String lUpdBy;
    private String lUpdOn;
    private int optLck;
    private String visKey;



    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null one prints as 'null', while ints
        // are appended bare.
        final StringBuilder sb = new StringBuilder("ItemNote{");
        sb.append("id=").append(id);
        sb.append(", type=").append(type);
        sb.append(", title='").append(title).append('\'');
        sb.append(", bodyMd='").append(bodyMd).append('\'');
        sb.append(", relCId='").append(relCId).append('\'');
        sb.append(", relTst=").append(relTst);
        sb.append(", relQ='").append(relQ).append('\'');
        sb.append(", relAg='").append(relAg).append('\'');
        sb.append(", lUpdBy='").append(lUpdBy).append('\'');
        sb.append(", lUpdOn='").append(lUpdOn).append('\'');
        sb.append(", optLck=").append(optLck);
        sb.append(", visKey='").append(visKey).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public NoteType getType() {
        return type;
    }

    public void setType(NoteType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBodyMd() {
        return bodyMd;
    }

    public void setBodyMd(String bodyMd) {
        this.bodyMd = bodyMd;
    }

    public String getRelCId() {
        return relCId;
    }

    public void setRelCId(String relCId) {
        this.relCId = relCId;
    }

    public int getRelTst() {
        return relTst;
    }

    public void setRelTst(int relTst) {
        this.relTst = relTst;
    }

    public String getRelQ() {
        return relQ;
    }

    public void setRelQ(String relQ) {
        this.relQ = relQ;
    }

    public String getRelAg() {
        return relAg;
    }

    public void setRelAg(String relAg) {
        this.relAg = relAg;
    }

    public String getlUpdBy() {
        return lUpdBy;
    }

    public void setlUpdBy(String lUpdBy) {
        this.lUpdBy = lUpdBy;
    }

    public String getlUpdOn() {
        return lUpdOn;
    }

    public void setlUpdOn(String lUpdOn) {
        this.lUpdOn = lUpdOn;
    }

    public int getOptLck() {
        return optLck;
    }

    public void setOptLck(int optLck) {
        this.optLck = optLck;
    }

    public String getVisKey() {
        return visKey;
    }

    public void setVisKey(String visKey) {
        this.visKey = visKey;
    }



    /**
     * Build an event for a specific point in time
     * @param title
     * @param relCId
     * @param relTst
     * @param relQ
     * @param relAg
     * @return
     */
    public static ItemNote buildEvent(String title, String relCId, int relTst, String relQ, String relAg) {
        // relCId, relQ and relAg are lowercased by the shared helper, so a null in any of them
        // throws NullPointerException before the type is set.
        ItemNote out = buildNoteWithAssociationParms(relCId, relTst, relQ, relAg);

        // An event never gets a body: bodyMd stays null, which toString shows as bodyMd='null'.
        out.setType(NoteType.EVENT);
        out.setTitle(title);

        return out ;
    }

    /**
     * Build a Note for something
     * @param title
     * @param bodyMd
     * @param relCId
     * @param relTst
     * @param relQ
     * @param relAg
     * @return
     */
    public static ItemNote buildComment(String title, String bodyMd, String relCId, int relTst, String relQ, String relAg) {
        // Same association path as buildEvent; the two factories differ only in NoteType and in
        // setting bodyMd.
        ItemNote out = buildNoteWithAssociationParms(relCId, relTst, relQ, relAg);

        out.setType(NoteType.NOTE);
        out.setTitle(title);
        out.setBodyMd(bodyMd);

        return out;
    }

    private static ItemNote buildNoteWithAssociationParms(String relCId, int relTst, String relQ, String relAg) {
        ItemNote out = new ItemNote();
        // Lowercasing normalises the stored string keys, e.g. "ABC" becomes "abc", while relTst is
        // copied unchanged.
        out.setRelCId(lc(relCId));
        out.setRelTst(relTst);
        out.setRelAg(lc(relAg));
        out.setRelQ(lc(relQ));
        return out;
    }

    private static String lc(String s) {
        // Uses the default locale's case rules, so some letters can map differently across
        // locales; a null argument throws NullPointerException.
        return s.toLowerCase();
    }
}
