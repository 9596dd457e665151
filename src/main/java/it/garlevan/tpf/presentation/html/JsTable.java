/*
 * Holds a table column by column. data maps each column id to its list of row values, cols holds
 * each column's metadata and default formatting, fexc holds only the per-cell formatting that
 * differs from those defaults, and recap holds one summary value per column, addressed as row -2.
 * Writes go through putS and putRecap, which create the column on first use, store the cell's raw
 * value and record its formatting differences. getCellAt reverses this and rebuilds a Cell from
 * the value plus the recorded differences. Column ids come from getColumnId, which uses the title
 * here and titleId in JsTableWIndex.
 */
package it.garlevan.tpf.presentation.html;

import it.garlevan.tpf.TimeFormat;
import it.garlevan.tpf.U;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.Cell.Alarm;
import it.garlevan.tpf.presentation.html.st.Cell.Alignment;
import it.garlevan.tpf.presentation.html.st.Cell.CellTextFormatting;
import it.garlevan.tpf.presentation.html.st.Cell.Typography;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** Class meant to describe a data table in an independent fashion from the database and its graphic form. */
public class JsTable implements Serializable
{
 public Map<String, List<String>>                           data = new HashMap<>(); // columnId/values
 public Map<String, JsTableColumnInfo>                      cols = new HashMap<>(); // columnId/column info
 /**
  * Holds an entry only where a cell's alignment, typography or alarm differs from its column
  * default; the recap row uses the key -2.
  */
 public Map<String, Map<Integer, List<CellTextFormatting>>> fexc = new HashMap<>(); // columnId/rowId/ formatting exceptions.
 public Map<String, String>                                 recap = new HashMap<>(); // columnId/value. Is like a "row" at rowId=-2.
 /**
  * Null means no paging or filter state; setPagingInfo stores null in place of useless info.
  */
 public PagingFilterInfo finf = null;
//--------------------------------------------------------------------------------------------------------------------------
 public void assertColumn(ColumnInfo info, int pos)
 {
  // Only the first call for a given id creates the column, so a later call with different info or
  // pos leaves the stored metadata unchanged.
  String cId = getColumnId(info);
  if( !data.containsKey(cId) )
  { data.put(cId, new ArrayList<>()); cols.put(cId, JsTableColumnInfo.build(info, pos)); }
 }

 public void assertColumn(String sTitle)
 {
  ColumnInfo info = new ColumnInfo();
  info.title = sTitle;
  this.assertColumn(info, -1);
 }

 /**
  * Sets both title and titleId to the same string, so the column id is the same under either
  * getColumnId variant.
  */
 public void putS(int iRIdx, String titleId, String val)
 {
  ColumnInfo info = new ColumnInfo();;
  info.titleId = titleId;
  info.title   = titleId;
  Cell cell = Cell.asPlainTextValue(val);
  this.putS(iRIdx, info, cell);
 }

 public void putS(int iRIdx, ColumnInfo info, Cell cell)
 {
  // Columns created through this path get pos -1.
  this.assertColumn(info, -1);
  final String cId  = getColumnId(info);
  final List<String>    vals = data.get(cId);
  // Defaults are taken when the value list is still empty, which is the first write to this column
  // whatever row it targets; later cells are compared against those defaults.
  final JsTableColumnInfo colInfo = cols.get(cId);
  // If populating the first cell, save default values:
  if( vals.isEmpty() ) colInfo.setDefaultsFromFirstCell(cell);
  // Populate list
  while(vals.size() <= iRIdx-1)
   vals.add("");
  final String valToSave = getCellValue(cell);
  // Missing rows are first padded with empty strings. For example, an empty column written at row
  // 3 gets "" at rows 0 to 2, then the value appended at 3. Writing an existing row replaces it,
  // and a negative index reaches set and throws IndexOutOfBoundsException.
  if( vals.size() <= iRIdx )  vals.add(valToSave);
  else                        vals.set(iRIdx, valToSave);
  // Runs after the value is stored; it also clears a stale exception when the new cell matches the
  // column defaults.
  saveTypographicDifferences(iRIdx, cId, colInfo, cell);
 }

 private String getCellValue(Cell cell)
 {
  String sRawVal = cell.toRawValue();
  // For cells whose contents report a timestamp, the raw value is rewritten through U using
  // TimeFormat.JS_DATE before it is stored.
  if( cell.contents.containsTimestamp() ) {
   final Date date = U.fromUnixTimestamp(U.cint(sRawVal));
   sRawVal = U.gtData(TimeFormat.JS_DATE, date);
  }
  return sRawVal;
 }

