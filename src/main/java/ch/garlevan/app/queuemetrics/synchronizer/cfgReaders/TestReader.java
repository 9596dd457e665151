package ch.garlevan.app.queuemetrics.synchronizer.cfgReaders;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;
import ch.garlevan.app.queuemetrics.synchronizer.dbreader.DbReader;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the configuration straight from the database via DbReader, bypassing sourceInfo and
 * buildCfg.
 */
public class TestReader extends BaseCfgReader {

    private static final Logger logger = LoggerFactory.getLogger( TestReader.class );

    Connection conn;
    LProperties props;

    /**
     * Setup the reader with the connection and the properties
     * @param conn
     * @param props
     */
    public void setup(Connection conn, LProperties props) {
        this.conn = conn;
        this.props = props;
    }

    /**
     * Read the configuration from current QM installation and build a SConfiguration
     */
    @Override
    public SConfiguration read() {
        // Stays null if DbReader throws, so unlike the other readers this one can return null.
        SConfiguration cfg = null;
        try {
            cfg = DbReader.readDb(conn, props);
        } catch (TechException e) {
            logger.error("", e);
        }
                
        return cfg;
    }

}
