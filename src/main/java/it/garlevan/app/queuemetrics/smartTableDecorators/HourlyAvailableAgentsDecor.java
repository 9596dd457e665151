/*
 * Renders an hourly count of available agents as a table cell. It cross-checks that count against
 * an agent-seconds total held further along the same row. When the two disagree, the cell turns
 * red and gets a tooltip with the exact figure.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class HourlyAvailableAgentsDecor extends InternationalizedDecor {
	private final int columnOffset;
	private int timeBandMultiplier = 1;

	public HourlyAvailableAgentsDecor(int columnOffset){
		this.columnOffset = columnOffset;
	}

	/**
	 * Returns this, so it can be chained straight after the constructor. n is the number of hours
	 * in each time band.
	 */
	public HourlyAvailableAgentsDecor withTimeBandMultiplier(int n){
		this.timeBandMultiplier = n;
		return this;
	}

	@Override
	public String decorate(LTable data, int i, int j, String cellWidth) throws TechException {
        int nAgentsRectified = data.getI(i, j);
        // The agent-seconds value sits columnOffset columns to the right of the displayed count,
        // in the same row.
        int nAgentsSeconds = data.getI(i, j+this.columnOffset);
		String nAgents = "-";
		String hint = "";
        String colorTag = "";
        // A zero count skips the check and shows "-".
        if(nAgentsRectified != 0) {
			// Converts seconds into agents by dividing by the band length in seconds. For example,
			// 7200 seconds in a one-hour band gives 2.0, which matches a count of 2. With a
			// multiplier of 2, the same 7200 seconds gives 1.0, so a count of 2 is shown in red.
			float nAgentsSecondsRectified = (float)nAgentsSeconds / (this.timeBandMultiplier * 3600);
            if(!this.floatEq(nAgentsSecondsRectified, nAgentsRectified)) {
                colorTag = "color: red";
				hint = "title = '" + FA.formattaNumeroInternazionale(nAgentsSecondsRectified, 4, this.oLDec.getLocale()) + "'";
            }

            nAgents = "" + nAgentsRectified;
        }

		return "  <td class='stData' style='width: " + cellWidth + "; " + colorTag + " ' " + hint + " > " + nAgents + " </td>\n";
	}

    /**
     * Compares the two values within a tolerance of 0.00001, so float rounding in the division
     * does not trigger the red flag.
     */
    private boolean floatEq(float a, float b) {
        return Math.abs(a - b) < 0.00001;
	}
}
