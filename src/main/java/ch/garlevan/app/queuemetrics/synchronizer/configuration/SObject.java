/*
 * Base for the configuration nodes, carrying two protection flags, false by default, that SAgent
 * and SQueue print and compare, and an empty descriptor that subclasses override.
 */
package ch.garlevan.app.queuemetrics.synchronizer.configuration;

public class SObject{
    boolean protectedFromDelete = false;
    boolean protectedFromUpdate = false;

    public boolean isProtectedFromDelete() {
        return protectedFromDelete;
    }

    public void setProtectedFromDelete(boolean protectedFromDelete) {
        this.protectedFromDelete = protectedFromDelete;
    }


    public boolean isProtectedFromUpdate() {
        return protectedFromUpdate;
    }

    public void setProtectedFromUpdate(boolean protectedFromUpdate) {
        this.protectedFromUpdate = protectedFromUpdate;
    }

    public String getDescriptor() {
        return "";
    }
}
