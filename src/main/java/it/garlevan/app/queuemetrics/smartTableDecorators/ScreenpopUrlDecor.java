/*
 * Renders a cell with a link icon that opens a screen-pop URL built from the current table row.
 * The constructor picks which column holds each call field for one of three table layouts.
 * decorate chooses the URL template, and expandDynamicTokens fills it in through UrlExpando with
 * row values read by getVal. A column set to -1 yields a placeholder value, except agent and
 * server, which then come from the values given to the live-agent constructor. The nested
 * DynamicUrlExpando separately expands [token] placeholders from a map of variables.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import ch.garlevan.app.queuemetrics.misc.UrlExpando;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallEvent;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.Tag;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScreenpopUrlDecor extends InternationalizedDecor {
    
    /**
     * Layout selectors for the three-argument constructor; any value other than 0 or 1 gets the
     * live-agent column layout.
     */
    public static final int FOR_OK_CALLS = 0;
    public static final int FOR_KO_CALLS = 1;
    public static final int FOR_LIVEAGENT_CALLS = 2;
    
    /**
     * Column indexes into the decorated row; -1 means the layout has no such column.
     */
    private int agentColumn = -1;
    private int uniqueIDColumn = -1;
    private int serverIdColumn = -1;
    private int queueNameColumn = -1;
    private int tstCallColumn = -1;
    private int calledIdColumn = -1;
    private int dnisColumn = -1;
    private int outcomeColumn = -1;
    private int ivrColumn = -1;
    private int posInQueColumn = -1;
    private int attemptsColumn = -1;
    private int tagColumn = -1;
    private int eventsObjColumn = -1;
    private int actualUrlColumn = -1;
    
    private String defaultCRMPopUpURL;
    private String queueURL;
    
    /**
     * Read only when agentColumn or serverIdColumn is -1, which happens in the live-agent layout
     * set up by the two-argument constructor.
     */
    private String agentLogin = "";
    private String server = "";
    
    /**
     * Returns the value unchanged; subclasses may transform it.
     */
    private class FlatValueTransformer {

        public String transform(String in) {
            return in;
        }
    }

    /**
     * Strips everything up to the first "/" from the value.
     */
    private class AgentCodeTransformer extends FlatValueTransformer {

        /**
         * For "SIP/1234" this returns "1234". Everything after the first slash is kept, even if
         * more slashes follow, and input without a slash is returned as is.
         */
        public String transform(String in) {
            String ris = in;
            if (ris.indexOf("/") > -1) {
                ris = ris.substring(ris.indexOf("/") + 1);
            }
            return ris;
        }
    }

    /**
     * Returns a random string of 8 characters, whatever the input.
     */
    private class RandomNumberTransformer extends FlatValueTransformer {

        public String transform(String in) {
            return U.getRandomString(8);
        }
    }
    
    /**
     * Constructor for live agent calls, where agent and server are not
     * read from the table but given here.
     * @param login Name of current agent
     * @param server Name of the node where the connection happened
     */
    public ScreenpopUrlDecor(String login, String server) {
        // Empty queue and default URLs mean decorate can only use the URL found in the row, which
        // is column 5 in this layout.
        this("", "", ScreenpopUrlDecor.FOR_LIVEAGENT_CALLS);
        this.agentLogin = login;
        this.server = server;
    }
    
    public ScreenpopUrlDecor(String _queueURL, String _defaultCRMPopUpURL, int whatkindofcalls) {
        queueURL = _queueURL;
        defaultCRMPopUpURL = _defaultCRMPopUpURL;
        // The same field sits in different columns per layout; for example, the agent is column 6
        // for FOR_OK_CALLS and column 17 for FOR_KO_CALLS.
        if (whatkindofcalls == FOR_OK_CALLS) {
            agentColumn = 6;
            uniqueIDColumn = 0;
            serverIdColumn = 13;
            queueNameColumn = 8;
            tstCallColumn = 9;
            calledIdColumn = 1;
            actualUrlColumn = 11;
            dnisColumn = 16;
            outcomeColumn = 12;
            ivrColumn = 17;
            posInQueColumn = 15;
            attemptsColumn = 10;
            tagColumn = 28;
            eventsObjColumn = 33;
        } else if (whatkindofcalls == FOR_KO_CALLS) {
            agentColumn = 17;
            uniqueIDColumn = 0;
            serverIdColumn = 12;
            queueNameColumn = 6;
            tstCallColumn = 7;
            calledIdColumn = 1;
            actualUrlColumn = 9;
            dnisColumn = 15;
            outcomeColumn = 10;
            ivrColumn = 16;
            posInQueColumn = 14;
            attemptsColumn = 8;
            tagColumn = 25;
            eventsObjColumn = 29;
        } else {
            /* Live agent */
            agentColumn = -1;
            // Agent and server are -1 here, so expandDynamicTokens falls back to the agentLogin
            // and server fields.
            uniqueIDColumn = 9;
            serverIdColumn = -1;
            queueNameColumn = 4;
            tstCallColumn = 0;
            calledIdColumn = 3;
            actualUrlColumn = 5;
            dnisColumn = 11;
            outcomeColumn = 8;
            ivrColumn = 12;
            posInQueColumn = 13;
            attemptsColumn = 14;
            tagColumn = 16;
            eventsObjColumn = 17;
        }
    }
    
    /**
     * Actual table decorator method
     */
    public String decorate(LTable t, int r, int c, String w) throws TechException {
        // Order of choice: a non-empty queue URL wins, else a non-empty URL in the row's
        // actualUrlColumn, else the default. With queueURL "" and an empty row URL, the default is
        // kept.
        String urlToBuild = defaultCRMPopUpURL;
        // queueURL must not be null, since isEmpty is called on it; the two-argument constructor
        // passes "".
        if (!queueURL.isEmpty()) {
            urlToBuild = queueURL;    // Take the default queue-specific URL
        } else {
            // No default for the queue. Use the one found in the actual call
            // IF the callUrl field is defined 
            String cU = t.getS(r, actualUrlColumn);
            if (!cU.isEmpty()) {
                urlToBuild = cU;
            }
        }
        
        String resultUrl = expandDynamicTokens(urlToBuild, t, r);
        
        // If expansion yields an empty string, the cell shows a non-breaking space instead of a
        // link.
        String lnk = "&nbsp;";
        if (resultUrl.length() > 0) {
            // The link opens in a new window, and the icon's tooltip comes from the localized key
            // "pgag_open".
            lnk = "<A " + Tag.safeHtmlParameter("HREF", resultUrl) + " target=\"_blank\">"
                + IconLib.imgIcon("/img/icons_silk/link_go.png", oLDec.k("pgag_open")) + "</a> ";
        }
        return "  <td class='stData' style='width: " + w + ";'>" + lnk + "</td>\n";
    }
    
    /**
     * Expands the dynamic tokens of the given URL with the values found
     * in the given table row.
     */
    public String expandDynamicTokens(String url, LTable t, int r) {
        String queueStart = "";
        String queueEnd = "";

        String agtCode;
        String server;
        
        if (agentColumn != -1) {
            agtCode = getVal(t, r, agentColumn);
        } else {
            agtCode = this.agentLogin;
        };
        
        if (serverIdColumn != -1) {
            server = getVal(t, r, serverIdColumn);
        } else {
            server = this.server;
        }
        
        UrlExpando eh = new UrlExpando();
        
        // The column at eventsObjColumn must hold a list of call events. It is wrapped in a dummy
        // InfoRecord only to obtain its variables and features for the expander.
        InfoRecord robo = InfoRecord.buildDummyForEvents(
               (List<CallEvent>) t.getObject(r, eventsObjColumn) );
        
        // Queue position and attempts are converted to numbers with U.cint; every other field is
        // passed as text.
        eh .setUrlToExpand(url)
             .setStAgent(agtCode)
             .setStServerID(server)
             .setStUniqueID(  getVal(t, r, uniqueIDColumn))
             .setStQueue(getVal(t, r, queueNameColumn))
             .setStCallTime(getVal(t,r,tstCallColumn))
             .setStCallerId(getVal(t,r,calledIdColumn))
             .setStDnis(getVal(t,r,dnisColumn))
             .setStOutcome(getVal(t,r,outcomeColumn))
             .setStIvr(getVal(t,r,ivrColumn))
             .setStQueuePosition( U.cint( getVal(t, r, posInQueColumn)) )
             .setStAttempts( U.cint( getVal(t, r, attemptsColumn)) )
             .setStTag(getVal(t,r,tagColumn))
             .setStVariables(robo.getVariables())
             .setStFeatures(robo.getFeatures());
        
        return eh.expandUrl(false);
    }

    /**
     * Uses the base transformer, so the value is passed through unchanged.
     */
    private String getVal(LTable t, int r, int c) {
        return getVal(t, r, c, new FlatValueTransformer());
    }

    /**
     * Always trust nobody, check the value. If the column id is negative, it will
     * always return a dummy string.
     */
    private String getVal(LTable t, int r, int c, FlatValueTransformer tA) {
        // A negative column gives "*MISSING*" before the transformer runs, so the transformer
        // still receives that placeholder.
        String risultato = "*MISSING*";
        if (c > -1) {
            risultato = t.getS(r, c);
        }
        return tA.transform(risultato);
    }
    
    /**
     * Expands the [token] placeholders of a URL from a map of variables.
     */
    public static class DynamicUrlExpando {
        
        /**
         * Prefixes keep call variables and features apart in the same map; for example,
         * addCallVar("Foo", "1") stores key "_cv_foo".
         */
        String varPrefix = "_cv_";
        String ftrPrefix ="_ftr_";
        
        Map<String, String> plainVars = new HashMap<String, String>();
        
        /**
         * pattSqBrk matches each bracketed token non-greedily, so "[a][b]" gives two tokens.
         * pattVar splits a token such as "v:name" at its first colon.
         */
        Pattern pattSqBrk = Pattern.compile("\\[(.+?)\\]");
        Pattern pattVar = Pattern.compile("^(.+?):(.+)$");
        
        public DynamicUrlExpando addVar(String k, String v) {
            // Keys are lower-cased on insert, matching replaceToken, which lower-cases tokens. A
            // later put with the same key overwrites the earlier value.
            plainVars.put(k.toLowerCase(), v);
            return this;
        }
        
        public DynamicUrlExpando addCallVar(String k, String v) {
            return addVar(varPrefix + k, v);
        }
        
        public DynamicUrlExpando addCallFtr(String k, String v) {
            return addVar(ftrPrefix + k, v);
        }
        
        /**
         * Replaces variables and URL-encode them
         */
        public String expandUrl(String url) {
            
            // Each bracketed token is replaced by its URL-encoded value, and the text outside
            // brackets is copied unchanged by appendTail.
            Matcher m = pattSqBrk.matcher(url);
            StringBuffer sb = new StringBuffer(url.length() + 30);
            
            while (m.find()) {
                m.appendReplacement(sb, Str.urlencode(replaceToken(m.group(1))) );
            }
            m.appendTail(sb);
            return sb.toString();
        }
        
        /**
         * Replaces a single token.
         * WARNING: this function returns the plain CONTENT for the fields.
         * Be sure to include a proper URL-encoding where this is used.
         */
        public String replaceToken(String tok) {
            // Traces: "F:xfer" gives the value of "_ftr_xfer", "FX:xfer" gives "1" or "0", and
            // "V:foo" gives the URL-decoded value of "_cv_foo". An unknown prefix such as "q:a"
            // keeps "-". A plain token gives its value, or "UnknownToken" if absent.
            tok = tok.toLowerCase();
            String ris = "-";
            Matcher m = pattVar.matcher(tok);
            if (m.matches()) {
                String suffix = m.group(1);
                String val = m.group(2);
                
                if (suffix.equalsIgnoreCase("F")) {
                    ris = plainVars.get(ftrPrefix + val);
                    
                } else if (suffix.equalsIgnoreCase("FX")) {
                    // The check will be 0 or 1
                    ris = plainVars.containsKey(ftrPrefix + val) ? "1" : "0";
                    
                } else if (suffix.equalsIgnoreCase("V")) {
                    // Variable values are URL-decoded here; expandUrl encodes the result again.
                    ris = Str.urldecode(Str.s(plainVars.get(varPrefix + val)));
                }
            } else {
                ris = plainVars.get(tok);
                // "x" is checked after the lookup, so it yields the literal "[x]" even when a
                // variable named "x" exists.
                if (tok.equals("x")) {
                    ris = "[x]";
                } else if (ris == null) {
                    ris = "UnknownToken";
                }
            }
            // A feature missing under "F:" leaves null, which is returned as "".
            return (ris == null) ? "" : ris;
        }
    }
    
}
