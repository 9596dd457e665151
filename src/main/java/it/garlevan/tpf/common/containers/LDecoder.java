package it.garlevan.tpf.common.containers;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.TextFile;
import it.garlevan.tpf.TimeFormat;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.tuples.TupS;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Il Decoder prende alcuni valori iniziali e li mappa su una destinazione.
 * Si carica con le viste, dopodiché consente
 * di fare la decodifica di un array tipo "100" "150" "200" => "Amministrazione" ...
 * <p>
 */
public class LDecoder implements Serializable {

    /**
     * Key under which addTimeZero stores the epoch millis of TIME_ZERO, parsed with the MySQL date
     * format.
     */
    public static final String SERVER_TIME_ZERO = "__time_zero";
    public static final String TIME_ZERO = "1973-07-16 06:30:00";
    /**
     * Server_time_zero "new" (cioe' a 48 anni)
     */
    public static final String SERVER_TIME_ZERO_NEW = "__time_zero_new";
    public static final String SERVER_TIME_ZERO_AS_STRING = "__time_zero_str";
    public static final String SERVER_TIME_ZERO_AS_MILLIS = "__time_zero_ms";
    public static final String TIME_ZERO_NEW = "2021-07-16 06:30:00";
    public static final String DATEFORMAT_DECIMAL_SEPARATOR = "__dateformat_decsep";
    public static final String DATEFORMAT_THOUSAND_SEPARATOR = "__dateformat_thosep";
    static final Logger logger = LoggerFactory.getLogger(LDecoder.class);
    String stPathTabelle = "";
    String stPathLocale = "";
    /**
     * Shared across every LDecoder built on the same ServletContext and path. It holds the view
     * lists under "<view>/K" and "<view>/V" and the cached translation maps under
     * "TRANSLATION__..." keys.
     */
    Hashtable<String, Object> hTabelle;
    String stResourceBundle = "";
    String stLocaleLanguage = "";
    String stLocaleCountry = "";
    /**
     * Serve a calcolare una volta sola il valore che mi interessa
     */
    transient Map<String, String> translation = null;
    /**
     * Current overrides: queste chiavi hanno precedenza sulle chiavi della lingua caricata.
     */
    Map<String, String> currentOverrides = Collections.emptyMap();
    /**
     * When set, keys are returned untranslated (except dateformat keys) and views are kept separate.
     */
    boolean doNotTranslate = false;
    /**
     * Prefix of the ServletContext attribute name. The attribute holds the hTabelle shared by all
     * decoders for one application path.
     */
    private static String PATH_SERVLET_CONTEXT = "LDecoder/";
    public static final String NUMBERFORMAT_DEFAULTDIGITS = "numberformat_defaultdigits";

    public static final String DATEFORMAT_COMPLETE = "dateformat_complete";
    public static final String DATEFORMAT_DATE = "dateformat_date";
    public static final String DATEFORMAT_COMPLETESHORT = "dateformat_completeshort";
    public static final String DATEFORMAT_TIME = "dateformat_time";
    public static final String DATEFORMAT_TIMESHORT = "dateformat_timeshort";
    public static final String DATEFORMAT_FLOW = "dateformat_flow";

