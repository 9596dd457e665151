package ch.garlevan.app.queuemetrics.svc.rt3.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Realtime API: Detail of a complete wallboard, to be sent back to the client
 */
public class Rt3Wallboard implements Serializable {

    /**
     * 0 marks a wallboard not yet stored.
     */
    public int wallboardId = 0;
    public String optilock = "";
    public String wallboardName = "";
    public String comment = "";
    /**
     * Checked against the user's keys when the wallboard is loaded for export.
     */
    public String secKey = "";
    public boolean isPublic = false;
    public String filters = "";

    public List<Rt3View> pages = new ArrayList<Rt3View>();

}
