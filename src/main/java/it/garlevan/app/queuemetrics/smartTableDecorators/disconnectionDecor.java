/*
 * Turns a call's disconnection code into localized HTML through the oLDec decoder, using the ok or
 * the ko decoding table according to the constructor flag. When enabled, it appends a close icon
 * that opens a small popup at the close-call URL built from the server and call-id columns of the
 * same row.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import ch.garlevan.app.queuemetrics.KnownUrls;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.Tag;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Decodes the disconnection status of a call and optionally
 * adds an icon to close the call.
 * 
 */
public class disconnectionDecor extends InternationalizedDecor {

    boolean boChiamateOK = true;
    boolean boBottoneChiudi = false;
    int colServer = 0;
    int colAstid = 0;

    /**
     * colServer and colAstid are column indexes into the table passed to decorate, not values.
     */
    public disconnectionDecor(boolean boChiamateOK, boolean boBottoneChiudi, int colServer, int colAstid) {
        this.boChiamateOK = boChiamateOK;
        this.boBottoneChiudi = boBottoneChiudi;
        this.colServer = colServer;
        this.colAstid = colAstid;
    }

    public String decorate(LTable lt, int r, int c, String sizeStyle)
            throws TechException {

        String val = lt.getS(r,c);
        String ret;
        String img = null;
        String mostraIcona = null;
        String coloreBottone = null;

        if (boChiamateOK) {
            ret = oLDec.decode("disconnect_ok_html", val);
            // For a code of "T" on the ok table, the text of column 7 of the same row is appended,
            // HTML-escaped.
            if (val.equalsIgnoreCase("T"))
                ret += " "+Tag.safeHtml(lt.getS(r, 7)) ; 
            
            mostraIcona = "O";
        } else { 
            ret = oLDec.decode("disconnect_ko_html", val);
            mostraIcona = "Q";
        }


        // The icon appears only when the cell code matches the mode's trigger: "O" for ok calls,
        // "Q" for ko calls.
        if (boBottoneChiudi && val.equals(mostraIcona)) 
        	ret += " "+IconLib.clickIcon("openSmallPopUp("+Tag.safeJSParm(KnownUrls.closeCall(lt.getS(r,colServer),lt.getS(r,colAstid)))+")" , "/img/icons_silk/cut_red.png", "Close");

        return "  <td class='stData' style='width: "+sizeStyle+";'> "+ret+" </td>\n";
    }

}
