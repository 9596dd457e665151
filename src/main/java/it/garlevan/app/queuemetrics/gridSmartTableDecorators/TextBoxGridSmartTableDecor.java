/*
 * Renders a grid cell as an editable text input named with getItemsID, so GridSmartTable.parse
 * reads the edited value under the same key. No hidden field is added, because the input itself
 * posts the value.
 */
package it.garlevan.app.queuemetrics.gridSmartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.presentation.html.Tag;

/**
 * Emits a simple input box
 * 
 */
public class TextBoxGridSmartTableDecor extends GridSmartTableDecor {

	public TextBoxGridSmartTableDecor(GridSmartTable parent) {
		super(parent);
	}

	@Override
	public String decorate(LTable table, int row, int col, String width) {
		return "<td class='stData' style='width: " + width + "px;' align='right'>"
				+ generateTextBox(table.getS(row, col), row, col, width) + "</td>\n";
	}

	private String generateTextBox(String currentVal, int row, int col, String width) {
		// With prefix "q", row 2 and column 3, the id is "q_2_3".
		String id = smartTable.getItemsID(row, col);
		String combo = "<input " + "style='width: " + width + "px;' "
				+ "type=\"text\" name=\"" + id + "\" id=\"" + id + "\" "
				+ "class=\"qm-input\" " + "value=\""
				+ Tag.safeHtmlParameterContent(currentVal) + "\"" + ">";
		return combo;
	}

}
