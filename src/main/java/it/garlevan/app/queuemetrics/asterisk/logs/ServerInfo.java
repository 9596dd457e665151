package it.garlevan.app.queuemetrics.asterisk.logs;

import java.io.Serializable;

/**
 * Contenitore di informazioni del server.
 */
public class ServerInfo implements Serializable {

    //<editor-fold desc="Costanti">
    /**
     * Modalità ordinaria: file singolo.
     */
    public static final int TYPE_FLATFILE = 1;
    /**
     * Lettura da tabella di righe di log.
     */
    public static final int TYPE_MYSQL = 2;
    /**
     * Lettura da una collezione distribuita di tabelle.
     */
    public static final int TYPE_SQLCLUSTER = 3;
    //</editor-fold>

    //<editor-fold desc="Campi">
    public String serverId;
    /**
     * Expected to be one of the TYPE_ constants; the no-argument constructor leaves it at 0, which
     * matches none of them.
     */
    public int fileMode;
    public String detail;
    
    //</editor-fold>
    
    //<editor-fold desc="Costruttori">
    public ServerInfo() {
        serverId = "";
        fileMode = 0;
        detail = "";
    }

    /**
     * Stores the arguments as given, without checks, so a null id or detail stays null.
     */
    public static ServerInfo build(String id, int fileMode, String detail) {
        ServerInfo srv = new ServerInfo();
        srv.serverId = id;
        srv.fileMode = fileMode;
        srv.detail = detail;
        return srv;
    }
    //</editor-fold>

}// ServerInfo
