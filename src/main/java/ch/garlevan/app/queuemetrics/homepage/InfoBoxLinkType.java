/*
 * Lists the three kinds of box links; each constant carries a string equal to its own name, which
 * getInfoBoxType returns.
 */
package ch.garlevan.app.queuemetrics.homepage;

public enum InfoBoxLinkType {

    URL("URL"),
    QMVERB("QMVERB"),
    REPORT_URL("REPORT_URL");

    private final String infoBoxLinkType;

    private InfoBoxLinkType(String name) {
        this.infoBoxLinkType = name;
    }

    public String getInfoBoxType() {
        return infoBoxLinkType;
    }
}
