package ch.garlevan.app.queuemetrics.synchronizer.cfgReaders;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;

import it.garlevan.app.queuemetrics.configurazione.configurationwizard.AgentsInfoBase;
import it.garlevan.app.queuemetrics.configurazione.configurationwizard.QueuesInfoBase;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reader for a queue_log file; setup must run before read.
 */
public class QlogReader extends BaseCfgReader {

    static final Logger logger = LoggerFactory.getLogger(QlogReader.class);

    LProperties props;
    String source = "";

    /**
     * Setup the reader with the queue_log source and the properties
     *
     * @param localQlogSource
     * @param props
     */
    public void setup(final String localQlogSource,
                      final LProperties props) {
        this.source = localQlogSource;
        this.props = props;
    }

    /**
     * Read the configuration from the queue_log file and build a SConfiguration
     */
    @Override
    public SConfiguration read() {
        logger.debug("Reading qlog file : " + source);

        SConfiguration cfg = new SConfiguration();

        // Start the reading
        if (source.startsWith("quef:")) {
            try {
                sourceInfo.InitReader(source, props);
            } catch (TechException e) {
                logger.error("", e);
                // A failed init makes the read fail, so callers can tell failure from an empty source.
                throw new IllegalStateException("Queue log reader initialisation failed", e);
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
