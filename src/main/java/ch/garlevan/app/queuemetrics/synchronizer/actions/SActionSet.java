/*
 * Groups root actions into create, delete and update lists and renders them for logging. Each list
 * is an immutable empty list until its setter supplies one. toString prints a banner per section,
 * then each action's runtime class and its indented tree from treePrint at depth 0, so nested
 * children appear under their root.
 */
package ch.garlevan.app.queuemetrics.synchronizer.actions;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class SActionSet implements Serializable {

    /**
     * The lists hold roots only, and children are reached through treePrint. Putting an action in
     * a list does not change its mode, which stays whatever the action carries.
     */
    protected List<SAction> createInstructions = Collections.emptyList();
    protected List<SAction> deleteInstructions = Collections.emptyList();
    protected List<SAction> updateInstructions = Collections.emptyList();


    public List<SAction> getCreateInstructions() {
        return this.createInstructions;
    }

    public List<SAction> getDeleteInstructions() {
        return this.deleteInstructions;
    }

    public List<SAction> getUpdateInstructions() {
        return this.updateInstructions;
    }

    public void setCreateInstructions(List<SAction> createInstructions) {
        this.createInstructions = createInstructions;
    }

    public void setDeleteInstructions(List<SAction> deleteInstructions) {
        this.deleteInstructions = deleteInstructions;
    }

    public void setUpdateInstructions(List<SAction> updateInstructions) {
        this.updateInstructions = updateInstructions;
    }
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("\n\n#######################CREATE###########################\n\n");
        for (SAction action: createInstructions) {
            sb.append(action.getClass() + ": " + action.treePrint(0));
        }
        sb.append("\n\n#######################DELETE###########################\n\n");
        for (SAction action: deleteInstructions) {
            sb.append(action.getClass() + ": " + action.treePrint(0) );
        }
        sb.append("\n\n#######################UPDATE###########################\n\n");
        for (SAction action: updateInstructions) {
            sb.append(action.getClass() + ": " + action.treePrint(0));
        }
        return sb.toString();
    }
}
