/*
 * Renders a centered cell with a pencil icon for editing a session or a pause. The icon appears
 * only when the row's start time is strictly after startTimeRef and its end time strictly before
 * endTimeRef; otherwise the cell is empty. A row whose identifier is "P" in either case calls
 * editPause with the row index and the parent session number. Any other identifier calls
 * editSession with the row index alone.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.payroll;

import it.garlevan.app.queuemetrics.smartTableDecorators.IconLib;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

/**
 * Handles sessions and pauses edits
 *
 */
public class editSessionDecor implements TpfCellDecoratorInterface
{

    /**
     * These two hold time values that bound the editable window, not column indexes, although the
     * constructor names them startTimeRefCol and endTimeRefCol.
     */
    private int startTimeRef = 0;
    private int endTimeRef = 0;
    private int startTimeCol = 0;
    private int endTimeCol = 0;
    /**
     * The identifier column tells pauses from sessions; only "P" or "p" selects the pause action.
     */
    private int sessionPauseIdentifierCol = 0;
    private int parentSessionNumCol = 0;

    public editSessionDecor(int sessionPauseIdentifierCol, int startTimeRefCol, int endTimeRefCol, int startTimeCol, int endTimeCol, int parentSessionNumCol)
    {
        this.sessionPauseIdentifierCol = sessionPauseIdentifierCol;
        this.startTimeRef = startTimeRefCol;
        this.endTimeRef = endTimeRefCol;
        this.startTimeCol = startTimeCol;
        this.endTimeCol = endTimeCol;
        this.parentSessionNumCol = parentSessionNumCol;
    }

    @Override
    public String decorate(LTable curTable, int row, int col, String width) throws TechException
    {

        String txt = "";
        int startTime = 0;
        int endTime = 0;
        String identifier = "";
        int rowRef = 0;
        int sessionPauseParentNum = 0;
        startTime = curTable.getI(row, startTimeCol);
        endTime = curTable.getI(row, endTimeCol);
        identifier = curTable.getS(row, sessionPauseIdentifierCol);
        rowRef = row;
        sessionPauseParentNum = curTable.getI(row, parentSessionNumCol);

        // Both bounds are strict. With startTimeRef 100 and endTimeRef 200, a row from 100 to 150
        // gets no icon, while a row from 101 to 199 does.
        if (startTime>startTimeRef && endTime<endTimeRef)
          {
          // compareToIgnoreCase returns 0 only for "P" or "p". An empty identifier or any other
          // text falls through to the session edit.
          if (identifier.compareToIgnoreCase("P")!=0)
             {
             txt =
                    IconLib.clickIcon(
                            "editSession('" + rowRef + "')",
                            "/img/icons_silk/pencil.png",
                            "Edit Session"
                                     );
            }
          else {
             // The pause edit also needs the parent session number, so the script receives two
             // quoted arguments, for example editPause('3','7').
             txt =
                    IconLib.clickIcon(
                            "editPause('" + rowRef + "','"+ sessionPauseParentNum +"')",
                            "/img/icons_silk/pencil.png",
                            "Edit Pause"
                                     );
             }
          }

        return "  <td class='stData' "
                +
                "style='width: " + width + ";'>" +   //column setup
                "<center>" + txt + "</center>" + //Icon
                "</td>\n"; //closing column
    }

}
