/*
 * Holds one data block view of a report page in exportable form, nested in
 * PageSchema.dataBlockViews. ReportSchema.buildFromManyReports fills it from a stored
 * DataBlockView, with ids derived from page and block positions. ReportSchema.toManyReports turns
 * it back, generating new ids and sort orders instead of reading the ones stored here.
 * ExportReportSchema reads doName and dispatchName to find custom blocks. Jackson ignores unknown
 * properties when reading it.
 */
package ch.garlevan.app.queuemetrics.svc.reports.schema;

import ch.garlevan.app.queuemetrics.reports.dataStructures.GroupingRecipe;
import ch.garlevan.app.queuemetrics.reports.dataStructures.ReactGraphRecipe;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data Block View
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataBlockViewSchema implements Serializable {


    /**
     * Positional id DBW<page>-<block> set on export; for example, the second view of the first
     * page is DBW0-1. toManyReports does not read it.
     */
    public String dataBlockViewId;
    /**
     * Same P<n> form as PageSchema.pageId on export. toManyReports takes the page id from the
     * enclosing page's position instead.
     */
    public String pageId;
    public String title;
    public String subtitle;
    public String shortCode;
    /**
     * When equal to CustomBlkDO, ExportReportSchema treats the view as a custom block.
     */
    public String doName;
    /**
     * For CustomBlkDO views, this value is looked up as block_id in custom_blocks.
     */
    public String dispatchName;
    public String parameters;
    /**
     * Starts as an empty list, but both the setter and buildFromManyReports replace it with the
     * list they are given.
     */
    public ArrayList<String> columns = new ArrayList<>();
    public ReactGraphRecipe reactGraphRecipe;
    public GroupingRecipe groupingRecipe;
    /**
     * Copied unchanged in both directions, unlike sortOrder.
     */
    public int pagePosition;
    public int recordsPerPage;
    public String query;
    public String visibilityKey;
    /**
     * Exported from the stored view, but toManyReports reassigns it as ten times the view's
     * position on its page, giving 0, 10, 20.
     */
    public int sortOrder;
    public String sortBy;
    public boolean asc;



    public String getDataBlockViewId() {
        return dataBlockViewId;
    }

    public void setDataBlockViewId(String dataBlockViewId) {
        this.dataBlockViewId = dataBlockViewId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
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

    public String getShortCode() {
        return shortCode;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public String getDoName() {
        return doName;
    }

    public void setDoName(String doName) {
        this.doName = doName;
    }

    public String getDispatchName() {
        return dispatchName;
    }

    public void setDispatchName(String dispatchName) {
        this.dispatchName = dispatchName;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public ArrayList<String> getColumns() {
        return columns;
    }

    public void setColumns(ArrayList<String> columns) {
        this.columns = columns;
    }

    public ReactGraphRecipe getReactGraphRecipe() {
        return reactGraphRecipe;
    }

    public void setReactGraphRecipe(ReactGraphRecipe reactGraphRecipe) {
        this.reactGraphRecipe = reactGraphRecipe;
    }

    public GroupingRecipe getGroupingRecipe() {
        return groupingRecipe;
    }

    public void setGroupingRecipe(GroupingRecipe groupingRecipe) {
        this.groupingRecipe = groupingRecipe;
    }

    public int getPagePosition() {
        return pagePosition;
    }

    public void setPagePosition(int pagePosition) {
        this.pagePosition = pagePosition;
    }

    public int getRecordsPerPage() {
        return recordsPerPage;
    }

    public void setRecordsPerPage(int recordsPerPage) {
        this.recordsPerPage = recordsPerPage;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getVisibilityKey() {
        return visibilityKey;
    }

    public void setVisibilityKey(String visibilityKey) {
        this.visibilityKey = visibilityKey;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public boolean isAsc() {
        return asc;
    }

    public void setAsc(boolean asc) {
        this.asc = asc;
    }

    @Override
    public String toString() {
        // String fields are quoted, while columns and the recipe objects print through their own
        // toString.
        return "DataBlockViewSchema{" +
                "dataBlockViewId='" + dataBlockViewId + '\'' +
                ", pageId='" + pageId + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", shortCode='" + shortCode + '\'' +
                ", doName='" + doName + '\'' +
                ", dispatchName='" + dispatchName + '\'' +
                ", parameters='" + parameters + '\'' +
                ", columns=" + columns +
                ", reactGraphRecipe=" + reactGraphRecipe +
                ", groupingRecipe=" + groupingRecipe +
                ", pagePosition=" + pagePosition +
                ", recordsPerPage=" + recordsPerPage +
                ", query='" + query + '\'' +
                ", visibilityKey='" + visibilityKey + '\'' +
                ", sortOrder=" + sortOrder +
                ", sortBy='" + sortBy + '\'' +
                ", asc=" + asc +
                '}';
    }
}
