/*
 * Listener that never reports a call, so callers fall back to their normal recording modes. It
 * returns no URL table, holds no state, and its reset does nothing.
 */
package it.garlevan.app.queuemetrics.callListen.listeners;

import it.garlevan.tpf.common.containers.LTable;

public class ErrorDummyListener extends PluggableListener  {

    public ErrorDummyListener() {
        super();
        log("$Id: ErrorDummyListener.java,v 1.3 2015/02/08 11:25:33 lenz Exp $");
    }

    @Override
    public boolean _isCallPresent() {
       return false; // no luck - we trigger normal recording modes
    }

    @Override
    public LTable _getCallUrls() {
        return null;
    }

    @Override
    public void reset() {
    }

}