 private void saveTypographicDifferences(int iRIdx, String cId, JsTableColumnInfo colInfo, Cell cell)
 {
  List<CellTextFormatting> fe = colInfo.differencesWithCell(cell);
  // An empty difference list removes any earlier entry for that row, so overwriting a cell with a
  // default-formatted one drops its old exception.
  if( !fe.isEmpty() ) {
   if( !fexc.containsKey(cId) ) fexc.put(cId, new HashMap<>());
   fexc.get(cId).put(iRIdx, fe);
  } else if( fexc.containsKey(cId) ) fexc.get(cId).remove(iRIdx);
 }
//------------------------------------------------------------------------------
 public void putRecap(ColumnInfo info, Cell cell)
 {
  // This path does not set column defaults, so the recap is compared against whatever defaults the
  // column holds at this moment.
  this.assertColumn(info, -1);
  final String cId  = getColumnId(info);
  final JsTableColumnInfo colInfo = cols.get(cId);
  // Stores the raw value directly, without the timestamp rewrite that putS applies.
  this.recap.put(cId, cell.toRawValue());
  saveTypographicDifferences(-2, cId, colInfo, cell);
 }
//------------------------------------------------------------------------------
 @Override public String toString()
 {
  StringBuilder sb = new StringBuilder();
  boolean bFirst = true;
  // A TreeSet sorts the column ids, so the output order is fixed, for example "a:1,2|b:x". The
  // recap values and formatting exceptions are not included.
  for( String cId : new TreeSet<>(data.keySet()) ) {
   if(!bFirst) sb.append("|");
   bFirst = false;
   sb.append(cId)
     .append(":");
   final List<String> vals = data.get(cId);
   boolean firstVal = true;
   for( String val : vals ) {
    if( !firstVal ) sb.append(",");
    firstVal = false;
    sb.append(val);
   }
  }
  return sb.toString();
 }
//------------------------------------------------------------------------------
 public PagingFilterInfo readPagingInfo()
 { return (finf != null) ? finf : new PagingFilterInfo(); }
//------------------------------------------------------------------------------
 public void setPagingInfo(PagingFilterInfo finf)
 {
  // The parameter shadows the field; useless info is stored as null, after which readPagingInfo
  // returns a fresh default instance.
  if(finf!=null && finf.checkIfUseless())
   finf = null;
  this.finf = finf;
 }
//------------------------------------------------------------------------------
 public static class JsTableWIndex extends JsTable
 {
  @Override public String getColumnId(ColumnInfo info) { return info.titleId; }
 }
//------------------------------------------------------------------------------
 public static class PagingFilterInfo implements Serializable
 {
  public String flt = "";
  public String srt = ""; // optional columnId sorted
  public boolean srtA = true; // if sorted, ascending or descending?
  public Map<String, String> hdnCls = new HashMap<>();
  public int curPg = 0, totPg = 0, totRs = 0;
  /**
   * checkIfUseless treats the info as useless when there is no filter, no sort column, fewer than
   * two pages and no hdnCls entries; curPg, totRs and pagSz are not considered.
   */
  public int pagSz = 0;
  //..........................................................................
  public boolean checkIfUseless()
  { return this.flt.isEmpty() && this.srt.isEmpty() && this.totPg < 2 && this.hdnCls.isEmpty(); }
  //..........................................................................
  @Override public String toString() {
   return "PagingFilterInfo{" +
           "flt='" + flt + '\'' +
           ", srt='" + srt + '\'' +
           ", srtA=" + srtA +
           ", hdnCls=" + hdnCls +
           ", curPg=" + curPg +
           ", totPg=" + totPg +
           ", totRs=" + totRs +
           ", pagSz=" + pagSz +
           '}';
  }
 } // of PagingFilterInfo
//--------------------------------------------------------------------------------------------------------------------------
 public static class JsTableColumnInfo implements Serializable
 {
  public int    pos = 0;
  public String id   = "";
  public String ttl  = "", ttip = "", wid = "";
  public boolean srt = false;
  // Column-wide, can be overridden cell by cell:
  public Cell.Contents   cont = Cell.Contents.HTML_TD;
  /**
   * These initial values apply until setDefaultsFromFirstCell. cont is never compared in
   * differencesWithCell, so every rebuilt cell takes the column's cont.
   */
  public Cell.Alignment  alig = Cell.Alignment.LEFT;
  public Cell.Typography typg = Cell.Typography.NORMAL;
  public Cell.Alarm      alrm = Cell.Alarm.NONE;

