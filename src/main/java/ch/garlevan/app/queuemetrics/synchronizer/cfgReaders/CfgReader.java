package ch.garlevan.app.queuemetrics.synchronizer.cfgReaders;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;

/**
 * A reader produces a whole SConfiguration from one kind of source.
 */
public interface CfgReader {

    /**
     * Read the configuration and build a SConfiguration
     */
    public SConfiguration read();
    
    
}
