package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.tpf.Rxp;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

/**
 * Negotiate a locale with the http request, which contains the requested
 * content qualities.
 * 
 * Use:
 * <pre>
 * 1) setDefaults          (optional)
 * 2) setAvailableLocales  (optional)
 * 3) setBrowserAccepts    (optional)
 * 4) solve                (mandatory)
 * 5) getLanguage, getCountry, getLocaleName
 * </pre>
 */
public class LocaleBrowserNegotiation 
{
    /* Patterns used to check for specific data */
    static final Pattern PATTERN_LANG   = Pattern.compile("^\\s*(..)\\s*$");
    static final Pattern PATTERN_LOCALE = Pattern.compile("^\\s*(..)[_-](..)\\s*$");
    /**
     * Tried first, so an entry with a q value is never read as a plain locale or language; the
     * country group may be empty or hold trailing text.
     */
    static final Pattern PATTERN_QVAL   = Pattern.compile("^\\s*(..)[_-]*(.*)\\s*;\\s*q=([\\d\\.]+)\\s*$");
    
    /** Default language (applied when the client requests something that we really can't support) */
    public static final String DEFAULT_LANGUAGE    = "en";
    /** Default country (applied when the client requests something that we really can't support) */
    public static final String DEFAULT_COUNTRY     = "US";

    /** Internal default language */
    private String defaultLanguage = DEFAULT_LANGUAGE;
    /** Internal default country */
    private String defaultCountry = DEFAULT_COUNTRY;
    
    /** a list of all supported locales */
    LTable ltAvailableLocales = new LTable();

    /** a list of all locales requested by the client */
    LTable ltRequestedLocales = new LTable();

    /** Selected language */
    private String answerLanguage = "";
    
    /** Selected country */
    private String answerCountry = "";
    
    
    /**
     * Constructor
     */
    public LocaleBrowserNegotiation()
    {
    }
    
    /**
     * Set defaults
     * @param language
     * @param country
     */
    public void setDefaults(String language, String country)
    {
        this.defaultLanguage = language;
        this.defaultCountry = country;
    }
    
    /**
     * Read an 'accept-Language' header and fill the requested locales table. Examples:
     * <br> 
     * en-gb,en;q=0.5, fr;
     * <br> 
     * en;q=0.9, en-gb;q=1, fr;q=0.5
     * <br> 
     * @param beginStr
     */
    public void setBrowserAccepts(String beginStr)
    {
        if (beginStr == null) return;

        Rxp rxpQval = Rxp.build(PATTERN_QVAL);
        Rxp rxpLocale = Rxp.build(PATTERN_LOCALE);
        Rxp rxpLang = Rxp.build(PATTERN_LANG);
        String language = "", country = "";
        String current;
        // Quality is a percentage: "q=0.5" becomes 50; entries without q get 100.
        int quality = 100;
                
        ArrayList elements = U.split(beginStr, ",");
        for (int k=0; k < elements.size(); k++)
        {
            // An entry matching no pattern reuses the previous entry's language, country and
            // quality, so it adds a repeat of the last match.
            current = (String)elements.get(k);
            
            // Exact order: qval, locale, language
            // --- Language;q=0.5
            if (rxpQval.matches(current))
            {
                language = rxpQval.getGroup(1);
                country = rxpQval.getGroup(2);
                quality = (int)(100F * U.cfloat(rxpQval.getGroup(3)));
            }
            // --- Language_Country
            else if (rxpLocale.matches(current))
            {
                language = rxpLocale.getGroup(1);
                country = rxpLocale.getGroup(2);
                quality = 100;
            }
            // --- Language
            else if (rxpLang.matches(current))
            {
                language = rxpLang.getGroup(1);
                country = "";
                quality = 100;
            }

            // add the result to the list of wanted locales
            if (language.length()>0)
            {
                int rx = ltRequestedLocales.numRows();
                ltRequestedLocales.putS(rx, 0, languageCode(language));
                ltRequestedLocales.putS(rx, 1, countryCode(country));
                ltRequestedLocales.putI(rx, 2, quality);
            }
        }
        
        // Sorts by quality, highest first, so solve tries the most wanted locale first; the order
        // of equal qualities follows LTable's sort.
        ltRequestedLocales.sortI(2, false);
    }
    