    public LDecoder(ServletContext ctx, String stPath) {
        if (ctx != null) {

            // A trailing slash is added only to a non-empty path. With an empty path the lookups
            // become "/WEB-INF/..." from the context root.
            if (!stPath.isEmpty()) {

                // un path vuoto (applicazione a ROOT) resta vuoto
                stPath = Str.ensureEndsWith(stPath, "/");
            }
            stPathTabelle = ctx.getRealPath(stPath + "/WEB-INF/LDec/");
            stPathLocale = ctx.getRealPath(stPath + "/WEB-INF/LIntl/");

            // getRealPath returns null when the directory cannot be mapped to the filesystem, so
            // construction fails early.
            if (stPathTabelle == null) {
                throw new IllegalArgumentException("Missing Path: " + stPath + "/WEB-INF/LDec/");
            }
            if (stPathLocale == null) {
                throw new IllegalArgumentException("Missing Path: " + stPath + "/WEB-INF/LIntl/");
            }
            stPathTabelle = Str.ensureEndsWith(stPathTabelle, "/");
            stPathLocale = Str.ensureEndsWith(stPathLocale, "/");

            // prelevo o genero la tabella Hash x i DEC
            hTabelle = (Hashtable<String, Object>) ctx.getAttribute(PATH_SERVLET_CONTEXT + stPath);
            // The first decoder for this path creates the table and publishes it in the context.
            // Later decoders reuse it and its cached views and translations.
            if (hTabelle == null) {
                hTabelle = new Hashtable<>();
                ctx.setAttribute(PATH_SERVLET_CONTEXT + stPath, hTabelle);
            }

        } else // -- [------------Usato da tests----------]
        {
            logger.error(
                    "LDecoder being built with no ServletContext - for tests only.");
            // In this branch the paths are resolved relative to the working directory, and the
            // table is private to this instance.
            stPathTabelle = Str.ensureEndsWith(stPath + "/WEB-INF/LDec/", "/");
            stPathLocale = Str.ensureEndsWith(stPath + "/WEB-INF/LIntl/", "/");
            hTabelle = new Hashtable();

            logger.error(
                    "LDecoder: Tabelle " + stPathTabelle + " - Locale: " + stPathLocale + " (relative to CWD: '" + System.getProperty("user.dir") + "')");
        }
    }

    /**
     * Shallow copy: it shares hTabelle, translation and currentOverrides with the source, so views
     * loaded through either are visible to both.
     */
    private LDecoder(LDecoder ld) {
        this.stPathTabelle = ld.stPathTabelle;
        this.stPathLocale = ld.stPathLocale;
        this.hTabelle = ld.hTabelle;
        this.stResourceBundle = ld.stResourceBundle;
        this.stLocaleLanguage = ld.stLocaleLanguage;
        this.stLocaleCountry = ld.stLocaleCountry;
        this.translation = ld.translation;
        this.currentOverrides = ld.currentOverrides;
        this.doNotTranslate = ld.doNotTranslate;
    }

    /**
     * Carico il BUFFER
     */
    public int doLoadVista(String stNomeVista, String stFileName, int colKey, int colValue) {
        // Keys and values are parallel lists; index i of one matches index i of the other.
        List<String> alKeys = new ArrayList();
        List<String> alValues = new ArrayList();

        String stFullPathFileName = stPathTabelle + stFileName;
        try {
            List<String> l = TextFile.loadFileAsRows(stFullPathFileName);
            for (String row : l) {

                if (row.isEmpty()) {
                    continue; // skip empty lines
                }

                // Each row is split on "|" and columns are picked by index. A row with too few
                // columns throws, and the catch below ends the whole load, keeping only the rows
                // read so far.
                List<String> lRiga = Str.split(row, "|");
                String key = lRiga.get(colKey);
                String value = lRiga.get(colValue);
                // Labels written as #key# are translated while loading. The stored view is
                // therefore locale-specific, which is why getNomeVista prefixes the locale.
                key = decodeIfNeeded(key);
                value = decodeIfNeeded(value);
                alKeys.add(key);
                alValues.add(value);
            }
        } catch (Throwable e) {
            // On any failure the partial lists are still stored below. This marks the view as
            // loaded, so load() will not retry it.
            logger.error("Error loading vista {} from {} K: {} V: {}", stNomeVista, stFileName, colKey, colValue, e);
        }

        hTabelle.put(getNomeVista(stNomeVista, "/V"), alValues);
        hTabelle.put(getNomeVista(stNomeVista, "/K"), alKeys);
        return alValues.size();
    }

    /**
     * A string of 1 or 2 chars cannot be #x#, so it is returned unchanged. "##" is left untouched
     * as well.
     */
    private String decodeIfNeeded(String key) {
        // Se la chiave/label e' #va#, tocca a me decodificarla

        if (key.length() < 3) { // almeno c'e' un char
            return key;
        }
        if (key.startsWith("#") && key.endsWith("#")) {
            String keyWithoutHash = key.substring(1, key.length() - 1);
            String translatedValue = k(keyWithoutHash);
            return translatedValue;
        } else {
            return key;
        }
    }

