/*
 * Serves the configuration properties editor, dispatching on the request action to one of several
 * views. The views list the active properties with search highlighting and ordering, show one
 * property's change history, prepare an editor text, save edited key=value lines, or export every
 * property as a text download. Each branch fills request attributes through Htmx.put and returns
 * the name of the page to render. Hidden properties are partially masked with stars wherever a
 * value is shown or exported. Saving commits each line through PropsCache and then resets its
 * cache, so later reads see the new values.
 */
package it.garlevan.app.queuemetrics.configurazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics._tpf_staging.Htmx;
import it.garlevan.app.queuemetrics._tpf_staging.HtmxVerb;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.app.queuemetrics.html.SvgIcons;
import it.garlevan.tpf.Esc;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.tuples.TupS;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Title: QM Properties Editor 3</p>
 *
 * <p>Description: Properties editor</p>
 *
 *
 */

public class editCfgPropertiesDb extends HtmxVerb {
    /**
     * Returned by currLogger so the base verb logs under this class.
     */
    public static final Logger logger = LoggerFactory.getLogger(editCfgPropertiesDb.class);
    @Override
    public Logger currLogger() { return logger; }

    @Override
    public String process() throws TechException, UserException {
        // Any action other than the five listed falls to the default branch, which first clears
        // every ED_ parameter, then lists all properties unfiltered and logs that the properties
        // were viewed.
        String action = reqParam();

        String param_search = oC.getS("ED_search");  // main search txt
        String param_item = oC.getS("ED_item");      // prop key
        String param_text = oC.getS("ED_text");      // property body
        String param_sort = oC.getS("ED_sort");      // sort rule
        String param_commento = oC.getS("ED_comment"); // modification comment

        // Each branch overwrites this, so the value only matters if a branch is added without
        // setting it.
        String pagina = "DEFAULT";

        switch (action) {
            case "LIST":
                loadList(param_search, param_sort);
                pagina = "LIST";
                break;

            case "DETAIL":
                loadDetailForProp(param_item);
                pagina = "DETAIL";
                break;

            case "CHANGE":
                loadEditorForProp(param_item);
                pagina = "EDITOR";
                break;

            case "SAVE":
                saveValue(param_text, param_commento);
                pagina = "EDITORSAVED";
                break;

            case "EXPORT":
                String output = propsAsTextFile();
                // The export is sent as a download, and the page name stays DEFAULT.
                FA.downloadText(oC, output, "configuration_properties.txt");
                pagina = "DEFAULT";
                break;

            default:
                oC.eliminaPrefisso("ED_");
                loadPage();
                sysLog().logCfgPropsViewed(conn);
                pagina = "DEFAULT";
                break;
        }

        // copy back some parameters from current request to
        // the next request in order to preserve search/sort
        Htmx.copyS(request, oC, "ED_search", "ED_sort");

        // The name returned selects which page template renders the request attributes filled
        // above.
        return pagina;
    }

    /**
     * Loads the *first* page for the first time
     *
     * @throws TechException
     */
    public void loadPage() throws TechException {
        // An empty sort is not "DATE", so the first page is ordered the same way as an explicit
        // non-date sort, with no search filter.
        loadList("", "");
    }

    /**
     * Splits the editor text on newlines and keeps only lines containing '='. For "a=1\n#
     * note\nb=2" the two lines "a=1" and "b=2" are committed in order with the same modification
     * comment. Trimming applies to the whole line, not to the text around '='.
     */
    private void saveValue(String param_text, String param_commento) throws TechException {
        List<String> lines = Str.split(param_text, "\n");
        List<TupS> changes = lines
                .stream()
                .filter( str -> str.contains("="))
                .map(str -> Str.splitInTwo(str.trim(), "="))
                .collect(Collectors.toList());

        for (TupS line : changes) {
            // Each pair is committed and then logged. If a commit throws, the remaining lines are
            // not processed and the cache reset below is skipped.
            PropsCache.commitProperty(conn, line.first, line.last, param_commento, oU);
            sysLog().logCfgPropsSet(conn, line.first, line.last);
        }
        // discard the full props cache
        PropsCache.getInstance().reset();
    }