  public static JsTableColumnInfo build(ColumnInfo info, int pos)
  {
   JsTableColumnInfo result = new JsTableColumnInfo();
   result.pos = pos;
   result.id  = info.titleId;
   result.ttl = info.title;
   result.ttip = info.tooltip;
   result.wid  = info.width;
   // srt is taken from isSortable() rather than copied from a field.
   result.srt  = info.isSortable();
   return result;
  }

  @Override public String toString()
  {
   return "JsTableColumnInfo{" +
           "pos=" + pos +
           ", id='" + id + '\'' +
           ", ttl='" + ttl + '\'' +
           ", ttip='" + ttip + '\'' +
           ", wid='" + wid + '\'' +
           ", srt=" + srt +
           ", cont=" + cont +
           ", alig=" + alig +
           ", typg=" + typg +
           ", alrm=" + alrm +
           '}';
  }
  public void setDefaultsFromFirstCell(Cell cell)
  {
   this.cont = cell.contents;
   this.alig = cell.alignment;
   this.typg = cell.typography;
   this.alrm = cell.alarm;
  }
  public List<CellTextFormatting> differencesWithCell(Cell cell)
  {
   List<CellTextFormatting> fe = new ArrayList<>();
   // Each recorded entry is the cell's own value, added in the order alignment, typography, alarm.
   if( this.alig != cell.alignment ) fe.add(cell.alignment);
   if( this.typg != cell.typography ) fe.add(cell.typography);
   if( this.alrm != cell.alarm ) fe.add(cell.alarm);
   return fe;
  }
  public Cell fromValueAndDifferences(String value, List<CellTextFormatting> fe) {
   // Starts from the column defaults, and each recorded difference overrides the member of its own
   // type; any other CellTextFormatting type throws IllegalArgumentException.
   Alignment  alig = this.alig;
   Typography typg = this.typg;
   Alarm      alrm = this.alrm;
   for(CellTextFormatting ft : fe) {
    if( ft instanceof Alignment ) alig = (Alignment) ft;
    else if( ft instanceof Typography ) typg = (Typography) ft;
    else if( ft instanceof Alarm ) alrm = (Alarm) ft;
    else throw new IllegalArgumentException("Unknown diff value for: "+ft);
   }
   return asColumnMember(value, this, alig, typg, alrm);
  }

  public static Cell asColumnMember(String value, JsTableColumnInfo col,
                                      Alignment alig, Typography typg, Alarm alrm) {
   // The width always comes from the column; it is never stored per cell.
   return new Cell(value,
           col.cont,
           alig,
           typg,
           alrm,
           col.wid);
  }

 } // of JsTableColumnInfo
//--------------------------------------------------------------------------------------------------------------------------
 // Requires a valid column; iRIdx == -2 reads the recap row
 public Cell getCellAt(int iRIdx, String cId)
 {
  JsTableColumnInfo colInfo = this.cols.get(cId);
  // An unknown column id throws IllegalArgumentException.
  if(colInfo == null) throw new IllegalArgumentException("Column not found: '"+cId+"'");
  String value;
  // Row -2 reads the recap. Other negative rows, or rows beyond the list, throw from List.get, and
  // a missing recap value throws IllegalArgumentException below.
  if( iRIdx == -2 ) value = this.recap.get(cId);
  else              value = this.data.get(cId).get(iRIdx);
  if(value == null) throw new IllegalArgumentException("Value not found at ("+iRIdx+", '"+cId+"')");
  List<CellTextFormatting> diffs = Collections.emptyList();
  if( fexc.containsKey(cId) ) {
   Map<Integer, List<CellTextFormatting>> rowAt = fexc.get(cId);
   // Rows with no recorded exception are rebuilt with an empty list, which gives the plain column
   // defaults.
   if( rowAt.containsKey(iRIdx) ) diffs = rowAt.get(iRIdx);
  }
  return colInfo.fromValueAndDifferences(value, diffs);
 }
//--------------------------------------------------------------------------------------------------------------------------
 public String getColumnId(ColumnInfo info) { return info.title; }
}
