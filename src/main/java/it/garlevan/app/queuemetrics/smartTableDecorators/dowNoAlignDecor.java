/*
 * Maps a numeric day-of-week cell to its localized name, with the names loaded lazily on first
 * use.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Day-of-week decoder (no alignment)
 * 
 */
public class dowNoAlignDecor extends InternationalizedDecor {

    boolean boInited = false;
    /**
     * Indexes 0 to 6 hold dtl.getDOW(1..7) and 7 and 8 hold placeholder text, so cell values must
     * be 0 to 8 or the lookup throws ArrayIndexOutOfBoundsException.
     */
    String[] dow = new String[(7+2)];

    private void initData() {
        for (int x=0;x<7;x++) {
            dow[0+x] = dtl.getDOW(x+1);
        }
        dow[0+7] = "?7";
        dow[1+7] = "?8";
        boInited  = true;
    }

    public String decorate(LTable lt, int r, int c, String sizeStyle) 
        throws TechException 
    {
        if (!boInited) initData();
        String v = dow[lt.getI(r,c)];

        return ("  <td class='stData' style='width: "+sizeStyle+";' > "+v+"</td>\n");

    }

}
