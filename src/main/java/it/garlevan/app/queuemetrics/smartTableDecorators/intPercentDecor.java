/*
 * Formats an integer cell stored in hundredths, locale-aware through dtl, in one of three modes
 * chosen at construction.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

// ---------------------------------------------------------------------------
// intPercent 
//     converte un valore int (centesimi) in un valore decimale e lo rende
//     nella lingua data, come decimale, percentuale o intero.
//     Input
//      int 
//     Output
//      stringa formattata
// ---------------------------------------------------------------------------
public class intPercentDecor extends InternationalizedDecor {

    public static final int MODE_DECIMAL   = 1;
    public static final int MODE_PERCENT   = 2;
    public static final int MODE_INTEGER   = 3;

    int mode =  MODE_DECIMAL;

    


    public intPercentDecor(int mode) {
        this.mode = mode;
    }


    public String decorate(LTable lt, int r, int c, String sizeStyle) 
        throws TechException 
    {
        // Example: a cell of 1234 becomes 12.34.
        float percentualeVal = lt.getI(r,c)/100f;
        String decor = "??";

        switch (mode) {
            case MODE_DECIMAL:
                // Shows 12.34 with the locale's decimal format.
                decor = dtl.getNumber(percentualeVal);
                break;
            case MODE_PERCENT:
                // Multiplies back by 100 and rounds, so 1234 shows as "1234%" and a cell of 50
                // (0.5) shows as "50%".
                decor = dtl.getNumber(Math.round(percentualeVal*100))+"%";
                break;
            case MODE_INTEGER:
                // The cast truncates toward zero: 12.34 gives 12, -1.99 gives -1.
                decor = dtl.getNumber((int)percentualeVal);
                break;
            // Any mode other than the three constants renders "???".
            default:
                decor = "???";
                break;
        }

        return ("  <td class='stData' style='width: "+sizeStyle+";' align='right'> "+decor+" </td>\n");

    }

}
