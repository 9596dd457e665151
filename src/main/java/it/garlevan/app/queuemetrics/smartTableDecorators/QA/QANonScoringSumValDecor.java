/*
 * Renders a non-scoring QA item as "count: value", with the count read from numItemsCol. The value
 * is resolved through the QAItemTypeHandler helpers using the item's option string and type.
 * Dropdown codes become their labels, yes/no values 0 and 100 become localized words, and other
 * values show escaped as they are. An empty value shows the mandatory placeholder. A "-" value
 * returns a bare &nbsp; with no cell wrapper.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.QA;

import it.garlevan.app.queuemetrics.html.QAItemTypeHandler;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.presentation.html.Tag;

/**
 * Shows the number of items next to the resolved value of a non-scoring item
 *
 */
public class QANonScoringSumValDecor extends QAItemTypeHandler {
	private int numItemsCol = 0; // 0-based
	
	public QANonScoringSumValDecor(LDecoder oDec, int itemMultiOptionStringCol, int itemValueTypeCol, 
			int itemMandatoryCol, int itemSelectedCol, int numItemsCol) {
		super(oDec, null, false, false, itemMultiOptionStringCol, itemValueTypeCol, itemMandatoryCol, itemSelectedCol, itemSelectedCol);
		this.numItemsCol = numItemsCol;
	}

	/**
	 * decorate the cell
	 */
	public String decorate(LTable oTab, int pRow, int pCol, String width)
			throws TechException {

		String multiOptionString = oTab.getS(pRow, itemMultiOptionStringCol);
		String nomeColonnaValoreItem = oTab.getS(pRow, itemValueTypeCol);

		String itemVal = oTab.getS(pRow, pCol);
		oTab.getS(pRow, 1);
		oTab.getS(pRow, itemMandatoryCol);

		String value = Tag.safeHtml(itemVal);

		if (itemVal.equals("-"))
			return "&nbsp;";

		// Accipicchia ? Mandatory ?
		if (itemVal.length() == 0) {
			// Placehold obbligatorio
			value = oDec.k("qa_frm_mandatory");
		} else {

			// Cazzarola, non mandatory => calcoliamo il valore
			try {
				// If the option string fails validation, the item is treated as free value, so the
				// raw escaped value is kept.
				multiOptionString = ValidateMultiOptionString(multiOptionString,
						nomeColonnaValoreItem);
			} catch (UserException e) {
				// Fallback. Trattiamo come freevalue
				nomeColonnaValoreItem = "freevalue";
			}

			if (nomeColonnaValoreItem.compareTo("dropdown") == 0) {
				// Va bene, estraggo il valore
				LTable oTmp = multiOptionStringToLTable(
						multiOptionString, true);
				// Codes are searched in column 0 of the parsed options; if no code matches, the
				// escaped raw value stays.
				int idx = oTmp.find(0, itemVal);
				if (idx != -1) {
					value = Tag.safeHtml(oTmp.getS(idx, 1));
				}
			} else if (nomeColonnaValoreItem
					.compareTo("yesno") == 0) {

				int val = U.cint(itemVal);
				// Only 0 and 100 are mapped, so 50 stays shown as "50".
				if (val == 0 || val == 100) {
					value = oDec.k("td_yesno_no");
					if (val == 100)
						value = oDec.k("td_yesno_yes");
				}
			}

		}

		return "<td class='stData' style='width: " + width + ";'>" + Tag.safeHtml(oTab.getS(pRow, numItemsCol)) + ": " + value
				+ "</td>\n";
	}

}
