/*
 * Expands URL templates by replacing each bracketed token, such as [A] or [v:name], with a call
 * attribute taken from one lookup map with lowercase keys. Each setter stores a field and
 * registers its value in that map under a fixed token name, while call variables and features go
 * in under the _cv_ and _ftr_ prefixes; build chains all the setters. expandUrl then scans the
 * template, asks replaceToken for each token and URL-encodes the answer. Token names match
 * regardless of case because both keys and tokens are lowercased.
 */
package ch.garlevan.app.queuemetrics.misc;

import it.garlevan.tpf.Str;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Simple URL expando
 */
public class UrlExpando implements Serializable {

    /**
     * Call variable "name" is stored as "_cv_name" and matched by [v:name]; features use _ftr_ and
     * are matched by [f:name] and [fx:name].
     */
    private final String varPrefix = "_cv_";
    private final String ftrPrefix = "_ftr_";

    public static final String UNKNOWN = "UnknownToken";

    /**
     * The match is reluctant, so "[a]-[q]" yields the two tokens "a" and "q" rather than one token
     * spanning both brackets, and empty brackets "[]" do not match.
     */
    Pattern pattSqBrk = Pattern.compile("\\[(.+?)\\]");
    /**
     * Splits at the first colon, so "v:a:b" gives the qualifier "v" and the name "a:b".
     */
    Pattern pattVar = Pattern.compile("^(.+?):(.+)$");

    /**
     * All lookups in replaceToken read this map; the fields below keep what the setters last
     * stored.
     */
    private Map<String, String> plainVariable = new HashMap<String, String>();
    private Map<String, String> stVariables = new HashMap<String, String>();
    private Map<String, String> stFeatures = new HashMap<String, String>();
    private String urlToExpand = "";
    private String stAgent = "";
    private String stServerID = "";
    private String stUniqueID = "";
    private String stQueue = "";
    private String stCallerId = "";
    private String stCallTime = "";
    private String stExtension = "";
    private String stDnis = "";
    private String stIvr = "";
    private String stOutcome = "";
    private int stQueuePosition = 0;
    private int stAttempts = 0;
    private String stTag = "";

    /**
     * Registers each simple token with its default, an empty string or "0", so known tokens expand
     * to those values rather than to UnknownToken before their setters run.
     */
    public UrlExpando() {
        addVar("A", stAgent);
        addVar("S", stServerID);
        addVar("U", stUniqueID);
        addVar("Q", stQueue);
        addVar("C", stCallerId);
        addVar("T", stCallTime);
        addVar("X", stExtension);
        addVar("D", stDnis);
        addVar("I", stIvr);
        addVar("O", stOutcome);
        addVar("P", Str.s(stQueuePosition));
        addVar("M", Str.s(stAttempts));
        addVar("TAG", stTag);
    }

    public UrlExpando setUrlToExpand(String str) {
        this.urlToExpand = Str.s(str);
        return this;
    }

    public UrlExpando setStAgent(String str) {
        // Agent codes keep only what follows the first slash, so "Agent/101" is stored as "101".
        this.stAgent = transformAgentCode(str);
        return addVar("A", stAgent);
    }

    public UrlExpando setStServerID(String str) {
        this.stServerID = Str.s(str);
        return addVar("S", stServerID);
    }

    public UrlExpando setStUniqueID(String str) {
        this.stUniqueID = Str.s(str);
        return addVar("U", stUniqueID);
    }

    public UrlExpando setStQueue(String str) {
        this.stQueue = Str.s(str);
        return addVar("Q", stQueue);
    }

    public UrlExpando setStCallerId(String str) {
        this.stCallerId = Str.s(str);
        return addVar("C", stCallerId);
    }

    public UrlExpando setStCallTime(String str) {
        this.stCallTime = Str.s(str);
        return addVar("T", stCallTime);
    }

    public UrlExpando setStExtension(String str) {
        this.stExtension = Str.s(str);
        return addVar("X", stExtension);
    }

    public UrlExpando setStDnis(String str) {
        this.stDnis = Str.s(str);
        // The field keeps the raw value, while the lookup map receives the value passed through
        // Str.urldecode; IVR, outcome and tag work the same way.
        return addVar("D", Str.urldecode(stDnis));
    }

    public UrlExpando setStIvr(String str) {
        this.stIvr = Str.s(str);
        return addVar("I", Str.urldecode(stIvr));
    }

    public UrlExpando setStOutcome(String str) {
        this.stOutcome = Str.s(str);
        return addVar("O", Str.urldecode(stOutcome));
    }

    public UrlExpando setStQueuePosition(int str) {
        this.stQueuePosition = str;
        return addVar("P", Str.s(stQueuePosition));
    }

    public UrlExpando setStAttempts(int str) {
        this.stAttempts = str;
        return addVar("M", Str.s(stAttempts));
    }

    public UrlExpando setStTag(String str) {
        this.stTag = Str.s(str);
        return addVar("TAG", Str.urldecode(stTag));
    }

    /** Generic constructor */
    public static UrlExpando build(String url, String stAgent, String stServerId, String stUniqueId,
            String stQueue, String stCallerId, String stCallTime, String stExt, String stDnis,
            String stIvr, String stOutcome, int stQueuePosition, int stAttempts,
            String stTag, Map<String, String> pCv, Map<String, String> pFt) {
        return (new UrlExpando())
                .setUrlToExpand(url)
                .setStAgent(stAgent)
                .setStServerID(stServerId)
                .setStUniqueID(stUniqueId)
                .setStQueue(stQueue)
                .setStCallerId(stCallerId)
                .setStCallTime(stCallTime)
                .setStExtension(stExt)
                .setStDnis(stDnis)
                .setStIvr(stIvr)
                .setStOutcome(stOutcome)
                .setStQueuePosition(stQueuePosition)
                .setStAttempts(stAttempts)
                .setStTag(stTag)
                .setStVariables(pCv)
                .setStFeatures(pFt);
    }

