/*
 * Picks one language and country for a response by matching a browser Accept-Language style header
 * against the locales known to be available. Callers fill the available table (from a list, a
 * pipe-separated string or the names of .properties files in a folder) and the requested table via
 * setBrowserAccepts, then call solve. After that, getLanguage, getCountry and getLocaleName read
 * the answer. The methods here only append rows to both tables, and until solve runs the answer
 * fields are empty strings.
 */
package it.garlevan.tpf.presentation.html;

import it.garlevan.tpf.Rxp;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

public class LocaleBrowserNegotiation {
  static final Pattern PATTERN_LANG   = Pattern.compile("^\\s*(..)\\s*$");
  static final Pattern PATTERN_LOCALE = Pattern.compile("^\\s*(..)[_-](..)\\s*$");
  /**
   * Takes two characters of language, then any run of underscores or dashes, then the rest as the
   * country, then a weight. For example, "fr-CH;q=0.9" gives fr, CH and 0.9, and "en;q=0.8" gives
   * en, an empty country and 0.8.
   */
  static final Pattern PATTERN_QVAL   = Pattern.compile("^\\s*(..)[_-]*(.*)\\s*;\\s*q=([\\d.]+)\\s*$");
  
  public static final String DEFAULT_LANGUAGE = "en";
  public static final String DEFAULT_COUNTRY  = "US";
  
  private String defaultLanguage = DEFAULT_LANGUAGE;
  private String defaultCountry  = DEFAULT_COUNTRY;
  
  LTable ltAvailableLocales = new LTable();
  LTable ltRequestedLocales = new LTable();
  
  private String answerLanguage = "";
  private String answerCountry  = "";
  
  public void setDefaults(String defaultLanguage, String defaultCountry) {
    this.defaultLanguage = defaultLanguage;
    this.defaultCountry = defaultCountry;
  }
  
  public void setBrowserAccepts(String sBrowserAccepts) {
    if (sBrowserAccepts == null) return;
    Rxp qval   = Rxp.build(PATTERN_QVAL);
    Rxp locale = Rxp.build(PATTERN_LOCALE);
    Rxp lang   = Rxp.build(PATTERN_LANG);
    
    String sLang = "";
    String sCountry = "";
    int    iQValue  = 100;
    
    ArrayList<String> transmittedLanguages = U.split(sBrowserAccepts,",");
    for(int i=0;i<transmittedLanguages.size();++i) {
      String sLanguageAccepted = transmittedLanguages.get(i);
      if (qval.matches(sLanguageAccepted)) {
        sLang    = qval.getGroup(1);
        sCountry = qval.getGroup(2);
        // The weight is scaled to an integer percent, so "0.75" becomes 75. Entries without a q
        // value count as 100.
        iQValue  = (int)(100.0f * U.cfloat(qval.getGroup(3)));
      } else if (locale.matches(sLanguageAccepted)) {
        sLang    = locale.getGroup(1);
        sCountry = locale.getGroup(2);
        iQValue  = 100;
      } else if (lang.matches(sLanguageAccepted)) {
        sLang    = lang.getGroup(1);
        sCountry = "";
        iQValue  = 100;
      }
      // Each stored row holds language, country and weight in columns 0, 1 and 2.
      if (sLang.length()>0) {
        int row = this.ltRequestedLocales.numRows();
        this.ltRequestedLocales.putS(row, 0, sLang);
        this.ltRequestedLocales.putS(row, 1, sCountry);
        this.ltRequestedLocales.putI(row, 2, iQValue );
      }
    }
    // Rows are ordered by the weight column, because solve takes them in table order and stops at
    // the first language it can serve.
    this.ltRequestedLocales.sortI(2, false);
  }
  
  public void setAvailableLocales(List<String> lLocales) {
    Rxp regLocale = Rxp.build(PATTERN_LOCALE);
    for(int i=0;i<lLocales.size();++i) {
      String s = lLocales.get(i);
      String sLanguage = "";
      String sCountry  = "";
      // Only entries of the form xx_YY or xx-YY are kept, so a bare language such as "en" adds no
      // row. Columns 0 and 1 hold language and country.
      if(regLocale.matches(s)) {
        int row = this.ltAvailableLocales.numRows();
        this.ltAvailableLocales.putS(row, 0, regLocale.getGroup(1));
        this.ltAvailableLocales.putS(row, 1, regLocale.getGroup(2));
      }
    }
  }
  
