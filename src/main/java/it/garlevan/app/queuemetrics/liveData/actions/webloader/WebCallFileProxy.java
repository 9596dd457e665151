/*
 * Empty class that offers only a public no-argument constructor and keeps no state.
 */
package it.garlevan.app.queuemetrics.liveData.actions.webloader;

public class WebCallFileProxy {
    
    public WebCallFileProxy() {
    }

}
