/*
 * Renders a row's day codes as a comma-separated list of names. The codes come from column 6 of
 * the row, not from iCol, with one character per code. Each code selects a row of the daysOfWeek
 * table, and column 1 of that row supplies the name.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.cfg2;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class DowDecor implements TpfCellDecoratorInterface{

    private LTable daysOfWeek;
    private LDecoder oDec;
    
    
    
    public DowDecor( LTable daysOfWeek, LDecoder oDec) {
        this.daysOfWeek = daysOfWeek;
        this.oDec = oDec;
    }

    @Override
    public String decorate(LTable oRT, int iRow, int iCol, String stWidth) throws TechException {
        String  td = "";
        String  stDays = oRT.getS(iRow, 6);
        
        
        //separo le cifre con dei caratteri...
        String[] days=new String[]{};
        if (stDays.length()>0) {
            // Splitting on the empty pattern gives one string per character, so 135 gives 1, 3 and
            // 5; the length check avoids splitting an empty string.
            days=stDays.split("");
        }
        String  stNew = "";
        int iPrec = -1;
        for (int i=0; i<days.length;i++) {
            int iDay = U.cint(days[i]);
            
            // The first name has no leading comma; each later name is preceded by one.
            if (stNew.equals("")) {
                stNew += daysOfWeek.getS(iDay, 1);
            } else {
                stNew += ", " + daysOfWeek.getS(iDay, 1);
            }
            
        }
        
       
        
        td = "  <td class='stData' style='width: " + stWidth + ";'>" + stNew + "</td>\n";
        return td;  
        
    }

}
