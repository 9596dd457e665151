/*
 * Holds one saved report: its id, the Query it runs, a public flag with visibility and editing
 * keys, title, subtitle, creator, last-update text and an optilock value, each as a plain field
 * with a getter and setter. buildFromRecipe builds a report directly from a recipe string through
 * Query.buildQueryFromRecipe.
 */
package ch.garlevan.app.queuemetrics.reports.dataStructures;

import it.garlevan.tpf.common.containers.LProperties;

import java.io.Serializable;

public class Report implements Serializable {

    /**
     * The fields are package-private, so classes in this package can read and set them without the
     * accessors, and the setters do no validation.
     */
    String reportId;
    Query query;
    boolean isPublic;
    String visibilityKey;
    String editingKey;
    String title;
    String subtitle;

    String createdBy;
    String lastUpdated;

    String optilock;

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public Query getQuery() {
        return query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public String getVisibilityKey() {
        return visibilityKey;
    }

    public void setVisibilityKey(String visibilityKey) {
        this.visibilityKey = visibilityKey;
    }

    public String getEditingKey() {
        return editingKey;
    }

    public void setEditingKey(String editingKey) {
        this.editingKey = editingKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getOptilock() {
        return optilock;
    }

    public void setOptilock(String optilock) {
        this.optilock = optilock;
    }

    @Override
    public String toString() {
        return "Report{" +
                "reportId='" + reportId + '\'' +
                ", query=" + query+
                ", isPublic=" + isPublic +
                ", visibilityKey='" + visibilityKey + '\'' +
                ", editingKey='" + editingKey + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", createdBy='" + createdBy + '\'' +
                ", lastUpdated='" + lastUpdated + '\'' +
                ", optilock='" + optilock + '\'' +
                '}';
    }

    public static Report buildFromRecipe(String title, String recipe, LProperties lp)
    {
        // Sets reportId to "0" and the subtitle to empty, and keeps only the query from
        // Query.buildQueryFromRecipe, discarding the report number the recipe names. An unknown
        // recipe option or a missing report option makes that call throw IllegalArgumentException,
        // which propagates to the caller.
        Report r = new Report();
        r.setTitle(title);
        r.setSubtitle("");
        r.setReportId("0");
        Query q = Query.buildQueryFromRecipe(recipe, lp).query;
        r.setQuery(q);
        return r;
    }
}
