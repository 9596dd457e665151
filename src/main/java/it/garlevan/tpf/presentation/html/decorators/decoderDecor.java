package it.garlevan.tpf.presentation.html.decorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class decoderDecor implements TpfCellDecoratorInterface {
    LDecoder obD = null;
    String stVista = "";

    public decoderDecor(LDecoder decoder, String idVista) {
        obD = decoder;
        stVista = idVista;
    }


    /**
     * Valore della cella decodificato tramite il decoder per la vista indicata
     *
     * @param newlt      Il lt completo
     * @param rownum     numero di riga
     * @param colnum     numero di colonna
     * @param stTblWidth larghezza colonna da impostare
     * @return stringa pronta per il foglio HTML
     */
    public String decorate(LTable newlt, int rownum, int colnum, String stTblWidth) throws TechException {
        // The raw cell value is decoded through the view's decoder, and only the decoded text is
        // escaped.
        String imgColor = newlt.getS(rownum, colnum);
        // The result must be a complete td string, because DecoratorAdapter parses it back with
        // Cell.asHtml.
        String stImg = "  <td class='stData' style='width: " + stTblWidth + ";'>" +
                Str.safeHtml(obD.decode(stVista, imgColor)) +
                "</td>\n";
        return stImg;
    }
}
