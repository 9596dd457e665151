/*
 * Holds a filter string template and looks up the recipe attached to a report in ReportList,
 * either by a view's data object and dispatch method or by a dotted name, taking the first match
 * and falling back to a default recipe. getFilterStringForParameters then fills the $1 and $2
 * placeholders.
 */
package ch.garlevan.app.queuemetrics.reports.dataStructures;

import it.garlevan.app.queuemetrics.caricamento.dynPage.QmReport;
import it.garlevan.app.queuemetrics.caricamento.dynPage.ReportList;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LUser;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class GroupingRecipe implements Serializable {

  /**
   * Default value that every fallback path in this class ends up with.
   */
  public String filterString = "(and )";

  public static GroupingRecipe build(String filterString) {
    GroupingRecipe ret = new GroupingRecipe();
    ret.filterString = filterString;
    return ret;
  }

  public static GroupingRecipe buildFromDataBlockView(DataBlockView dataBlockView,
                                                      Connection connection,
                                                      LUser user) {
    List<QmReport> tmpArr = ReportList.getAllReportsAsStream(connection, user)
            .filter(e -> e.getStDataObject().equals(dataBlockView.getDoName()) && e.getStMethod().equals(dataBlockView.dispatchName))
            .collect(Collectors.toList());
    // Only the first matching report is used and later matches are ignored; a matching report with
    // a null recipe still yields a default instance on the next line.
    GroupingRecipe ret = (tmpArr.size() > 0 ? tmpArr.get(0).getGroupingRecipe() : new GroupingRecipe() );
    return ret != null ? ret : new GroupingRecipe();
  }

  /*
    Looks up the report whose "dataObject.method" matches; falls back to an empty recipe
  */
  public static GroupingRecipe buildFromMethodName(String methodName) {

    GroupingRecipe ret;

    // An empty match list makes get(0) throw, and the catch turns that into a default recipe; any
    // other exception during the lookup does the same.
    try {
      List<QmReport> tmpArr = Arrays.stream( ReportList.REPORTS )
              .filter(e -> Str.str( e.getStDataObject(), ".", e.getStMethod() ).equals(methodName) )
              .collect(Collectors.toList());
      ret = tmpArr.get(0).getGroupingRecipe();
    } catch (Exception e) {
      ret = new GroupingRecipe();
    }

    return ret == null ? new GroupingRecipe() : ret;

  }

  /**
   * Get the string representation of filterString,
   * with $1 and $2 replaced by the given parameters.
   */
  public String getFilterStringForParameters(String param1, String param2) {

    // Works on a local copy, so the recipe's own filterString is never altered and can be reused
    // with other parameters.
    String realFilterString = filterString;
    realFilterString = Str.replace(realFilterString,
            "$1",
            Str.s(param1));

    realFilterString = Str.replace(realFilterString,
            "$2",
            Str.s(param2));

    return realFilterString;
  }

  @Override
  public String toString() {
    return "GroupingRecipe{" +
            "filterString='" + filterString + '\'' +
            '}';
  }
}
