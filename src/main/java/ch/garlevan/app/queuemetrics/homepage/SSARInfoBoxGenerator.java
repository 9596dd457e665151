/*
 * Builds the SSAR home-page box with no destination, listing the session user's reports from
 * ReportsStorage. A report link survives filtering when its title contains the filter.
 */
package ch.garlevan.app.queuemetrics.homepage;

import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;

import it.garlevan.tpf.common.exceptions.TechException;

public class SSARInfoBoxGenerator extends GenericInfoBoxGenerator {

    @Override
    public InfoBox createInfoBox(String queryFilter) throws TechException {
        InfoBox box = new InfoBox(InfoBoxType.SSAR,
                oDec.k("home_ssar_title"), oDec.k("home_ssar_subtitle"),
                30, false);

        addReportLinks(box);

        box.filterInfoBox(queryFilter);
        return box;
    }

    /**
     * Loads the same reports as the REPORTS box, but builds plain QMVERB links with
     * "reportId=<id>" in parm2 and no public flag, leaving parm3 null.
     */
    private void addReportLinks(InfoBox box) throws TechException {
        ReportsStorage list = ReportsStorage.build(conn, oU, props, oC, oDec);
        for (Report r : list.loadAllReportsForThisUser()) {
            box.addLink(new InfoBoxLink(
                    r.getTitle(),
                    InfoBoxLinkType.QMVERB,
                    "qm_reports_load",
                    "reportId=" + r.getReportId()));
        }
    }
}