    /**
     * Load all the available locales from a table
     * @param loaded
     */
    public void setAvailableLocales(List<String> loaded)
    {
        Rxp rxpLocale = Rxp.build(PATTERN_LOCALE);
        String current;
        for (int k=0; k < loaded.size(); k++)
        {
            current = loaded.get(k);
            // Entries not shaped like "ll_CC" or "ll-CC" are silently skipped.
            if (rxpLocale.matches(current))
            {
                int rx = ltAvailableLocales.numRows();

                String language = rxpLocale.getGroup(1);
                String country = rxpLocale.getGroup(2);

                ltAvailableLocales.putS(rx, 0, languageCode(language));
                ltAvailableLocales.putS(rx, 1, countryCode(country));
            }
        }
    }
    
    /**
     * Load all the available locales from a string separated with "|"
     * @param loaded
     */
    public void setAvailableLocales(String loaded)
    {
        this.setAvailableLocales(U.split(loaded,"|"));
    }
    
    /** 
     * Negotiate the best language for the client. <br> 
     * If none can be found, use the defaults.
     * 
     * The algorithm is as follows:
     * - for each requested locale
     *      * find out the available locales with that language
     *      * compare the countries (if none is available, use the first one)
     */
    public void solve()
    {
        String language, country;
        List wanted;
        // The first requested language with any available locale wins, even if a lower-quality
        // request matches exactly.
        for (int k=0; k < ltRequestedLocales.numRows(); k++)
        {
            language = ltRequestedLocales.getS(k, 0);
            country = ltRequestedLocales.getS(k, 1);
            
            // find out wether there are selected countries for this language
            wanted = getCountriesForLanguage(language);
            if (wanted.size() > 0)
            {
                // I found at least one; I seek my country
                for (String c : (List<String>) wanted)
                {
                    if (c.equalsIgnoreCase(country))
                    {
                        this.answerLanguage = language;
                        this.answerCountry = country;
                        return;
                    }
                }
                    
                // If I come here, I use the first country
                this.answerLanguage = language;
                // Falls back to the first available country listed for that language, which
                // follows the input order.
                this.answerCountry = (String) wanted.get(0);
                return;
            }
        }

        // By now, I will use the defaults
        this.answerLanguage = defaultLanguage;
        this.answerCountry = defaultCountry;
    }
    
    /**
     * Search the available countries table for the countries with the given language
     * @param language
     * @return
     */
    private List getCountriesForLanguage(String language)
    {
        ArrayList buffer = new ArrayList();
        String lang, cnt;
        for (int k=0; k < ltAvailableLocales.numRows(); k++)
        {
            lang = ltAvailableLocales.getS(k, 0);
            cnt = ltAvailableLocales.getS(k, 1);
            if (lang.equalsIgnoreCase(language)) buffer.add(cnt);
        }
        return buffer;
    }

    /**
     * Get the language of the selected locale
     * @return
     */
    public String getLanguage() {
        return this.answerLanguage.toLowerCase();
    }
    
    /**
     * Get the country of the selected locale
     * @return
     */
    public String getCountry() {
        return this.answerCountry.toUpperCase();
    }
    
    /**
     * Get the name of the locale
     * @return
     */
    public String getLocaleName() {
        // Before solve both parts are empty, giving "_".
        return getLanguage() + "_" + getCountry();
    }
    
    /**
     * Load available locales from disk folder
     * @param dir
     */
    public void loadLocalesFromDisk(String dir)
    {
        ArrayList list = U.listFiles(dir, ".properties");
        
        Set buffer = new HashSet();
        // Only file names ending "_ll_CC.properties" count; the set drops duplicate locales, so
        // their order is arbitrary.
        Rxp rxpLoad = Rxp.build("_(.._..)\\.properties");
        for (int k=0; k < list.size(); k++)
        {
            if (rxpLoad.matches((String)list.get(k)))
            {
                buffer.add(rxpLoad.getGroup(1));
            }
        }
        
        this.setAvailableLocales(new ArrayList(buffer));
    }
    
    /**
     * Load available locales from disk folder
     * @param ctx
     */
    public void loadLocalesFromDisk(ServletContext ctx)
    {
        this.loadLocalesFromDisk(ctx.getRealPath("/WEB-INF/LIntl/"));
    }

    /*
     * Other operations
     */    
    /**
     * Get all locales available in the system
     * @return
     */
    public LTable getAvailableLocales()
    {
        return this.ltAvailableLocales;
    }

    /**
     * Get all locales requested by the client
     * @return
     */
    public LTable getRequestedLocales()
    {
        return this.ltRequestedLocales;
    }

    /**
     * Fix the language code
     * @param s
     * @return
     */
    public static String languageCode(String s)
    {
        // Use the current Hebrew code "he" instead of the old "iw"
        if (s.equalsIgnoreCase("iw"))
            return "he";
        else
            return s;
    }
    
    /**
     * Fix the country code
     * @param s
     * @return
     */
    public static String countryCode(String s)
    {
        return s;
    }
}
