/*
 * Renders a centered notes icon chosen by the sign of the cell's integer. A positive value shows
 * the current-notes icon, a negative value the old-notes icon, and zero leaves the cell empty.
 * Both icons call openNoteDetailsDialog with the row's agent code and a flag, 0 for current or 1
 * for old. Each uses its own localized tooltip.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.payroll;

import it.garlevan.app.queuemetrics.smartTableDecorators.IconLib;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.Tag;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class payRollNotesFlag extends InternationalizedDecor {

    /**
     * Index of the column whose value identifies the agent in the dialog call.
     */
    private  int agentCodeColId=0;

    //Costructor
    public payRollNotesFlag(int agentCodeId)
    {
    this.agentCodeColId=agentCodeId;
    }


    @Override
    public String decorate(LTable curTable, int row, int col, String width)
            throws TechException {
        String txt = "";
        int valore = 0;
        valore = curTable.getI(row, col);

        String agentCode= "";
        agentCode =curTable.getS(row,agentCodeColId);

        // Only one of the two branches can match. The flag passed as the dialog's second argument
        // is the only difference in the call itself.
        if(valore >0 )
        {
          txt =
                IconLib.clickIcon(
                        "openNoteDetailsDialog(" + Tag.safeJSParm(agentCode) + ", 0)",
                        "/img/icons_silk/note.png",
                        oLDec.k("prl_notes")
                              );
        }

        if (valore<0)
        {
         txt =
                 IconLib.clickIcon(
                         "openNoteDetailsDialog(" + Tag.safeJSParm(agentCode) + ", 1)",
                         "/img/icons_silk/noteold.png",
                         oLDec.k("prl_notes_old_icontitle")
                                   );
        }





        return "  <td class='stData' "
                +
                "style='width: " + width + ";'>" +   //column setup
                "<center>" + txt + "</center>" + //Icon
                "</td>\n"; //closing column
    }

}
