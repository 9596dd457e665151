/*
 * Placeholder task for a record with no valid type: every action is reset to none and its type id
 * is 0. Reading its data throws, and values passed to setData are discarded, so it can be shown
 * but not written back.
 */
package it.garlevan.app.queuemetrics.tasks;

import it.garlevan.tpf.common.containers.LUser;

/**
 * Task rappresentante un task senza tipo valido
 */
public class UnknownTask extends BasicTask {
    
    @Override 
    public void initValidActions() {
        getValidActions().resetAllActionsToNone();
    }

    
    @Override
    public int getTypeId() { return 0; }

    @Override
    public String getTypeString() {return "Unknown";}

    @Override
    public String getIconName() {return "/img/spacer.gif";}

    @Override
    public String getTitle() {
        return "Unknown task #"+getTaskId(); 
    }

    @Override
    protected String getData(int nPar) {
        throw new UnsupportedOperationException("Object should not be written."); 
    }

    @Override
    protected BasicTask setData(int nPar, String value) {
        return this;
    }

    public String getViewAction() {
        return "";
    }
    
    @Override
    protected void updateUserInformation(LUser user) {
        
    }
    
}
