/*
 * Holds one clickable entry of a home-page box: display text, a link type, and up to three string
 * parameters whose meaning depends on the type. In the generators shown, QMVERB links put a verb
 * name in parm1 and a value such as "reportId=7" in parm2.
 */
package ch.garlevan.app.queuemetrics.homepage;

import java.io.Serializable;

public class InfoBoxLink implements Serializable {

    /**
     * This text is what InfoBox.filterLinksByQuery compares, ignoring case, against the search
     * filter.
     */
    String text;
    InfoBoxLinkType type;
    String parm1;
    String parm2;
    String parm3;

    /**
     * parm3 stays null with this constructor. ReportsInfoBoxGenerator uses the five-argument form
     * to pass a report's public flag as "true" or "false".
     */
    public InfoBoxLink(String text, InfoBoxLinkType type, String parm1, String parm2) {
        this.text = text;
        this.type = type;
        this.parm1 = parm1;
        this.parm2 = parm2;
    }

    public InfoBoxLink(String text, InfoBoxLinkType type, String parm1, String parm2, String parm3) {
        this.text = text;
        this.type = type;
        this.parm1 = parm1;
        this.parm2 = parm2;
        this.parm3 = parm3;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public InfoBoxLinkType getType() {
        return type;
    }

    public void setType(InfoBoxLinkType type) {
        this.type = type;
    }

    public String getParm1() {
        return parm1;
    }

    public void setParm1(String parm1) {
        this.parm1 = parm1;
    }

    public String getParm2() {
        return parm2;
    }

    public void setParm2(String parm2) {
        this.parm2 = parm2;
    }

    public String getParm3() {
        return parm3;
    }

    public void setParm3(String parm3) {
        this.parm3 = parm3;
    }

    /**
     * Shortcut for the four-argument constructor with the type fixed to QMVERB, leaving parm3
     * null.
     */
    public static InfoBoxLink asQmVerb(String text, String parm1, String parm2) {
        return new InfoBoxLink(text, InfoBoxLinkType.QMVERB, parm1, parm2);
    }
}
