package it.garlevan.tpf.transaction.db;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the identifier of this installation (dbversion.plex_id) from the database,
 * creating it the first time. Any database problem leaves it empty.
 */
public class LLHandler {

    private static final Logger logger = LoggerFactory.getLogger(LLHandler.class);

    private String plexId = "";

    /** Connects to the database, if one is defined, and reads the installation id. */
    public void process(String jdbcDriver, String jdbcUri) {
        // With no database URI nothing is opened and the id stays empty.
        if (Str.isEmpty(jdbcUri)) {
            return;
        }
        Connection conn = null;
        try {
            conn = SQL.openConnection(jdbcDriver, jdbcUri);
            String id = SQL.selectScalare(conn, "SELECT plex_id FROM dbversion LIMIT 1").trim();
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString();
                // The UPDATE has no WHERE, so every dbversion row gets the same new id.
                try (PreparedStatement ps = conn.prepareStatement("UPDATE dbversion SET plex_id = ?")) {
                    ps.setString(1, id);
                    ps.executeUpdate();
                }
                logger.warn("New installation id {}", id);
            }
            // Set only once the read, and the write if needed, have succeeded, so any exception
            // leaves plexId empty.
            plexId = id;
        } catch (Exception e) {
            logger.warn("Cannot read the installation id: {}", e.toString());
        } finally {
            SQL.closeConnection(conn);
        }
    }

    public String getPlexId() {
        return plexId;
    }
}
