/*
 * Describes how to draw one chart: a list of chart types, a list of data function codes, one x
 * column and a list of y columns. A recipe comes from build directly, from buildPie, from a
 * space-separated key=value source string, or from the first report in ReportList whose data
 * object and method match a DataBlockView. printRecipe and toString render a recipe as text.
 */
package ch.garlevan.app.queuemetrics.reports.dataStructures;

import it.garlevan.app.queuemetrics.caricamento.dynPage.QmReport;
import it.garlevan.app.queuemetrics.caricamento.dynPage.ReportList;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LUser;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** This class contains the information needed to draw ChartJS reports:
 *  chart types, data function types, the X column and the Y columns.
 */
public class ReactGraphRecipe implements Serializable
{
    static final Logger logger = LoggerFactory.getLogger(ReactGraphRecipe.class);

    public List<ReactGraphType> chartTypes;
    public List<String> dataFunctionTypes;
    public String xColumn;
    public List<String> yColumns;

    /**
     * Stores the lists and the column as passed, without copying them or checking that the lists
     * have matching lengths.
     */
    public static ReactGraphRecipe build(
            List<ReactGraphType> chartTypes,
            List<String> dataFunctionTypes,
            String xColumn,
            List<String> yColumns)
    {
        ReactGraphRecipe recipe = new ReactGraphRecipe();
        recipe.chartTypes = chartTypes;
        recipe.dataFunctionTypes = dataFunctionTypes;
        recipe.xColumn = xColumn;
        recipe.yColumns = yColumns;
        return recipe;
    }

    /**
     * Gives a single pie chart with data function code N over one y column; the lists come from
     * Arrays.asList and cannot be resized.
     */
    public static ReactGraphRecipe buildPie(String xColumn, String yColumn) {
        List<ReactGraphType> chartType = Arrays.asList(ReactGraphType.PIE);
        List<String> dataFunctionType = Arrays.asList("N");
        List<String> yColumns = Arrays.asList(yColumn);
        ReactGraphRecipe recipe = ReactGraphRecipe.build(chartType,dataFunctionType, xColumn, yColumns);
        return recipe;
    }

    public static ReactGraphRecipe buildFromSourceString(String parameterString)
    {
        // The whole string is lowercased, trimmed and its whitespace runs collapsed before
        // splitting on spaces, so keys are case-insensitive but column names also come back
        // lowercased. For example "chart=Bar  xColumn=AgentName" gives chart BAR and xColumn
        // agentname. Tokens that do not split into two parts on = are ignored.
        List<String> params = Arrays.asList(parameterString.toLowerCase().trim().replaceAll("\\s+", " ").split(" "));
        HashMap<String, String> results = new HashMap<>();

        for (int i = 0; i < params.size(); i++) {
            String[] parameter = params.get(i).split("=");
            if(parameter.length == 2) {
                results.put(parameter[0], parameter[1]);
            }
        }

        // GRAPH TYPE
        ReactGraphType chartType = ReactGraphType.ERROR;
        if(results.containsKey("chart")) {
            try {
                // An unknown chart name makes valueOf throw; the exception is logged and the type
                // stays ERROR, which is also the result when no chart key is present.
                chartType = ReactGraphType.valueOf(results.get("chart").toUpperCase());
            } catch (Exception ex) {
                logger.error(U.stringifyException(ex));
            }
        }

        // DATA TYPE  -- default (which is "data")
        String dataFunctionType = "D";
        if(results.containsKey("datatype")) {
            dataFunctionType = convertDataType(results.get("datatype"));
        }

        String xColumn = "";
        if(results.containsKey("xcolumn")) {
            xColumn = results.get("xcolumn");
        }

        String yColumn = "";
        if(results.containsKey("ycolumn")) {
            yColumn = results.get("ycolumn");
        }


        return  ReactGraphRecipe.build(
                        Arrays.asList(chartType),
                        Arrays.asList(dataFunctionType),
                        xColumn,
                        Arrays.asList(yColumn));
    }

    /**
     * Maps data, number and time to D, N and T; any other value falls back to D, the same code
     * used when datatype is absent.
     */
    private static String convertDataType(String val) {
        switch(val) {
            case "data":
                return "D";
            case "number":
                return "N";
            case "time":
                return "T";
            default:
                return "D";
        }

    }


    /** Reverse mapping: returns the recipe of the first report whose data object
     * and method match the given data block view, or null if none is found.
     */
    public static ReactGraphRecipe buildFromDataBlockView(DataBlockView dbView, Connection conn, LUser user)
    {
        List<QmReport> reports;
        try {
            // Any exception while loading the report list is caught and treated as no match, so
            // the method then returns null. Only the first match is used, in the order the stream
            // yields the reports.
            reports = ReportList.getAllReportsAsStream(conn, user)
                    .filter(r -> r.getStDataObject().equals(dbView.getDoName()) && r.getStMethod().equals(dbView.dispatchName))
                    .collect(Collectors.toList());
        } catch (Exception exc) {
            reports = Collections.emptyList();
        }
        QmReport foundReport = reports.size() > 0 ? reports.get(0) : null;
        ReactGraphRecipe outputRecipe = foundReport != null ? foundReport.getReactGraphRecipe() : null;

        // TODO: più report?
        return outputRecipe != null ? outputRecipe : null;
    }

    public String printRecipe()
    {
        // Each entry is followed by " - ", including the last one, so y columns a and b print as
        // "Y Columns: a - b - "; chart types are not printed.
        StringBuilder result = new StringBuilder();
        result.append("REACT GRAPH RECIPE\n");
        result.append("Data Function Types: ");
        for (String s : this.dataFunctionTypes) {
            result.append(s).append(" - ");
        }
        result.append("\n");
        result.append("X Column: ").append(this.xColumn).append("\n");
        result.append("Y Columns: ");
        for (String s : this.yColumns) {
            result.append(s).append(" - ");
        }
        result.append("\n");

        return result.toString();
    }

    @Override
    public String toString() {
        return "ReactGraphRecipe{" +
                "chartTypes=" + chartTypes +
                ", dataFunctionTypes=" + dataFunctionTypes +
                ", xColumn='" + xColumn + '\'' +
                ", yColumns=" + yColumns +
                '}';
    }
}
