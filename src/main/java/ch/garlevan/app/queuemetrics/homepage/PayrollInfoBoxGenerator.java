/*
 * Builds the PAYROLL box, whose destination opens the payroll search page. With no links, it hides
 * unless the filter matches its title or subtitle.
 */
package ch.garlevan.app.queuemetrics.homepage;

public class PayrollInfoBoxGenerator extends GenericInfoBoxGenerator {

    @Override
    public InfoBox createInfoBox(String queryFilter) {
        InfoBox box = new InfoBox(InfoBoxType.PAYROLL,
                oDec.k("home_payroll_title"), oDec.k("home_payroll_subtitle"),
                30, false);
        box.setDestination(new InfoBoxDestination("./payroll/searchPage.jsp"));
        box.filterInfoBox(queryFilter);
        return box;
    }
}
