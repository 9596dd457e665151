package ch.garlevan.app.queuemetrics.synchronizer.cfgReaders;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;

import it.garlevan.app.queuemetrics.configurazione.configurationwizard.AgentsInfoBase;
import it.garlevan.app.queuemetrics.configurazione.configurationwizard.QueuesInfoBase;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reader for local configuration files; setup must run before read.
 */
public class LocalFileReader extends BaseCfgReader {

    static final Logger logger = LoggerFactory.getLogger( LocalFileReader.class );

    LProperties props;
    String source = "";

    /**
     * Setup the reader with the local file source and the properties
     *
     * @param localFileSource
     * @param props
     */
    public void setup(final String localFileSource,
                      final LProperties props) {
        this.source = localFileSource;
        this.props = props;
    }

    /**
     * Read the configuration from local files and build a SConfiguration
     */
    @Override
    public SConfiguration read() {
        logger.debug("local files : " + source);

        SConfiguration cfg = new SConfiguration();

        // Start the reading
        if (source.startsWith("file:")) {
            try {
                // InitReader returning false is turned into an exception so both failure paths log
                // and make the read fail.
                if (!sourceInfo.InitReader(source, props)) {
                    throw new TechException("Couldn't read queue info from local files.");
                }

            } catch (TechException e) {
                logger.error("", e);
                throw new IllegalStateException("Local file reader initialisation failed", e);
            }
        }

        AgentsInfoBase agi = sourceInfo.getAgentsInfo();
        QueuesInfoBase qi = sourceInfo.getQueuesInfo();

        // Results unused; buildCfg reads them again.
        agi.getAgents();
        qi.getQueues();

        cfg = buildCfg();

        return cfg;
    }
}
