/*
 * Holds a widget's grid position and size in schema form and copies it field by field to and from
 * Rt3Widget.WbWidgetPos, so the two forms convert both ways with nothing lost.
 */
package ch.garlevan.app.queuemetrics.svc.rt3.schema;

import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3Widget;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Widget position schema
 * Position and size of a widget in the wallboard grid
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WidgetPositionSchema implements Serializable {

    public int row = 0;
    public int col = 0;
    /**
     * Width and height start at 1, so a position read without them covers a single cell.
     */
    public int width = 1;
    public int height = 1;

    public Rt3Widget.WbWidgetPos toWbWidgetPos() {
        Rt3Widget.WbWidgetPos p = new Rt3Widget.WbWidgetPos();
        p.row = row;
        p.col = col;
        p.width = width;
        p.height = height;
        return p;
    }

    /**
     * pos must not be null; its four fields are copied as they are.
     */
    public static WidgetPositionSchema fromWbWidgetPos(Rt3Widget.WbWidgetPos pos) {
        WidgetPositionSchema s = new WidgetPositionSchema();
        s.row = pos.row;
        s.col = pos.col;
        s.width = pos.width;
        s.height = pos.height;
        return s;
    }
}
