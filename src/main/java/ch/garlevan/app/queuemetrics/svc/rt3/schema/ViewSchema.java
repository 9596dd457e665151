/*
 * Portable form of a wallboard page, used for schema export and import. toRt3View turns it into an
 * Rt3View numbered by its page position. fromRt3View copies an Rt3View back, keeping name,
 * columns, duration, filters and widgets but not the view id. Widgets go through WidgetSchema in
 * the same order both ways.
 */
package ch.garlevan.app.queuemetrics.svc.rt3.schema;

import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3View;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3Widget;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Partial view schema
 * Definition of a partial view schema object
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ViewSchema implements Serializable {

    public String name;
    public int duration;
    public int columns;
    public String filters;
    public List<WidgetSchema> widgets;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public List<WidgetSchema> getWidgets() {
        return widgets;
    }

    public void setWidgets(List<WidgetSchema> widgets) {
        this.widgets = widgets;
    }

    public String getFilters() {
        return filters;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }

    /**
     * Builds a View Object for Rt3 API starting from a ViewSchema
     *
     * @param index
     * @return View Object
     */
    public Rt3View toRt3View(int index) {

        Rt3View v = new Rt3View();
        v.columns = columns;
        v.duration = duration;
        v.name = name;
        // The view id is the page's position as text, so page 0 gets "0".
        v.wiewId = index + "";
        v.filters = filters;

        ArrayList<Rt3Widget> arrWidgets = new ArrayList<Rt3Widget>();
        int csi = 0;

        // Each widget id is the type, view id and widget position joined by dots: the third widget
        // on page 1, of type "kpi", gets "kpi.1.2".
        for (WidgetSchema w : widgets) {
            arrWidgets.add(w.toRt3Widget(index + "", csi));
            csi++;
        }

        v.widgets = arrWidgets;

        return v;

    }

    public static ViewSchema fromRt3View(Rt3View view) {

        ViewSchema viewSchema = new ViewSchema();

        viewSchema.name = view.name;
        viewSchema.columns = view.columns;
        viewSchema.duration = view.duration;
        viewSchema.filters = view.filters;
        // Widgets are converted one by one into a new list. Their wid is not kept, since
        // fromRt3Widget copies only title, position, type and cfg.
        viewSchema.widgets = new ArrayList<WidgetSchema>();
        for (Rt3Widget t : view.widgets) {
            viewSchema.widgets.add(WidgetSchema.fromRt3Widget(t));
        }

        return viewSchema;
    }

}
