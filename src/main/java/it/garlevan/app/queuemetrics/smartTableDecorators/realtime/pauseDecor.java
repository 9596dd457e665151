/*
 * Renders a table cell giving when an agent's pause began, followed by the pause code's
 * description. The cell holds the start as seconds since the epoch. It is shown either as an
 * absolute short date-time or as the time elapsed until now, as chosen in the constructor.
 * decodePCode looks the code up in ltPauseCodes, matching column 0 without regard to case and
 * returning column 1.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.Date;

public class pauseDecor extends InternationalizedDecor {

    /**
     * Pause code table: column 0 holds the code and column 1 the text shown for it.
     */
    LTable ltPauseCodes = new LTable();

    boolean boUseAbsoluteTimeForPause = true;

    public pauseDecor(LTable ltPauseCodes, boolean boUseAbsoluteTimeForPause) {

        this.ltPauseCodes = ltPauseCodes;

        this.boUseAbsoluteTimeForPause = boUseAbsoluteTimeForPause;

    }

    @Override
    public String decorate(LTable lt, int rowIdx, int colIdx, String sColWidth) throws TechException {

        // A value of 0 or below counts as "no pause", so the cell shows "-".
        long start_pause = U.clng(lt.getS(rowIdx, colIdx));

        String sPauseCode = lt.getS(rowIdx, 5); // Col number is hard-coded here

        // Date takes milliseconds, so the stored seconds are multiplied by 1000.
        Date start_pause_date = new Date(start_pause * 1000);

        String dateStr = "-";

        if (start_pause > 0) {

            if (boUseAbsoluteTimeForPause) {

                dateStr = dtl.getDateTimeShort(start_pause_date);

            } else {

                // The current time in seconds; a pause that began 125 s ago gives
                // getHMSduration(125).
                long originTime = new Date().getTime() / 1000;

                dateStr = dtl.getHMSduration((int) (originTime - start_pause));

            }

        }

        if (sPauseCode.length() > 0) {

            sPauseCode = " " + Str.safeHtml(decodePCode(sPauseCode));

        }

        String sRet = "  <td class='stData' style='width: " + sColWidth + ";'> " + dateStr + sPauseCode + " </td>\n";

        return sRet;

    }

    private String decodePCode(String code) {

        for (int i = 0; i < ltPauseCodes.numRows(); i++) {

            if (ltPauseCodes.getS(i, 0).equalsIgnoreCase(code))

                return (ltPauseCodes.getS(i, 1));

        }

        // An unknown code is shown with a "#" in front, for example "XYZ" becomes "#XYZ".
        return ("#" + code);

    }

}
