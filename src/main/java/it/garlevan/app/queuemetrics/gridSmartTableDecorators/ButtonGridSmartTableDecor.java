package it.garlevan.app.queuemetrics.gridSmartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.presentation.html.Tag;

/**
 * Shows a button with the given name, which calls a javascript if pressed.
 * 
 */
public class ButtonGridSmartTableDecor extends GridSmartTableDecor {

	private String onClickFunctionName = "";
	private String label = "";
	private int enabledCol = -1;
	private int disabledValue = 0;

	/**
	 * Initialize the decorator.
	 * 
	 * @param parent
	 *            the gridsmartTable parent
	 * @param label
	 *            the button name
	 * @param onClickFunctionName
	 *            the action to execute when button is clicked. It is passed the
	 *            row number and the text value to send to the button receiver.
	 */
	public ButtonGridSmartTableDecor(GridSmartTable parent, String label,
			String onClickFunctionName) {
		super(parent);
		this.label = label;
		this.onClickFunctionName = onClickFunctionName;
	}

	/**
	 * Optionally hides the button when a column holds the disabled value.
	 * 
	 * @param col
	 *            the column number to inspect
	 * @param disabledValue
	 *            the value that signal that the item is disabled
	 */
	public ButtonGridSmartTableDecor setEnableCol(int col, int disabledValue) {
		this.enabledCol = col;
		this.disabledValue = disabledValue;
		return this;
	}

	@Override
	public String decorate(LTable table, int row, int col, String width) {
		String cellContent = renderHiddenField(
				Tag.safeHtmlParameterContent("" + table.getS(row, col)), row, col);
		return "<td class='stData' style='width: " + width + "px;' align='right'>"
				+ generateButton(table, row, col, width) + cellContent + "</td>\n";
	}

	private String generateButton(LTable table, int row, int col, String width) {

		// -1 means no enable column, so the button is always shown.
		if (enabledCol != -1) {
			// Try to grab enable column to know if it must be actually enabled
			if (table.getI(row, enabledCol) == disabledValue)
				return ""; // no button
		}
		// The value is escaped for use inside a single-quoted JavaScript string. The row number is
		// passed as the first argument.
		String sPar = jsStringContent(table.getS(row, col)); // only value passed in

		String button = "<A HREF=\"javascript:" + onClickFunctionName + "('" + row
				+ "', '" + sPar + "');\">" + "<span garlevan-icon='pencil'" + label
				+ "\" TITLE=\"" + label + "\" BORDER='0'>" + "</A>";
		return button;
	}

	private static String jsStringContent(String s) {
		StringBuilder sb = new StringBuilder();
		if (s == null)
			return "";
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9'))
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}

}
