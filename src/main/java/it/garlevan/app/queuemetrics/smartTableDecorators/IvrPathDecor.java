/*
 * Renders an IVR path cell. If the row's selection column is non-empty, only that selection is
 * shown, prefixed with "#". Otherwise the path string is split on "/", each step is decoded
 * through the IVR definitions table, and the steps are joined with arrows.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.Tag;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class IvrPathDecor extends InternationalizedDecor {
	int columnPath = 0;
	int columnSelection = 0;
	private LTable ltIVRDefinitions = new LTable();
	
	public IvrPathDecor(int colPath, int colSel, LTable lt) {
		columnPath = colPath;
		columnSelection = colSel;
		ltIVRDefinitions = lt;
	}
	
	@Override
	public String decorate(LTable listSmartTable, int i, int j, String cellWidth) throws TechException {
		
		StringBuilder myStr = new StringBuilder();
		String pathValue = listSmartTable.getS(i, columnPath);
		String selPath = "";
		// A negative column index turns the selection column off. selPath then stays empty, and
		// the path branch always runs.
		if (columnSelection >= 0)
			selPath = listSmartTable.getS(i, columnSelection);
		String x = "?";

		String returnStr = "";
		if (selPath.isEmpty()) {
			// Empty segments produced by leading, trailing or doubled slashes are skipped. For
			// example, "/1//2/" renders as decoded 1 ⇒ decoded 2. A path with no segments yields
			// an empty cell.
			String[] myPaths = pathValue.split("/");
			boolean got = false;
			for (String path: myPaths) {
				if (!path.isEmpty()) {
					x = FA.decLt(ltIVRDefinitions, path);
					// got stays false until the first real step, so no arrow is placed before it.
					if (got) {
						myStr.append(" &rArr; ");
					}
					myStr.append(Tag.safeHtml(x));
					got = true;
				}
			}
			returnStr = myStr.toString();
		} else {
			returnStr = "&nbsp; # " + Tag.safeHtml(selPath);
		}
		
		return "  <td class='stData' style='width: "+cellWidth+";' align='left'> "
				+ returnStr + "</td>\n";
	}

}
