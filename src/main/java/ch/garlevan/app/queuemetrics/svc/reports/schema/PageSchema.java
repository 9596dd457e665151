package ch.garlevan.app.queuemetrics.svc.reports.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of an exported report schema, with its data block views.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PageSchema implements Serializable {

    /**
     * Synthetic ID "P<n>" from the page position; it is not the stored database ID.
     */
    public String pageId;
    /**
     * Unknown JSON properties are ignored when a page is read, so a schema with extra fields still
     * loads.
     */
    public String reportId;
    public String title;
    public String shortTitle;
    public String visibilityKey;
    public String parameters;
    public int index;
    public int sortOrder;
    public boolean deleted;
    /**
     * Starts as an empty list, so a page without views needs no null check.
     */
    public List<DataBlockViewSchema> dataBlockViews = new ArrayList<>();

    public String getTitle() { return title; }
    public String getShortTitle() { return shortTitle; }
    public String getVisibilityKey() { return visibilityKey; }
    public String getParameters() { return parameters; }
    public boolean isDeleted() { return deleted; }

    /**
     * Prints only the ID, titles and views; the other fields are left out.
     */
    @Override
    public String toString() {
        return "PageSchema{pageId='" + pageId + "', title='" + title + "', shortTitle='" + shortTitle
            + "', dataBlockViews=" + dataBlockViews + '}';
    }
}
