/*
 * Widget placed on a wallboard page, with an id, grid position, type, title and a JSON cfg. The
 * make factories derive the id from the type and title.
 */
package ch.garlevan.app.queuemetrics.svc.rt3.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;

/**
 * Realtime API: Definition of a Widget inside a page
 */
public class Rt3Widget implements Serializable {

    /**
     * Each instance builds its own ObjectMapper, used here only to create the default empty cfg
     * object.
     */
    ObjectMapper mapper = new ObjectMapper();

    public String wid = "?";
    public WbWidgetPos pos = new WbWidgetPos();
    public String type = "";
    public String title = "";
    public JsonNode cfg = mapper.createObjectNode();

    /**
     * Arguments run row, column, width, height. A fresh WbWidgetPos replaces pos instead of the
     * old one being edited.
     */
    public Rt3Widget setPos(int r, int c, int w, int h) {
        WbWidgetPos wp = new WbWidgetPos();
        wp.row = r;
        wp.col = c;
        wp.height = h;
        wp.width = w;
        this.pos = wp;
        return this;
    }

    public static Rt3Widget make(String title, String type, JsonNode node) {

        Rt3Widget w1 = new Rt3Widget();

        w1.title = title;
        w1.type = type;
        w1.cfg = node;
        // Joins type and title with a space, turns every space into an underscore and upper-cases
        // the result: type "grid" with title "Agents on pause" gives "GRID_AGENTS_ON_PAUSE".
        w1.wid = (type+" "+title).replace(" ","_").toUpperCase();

        return w1;
    }

    public static Rt3Widget make(String title, String type) {
        ObjectMapper mapper = new ObjectMapper();
        return Rt3Widget.make(title, type, mapper.createObjectNode());
    }

    public static Rt3Widget make(String title, String type, String block_id, String graph_provider) {

        ObjectMapper mapper = new ObjectMapper();

        // convertValue on a String yields a JSON text node holding graph_provider exactly as
        // given, not parsed JSON, and that node becomes cfg.
        JsonNode node = mapper.convertValue(graph_provider, JsonNode.class);
        Rt3Widget draft = make(title, type, node);

        return draft;
    }

    /**
     * Position of the Widget as in the grid
     */
    public static class WbWidgetPos implements Serializable {

        /**
         * A new position defaults to a 1x1 cell at row 0, column 0.
         */
        public int row = 0;
        public int col = 0;
        public int width = 1;
        public int height = 1;

    }

}
