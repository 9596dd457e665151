package ch.garlevan.app.queuemetrics.svc.rt3.schema;

import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3Widget;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

/**
 * Widget schema
 * Definition of a describing Widget schema object
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WidgetSchema implements Serializable {

    public WidgetPositionSchema pos;
    public String type;
    public String title;
    public JsonNode cfg;

    public WidgetPositionSchema getPos() {
        return pos;
    }

    public void setPos(WidgetPositionSchema pos) {
        this.pos = pos;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public JsonNode getCfg() {
        return cfg;
    }

    public void setCfg(JsonNode cfg) {
        this.cfg = cfg;
    }

    /**
     * Builds a Widget object for Rt3 API starting from a WidgetSchema
     *
     * @param viewId
     * @param csi iterator from main loop
     *
     * @return Rt3Widget object
     */
    public Rt3Widget toRt3Widget(String viewId, int csi ) {

        Rt3Widget w = new Rt3Widget();
        w.type = this.type;
        w.title = this.title;
        // A null pos throws here.
        w.pos = this.pos.toWbWidgetPos();
        // widget id is built as type.viewId.index
        w.cfg = this.cfg;
        // Example: type "chart", view "1", index 3 gives "chart.1.3"; wid values are unique within
        // one wallboard only if types or positions differ.
        w.wid = this.type+"."+viewId+"."+csi;

        return w;
    }

    public static WidgetSchema fromRt3Widget(Rt3Widget widget) {

        WidgetSchema widgetSchema = new WidgetSchema();

        widgetSchema.title = widget.title;
        widgetSchema.pos = WidgetPositionSchema.fromWbWidgetPos(widget.pos);
        widgetSchema.type = widget.type;
        // The wid is dropped; toRt3Widget builds a new one from position.
        widgetSchema.cfg = widget.cfg;

        return widgetSchema;
    }

}