    /**
     * Loads history for an existing property.
     *
     * @param param_item (string, not null)
     * @throws TechException
     */
    private void loadDetailForProp(String param_item) throws TechException {
        // Row 0 is read as the current entry, and rows from 1 onward as its earlier versions.
        LTitledTable history = PropsCache.detailsForProperty(conn, param_item);
        boolean secret = PropsCache.isHiddenProperty(param_item);

        String comment = history.getS(0,"prop_comment");
        String value = history.getS(0,"prop_value");
        // Values are masked before they reach the request, both here and for every history row.
        if (secret) value = FA.partiallyHideWithStars(value);
        String user = history.getS(0,"login");
        String updated = history.getS(0,"sys_dt_creazione");

        LTable ltHistory = new LTable();

        // Builds the history table with three columns: value, comment, and "formatted date, user".
        for (int row=1; row<history.numRows(); row++) {
            int z = ltHistory.numRows();
            String vl = history.getS(row, "prop_value");
            if (secret) vl = FA.partiallyHideWithStars(vl);

            ltHistory.putS(z, 0, vl);
            ltHistory.putS(z, 1, history.getS(row, "prop_comment"));
            ltHistory.putS(z, 2, userAndDate(history.getS(row, "login"), history.getS(row, "sys_dt_creazione")));
        }

        Htmx.put(request, "item", param_item);
        Htmx.put(request, "item_value", value);
        Htmx.put(request, "item_comment", comment);
        Htmx.put(request, "user_info", userAndDate(user, updated));
        Htmx.put(request, "item_ltt_history", ltHistory);
    }

    private String userAndDate(String user, String dt) {
        // Parses the stored timestamp with the fixed yyyy-MM-dd HH:mm:ss pattern and reformats it
        // with the user's dateformat_complete decoder key.
        String dt2 = U.gtData( oDec.k("dateformat_complete"), U.stringToDate(dt, "yyyy-MM-dd HH:mm:ss"));
        return dt2 + ", " + user;
    }

    /**
     * An empty key gives an empty editor, for entering new lines. Otherwise the editor holds a
     * single "name=value" line. For hidden properties the value is blanked, so saving that text
     * unchanged commits "name=" with an empty value.
     */
    private void loadEditorForProp(String param_item) throws TechException {
        String content = "";
        if (!( param_item.isEmpty())) {
            String value = PropsCache.detailsForProperty(conn, param_item).getS(0, "prop_value");
            if (PropsCache.isHiddenProperty(param_item)) value = "";
            content = Str.str(param_item, "=", value, "\n");
        }
        Htmx.put(request, "text", content);
    }

    private void loadList(String param_search, String param_sort) throws TechException {
        // The search is lowercased once here for highlighting, while the raw text goes to the
        // query.
        String  LC_param_search = Str.lc(param_search);

        LTable ltOut = new LTable();
        // Passes true unless the sort is "DATE", compared case-insensitively; an empty sort
        // therefore also passes true.
        LTitledTable table = PropsCache.loadAllActiveProperties(conn, param_search, !param_sort.equalsIgnoreCase("DATE"));
        for (int row=0; row<table.numRows(); row++) {
            String property = table.getS(row, "prop_name");
            String value = table.getS(row, "prop_value");
            boolean secret = PropsCache.isHiddenProperty(property);

            // Masking happens before highlighting, so a search can only mark visible characters of
            // a hidden value.
            if (secret) value = FA.partiallyHideWithStars(value);
            value = asMarkedHtml(value, LC_param_search);

            String prop_url = asMarkedHtml(property, LC_param_search);
            String prop_commento = asMarkedHtml(table.getS(row, "prop_comment"), LC_param_search);

            // Output columns: 0 marked name, 1 marked value, 2 marked comment, 3 action links, 4
            // the "HIDDEN" flag or empty.
            int p = ltOut.numRows();
            ltOut.putS(p, 0, prop_url);
            ltOut.putS(p, 1, value);
            ltOut.putS(p, 2, prop_commento);
            ltOut.putS(p, 3, buttons(property));
            ltOut.putS(p, 4, secret ? "HIDDEN" : "");
        }

        Htmx.put(request, "current_properties", ltOut);
    }