    /**
     * Carica da disco le tabelle statiche per il decoder, se non sono gia' caricate
     */
    public int load(String stNomeVista, String stFileName, int colKey, int colValue) {
        // controllo se le ho gia', tramite la lista delle chiavi
        int nKeys = 0;
        // The presence of the key list is the "already loaded" marker. Use doLoadVista to force a
        // reload.
        if (hTabelle.containsKey(getNomeVista(stNomeVista, "/K"))) {
            return nKeys;
        }

        nKeys = doLoadVista(stNomeVista, stFileName, colKey, colValue);
        return nKeys;
    }

    /**
     * Cerca il valore di uscita dato un determinato codice iniziale
     */
    public String decode(String stVista, String stID) {
        List<String> alKeys = (List<String>) hTabelle.get(getNomeVista(stVista, "/K"));
        List<String> alValues = (List<String>) hTabelle.get(getNomeVista(stVista, "/V"));

        if (alKeys == null || alValues == null) {
            // The message is returned as the decoded text, not thrown.
            return "**** View '" + getNomeVista(stVista, "") + "' is not currently loaded ***";
        }

        for (int i = 0; i < alKeys.size(); i++) {
            // Linear scan: the first matching key wins when keys repeat. An unknown ID gives "".
            if (stID.equals(alKeys.get(i))) {
                return alValues.get(i);
            }
        }

        return "";
    }

    public ArrayList<String> keysAsArrayList(String stView) {
        return cloneInternalList(getNomeVista(stView, "/K"));
    }

    public ArrayList<String> valuesAsArrayList(String stView) {
        return cloneInternalList(getNomeVista(stView, "/V"));
    }

    private ArrayList<String> cloneInternalList(String stFullViewName) {
        // The cast assumes the view was stored as an ArrayList, which doLoadVista guarantees. The
        // clone lets callers modify the result without touching the shared view.
        ArrayList<String> lColumn = (ArrayList<String>) hTabelle.get(stFullViewName);
        if (lColumn == null) {
            lColumn = new ArrayList();
            lColumn.add("** View not loaded: '" + stFullViewName + "' **");
        }
        ArrayList<String> lrc = (ArrayList<String>) lColumn.clone();
        return lrc;
    }

    /**
     * Prende loadBundleForLocale da risorse
     *
     * @param stNomeRisorsa
     */
    public void loadBundleForLocale(String stNomeRisorsa, Map<String, String> currentOverrides) throws TechException {
        stResourceBundle = stNomeRisorsa;

        // The overrides are stored before loading. If loading fails, k() still consults them on
        // its retry.
        this.currentOverrides = currentOverrides;

        // Procedo con il normale bundle
        try {
            // The cache key includes only resource name and locale, not the overrides. The cached
            // map is therefore built without them; k() and getTranslation apply them per decoder.
            translation = getTranslationFromCache(stNomeRisorsa, stLocaleLanguage, stLocaleCountry, Collections.emptyMap());
        } catch (SecurityException e) {
            logger.warn("loadBundleForLocale: " + e.toString());
        }
        // A missing bundle makes ResourceBundle throw MissingResourceException, which propagates
        // to the caller. A null here only follows a SecurityException.
        if (translation == null) {
            throw new TechException("Impossibile caricare Locale: '" + stNomeRisorsa + "_" + stLocaleLanguage + "_" + stLocaleCountry + ".properties'");

        }
    }
    public void loadBundleForLocale(String stNomeRisorsa) throws TechException {
        loadBundleForLocale(stNomeRisorsa, Collections.emptyMap());

    }

