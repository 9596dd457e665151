/*
 * Builds the ICON home-page box with a localized title and subtitle, a 30-day expiry and a
 * destination at VERB_QAP. Because it has no links, filtering hides it unless the search text
 * appears in the title or subtitle.
 */
package ch.garlevan.app.queuemetrics.homepage;

public class AgentPageInfoBoxGenerator extends GenericInfoBoxGenerator {

    public final static String VERB_QAP = "./qm_qap_load.do";

    @Override
    public InfoBox createInfoBox(String queryFilter) {
        InfoBox box = new InfoBox(InfoBoxType.ICON,
                oDec.k("home_qap_title"), oDec.k("home_qap_subtitle"),
                30, false);
        box.setDestination(new InfoBoxDestination(VERB_QAP));
        box.filterInfoBox(queryFilter);
        return box;
    }
}
