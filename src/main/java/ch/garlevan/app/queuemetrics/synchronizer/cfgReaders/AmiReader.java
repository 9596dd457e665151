package ch.garlevan.app.queuemetrics.synchronizer.cfgReaders;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;

import it.garlevan.app.queuemetrics.configurazione.configurationwizard.AgentsInfoBase;
import it.garlevan.app.queuemetrics.configurazione.configurationwizard.QueuesInfoBase;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reader for an AMI source; setup must run before read, as the source string picks single or
 * cluster mode by its prefix.
 */
public class AmiReader extends BaseCfgReader {

    private static final Logger logger = LoggerFactory.getLogger(AmiReader.class);

    LProperties props;
    String source = "";

    /**
     * Setup the reader with the AMI source and the properties
     *
     * @param AMIValue
     * @param props
     */
    public void setup(String AMIValue, LProperties props) {
        this.source = AMIValue;
        this.props = props;
    }

    /**
     * Read the configuration from AMI and build a SConfiguration
     */
    @Override
    public SConfiguration read() {
        SConfiguration cfg = new SConfiguration();

        // Start the reading
        try {
            // Only "amis:" and "amic:" prefixes are accepted; any other source logs an error and
            // makes the read fail.
            if (!source.startsWith("amis:") && !source.startsWith("amic:")) {
                throw new TechException("AMI single connection source " +
                                "must begin with \"amis:\", AMI cluster connection source " +
                                "must begin with \"amic:\"");
            }
            sourceInfo.InitReader(source, props);
        } catch (TechException e) {
            logger.error("", e);
            // On a failed init the read fails, so callers can tell failure from an empty source.
            throw new IllegalStateException("AMI reader initialisation failed", e);
        }

        AgentsInfoBase agi = sourceInfo.getAgentsInfo();
        QueuesInfoBase  qi = sourceInfo.getQueuesInfo();

        // These results are discarded; buildCfg reads agents and queues again from the same source
        // info.
        agi.getAgents();
        qi.getQueues();

        cfg = buildCfg();

        return cfg;
    }

}