    /**
     * Builds two links, a history icon requesting DETAIL and a pencil requesting CHANGE. Both send
     * the URL-encoded key, load the reply into #page-modal-content and open the page modal after
     * loading. Inside the attribute, "&amp;" separates the query parameters.
     */
    private String buttons(String param_item) {
        return Str.str("<a href=\"#\" style=\"margin-right: 16px;\" hx-trigger=\"click\"\n" +
                "    hx-get=\"./qm_props_editor.do?TPF_XPAR1=DETAIL&amp;ED_item=", Esc.urlencode(param_item), "\"\n" +
                "    hx-target=\"#page-modal-content\"\n" +
                "    hx-swap=\"innerHTML\"\n" +
                "    _=\"on htmx:afterOnLoad openPageModal()\"\n" +
                "    class=\"\">", SvgIcons.history(), "</a>",
                "<a href=\"#\" hx-get=\"./qm_props_editor.do?TPF_XPAR1=CHANGE&amp;ED_item=", Esc.urlencode(param_item), "\"\n" +
                "       hx-target=\"#page-modal-content\"\n" +
                "       _=\"on htmx:afterOnLoad openPageModal()\"\n" +
                "       >", SvgIcons.pencil(), "</a>"
        );
    }

    /**
     * Marks in HTML-formatted text the quick search
     * @param full_text
     * @param search_param
     * @return marked text
     */
    protected static String asMarkedHtml(String full_text, String search_param) {
        // Escapes the text first and then searches the escaped form, so the caller must pass an
        // already lowercased search.
        full_text = Str.safeHtml(full_text);
        if (search_param.isEmpty()) return full_text;

        // Only the first occurrence is marked, and the original case is kept. For "Queue_Log" and
        // "log", posizione is 6 and next_pos is 9, giving "Queue_<mark>Log</mark>".
        int posizione = Str.lc(full_text).indexOf(search_param);
        if (posizione > -1) {
            int next_pos = posizione + search_param.length();
            full_text = Str.str(
                    Str.sub(full_text, 0, posizione),
                    "<mark>",
                    Str.sub(full_text, posizione, next_pos),
                    "</mark>",
                    Str.sub(full_text, next_pos, 999999)
            );
            return full_text;
        } else {
            return full_text;
        }
    }

    /**
     * Build the entire set of properties as they would be in a text file
     * @return a string with the entire set of properties
     * @throws TechException
     */
    private String propsAsTextFile() throws TechException {
        // Exports all active properties with no filter and the same ordering flag as a non-date
        // list.
        LTitledTable table = PropsCache.loadAllActiveProperties(conn, "", true);
        StringBuilder builder = new StringBuilder();
        // Writes two '#' header lines, the second holding the current date, followed by a blank
        // line.
        builder.append("# Created by ").append("QueueMetrics").append(" ").append("26.10.3").append("\n")
               .append("# ").append((new Date()).toString()).append("\n\n");
        for (int row=0; row<table.numRows(); row++) {
            String name = table.getS(row, "prop_name");
            String value = table.getS(row, "prop_value");
            String comment = table.getS(row, "prop_comment");
            // Hidden values are exported masked, so the file does not carry their real values.
            if (PropsCache.isHiddenProperty(name))
                value = FA.partiallyHideWithStars(value);
            // A non-empty comment is written as a "# comment" line, preceded by a blank line, just
            // above its property.
            if (!Str.isEmpty(comment)) builder.append("\n").append("# ").append(comment).append("\n");
            builder.append(name).append("=").append(value).append("\n");
        }
        builder.append("\n");

        return builder.toString();
    }

    /**
     * Builds a SysLog for the current user. Any failure falls back to a default-constructed
     * instance, so the action is not aborted by logging.
     */
    private SysLog sysLog() {
        try {
            return SysLog.build(oU, null, null);
        } catch (Exception ex) {
            return new SysLog();
        }
    }
}
