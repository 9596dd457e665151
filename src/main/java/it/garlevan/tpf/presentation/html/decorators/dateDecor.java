/*
 * Renders one LTable cell as a td tag: the stored timestamp text is parsed and reformatted with
 * the pattern given to the constructor.
 */
package it.garlevan.tpf.presentation.html.decorators;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

import java.util.Date;

public class dateDecor implements TpfCellDecoratorInterface {
    String stFormatoData;
    public dateDecor(String stFormatoData) {
        this.stFormatoData = stFormatoData;
    }
    public String decorate(LTable newlt, int rownum, int colnum, String stTblWidth) throws TechException {
        // The "HH" here is a 24-hour field, so stored times are read in 24-hour form.
        Date dt0 = U.stringToDate(newlt.getS(rownum, colnum), "yyyy-MM-dd HH:mm:ss");
        // The formatted date is not HTML-escaped, and stTblWidth goes straight into the inline
        // style.
        String stImg = "  <td class='stData' style='width: " + stTblWidth + ";'>" +
                        U.gtData(stFormatoData, dt0) +
                        "</td>\n";

        return stImg;
    }

}