    /**
     * Imposta la lingua e carica le traduzioni direttamente dalle coppie chiave=valore passate,
     * senza usare la cache.
     *
     * @param stLang
     * @param stCountry
     * @param array
     * @throws TechException
     */
    public void loadDebugLanguageBundleForLocale(String stLang, String stCountry, String... array) throws TechException {
        setLocale(stLang, stCountry);
        // This pseudo-bundle name lets k() reload from disk under this name once the translation
        // is null, for instance after deserialization.
        stResourceBundle = stLang + "_" + stCountry;
        try {
            Map<String, String> localMap = new HashMap<>();
            for (String encoded : array) {
                // Each entry is "key=value", split at the first "=" as the method name suggests.
                TupS pair = Str.splitInTwo(encoded, "=");
                localMap.put(pair.first, pair.last);
            }

            translation = Collections.unmodifiableMap(localMap);
        } catch (SecurityException e) {
            logger.warn("loadBundleForLocale: " + e.toString());
        }

    }

    private Map<String, String> getTranslationFromCache(String stNomeRisorsa, String stLocaleLanguage, String stLocaleCountry, Map<String, String> currentOverrides) {
        // Example: resource "msg" with locale it/IT gives "TRANSLATION__msg_L:it_C:IT".
        String key = "TRANSLATION__" + stNomeRisorsa + "_" + "L:" + stLocaleLanguage + "_" + "C:" + stLocaleCountry;
        if (hTabelle.containsKey(key)) {
            // The cached map is unmodifiable (see getTranslationFromDisk), so sharing it across
            // decoders and threads needs no copy.
            return (Map<String, String>) hTabelle.get(key); // no need to clone, as I require an Immutable Map
        }
        // Doesn't exist yet - ok, let's load it from disk
        Map<String, String> translation = getTranslationFromDisk(stNomeRisorsa, stLocaleLanguage, stLocaleCountry, currentOverrides);
        hTabelle.put(key, translation);
        return translation;
    }

    private Map<String, String> getTranslationFromDisk(String stNomeRisorsa, String stLocaleLanguage, String stLocaleCountry, Map<String, String> currentOverrides) {
        Map<String, String> map = new HashMap<>();
        // LIntlLoader serves the .properties files from stPathLocale instead of the classpath,
        // with the usual locale fallback chain.
        ResourceBundle loadBundle = ResourceBundle.getBundle(stNomeRisorsa, Locale.of(stLocaleLanguage, stLocaleCountry), new LIntlLoader());
        Enumeration<String> bundleKeys = loadBundle.getKeys();
        while (bundleKeys.hasMoreElements()) {
            String k = bundleKeys.nextElement();
            String v = (String) loadBundle.getObject(k);
            // Interning lets every decoder share one copy of each repeated string.
            map.put(k.intern(), v.intern());
        }
        // -- [adesso procedo coi CURRENTOVERRIDES]
        for (Map.Entry<String, String> entry : currentOverrides.entrySet()) {
            // Overrides are applied after the bundle keys so that they replace the values for the
            // same key.
            map.put(entry.getKey().intern(), entry.getValue().intern());
        }
        map = Collections.unmodifiableMap(map);
        return map;
    }

    private String getStringFromBundle(String stKey) {
        if (translation != null) {
            if (translation.containsKey(stKey)) {
                return translation.get(stKey);
            }
        }

        return "";
    }


    public void setLocale(String stLocaleLanguage, String stLocaleCountry) {
        this.stLocaleLanguage = stLocaleLanguage;
        this.stLocaleCountry = stLocaleCountry;
    }

    public void setLocaleFromProperties(String stLocale, ServletContext application,
                                        String defKeyLang, String defLocaleLang,
                                        String defKeyCountry, String defLocaleCountry)
            throws TechException {
        LProperties p = new LProperties();
        p.load(application);
        stLocaleLanguage = p.getS(defKeyLang, defLocaleLang);
        stLocaleCountry = p.getS(defKeyCountry, defLocaleCountry);
    }

