/*
 * Renders a built filter tree as text, either as a compact debug form or as nested HTML lists.
 * Logical nodes emit the list markers of the Settings registered under their id. Each child is
 * drawn with its parent's Settings, so leaf wording such as "and " or "not " depends on the
 * enclosing operator. The root uses rootSettings. Any failure while printing is logged, and the
 * filter's own toString is returned instead.
 */
package ch.garlevan.app.queuemetrics.reports.filters.parser;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.filters.LogicalFilter;
import ch.garlevan.app.queuemetrics.reports.filters.PhysicalFilter;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.presentation.html.StringEncoder;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrintTokenizedFilter {

    private static final Logger logger = LoggerFactory.getLogger(PrintTokenizedFilter.class);

    /**
     * Keyed by logical filter id; the factories register only "and", "or" and "nor", and a logical
     * node with another id has no entry, so printing it fails into the toString fallback of print.
     */
    private Map<String, Settings> settings = new HashMap<>();

    private Settings rootSettings = Settings.EMPTY;

    public static final String PASSTHROUGH_FILTER = "";
    public static final String PASSNONE_FILTER = "!!!";

    /**
     * Here an and node over two leaves prints as <(first: p1)(and second: p2)>, where first and
     * second stand for each name as returned by decodeFilterName.
     */
    public static PrintTokenizedFilter forDebug() {
        PrintTokenizedFilter printer = new PrintTokenizedFilter();

        printer.settings.put("and", Settings.DEBUG_AND);
        printer.settings.put("or", Settings.DEBUG_OR);
        printer.settings.put("nor", Settings.DEBUG_NOR);

        return printer;
    }

    public static PrintTokenizedFilter forHTML() {
        PrintTokenizedFilter printer = new PrintTokenizedFilter();

        printer.settings.put("and", Settings.HTML_AND);
        printer.settings.put("or", Settings.HTML_OR);
        printer.settings.put("nor", Settings.HTML_NOR);
        // The root Settings add no markers but still quote, which affects only a leaf or fixed
        // node printed at the top.
        printer.rootSettings = Settings.build("","","","","","").html();

        return printer;
    }

    /**
     * Passing no decoder leaves names as the raw filter_ keys.
     */
    public String printForTests(ComposableFilter filter) {
        return print(filter, (LDecoder) null);
    }

    public String print(ComposableFilter filter, LDecoder ld) {
        try {
            StringBuilder sb = new StringBuilder();
            print(filter, sb, 0, 0, rootSettings, ld);
            return sb.toString();
        } catch (Throwable tpe) {
            logger.error("When trying to print '"+filter+"' got error: ", tpe);
            return filter.toString();
        }
    }

    /**
     * depthpos is the child's index under its parent: index 0 gets nameFirstItem and later ones
     * nameRestItems, so a nor reads not x, or y, or z.
     */
    private void print(ComposableFilter filter, StringBuilder sb, int depth, int depthpos, Settings parentSettings, LDecoder ld) {
        if (filter instanceof LogicalFilter) {
            LogicalFilter lf = (LogicalFilter) filter;
            String lfId = filter.getId();
            Settings lfSettings = this.settings.get(lfId);

            sb.append(lfSettings.openList);

            for (int i=0; i<lf.filters.size(); i++) {
                print(lf.filters.get(i), sb, depth+1, i, lfSettings, ld);
            }

            sb.append(lfSettings.closeList);
        } else if (filter instanceof PhysicalFilter) {
            PhysicalFilter pf = (PhysicalFilter) filter;

            sb.append(parentSettings.openItem);

            if (depthpos==0)
                sb.append(parentSettings.nameFirstItem);
            else
                sb.append(parentSettings.nameRestItems);

            // Name and parameters are escaped only when the parent Settings ask for HTML quoting.
            sb.append(quoteIfNeeded(decodeFilterName(pf.getId(), ld), parentSettings));
            sb.append(":");

            String parms = pf.parameters;

            sb.append(" ").append(quoteIfNeeded(parms, parentSettings));
            sb.append(parentSettings.closeItem);

        } else if (filter instanceof ComposableFilter.Fixed) {
            ComposableFilter.Fixed fixed = (ComposableFilter.Fixed) filter;

            sb.append(parentSettings.openItem);

            // Pass-all prints an empty item and pass-none prints !!!. Any other mode prints the
            // mode itself.
            switch(fixed.currentMode()) {
                case PASS_ALL: sb.append(PASSTHROUGH_FILTER); break;
                case PASS_NONE: sb.append(PASSNONE_FILTER); break;
                default: sb.append(fixed.currentMode()); break;
            }

            sb.append(parentSettings.closeItem);
        } else {
            // Any other node type is inlined by its toString between -F: markers, so it still
            // shows in the output.
            sb.append(" -F:").append(filter.toString()).append("- ");
        }
    }

    private String quoteIfNeeded(String s, Settings parentSettings) {
        if (parentSettings.quoteHtml)
            return StringEncoder.asJavascriptParm().process(s);
        else
            return s;
    }

    /**
     * Builds a text key by passing the id through Str.ensureDoesntStartWith with CODA_F_ and
     * prefixing filter_. When a decoder is given, the result of its k lookup is returned instead.
     */
    protected String decodeFilterName(String s, LDecoder ld) {
        String rawName = "filter_" + Str.ensureDoesntStartWith(s, "CODA_F_");
        if (ld != null) {
            return ld.k(rawName);
        } else {
            return rawName;
        }
    }

    /**
     * Marker strings for one operator. The list pair wraps a logical node, the item pair wraps
     * each child, and the name prefixes go before a leaf's name.
     */
    static class Settings {
        public String openList = "";
        public String closeList = "";

        public String openItem = "";
        public String closeItem = "";
        public String nameFirstItem = "";
        public String nameRestItems = "";
        public boolean quoteHtml = false;

        public static Settings build(String openList, String closeList,
                                     String openItem, String closeItem,
                                     String nameFirstItem, String nameRestItems) {
            Settings s = new Settings();

            s.openList = openList;
            s.closeList = closeList;
            s.openItem = openItem;
            s.closeItem = closeItem;
            s.nameFirstItem = nameFirstItem;
            s.nameRestItems = nameRestItems;

            return s;
        }

        /**
         * Sets the flag on this same instance rather than a copy and returns it for chaining.
         */
        public Settings html() {
            this.quoteHtml = true;
            return this;
        }

        static final Settings EMPTY = build("","","","","","");
        static final Settings DEBUG_AND = build("<",">","(",")","","and ");
        static final Settings DEBUG_OR = build("<",">","(",")","","or ");
        static final Settings DEBUG_NOR = build("<",">","(",")","not ","or ");

        static final Settings HTML_AND = build("<ul class=\"filter_and\">","</ul>","<li>","</li>","","and ").html();
        static final Settings HTML_OR = build("<ul class=\"filter_or\">","</ul>","<li>","</li>","","or ").html();
        static final Settings HTML_NOR = build("<ul class=\"filter_nor\">","</ul>","<li>","</li>","not ","or ").html();
    }

}
