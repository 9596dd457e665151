/*
 * Renders a right-aligned group of icon buttons for an export job row: an optional test button,
 * then an optional cronjob button, then the edit button. The test button needs the user key
 * USR_REPORTS_EXPORT and a value other than -1 in column 4. The cronjob button appears when column
 * 0 of the row equals column 1 of any row in the table given to the constructor.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class ButtonModificaDecor_ReportsExport implements
		TpfCellDecoratorInterface {

	private LDecoder oDec = null;

	private LUser oU = null;

	private LTable export_jobs_with_cronjobs = null;

	private HtmlGeneratorEx oH = null;

	private String stVerbPrefix = "";

	public ButtonModificaDecor_ReportsExport(HtmlGeneratorEx oH, LDecoder oDec,
			LUser oU, LTable export_jobs_with_cronjobs, String stVerbPrefix) {
		this.oH = oH;
		this.oDec  = oDec;
		this.oU = oU;
		this.export_jobs_with_cronjobs = export_jobs_with_cronjobs;
		this.stVerbPrefix = stVerbPrefix;
	}

	public String decorate(LTable oRT, int iRow, int iCol, String stWidth)
			throws TechException {
		String ActionID = oRT.getS(iRow, iCol);
		String button = "";
		String testButton = "";
		String cronjobIcon = "";
		int jobID = oRT.getI(iRow, 0);

		button = this.oH.iconButton(
				"<span garlevan-icon='pencil' title='Edit'></span>", true, "",
				this.stVerbPrefix + "_edit", Tag.safeJSParmContent(ActionID), "Q-button-icon");

		// Test button only with the export key and when column 4 is not -1
		if (this.oU.hasKey("USR_REPORTS_EXPORT")
				&& oRT.getI(iRow, 4) != -1) {
			// Builds a javascript: link to testExport from U.cint of the cell text; its title is
			// the localized text for reports_export_test_icon.
			testButton = this.oH
					.drawIconButton(
							"<span garlevan-icon='play-circle' title='"+oDec.k("reports_export_test_icon")+"'></span>", true, "",
							"javascript:testExport(" + U.cint(ActionID)
									+ ")", "Q-button-icon");
		}

		// The loop does not stop at the first match; repeated matches rebuild the same button, so
		// the result does not change.
		for (int i = 0; i < this.export_jobs_with_cronjobs
				.numRows(); i++) {
			if (jobID == this.export_jobs_with_cronjobs.getI(i, 1))
				cronjobIcon = this.oH.iconButton(
						"<span garlevan-icon='clock' title='Edit Cronjob'></span>", true, "",
						"qm_cfg2_cronjobs_list", Tag.safeJSParmContent(ActionID), "Q-button-icon");
		}

		// A missing button is an empty string, yet both joining spaces stay, so the edit button
		// then follows two spaces.
		button = testButton + " " + cronjobIcon + " " + button;
		String td = "  <td class='stData' style='width: " + stWidth + ";'><div class='L-row L-gap-16 L-justify-flexend'>" + button + "</div></td>\n";
		return td;
	}

}
