/*
 * Renders a cell with an icon button that leaves the realtime page for a report page, carrying
 * filters taken from the row. It is configured after construction through chained calls. One call
 * says how a queue id is found for the row. Two others hide the button when no queue resolves or
 * when a chosen column holds a chosen value. The last two add link parameters, read either from
 * row columns or as fixed values. All links are encoded by one DirectLinkCoder kept for the
 * decorator's lifetime.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.dynPage.DirectLinkCoder;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.HashMap;
import java.util.Map;

public class RealtimeToReportDecor extends InternationalizedDecor {

    final HtmlGeneratorEx oH;
    /**
     * Maps a link parameter name to the column whose value is read from each row.
     */
    private final Map<String,Integer> filterByColumn = new HashMap<>();
    /**
     * Parameter names with fixed values that are added to every link.
     */
    private final Map<String,String> filterByValue = new HashMap<>();
    /**
     * The same coder object receives the items for every row passed to decorate.
     */
    private final DirectLinkCoder linkCoder = new DirectLinkCoder();

    boolean checkByQueueVisibility = false;
    private LTable queueInfo = null;
    private String defaultQueueId = "";
    /**
     * -1 means no queue column was configured, so searchQueueId returns "" for every row.
     */
    private int queueCol = -1;
    /**
     * -1 turns off the column-value check; enableByValueDisVal is then ignored.
     */
    private int enableByValueCol = -1;
    private String enableByValueDisVal="";


    public RealtimeToReportDecor(HtmlGeneratorEx oHR)
    {
        oH = oHR;
    }

    /**
     * Must be called before decorate for a queue to be resolved. queueInfo is read by row, and its
     * column 2 supplies the queue id.
     */
    public RealtimeToReportDecor addQueueListInfo( LTable ltQueueInfo, int queueColumn, String _defaultQueueId) {
        this.queueInfo = ltQueueInfo;
        defaultQueueId = _defaultQueueId;
        queueCol = queueColumn;
        return this;
    }

    public RealtimeToReportDecor enableCheckByQueue()
    {
        checkByQueueVisibility = true;
        return this;
    }

    public RealtimeToReportDecor enableCheckByColumnValue(int valCol,String disabledValue)
    {
        enableByValueCol=valCol;
        enableByValueDisVal=disabledValue;
        return this;
    }

    public RealtimeToReportDecor filterByColumn(String name,int column)
    {
        filterByColumn.put(name,column);
        return this;
    }

    public RealtimeToReportDecor filterByValue(String key,String value)
    {
        filterByValue.put(key,value);
        return this;
    }

    @Override
    public String decorate(LTable curTable, int row, int col, String width) throws TechException {

        StringBuilder ret = new StringBuilder();

        String q = searchQueueId(curTable,row);

        // The button is drawn only when both tests pass. First, the queue check is off or a queue
        // was found. Second, the value check is off or the row's value differs from the disabled
        // value. For example, enableCheckByColumnValue(5, "0") hides it on rows whose column 5 is
        // "0".
        if( (!checkByQueueVisibility || !q.isEmpty()) &&
                (     enableByValueCol == -1 || enableByValueDisVal.compareTo(curTable.getS(row,enableByValueCol))!=0) )
        {
            for(String name : filterByColumn.keySet()) {
                String value = curTable.getS(row, filterByColumn.get(name));
                // The parameter named CODA_input takes the resolved queue id instead of the raw
                // column text. When no queue resolves, it is left out of the link.
                if(name.compareTo("CODA_input") == 0)
                {
                    if(q.isEmpty())
                        continue;
                    value = q;
                }
                linkCoder.addItemByCode(name,value);
            }

            for(String name : filterByValue.keySet()) {
                String value = filterByValue.get(name);
                linkCoder.addItemByCode(name,value);
            }

            // Builds the short encoded link to the realtime throwaway report page.
            String link = linkCoder.encodeShort("../reports_realtime_throwaway.do?");

            // The button uses window.location.replace, so the report replaces the current history
            // entry instead of adding one.
            ret.append(
                    oH.drawIconButton("<span garlevan-icon='file-text' style='width=20px;' title='"+oLDec.k("rt_rep_gotoreports")+"'></span>",
                            true,"",
                            "javascript:window.location.replace('" + link + "')",
                            "Q-button-icon")
            );

        }
        return "  <td class='stData' "
                +
                "style='width: " + width + ";'"
                +
                " align=center>"
                +
                ret.toString()
                +
                "</td>\n";
    }

    /**
     * Returns "" when no queue column is set, and defaultQueueId when the row's queue list is
     * empty. Otherwise it returns column 2 of the queueInfo row that FA.getQueueRow reports, or ""
     * when that call returns -1.
     */
    private String searchQueueId(LTable ltable, int row) {
        if(queueCol == -1)
            return "";

        String queueList = ltable.getS(row,queueCol);
        if(queueList.isEmpty())
            return defaultQueueId;
        int r = FA.getQueueRow(queueList, queueInfo);
        if(r!=-1)
            return queueInfo.getS(r,2);
        return "";
    }


}
