/*
 * Renders a yes/no select next to the hidden input that carries the grid value. The select has no
 * name, so it is not submitted; its onchange copies the chosen value into the hidden field, which
 * GridSmartTable.parse reads.
 */
package it.garlevan.app.queuemetrics.gridSmartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;

/**
 * Emits a Yes/No combo
 * 
 */
public class YesNoGridSmartTableDecor extends GridSmartTableDecor {

	public YesNoGridSmartTableDecor(GridSmartTable parent) {
		super(parent);
	}

	@Override
	public String decorate(LTable table, int row, int col, String width) {
		// A value other than 0 or 1 marks neither option as selected, while the hidden field still
		// holds that value until the user changes the select.
		int valIn = table.getI(row, col); // 0 -> false
		String cellContent =
				renderHiddenField("" + valIn, row, col);

		return "<td class='stData' style='width: " + width + "px;' align='right'>"
				+ generateYesNoCombo(valIn, row, col, width)
				+ cellContent + "</td>\n";
	}

	private String generateYesNoCombo(int valIn, int row, int col, String width) {
		String id = smartTable.getItemsID(row, col);
		String idcombo = id + "_yn";
		// For id "q_0_4" the select is "q_0_4_yn", and the jQuery handler writes its value into
		// the element with id "q_0_4".
		String js =
				" onchange='$(\"#" + id + "\")[0].value = $(\"#" + idcombo
						+ "\")[0].value;' ";
		StringBuffer combo = new StringBuffer();
		combo.append("<select id=\"" + idcombo + "\" " + js + " "
				+ "style='width: " + width + "px;'" + ">\r");
		combo.append("<option value=\"1\" " + (valIn == 1 ? "selected" : "")
				+ ">");
		combo.append(oLDec.k("td_yesno_yes"));
		combo.append("</option>\r");
		combo.append("<option value=\"0\" " + (valIn == 0 ? "selected" : "")
				+ ">");
		combo.append(oLDec.k("td_yesno_no"));
		combo.append("</option>\r");
		combo.append("</select>\r");
		return combo.toString();
	}

}
