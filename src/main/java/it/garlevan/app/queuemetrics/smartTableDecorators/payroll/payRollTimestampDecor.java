/*
 * Delegates a timestamp cell to the inherited oraTimestampDecor rendering only when the value lies
 * on the expected side of refTime. Otherwise it writes a centered "?" cell of the same width.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.payroll;

import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.oraTimestampDecor;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

public class payRollTimestampDecor extends oraTimestampDecor
{

    /**
     * Reference instant compared with the cell value; startTime selects which side of it counts as
     * valid.
     */
    private int refTime = 0;
    private boolean startTime =false;

    //Constructor
    public payRollTimestampDecor(int refTime, boolean startTime)
    {
        this.refTime = refTime;
        this.startTime=startTime;

    }

   @Override
   public String decorate(LTable curTable, int row, int col, String width) throws TechException
    {
    // For a start time the value must be strictly greater than refTime; for an end time it must be
    // strictly less. With refTime 1000, a start of 1000 shows "?" and an end of 999 is rendered.
    if(startTime) {
      if (curTable.getI(row, col) > refTime)
        return super.decorate(curTable, row, col, width);
        }
    else if (curTable.getI(row, col) < refTime)
          return super.decorate(curTable, row, col, width);


    return  "  <td class='stData' " +
            "style='width: " + width + ";'>" +
            " <center>" +
            " ? " +
            "</center>" +
            " </td>\n";
    }
}
