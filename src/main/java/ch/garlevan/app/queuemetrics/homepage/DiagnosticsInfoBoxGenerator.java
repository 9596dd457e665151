/*
 * Builds the DIAGNOSTICS home-page box with seven fixed QMVERB links to inspection and test pages.
 * These are added for every user, with no permission check, and then narrowed by the search
 * filter. No destination is set, so clicking the box itself uses the empty destination from the
 * InfoBox constructor.
 */
package ch.garlevan.app.queuemetrics.homepage;

public class DiagnosticsInfoBoxGenerator extends GenericInfoBoxGenerator {

    @Override
    public InfoBox createInfoBox(String queryFilter) {
        // The subtitle is empty, so a non-empty filter can keep this box visible only through the
        // title or a surviving link text.
        InfoBox box = new InfoBox(InfoBoxType.DIAGNOSTICS,
                oDec.k("home_diagnostics_title"), "", 30, false);

        box.addLink(new InfoBoxLink(
                oDec.k("home_dbtest_db_inspector"),
                InfoBoxLinkType.QMVERB,
                "dbtest_inspector", ""));
        box.addLink(new InfoBoxLink(
                oDec.k("home_dbtest_ephemeral_attribute_inspector"),
                InfoBoxLinkType.QMVERB,
                "dbtest_ephemeral_inspector", ""));
        box.addLink(new InfoBoxLink(
                oDec.k("home_dbtest_configuration"),
                InfoBoxLinkType.QMVERB,
                "dbtest_viewconfig", ""));
        box.addLink(new InfoBoxLink(
                oDec.k("home_dbtest_ami_queue"),
                InfoBoxLinkType.QMVERB,
                "dbtest_ami_queue", ""));
        box.addLink(new InfoBoxLink(
                oDec.k("home_dbtest_ram_cache"),
                InfoBoxLinkType.QMVERB,
                "dbtest_cache", ""));
        box.addLink(new InfoBoxLink(
                oDec.k("home_dbtest_ami"),
                InfoBoxLinkType.QMVERB,
                "dbtest_ami_choose", ""));
        // This is the only link here that carries "N" as its second parameter; the others pass an
        // empty string.
        box.addLink(new InfoBoxLink(
                oDec.k("home_dbtest_smtp"),
                InfoBoxLinkType.QMVERB,
                "dbtest_smtp", "N"));

        box.filterInfoBox(queryFilter);
        return box;
    }
}
