/*
 * Builds the REPORTS home-page box with one link per report that ReportsStorage loads for the
 * session user. The box is clickable only for users holding SQUERY_ADD or USR_REPORTS. Links are
 * added before filtering, so a report title containing the filter keeps the box visible.
 */
package ch.garlevan.app.queuemetrics.homepage;

import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;

import it.garlevan.tpf.common.exceptions.TechException;

public class ReportsInfoBoxGenerator extends GenericInfoBoxGenerator {

    @Override
    public InfoBox createInfoBox(String queryFilter) throws TechException {
        InfoBox box = new InfoBox(InfoBoxType.REPORTS,
                oDec.k("home_reports_title"), oDec.k("home_reports_subtitle"),
                30, false);

        // Holding either key is enough; with neither, the destination stays empty.
        boolean showLandingPage
                = oU.hasKey("SQUERY_ADD")
                || oU.hasKey("USR_REPORTS");

        if (showLandingPage) {
            box.setDestination(new InfoBoxDestination("./qm_reports_load.do"));
        }

        addReportLinks(box);

        box.filterInfoBox(queryFilter);
        return box;
    }

    /**
     * Each report becomes a REPORT_URL link to qm_reports_load with parm2 such as "reportId=42"
     * and parm3 "true" or "false" from isPublic. Any TechException from loading is propagated to
     * the caller.
     */
    private void addReportLinks(InfoBox box) throws TechException {
        ReportsStorage list = ReportsStorage.build(conn, oU, props, oC, oDec);
        for (Report r : list.loadAllReportsForThisUser()) {
            box.addLink(new InfoBoxLink(
                    r.getTitle(),
                    InfoBoxLinkType.REPORT_URL,
                    "qm_reports_load",
                    "reportId=" + r.getReportId(),
                    String.valueOf(r.isPublic())));
        }
    }
}