    public String k(String key) {

        // In non-translating mode keys come back verbatim, but dateformat_ keys still resolve so
        // that dates stay parseable.
        if (doNotTranslate && !key.startsWith("dateformat_")) {
            return key; // per english testing, date formats must be kept honest!
        }

        try {
            // The translation is null until a bundle is loaded, and also after deserialization. In
            // that case the branch below loads it lazily.
            if (translation != null) {

                // -- [prima di tutto, controllo che non sia un override di CURRENTOVERRIDES]
                if (currentOverrides.containsKey(key)) {
                    return currentOverrides.get(key);
                }

                if (translation.containsKey(key)) {
                    return translation.get(key);
                } else {
                    logger.warn("LOCALE [" + stLocaleLanguage + "_" + stLocaleCountry + "] Chiave mancante: '" + key + "'");

                    // chiave mancante: la restituisco racchiusa tra # in modo che sia visibile
                    return "#" + key + "#";
                }
            }
            // The retry recurses only once. On success translation is non-null, and on failure the
            // method returns an error marker.
            if (stResourceBundle.length() > 0) {
                try {
                    loadBundleForLocale(stResourceBundle, currentOverrides);
                    return k(key);
                } catch (TechException ex) {
                    logger.error("#RESBUNDLE_ERROR_1#", ex);
                    return "#RESBUNDLE_ERROR_1#";
                }
            } else {
                return "#RESBUNDLE_ERROR_2#";
            }
        } catch (Throwable e) {
            logger.error("LOCALE [" + stLocaleLanguage + "_" + stLocaleCountry + "] Chiave: '" + key + "':", e);
            return "##ERR##";
        }
    }

    public Locale getLocale() {
        return Locale.of(stLocaleLanguage, stLocaleCountry);
    }

    private String getNomeVista(String stNomeVista, String stSuffisso) {

        // Non-translating views get their own namespace, so untranslated #x# labels are never
        // mixed with translated ones in the shared table.
        if (doNotTranslate) {
            // when I DO NOT WANT TO TRANSLATE, I SEPARATE THE LISTS
            return Str.str("__NONTRANSLATING__/", stNomeVista, stSuffisso);
        }

        if (stLocaleLanguage.length() > 0) {
            // Example: locale it_IT, view "reparti", suffix "/K" gives "it_IT/reparti/K".
            return Str.str(stLocaleLanguage, "_", stLocaleCountry, "/", stNomeVista, stSuffisso);
        } else {
            return Str.str(stNomeVista, stSuffisso);
        }

    }

    public static String decode(LTable lt, int columnKeyWhereToFind, int columnValueToGet, String valueIFNotFound, String stValue) {
        int row = lt.find(columnKeyWhereToFind, stValue);
        // find returns -1 when no row matches, and then the caller's default is returned.
        if (row == -1) {
            return valueIFNotFound;
        }
        return lt.getS(row, columnValueToGet);

    }


    /**
     * A simple ClassLoader that searches for properties file directly
     * within the file system.
     * <p>
     * It simply override ClassLoader.findResource(String) method in order to find
     * the wanted properties file.
     */
    class LIntlLoader extends ClassLoader {
        @Override
        /**
         * Determina il path e carica finalmente il Resource da file
         */
        protected URL findResource(String name) {

            String resourcePath = stPathLocale + name;
            File resource = new File(resourcePath);
            try {

                // Builds a file URL whether the file exists or not; ResourceBundle deals with the
                // missing file when it opens the stream.
                URL url = resource.toURI().toURL();
                return url;
            } catch (MalformedURLException e) {
                logger.error("Cannot find resource {}", resource, e);
                return super.findResource(name);
            }
        }
    }

    @Deprecated
    public void setDefaultDigits(int nDigits) {
        logger.error("Cannot set default digits - doing nothing");
    }

    /**
     * Qual'e il numero di digits di default per i numbers da stampare
     *
     * @return
     */
    public int getDefaultDigits() {
        String stV = k(NUMBERFORMAT_DEFAULTDIGITS);
        if (Str.some(stV)) {
            // A non-empty value is parsed as an int. A missing key yields "#key#", which is also
            // non-empty and goes through U.cint.
            return U.cint(stV);
        }
        return 1;
    }

