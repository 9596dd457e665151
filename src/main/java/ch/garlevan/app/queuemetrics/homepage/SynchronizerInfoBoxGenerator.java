/*
 * Builds the SYNCHRONIZER box, whose destination passes oi=1 to the synchronizer page. Having no
 * links, the box is hidden unless the filter matches its title or subtitle.
 */
package ch.garlevan.app.queuemetrics.homepage;

public class SynchronizerInfoBoxGenerator extends GenericInfoBoxGenerator {

    @Override
    public InfoBox createInfoBox(String queryFilter) {
        InfoBox box = new InfoBox(InfoBoxType.SYNCHRONIZER,
                oDec.k("home_synchronizer_title"),
                oDec.k("home_synchronizer_subtitle"), 30, false);
        box.setDestination(new InfoBoxDestination("./qm_synchronizer_load.do?oi=1"));
        box.filterInfoBox(queryFilter);
        return box;

    }
}
