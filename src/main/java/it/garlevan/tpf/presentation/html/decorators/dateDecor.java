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
        // The "hh" here is a 12-hour field, so afternoon times are read in 12-hour form.
        Date dt0 = U.stringToDate(newlt.getS(rownum, colnum), "yyyy-MM-dd hh:mm:ss");
        // The width is inserted unescaped into the style attribute.
        String stImg = "  <td class='stData' style='width: " + stTblWidth + ";'>" +
                        U.gtData(stFormatoData, dt0) +
                        "</td>\n";

        return stImg;
    }

}
