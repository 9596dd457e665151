/*
 * Supplies a task name and builds the TaskProcess to run under it.
 */
package ch.garlevan.app.queuemetrics.backend.sbread;

import ch.garlevan.tpf.slicedbread.TaskProcess;

/**
 * Builds a named task.
 * 
 */
public interface TaskCreator {
    
    public abstract String getTaskName();
    public abstract TaskProcess buildTask();
    
}
