/*
 * Portable, JSON-friendly form of a report with its pages and data block views, converting in both
 * directions against ReportsStorage.ManyReports. buildFromManyReports takes a fetched report and
 * merges its query settings with defaults from the properties. It also replaces stored ids with
 * positional ones: P<n> for pages and DBW<page>-<block> for views. toManyReports builds fresh
 * storage objects under the fixed report id T01, regenerating page and view ids, indexes and sort
 * orders from list positions. isValid accepts a schema only with a non-empty title and a valid
 * query time range.
 */
package ch.garlevan.app.queuemetrics.svc.reports.schema;

import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Page;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Query;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Settings;

import com.fasterxml.jackson.annotation.JsonIgnore;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportSchema implements Serializable {

    /**
     * Never set by buildFromManyReports and not read by toManyReports, so exported schemas keep
     * "0" unless a caller sets it.
     */
    public String reportId = "0";
    public String visibilityKey;
    public String editingKey;
    public String title;
    public String subtitle;
    public Query query;
    public boolean isPublic;
    /**
     * Collections.emptyList is immutable, so adding to these defaults throws
     * UnsupportedOperationException. The builder and ExportReportSchema assign new lists instead.
     */
    public List<PageSchema> pages = Collections.emptyList();
    /**
     * Filled by ExportReportSchema; toManyReports and toString do not read it.
     */
    public List<CustomDataBlockSchema> customDataBlocks = Collections.emptyList();


    /**
     * Throws TechException unless mr holds exactly one report, so zero or two reports both fail.
     */
    public static ReportSchema buildFromManyReports(final ReportsStorage.ManyReports mr, final LProperties props) throws TechException {

        if (mr.reports == null || mr.reports.size() != 1) {
                throw new TechException("Error while exporting Report Schema");
        }

        final Report report = mr.reports.get(0);

        // query is the report's own object, so the settings merge below also changes the fetched
        // report.
        final Query query = report.getQuery();
        // The default query is built only to carry default settings from props. Those settings are
        // attached to it first so that getSettings returns them in the merge.
        final Query defaultQuery = Query.buildDefaultQuery(props);
        final Settings defaultSettings = Settings.buildWithDefaults(props);
        defaultQuery.setSettings(defaultSettings);
        query.setSettings(report.getQuery().getSettings().mergeWithDefault(defaultQuery.getSettings()));

        final ReportSchema rs = new ReportSchema();
        rs.visibilityKey = report.getVisibilityKey();
        rs.editingKey = report.getEditingKey();
        rs.title = report.getTitle();
        rs.subtitle = report.getSubtitle();
        rs.query = query;
        rs.isPublic = report.isPublic();

        List<PageSchema> pages = new ArrayList<>();

        // Pages are numbered by their order in mr.pages, not by stored id, so the first page
        // becomes P0. The stored page id is used only to match views.
        int pageCounter = 0;
        for (Page page : mr.pages) {
            final PageSchema ps = new PageSchema();
            ps.pageId = "P" + pageCounter;
            ps.reportId = page.getReportId();
            ps.title = page.getTitle();
            ps.shortTitle = page.getShortTitle();
            ps.visibilityKey = page.getVisibilityKey();
            ps.parameters = page.getParameters();
            // index and sortOrder are exported as stored, though toManyReports recomputes both
            // from position.
            ps.index = page.getIndex();
            ps.sortOrder = page.getSortOrder();
            ps.deleted = page.isDeleted();

            // blockCounter restarts for every page, giving ids such as DBW1-0 and DBW1-1 for the
            // second page's views.
            int blockCounter = 0;

            List<DataBlockViewSchema> dataBlockViews = new ArrayList<>();
            // Every view is scanned for each page. Views whose page id matches no page in mr.pages
            // are left out of the schema.
            for (DataBlockView dbv : mr.dataBlockViews) {
                if (dbv.getPageId().equals(page.getPageId())) {
                    final DataBlockViewSchema dbvs = new DataBlockViewSchema();
                    dbvs.dataBlockViewId = "DBW" + pageCounter + "-" + blockCounter;
                    dbvs.pageId = "P" + pageCounter;
                    dbvs.title = dbv.getTitle();
                    dbvs.subtitle = dbv.getSubtitle();
                    dbvs.shortCode = dbv.getShortCode();
                    dbvs.doName = dbv.getDoName();
                    dbvs.dispatchName = dbv.getDispatchName();
                    dbvs.parameters = dbv.getParameters();
                    dbvs.query = dbv.getQuery();
                    dbvs.visibilityKey = dbv.getVisibilityKey();
                    dbvs.sortBy = dbv.getSortBy();
                    dbvs.pagePosition = dbv.getPagePosition();
                    dbvs.recordsPerPage = dbv.getRecordsPerPage();
                    dbvs.sortOrder = dbv.getSortOrder();
                    dbvs.asc = dbv.isAsc();
                    dbvs.reactGraphRecipe = dbv.getReactGraphRecipe();
                    dbvs.groupingRecipe = dbv.getGroupingRecipe();
                    dbvs.columns = dbv.getColumns();
                    dataBlockViews.add(dbvs);
                    blockCounter++;
                }
            }
            ps.dataBlockViews = dataBlockViews;
            pages.add(ps);
            pageCounter++;
        }

        rs.pages = pages;
        return rs;
    }

    /**
     * Builds new storage objects from this schema. Every object points at report T01, and pages
     * are numbered P<n> by position. customDataBlocks and reportId are not read.
     */
    public ReportsStorage.ManyReports toManyReports() {

        final ReportsStorage.ManyReports mr = new ReportsStorage.ManyReports();
        final Report report = new Report();
        report.setReportId("T01");
        report.setQuery(this.getQuery());
        report.setPublic(this.isPublic());
        report.setVisibilityKey(this.getVisibilityKey());
        report.setEditingKey(this.getEditingKey());
        report.setTitle(this.getTitle());
        report.setSubtitle(this.getSubtitle());

        // Add the report
        mr.reports.add(report);

        int pcounter = 0;
        for (PageSchema pageSchema : this.getPages()) {

            final Page page = new Page();
            page.setPageId("P" + pcounter);
            page.setReportId("T01");
            page.setTitle(pageSchema.getTitle());
            page.setShortTitle(pageSchema.getShortTitle());
            page.setVisibilityKey(pageSchema.getVisibilityKey());
            page.setParameters(pageSchema.getParameters());
            // For the third page (pcounter 2) this gives index 2 and sortOrder 20.
            page.setIndex(pcounter);
            page.setSortOrder(pcounter * 10);
            page.setDeleted(pageSchema.isDeleted());
            int counter = 0;
            // counter restarts per page, so every page's first view is DBW0. Unlike the export
            // form, view ids here carry no page number.
            for (DataBlockViewSchema dataBlockViewSchema : pageSchema.dataBlockViews) {
                final DataBlockView dbv = new DataBlockView();
                dbv.setPageId("P" + pcounter);
                dbv.setDataBlockViewId("DBW" + counter);
                dbv.setTitle(dataBlockViewSchema.getTitle());
                dbv.setSubtitle(dataBlockViewSchema.getSubtitle());
                dbv.setShortCode(dataBlockViewSchema.getShortCode());
                dbv.setDoName(dataBlockViewSchema.getDoName());
                dbv.setDispatchName(dataBlockViewSchema.getDispatchName());
                dbv.setParameters(dataBlockViewSchema.getParameters());
                dbv.setColumns(dataBlockViewSchema.getColumns());
                dbv.setReactGraphRecipe(dataBlockViewSchema.getReactGraphRecipe());
                dbv.setGroupingRecipe(dataBlockViewSchema.getGroupingRecipe());
                dbv.setPagePosition(dataBlockViewSchema.getPagePosition());
                dbv.setRecordsPerPage(dataBlockViewSchema.getRecordsPerPage());
                dbv.setQuery(dataBlockViewSchema.getQuery());
                dbv.setVisibilityKey(dataBlockViewSchema.getVisibilityKey());
                // Every rebuilt view is marked not deleted, while the page keeps its schema's
                // deleted flag.
                dbv.setDeleted(false);
                dbv.setSortOrder(counter * 10);
                dbv.setSortBy(dataBlockViewSchema.getSortBy());
                dbv.setAsc(dataBlockViewSchema.isAsc());
                mr.dataBlockViews.add(dbv);
                counter++;
            }
            mr.pages.add(page);
            pcounter++;
        }
        return mr;

    }

    @JsonIgnore
    public boolean isValid() {
        if (title != null && !title.isEmpty()) {
            if (query.getTimeRange().isValid()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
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

    public List<PageSchema> getPages() {
        return pages;
    }

    public void setPages(List<PageSchema> pages) {
        this.pages = pages;
    }

    @Override
    public String toString() {
        // Lists the report fields and pages but not customDataBlocks.
        return "ReportSchema{" +
                "reportId='" + reportId + '\'' +
                ", visibilityKey='" + visibilityKey + '\'' +
                ", editingKey='" + editingKey + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", query=" + query +
                ", isPublic=" + isPublic +
                ", pages=" + pages +
                '}';
    }
}
