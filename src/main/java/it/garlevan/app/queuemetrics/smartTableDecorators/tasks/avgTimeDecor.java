/*
 * Renders a duration held in milliseconds as a day count plus an hours-minutes-seconds remainder.
 * An empty cell gives an empty td.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.tasks;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class avgTimeDecor extends InternationalizedDecor {

    @Override
    public String decorate(LTable lt, int rowIdx, int colIdx, String sColWidth) throws TechException {

        String temp = "";
        String sTime = lt.getS(rowIdx, colIdx);

        if (sTime.length() != 0) {

            // Milliseconds to seconds
            int dy = (int) (U.cfloat(sTime) / (float) 1000);

            // Split for days

            int day = dy / 86400;
            // For 90061000 ms: dy = 90061 s, day = 1, remainder = 3661 s, giving "1" + days label
            // + " " + getHMSduration(3661). The int cast drops fractional seconds.
            temp = day + oLDec.k("avg_time_decor_days") + " " + dtl.getHMSduration(dy - (day * 86400));

        }

        String sRet = "  <td class='stData' style='width: " + sColWidth + ";'>" + temp + "</td>\n";

        return sRet;

    }

};
