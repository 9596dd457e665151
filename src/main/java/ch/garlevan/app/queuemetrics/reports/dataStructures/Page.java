/*
 * Holds one report page as a mutable bean with a getter and setter for each field. Properties in
 * the JSON that the class does not declare are ignored when reading. Sorting a list of pages uses
 * sortOrder alone, and index is a separate value the caller fills in.
 */
package ch.garlevan.app.queuemetrics.reports.dataStructures;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A page ("scr" row of qm_reports) of a report; it holds DataBlockViews.
 * Pages are ordered by sortOrder; index is their position once sorted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Page implements Serializable, Comparable<Page> {

    private String pageId;
    private String reportId;
    private String title;
    private String shortTitle;
    private String parameters;
    private String visibilityKey;
    private String createdBy;
    private String lastUpdated;
    private String optilock;
    /**
     * compareTo reads only this field, so two pages with equal sortOrder compare as equal even
     * when their pageId differs. A sorted set would therefore keep only one of them.
     */
    private int sortOrder;
    /**
     * No sort sets this field. After sorting pages with sortOrder 10, 30 and 20, the caller
     * assigns index 0 to the page with 10, 1 to 20 and 2 to 30.
     */
    private int index;
    private boolean deleted;

    public String getPageId() { return pageId; }
    public void setPageId(String pageId) { this.pageId = pageId; }
    public String getReportId() { return reportId; }
    public void setReportId(String reportId) { this.reportId = reportId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getShortTitle() { return shortTitle; }
    public void setShortTitle(String shortTitle) { this.shortTitle = shortTitle; }
    public String getParameters() { return parameters; }
    public void setParameters(String parameters) { this.parameters = parameters; }
    public String getVisibilityKey() { return visibilityKey; }
    public void setVisibilityKey(String visibilityKey) { this.visibilityKey = visibilityKey; }
    public String getCreatedBy() { return createdBy; }
    public void setCreatedBy(String createdBy) { this.createdBy = createdBy; }
    public String getLastUpdated() { return lastUpdated; }
    public void setLastUpdated(String lastUpdated) { this.lastUpdated = lastUpdated; }
    public String getOptilock() { return optilock; }
    public void setOptilock(String optilock) { this.optilock = optilock; }
    public int getSortOrder() { return sortOrder; }
    public void setSortOrder(int sortOrder) { this.sortOrder = sortOrder; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public boolean isDeleted() { return deleted; }
    public void setDeleted(boolean deleted) { this.deleted = deleted; }

    /** Orders by sortOrder only. */
    @Override
    public int compareTo(Page o) {
        // Integer.compare gives the right sign where subtraction would overflow, e.g.
        // Integer.MIN_VALUE against 1.
        return Integer.compare(sortOrder, o.sortOrder);
    }

    @Override
    public String toString() {
        // Omits parameters, visibilityKey, createdBy, lastUpdated and optilock.
        return "Page{pageId='" + pageId + "', reportId='" + reportId + "', title='" + title + "', shortTitle='"
            + shortTitle + "', sortOrder=" + sortOrder + ", index=" + index + ", deleted=" + deleted + '}';
    }
}
