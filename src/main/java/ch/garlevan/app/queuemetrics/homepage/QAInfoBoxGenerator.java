/*
 * Builds the QA home-page box from the user's QA permission keys. The box itself becomes clickable
 * only with QA_REPORT, and each of the four links depends on its own keys. The search filter is
 * applied last, after every link has been added.
 */
package ch.garlevan.app.queuemetrics.homepage;

public class QAInfoBoxGenerator extends GenericInfoBoxGenerator {

    @Override
    public InfoBox createInfoBox(String queryFilter) {
        InfoBox box = new InfoBox(InfoBoxType.QA,
                oDec.k("home_qa_title"), oDec.k("home_qa_subtitle"),
                30, false);

        // Without QA_REPORT the box keeps the empty destination from the InfoBox constructor.
        if (oU.hasKey("QA_REPORT")) {
            box.setDestination(new InfoBoxDestination("./qm_qa_report_input.do"));
        }

        if (oU.hasKey("QA_REPORT")) {
            box.addLink(new InfoBoxLink(
                    oDec.k("fp_qa_runqa"),
                    InfoBoxLinkType.QMVERB,
                    "qm_qa_report_input", ""));
        }
        if (oU.hasKey("QA_GRADER")) {
            box.addLink(new InfoBoxLink(
                    oDec.k("fp_qa_grader_page"),
                    InfoBoxLinkType.QMVERB,
                    "qm_qa_grader_search", ""));
        }
        // The performance-tracking link needs both QA_PERF_TRACK and QA_REPORT; holding only one
        // of them leaves it out.
        if (oU.hasKey("QA_PERF_TRACK")
                && oU.hasKey("QA_REPORT")) {
            box.addLink(new InfoBoxLink(
                    oDec.k("fp_qa_perftrack_page"),
                    InfoBoxLinkType.QMVERB,
                    "qm_qa_perftrack_search", ""));
        }
        if (oU.hasKey("TASK_PUSH_TC")) {
            box.addLink(new InfoBoxLink(
                    oDec.k("fp_qa_traincoach_page"),
                    InfoBoxLinkType.QMVERB,
                    "qm_qa_training_coaching", ""));
        }
        box.filterInfoBox(queryFilter);
        return box;
    }
}
