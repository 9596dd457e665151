/*
 * One wallboard page: an id, name, filters and widget list. duration defaults to 30 and the grid
 * to 6 columns.
 */
package ch.garlevan.app.queuemetrics.svc.rt3.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Realtime API: View for a wallboard
 */
public class Rt3View implements Serializable {

    public String wiewId = "";
    public String name = "";
    public String filters = "";
    public int duration = 30;
    public int columns = 6;
    public List<Rt3Widget> widgets = new ArrayList<Rt3Widget>();

}
