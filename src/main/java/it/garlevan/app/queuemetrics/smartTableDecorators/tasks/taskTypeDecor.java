/*
 * Renders a centered task type cell. An empty type marks the totals row and is shown with a
 * localized label. Otherwise the type id is looked up twice in ltTaskTypeList through
 * FA.decodificaDaLTable: once for the name column and once for the icon column. A found icon path
 * is shown as a 16×16 image after the name.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.tasks;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.Tag;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class taskTypeDecor extends InternationalizedDecor {

    private LTable ltTaskTypeList = new LTable();
    private int taskNameCol = 0;
    private int taskIdCol = 0;
    private int taskIconCol = 0;

    /**
     * The column indexes refer to listOfTypes; note that the argument order is id, name, icon.
     */
    public taskTypeDecor(LTable listOfTypes, int taskIdCol, int taskNameCol, int iconCol) {
        ltTaskTypeList = listOfTypes;
        this.taskNameCol = taskNameCol;
        this.taskIdCol = taskIdCol;
        this.taskIconCol = iconCol;
    }

    @Override
    public String decorate(LTable lt, int rowIdx, int colIdx, String sColWidth) throws TechException {

        String taskType = lt.getS(rowIdx, colIdx);
        String sRet = "";
        String icon = "";

        // An empty type gets the totals label and never an icon.
        if (taskType.length() == 0) {

            taskType = oLDec.k("tsk_report_type_totals");

        } else {

            taskType = Tag.safeHtml(FA.decodificaDaLTable(taskType, ltTaskTypeList, taskIdCol, taskNameCol, true));
            // The raw cell value is read again because taskType now holds the escaped name.
            icon = FA.decodificaDaLTable(lt.getS(rowIdx, colIdx), ltTaskTypeList, taskIdCol, taskIconCol, false);

            // When no icon is found, the cell holds only the name and the two &nbsp; spacers.
            if (icon.length() != 0) {

                icon = "<img " + Tag.safeHtmlParameter("src", ".." + icon) + " width=16 height=16>";

            }

        }

        sRet = "  <td class='stData' style='width: " + sColWidth + "; text-align: center;'>" + taskType + "&nbsp;&nbsp;" + icon + "</td>\n";

        return sRet;

    }


}
