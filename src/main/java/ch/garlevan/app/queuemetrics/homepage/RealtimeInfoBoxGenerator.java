/*
 * Builds the REALTIME box, whose destination opens the realtime page from home. Since it has no
 * links, filtering hides it unless the title or subtitle contains the filter.
 */
package ch.garlevan.app.queuemetrics.homepage;

public class RealtimeInfoBoxGenerator extends GenericInfoBoxGenerator {

    @Override
    public InfoBox createInfoBox(String queryFilter) {
        InfoBox box = new InfoBox(InfoBoxType.REALTIME,
                oDec.k("home_realtime_title"), oDec.k("home_realtime_subtitle"),
                30, false);
        box.setDestination(new InfoBoxDestination("./qm_realtime2_fromhome.do"));
        box.filterInfoBox(queryFilter);
        return box;
    }
}
