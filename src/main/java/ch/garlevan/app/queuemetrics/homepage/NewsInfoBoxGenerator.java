/*
 * Builds the NEWS box with a JavaScript destination that starts the qm_homepage_load transaction.
 * Having no links, it is hidden unless the filter matches its title or subtitle.
 */
package ch.garlevan.app.queuemetrics.homepage;

public class NewsInfoBoxGenerator extends GenericInfoBoxGenerator {

    @Override
    public InfoBox createInfoBox(String queryFilter) {
        InfoBox box = new InfoBox(InfoBoxType.NEWS,
                oDec.k("home_news_title"), oDec.k("home_news_subtitle"),
                30, false);
        box.setDestination(
                new InfoBoxDestination(
                        "javascript:startTransaction('qm_homepage_load', '')"));
        box.filterInfoBox(queryFilter);
        return box;
    }
    
}