  public void setAvailableLocales(String sLocales) {
    // Expects pipe-separated locales such as "en_US|it_IT".
    setAvailableLocales(U.split(sLocales, "|"));
  }
 
  /**
   * Checks each requested row in table order and stops at the first language with any available
   * locale. It keeps the requested country if that language offers it, ignoring case, and
   * otherwise takes that language's first available country. For example, a request for de-AT with
   * only de_DE available answers de_DE. If no requested language is available, the defaults are
   * used.
   */
  public void solve() {
    // go in order
    for(int i=0;i<ltRequestedLocales.numRows();++i) {
      String desiredLang = ltRequestedLocales.getS(i, 0);
      String desiredCoun = ltRequestedLocales.getS(i, 1);
      
      List<String> lAvailableCountries = getCountriesForLanguage(desiredLang);
      if (lAvailableCountries.size() > 0) {
        // yes, this language is available
        // check if the country is ok, otherwise return another country
        boolean bCountryFound = false;
        Iterator<String> itLacs = lAvailableCountries.iterator();
        while(itLacs.hasNext()) {
          String sAvailableCountry = itLacs.next();
          if (sAvailableCountry.equalsIgnoreCase(desiredCoun)) {
            bCountryFound = true;
            break;
          }
        } // while
        if (bCountryFound) {
          this.answerLanguage = desiredLang;
          this.answerCountry  = desiredCoun;
          return;
        } else {
          this.answerLanguage = desiredLang;
          this.answerCountry  = lAvailableCountries.getFirst();
          return;
        }
      } // if
      
    } // for
    
    // nothing found
    this.answerLanguage = this.defaultLanguage;
    this.answerCountry  = this.defaultCountry;
  } // solve
  
  /**
   * Collects, in table order, the country of every available row whose language equals desiredLang
   * ignoring case. Duplicates are kept, and an empty list means the language is not offered.
   */
  private List<String> getCountriesForLanguage(String desiredLang) {
    List<String> countries = new ArrayList<String>(); 
    for(int i=0;i<ltAvailableLocales.numRows();++i) {
      String sAvLang = ltAvailableLocales.getS(i, 0);
      String sAvCoun = ltAvailableLocales.getS(i, 1);
      if (sAvLang.equalsIgnoreCase(desiredLang)) {
        countries.add(sAvCoun);
      }
    } // for
    return countries;
  } // getCountriesForLanguage
  
  public String getLanguage() { return this.answerLanguage.toLowerCase(); }
  public String getCountry()  { return this.answerCountry.toUpperCase();  }
  /**
   * Combines the case-normalized parts, for example "it_IT". Before solve it yields just "_".
   */
  public String getLocaleName() { return getLanguage() + "_" + getCountry(); } 
  
  public void loadLocalesFromDisk(String folder) {
    ArrayList<String> lFiles = U.listFiles(folder,".properties");
    Set<String> hsLocales = new HashSet<String>();
    // Captures the xx_YY part between an underscore and ".properties". The set merges several
    // bundles that share a locale, but its iteration order leaves the resulting row order
    // unspecified.
    Rxp regLocales = Rxp.build("_(.._..)\\.properties");
    for(int i=0;i<lFiles.size();++i) {
      if (regLocales.matches(lFiles.get(i)))
        hsLocales.add(regLocales.getGroup(1));
    }
    setAvailableLocales(new ArrayList<String>(hsLocales));
  }
  
  public void loadLocalesFromDisk(ServletContext servletContext) {
    // Turns the web application path /WEB-INF/LIntl/ into a filesystem folder through getRealPath.
    loadLocalesFromDisk(servletContext.getRealPath("/WEB-INF/LIntl/"));
  }
  
  /**
   * Returns the table fields themselves, so changes made by the caller affect later calls to
   * solve.
   */
  public LTable getAvailableLocales() { return this.ltAvailableLocales; }
  public LTable getRequestedLocales() { return this.ltRequestedLocales; }
  
}
