/*
 * Shows whether a pause code is billable by finding it in the known pause codes table and decoding
 * its billable flag through a decoder view loaded from masterkey_abilitato.txt.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

// -------------------------------------------------------------------------------------
// pauseCodeBillableDecor
//      mostra se un codice di pausa e' fatturabile, decodificato tramite
//      masterkey_abilitato.txt
// -------------------------------------------------------------------------------------
public class pauseCodeBillableDecor  implements TpfCellDecoratorInterface {

    LTable ltKnownPauseCodes = null;
    LDecoder oD = null;

    public pauseCodeBillableDecor(LTable ltKnownPauseCodes, LDecoder oD) {
        this.ltKnownPauseCodes=ltKnownPauseCodes;
        this.oD = oD;
        // Loads the view into the decoder passed in, using columns 0 and 1 of the file; this has
        // to happen before decode looks up the key.
        this.oD.doLoadVista("masterkey_abilitato","masterkey_abilitato.txt", 0, 1);
    }
    
    
    public String decorate(LTable lt, int r, int c, String larg) throws TechException {
    	String val = lt.getS(r, c);
    	String billable = "0";

        // Matches column 0 case-insensitively and takes column 2 of the first match; an unknown
        // code keeps the default "0" and is decoded as such.
        for (int z=0;z<ltKnownPauseCodes.numRows();z++)  {
            if (val.equalsIgnoreCase(ltKnownPauseCodes.getS(z, 0))) {
            	billable = ltKnownPauseCodes.getS(z, 2);
                break;
            }
        }
        
        String decode = oD.decode("masterkey_abilitato", billable);

        return ("  <td class='stData' style='width: "+larg+";'> "+decode+" </td>\n");
    }

}
