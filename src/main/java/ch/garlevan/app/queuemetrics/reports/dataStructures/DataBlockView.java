/*
 * Describes one data block view as a mutable, serializable bean that Jackson can bind from JSON.
 * It carries the data object and method names that GroupingRecipe matches against reports, plus a
 * parameter string, titles, columns, optional graph and grouping recipes, paging and sort
 * settings. Fields are public and also have getters and setters, so either route changes the same
 * state. build fills a new instance with defaults for whatever it is not given, and compareTo lets
 * a list of views be sorted by sortOrder.
 */
package ch.garlevan.app.queuemetrics.reports.dataStructures;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import it.garlevan.tpf.Str;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Unknown JSON properties are skipped rather than failing deserialization, so input with extra
 * keys still binds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataBlockView implements Serializable, Comparable<DataBlockView> {


  public String dataBlockViewId;
  public String oldDataBlockViewId;
  public String pageId;
  public String title;
  public String subtitle;
  public String shortCode;
  public String doName;
  public String dispatchName;
  public String parameters;
  /**
   * Starts as an empty list, so a freshly constructed view has non-null columns; setColumns can
   * still replace it with null.
   */
  public ArrayList<String> columns = new ArrayList<String>();
  public ReactGraphRecipe reactGraphRecipe;
  public GroupingRecipe groupingRecipe;
  public int pagePosition;
  public int recordsPerPage;
  public String query;
  public String visibilityKey;
  public boolean deleted;
  public String createdBy;
  public String lastUpdated;
  public String optilock;
  /**
   * Sole key used by compareTo; it defaults to 0, so views that never set it all compare as equal.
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

    public String getOldDataBlockViewId() {
        return oldDataBlockViewId;
    }

    public void setOldDataBlockViewId(String oldDataBlockViewId) {
        this.oldDataBlockViewId = oldDataBlockViewId;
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

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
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

  public GroupingRecipe getGroupingRecipe() {
    return groupingRecipe;
  }

    public void setGroupingRecipe(GroupingRecipe groupingRecipe) {
        this.groupingRecipe = groupingRecipe;
    }

    /**
     * Builds a view from the given identity and call fields, storing methodName as dispatchName.
     * Beyond the explicit defaults below, pagePosition and recordsPerPage stay 0, deleted stays
     * false, and query, createdBy, lastUpdated, oldDataBlockViewId and both recipes stay null.
     */
    public static DataBlockView build( String dataBlockViewId,
                                       String doName,
                                       String methodName,

                                       String shortCode,
                                       String title,
                                       String subtitle,
                                       String parameters) {

    DataBlockView ret = new DataBlockView();

      ret.setDoName(doName);
      ret.setDispatchName(methodName);
      ret.setShortCode(shortCode);
      ret.setTitle(title);
      ret.setSubtitle(subtitle);
      ret.setDataBlockViewId(dataBlockViewId);
      ret.setPageId("0");
      ret.setParameters(parameters);
      // visibilityKey, optilock and sortBy get empty strings rather than null, so string
      // operations on them right after build need no null checks.
      ret.setVisibilityKey("");
      ret.setOptilock("");
      ret.setColumns(new ArrayList<>());
      // Sort defaults: sortOrder 0 ranks the view level with every other view left at 0, ascending
      // order, and no sort column.
      ret.setSortOrder( 0 );
      ret.setSortBy("");
      ret.setAsc(true);

      return ret;
    }

    @Override
    public String toString() {
        // Lists every field except oldDataBlockViewId; string fields are single-quoted, so a null
        // shows as 'null' and an empty string as ''.
        return "DataBlockView{" +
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
                ", deleted=" + deleted +
                ", createdBy='" + createdBy + '\'' +
                ", lastUpdated='" + lastUpdated + '\'' +
                ", optilock='" + optilock + '\'' +
                ", sortOrder=" + sortOrder +
                ", sortBy='" + sortBy + '\'' +
                ", asc=" + asc +
                '}';
    }

    /**
     * Concatenates shortCode, doName, dispatchName and parameters into one label and passes it to
     * Str.str; for shortCode "Q1", doName "Calls", dispatchName "list" and parameters "a=1" the
     * concatenated text is BLOCK: short='Q1', Calls.list parm='a=1.
     */
    public String asDebugIdentifier() {
        return Str.str(
                "BLOCK: short='" + shortCode +
                "', " + doName + "." + dispatchName +
                " parm='" + parameters);
    }

  /**
   * Orders views ascending by the difference of sortOrder values: 3 against 5 gives -2, so the 3
   * sorts first. Equal sortOrder gives 0 whatever the other fields hold, so this ordering is not
   * consistent with equals, and a sorted set would keep only one of such views.
   */
  @Override
  public int compareTo(DataBlockView t0) {
     return this.sortOrder - t0.sortOrder;
  }
}