    /**
     * Keys are lowercased here and in removeVar, so "TAG" and "tag" are the same entry and a later
     * call replaces the earlier value.
     */
    private UrlExpando addVar(String name, String value) {
        this.plainVariable.put(name.toLowerCase(), value);
        return this;
    }

    private UrlExpando addCallVar(String name, String value) {
        return addVar(varPrefix + name, Str.urldecode(value));
    }

    private UrlExpando addCallFtr(String name, String value) {
        return addVar(ftrPrefix + name, Str.urldecode(value));
    }

    private UrlExpando removeVar(String name) {
        this.plainVariable.remove(name.toLowerCase());
        return this;
    }

    private UrlExpando removeCallVar(String name) {
        return removeVar(varPrefix + name);
    }

    private UrlExpando removeCallFtr(String name) {
        return removeVar(ftrPrefix + name);
    }

    /** Set a map of variables */
    public UrlExpando setStVariables(Map<String, String> pVar) {
        // First removes the keys remembered from earlier calls from the lookup map, so variables
        // missing from the new map stop expanding and a null map clears them all; the new values
        // are then recorded and registered.
        if (this.stVariables == null) {
            this.stVariables = new HashMap<String, String>();
        } else {
            for (String k : this.stVariables.keySet()) {
                removeCallVar(k);
            }
        }

        if (pVar != null) {
            for (String k : pVar.keySet()) {
                String val = pVar.get(k);
                this.stVariables.put(k, val);
                addCallVar(k, val);
            }
        }
        return this;
    }

    /** Set a map of features */
    public UrlExpando setStFeatures(Map<String, String> pFtr) {
        // Works like setStVariables, but for features under the _ftr_ prefix.
        if (this.stFeatures == null) {
            this.stFeatures = new HashMap<String, String>();
        } else {
            for (String k : this.stFeatures.keySet()) {
                removeCallFtr(k);
            }
        }

        if (pFtr != null) {
            for (String k : pFtr.keySet()) {
                String val = pFtr.get(k);
                this.stFeatures.put(k, val);
                addCallFtr(k, val);
            }
        }
        return this;
    }

    private String transformAgentCode(String stCode) {
        if (stCode.contains("/")) {
            // Only the first slash counts, so "SIP/a/b" yields "a/b", and a code without a slash
            // is returned as it is.
            return stCode.substring(stCode.indexOf("/") + 1);
        } else {
            return stCode;
        }
    }

    /**
     * The meat: expand an URL. If replaceX is set, replace [x] with the result, otherwise keep it.
     *
     * @param replaceX a boolean
     * @return the expanded URL
     */
    public String expandUrl(boolean replaceX) {
        // A null or empty template returns "" without scanning.
        if (urlToExpand == null || urlToExpand.isEmpty()) {
            return "";
        }

        // For "…?a=[A]&e=[x]" with agent "Agent/101" and replaceX false, the result is
        // "…?a=101&e=[x]"; with replaceX true, [x] is replaced by the extension.
        Matcher matchTok = pattSqBrk.matcher(urlToExpand);
        StringBuffer newUrl = new StringBuffer(urlToExpand.length() + 30);

        while (matchTok.find()) {
            // The replacement is URL-encoded, which also keeps '$' and '\' from being read as
            // group references; a kept [x] is appended as it stands.
            String tok = replaceToken(replaceX, matchTok.group(1));
            // Only a token reading x, in any case, with replaceX false is kept literally;
            // replaceToken returns "[x]" for it, which would otherwise be encoded.
            boolean keepX = !replaceX && matchTok.group(1).equalsIgnoreCase("x");
            matchTok.appendReplacement(newUrl, keepX ? Matcher.quoteReplacement(tok) : Str.urlencode(tok));
        }
        matchTok.appendTail(newUrl);
        return newUrl.toString();
    }

    /**
     * Replace a single token var.
     *
     * @param replaceX if true, set the X to the return value
     * @param instr the string to replace
     * @return a string with the token replaced
     */
    public String replaceToken(boolean replaceX, String instr) {
        // Lowercasing makes tokens match the lowercase keys, so qualifiers and names are compared
        // in lowercase from here on.
        instr = instr.toLowerCase();
        String outstr = "-";

        // want vars?
        Matcher ptVar = pattVar.matcher(instr);
        // For qualified tokens, f gives the feature value, fx gives "1" or "0" for whether the
        // feature exists, and v gives the call variable; a missing f or v entry ends as "", and
        // any other qualifier leaves "-".
        if (ptVar.matches()) {
            String qualifier = ptVar.group(1);
            String qqvar = ptVar.group(2);
            if (qualifier.equalsIgnoreCase("F")) {
                outstr = plainVariable.get(ftrPrefix + qqvar);
            } else if (qualifier.equalsIgnoreCase("FX")) {
                outstr = (plainVariable.containsKey(ftrPrefix + qqvar)) ? ("1") : ("0");
            } else if (qualifier.equalsIgnoreCase("V")) {
                outstr = plainVariable.get(varPrefix + qqvar);
            }
        } else {
            // no, we want a simple var
            outstr = plainVariable.get(instr);
            // An unregistered simple token such as [zz] yields UnknownToken; [x] yields "[x]" when
            // replaceX is false and otherwise the extension registered under "x".
            if (instr.equals("x") && !replaceX) {
                // no X
                outstr = "[x]";
            } else if (outstr == null) {
                // token unknown
                outstr = UNKNOWN;
            }
        }
        return (outstr == null) ? ("") : (outstr);
    }
}
