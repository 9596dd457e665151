package it.garlevan.app.queuemetrics.caricamento.dynPage.PageCharts;

import it.garlevan.tpf.U;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class to hold Charts in QM page
 */
public class QmPageChart implements Serializable {

    /** Hashtable of parameters */
    Map params = new HashMap<>();
    String graphType = "";
    String stRelatedTableId = "";

    public static final String PIE_CHART = "piechart";
    public static final String SLA_CHART = "slachart";
    public static final String MULTISERIES_CHART = "multiserieschart";

    private static final Logger logger = LoggerFactory.getLogger(QmPageChart.class);

    /**
     * Gets a parameter as a string
     * @param pname
     * @return
     */
    public String getParmS(String pname) {
      if (params.containsKey(pname)) {
        return (String) params.get(pname);
      } else {
        return "";
      }
    }

    /**
     * Gets a parameter as an integer
     * @param pname
     * @return
     */
    public int getParmI(String pname) {
      return U.cint(getParmS(pname));
    }

    /**
     * Deletes a parameter
     * @param pname
     */
    public void delParm(String pname) {
      if (params.containsKey(pname)) params.remove(pname);
    }

    /**
     * Sets a specific parameter to a given value
     * @param pname
     * @param value
     */
    public void setParm(String pname, String value) {
      // Names and values are lower-cased and trimmed, so lookups must use lower-case names and
      // colour or type values arrive lower-case.
      pname = pname.toLowerCase().trim();
      value = value.toLowerCase().trim();
      // Blank names are dropped; a repeated name keeps the last value given.
      if (pname.length()>0) {
        delParm(pname);
        params.put(pname, value);
      }
    }

    /**
     * Loads all the parameters at once, separated by commas
     * and value required by a colon, as in
     * parmName1:parmValue1, parmName2:parmValue2, ...
     * @param sourceStr
     */
    public void setParmsAll(String sourceStr) {
      // Each comma-separated item must hold exactly one colon, as in "w:300"; items with none or
      // several colons are only logged and skipped.
      ArrayList l = U.split(sourceStr, ",");
      for (Iterator i = l.iterator(); i.hasNext();) {
        String item = (String) i.next();
        ArrayList l2 = U.split(item, ":");
        if (l2.size() == 2) {
          setParm((String)l2.get(0), (String)l2.get(1));
        } else {
          logger.info("Unknown parameters: " + item);
        }
      }
    }

    /**
     * Checks an array of parameters to see if they are all defined
     * @param par
     */
    public void checkParameters(String par[]) throws QmPageChartException {
      for (int i = 0; i < par.length; i++) {
        checkParameter(par[i]);
      }
    }

    /**
     * Checks a specific parameter to see if it is defined
     * @param par
     */
    public void checkParameter(String par) throws QmPageChartException {
      // Empty values count as missing, same as absent ones.
      if (getParmS(par).length()==0) throw new QmPageChartException("Missing parameter: " + par);
    }

    /**
     * Creates a QmPageChart class
     * @param chartType
     * @param sParms
     * @return
     */
    public static final QmPageChart factory(String chartType, String sParms) {
      QmPageChart g = null;
      // Chart type matching ignores case; any unknown or empty type falls back to Chart_None
      // rather than failing.
      if (PIE_CHART.equalsIgnoreCase(chartType)) g = new Chart_Pie();
      else if (SLA_CHART.equalsIgnoreCase(chartType)) g = new Chart_SLA();
      else if (MULTISERIES_CHART.equalsIgnoreCase(chartType)) g = new Chart_MultiSeries();
      else g = new Chart_None();

      // The raw type string is kept so error output names what was asked for.
      g.setGraphType(chartType);
      g.setParmsAll(sParms);

      return g;
    }

    /**
     * Returns the full javascript object wrapped in try-catch sintax
     * @return
     */
    public String getJavaScript() {
      try {
        StringBuilder sb = new StringBuilder();

        sb.append("try {");
        sb.append(getJavaScript_inner());
        // Script errors in the browser are caught and logged so one broken chart does not stop the
        // rest of the page.
        sb.append(" } catch (err) {console.log(err)};");

        return sb.toString();
      } catch (QmPageChartException e) {
        // A missing parameter becomes a script comment, so the page still renders without the
        // chart.
        return "// " + getGraphType() + ": " + e.toString();
      }
    }

    /**
     * Method to be overridden from the actual implementation
     * @return
     * @throws QmPageChartException
     */
    public String getJavaScript_inner() throws QmPageChartException {
      throw new QmPageChartException("--override-me--");
    }

    public String getGraphType() {
      return graphType;
    }

    public void setGraphType(String graphType) {
      this.graphType = graphType;
    }

    public void setRelatedTableId(String stRelatedTableId) {
        this.stRelatedTableId = stRelatedTableId;
    }

    public String getRelatedTableId() {
        return stRelatedTableId;
    }

    /**
     * Build a javascript accessor to data
     * @param dataType 'N' = numbers, 'D' = Date + Time, 'T' = Time only
     * @param x What column contains the label
     * @param y What column contains the data
     * @return
     */
    public StringBuffer getDataAccessor(String dataType, int x, int y) {
      // An unrecognised data type leaves the name "-", producing an invalid call that the
      // surrounding try block catches in the browser.
      String funcName = "-";
      String rtid = getRelatedTableId();

      StringBuffer ret = new StringBuffer();

      // Assign the function name
      if ("D".equalsIgnoreCase(dataType))
           funcName = "getData";
      else if ("N".equalsIgnoreCase(dataType))
           funcName = "getDataN";
      else if ("T".equalsIgnoreCase(dataType))
           funcName = "getDataTime";

      // Assemble the full string
      ret.append(funcName).
          append("('").
          append(rtid).
          append("', ").
          append(x).
          append(", ").
          append(y).
          append(") ");
      return ret;
    }
}
