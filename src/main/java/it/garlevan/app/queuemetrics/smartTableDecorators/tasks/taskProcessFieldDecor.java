/*
 * Produces the process-field text for a task row. The task id comes from the column being
 * decorated and the process family from the column set in the constructor. Both are passed to
 * TaskHelper.getProcessField through a ProcessFieldElements value. The result is returned as text
 * through Tag.safeHtml, not wrapped in a td.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.tasks;

import it.garlevan.app.queuemetrics.tasks.TaskHelper;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class taskProcessFieldDecor implements TpfCellDecoratorInterface {

    private int taskIdColumn = 0;
    private int processFamilyColumn = 0;

    public taskProcessFieldDecor(int taskIdColumn, int processFamilyColumn) {
        this.taskIdColumn = taskIdColumn;
        this.processFamilyColumn = processFamilyColumn;
    }

    @Override
    public String decorate(LTable lt, int rowIdx, int colIdx, String sColWidth) throws TechException {

        // The task id is read from colIdx, the column being decorated.
        String taskId = lt.getS(rowIdx, colIdx);
        String processFamilyId = lt.getS(rowIdx, this.processFamilyColumn);

        // Arguments go in the order family first, then task id.
        TaskHelper.ProcessFieldElements processFieldElements = new TaskHelper.ProcessFieldElements(
                processFamilyId,
                taskId
        );

        String regField = TaskHelper.getProcessField(processFieldElements);

        String sRet = Tag.safeHtml(regField);

        return sRet;

    }

};
