/*
 * Reads agents and queues from a database connection through SourceInfo and turns them into a
 * SConfiguration with the shared buildCfg. setup must be called first to supply the connection and
 * properties, which read then passes to SourceInfo before building the tenant.
 */
package ch.garlevan.app.queuemetrics.synchronizer.cfgReaders;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;

import it.garlevan.app.queuemetrics.configurazione.configurationwizard.AgentsInfoBase;
import it.garlevan.app.queuemetrics.configurazione.configurationwizard.QueuesInfoBase;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QlogDbReader extends BaseCfgReader {

    static final Logger logger = LoggerFactory.getLogger(QlogDbReader.class);

    LProperties props;
    Connection conn;

    /**
     * Setup the reader with the connection and the properties
     *
     * @param conn
     * @param props
     */
    public void setup(java.sql.Connection conn, LProperties props) {
        // The connection is only stored here; this class neither opens nor closes it.
        this.conn = conn;
        this.props = props;
    }

    /**
     * Read the configuration from the database and build a SConfiguration
     */
    @Override
    public SConfiguration read() {

        SConfiguration cfg = new SConfiguration();

        // Start the reading
        try {
            sourceInfo.InitDbReader(conn, props);
        } catch (TechException ex) {
            // A failed initialisation is only logged, through java.util.logging rather than the
            // slf4j field, and the configuration is still built from whatever SourceInfo then
            // holds.
            java.util.logging.Logger.getLogger(QlogDbReader.class.getName()).log(Level.SEVERE, null, ex);
        }

        AgentsInfoBase agi = sourceInfo.getAgentsInfo();
        QueuesInfoBase qi = sourceInfo.getQueuesInfo();

        agi.getAgents();
        qi.getQueues();

        cfg = buildCfg();

        return cfg;
    }

}