    /**
     * Aggiunge alla mappa i valori di time zero (vecchio e nuovo), l'ora corrente
     * in formato mysql e in millisecondi, e i separatori decimale e delle migliaia del locale
     *
     * @param dar
     * @return
     */
    public Map<String, String> addTimeZero(Map<String, String> dar) {
        dar.put(SERVER_TIME_ZERO, Long.toString(U.stringToDate(TIME_ZERO, TimeFormat.DATA_MYSQL).getTime()));
        // New Format
        dar.put(SERVER_TIME_ZERO_NEW, Long.toString(U.stringToDate(TIME_ZERO_NEW, TimeFormat.DATA_MYSQL).getTime()));

        Date dNow = new Date();
        String stNow = U.gtData(TimeFormat.DATA_MYSQL, dNow);
        // Truncated to whole seconds, for example 1700000000123 becomes 1700000000000.
        String stNowNoSeconds = Long.toString((dNow.getTime() / 1000) * 1000);
        dar.put(SERVER_TIME_ZERO_AS_STRING, stNow);
        dar.put(SERVER_TIME_ZERO_AS_MILLIS, stNowNoSeconds);

        // SEPARATORI
        java.text.NumberFormat nf = java.text.NumberFormat.getInstance(this.getLocale());
        // The separators are added only when the locale's NumberFormat is a DecimalFormat.
        if (nf instanceof DecimalFormat) {
            DecimalFormat df = (DecimalFormat) nf;
            DecimalFormatSymbols syms = df.getDecimalFormatSymbols();

            dar.put(DATEFORMAT_DECIMAL_SEPARATOR, "" + syms.getDecimalSeparator());
            dar.put(DATEFORMAT_THOUSAND_SEPARATOR, "" + syms.getGroupingSeparator());
        }

        return dar;
    }

    /**
     * Get all the Translations that start with the given Prefixes
     * <p>
     * Syntax: map.putAll(getTranslation("issue.list")); // gets all keys that start with issue.list
     *
     * @return
     */
    public Map<String, String> getTranslation(String... prefixes) {
        if (translation == null) {
            throw new IllegalArgumentException("Translation not currently loaded.");
        }
        Set<String> prefixesSet = Str.setOf(prefixes);
        Map<String, String> map = new HashMap<>();
        // Selects the keys that match any of the prefixes. No prefixes selects nothing.
        for (var entry : translation.entrySet()) {
            if (this.includedPrefix(prefixesSet, entry.getKey())) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        // -- [adesso procedo coi CURRENTOVERRIDES]
        for (var entry : currentOverrides.entrySet()) {
            if (this.includedPrefix(prefixesSet, entry.getKey())) {
                map.put(entry.getKey(), entry.getValue());
            }
        }

        // The time-zero and separator keys are always added, whatever prefixes were asked for.
        map = addTimeZero(map);
        return map;
    }

    /**
     * Get Complete Translation, requires a LOT of memory!!!
     * @return
     */
    public Map<String, String> getCompleteTranslation() {
        if (translation == null) {
            throw new IllegalArgumentException("Translation not currently loaded.");
        }
        Map<String, String> map = new HashMap<>();
        for (var entry : translation.entrySet()) {
            map.put(entry.getKey(), entry.getValue());
        }
        // -- [adesso procedo coi CURRENTOVERRIDES]
        for (var entry : currentOverrides.entrySet()) {
            map.put(entry.getKey(), entry.getValue());
        }

        map = addTimeZero(map);
        return map;

    }

    private boolean includedPrefix(Set<String> prefixes, String key) {
        for (String prefix : prefixes) {
            if (key.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return a Copy of this LDecoder that does not translate
     *
     * @return
     */
    public LDecoder asNonTranslatingDecoder() {
        // The copy shares the view table and translations, and only the flag differs.
        LDecoder copy = new LDecoder(this);
        copy.doNotTranslate = true;
        return copy;
    }

    public boolean isDoNotTranslate() {
        return doNotTranslate;
    }

}
