/*
 * Shows, for each row after the first, how much an integer column changed from the row above.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

// ---------------------------------------------------------------------------
// deltaDecor 
//     mostra la differenza rispetto al valore della riga precedente
// ---------------------------------------------------------------------------

public class deltaDecor extends InternationalizedDecor {


 public deltaDecor() {
            // Nothing to do
        }

    public String decorate(LTable lt, int r, int c, String sizeStyle) 
        throws TechException 
    {
        String ret = "&nbsp;";

        // Row 0 has no row above it, so it renders a non-breaking space.
        if (r>0) {
            int iNow  = lt.getI(r,c);
            int iPrec = lt.getI(r-1,c);
            // Example: 12 in this row and 9 above give 3, rendered as "+ 3"; the "+ " prefix is
            // added to any nonzero difference after locale formatting by dtl, including a negative
            // one.
            int iDelta = iNow-iPrec;

            if (iDelta==0) {
                ret = "0";
            } else {
                String v = dtl.getNumber(iDelta);
                ret = Str.str("+ ",v);
            }
        }
        return ("  <td class='stData' style='width: "+sizeStyle+";' align=right><i>"+ret+"</i> &nbsp;&nbsp; </td>\n");

    }

    

}
