/*
 * Holds the profile of the logged-on user and answers permission checks against a set of keys. The
 * effective key map mChiaviCorrenti is derived from two raw strings, class keys and user keys. It
 * is rebuilt by computaChiavi whenever setChiavi, setChiaviUtente or setChiaviUtenteEClasse runs.
 * Until one of those is called the map is null, and hasKey then grants only empty keys, or every
 * key when the masterkey flag is set. hasAllKeys, hasAnyKey and getKeyValue all route through
 * hasKey, so they follow the same null, empty and masterkey rules.
 */
package it.garlevan.tpf.common.containers;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.tuples.TupS;
import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Un oggetto con i dati dell'utente loggato sull'applicazione
 */
public class LUser
      implements Serializable {
   static final Logger logger = LoggerFactory.getLogger(LUser.class);

   /** Set delle chiavi correnti. Calcolato in automatico al set dei parametri. */
   private Map<String, String> mChiaviCorrenti = null;

   public boolean userLoggedOn() {
      // A fresh instance has an empty id and so reports not logged on; the id must not be null,
      // since trim() is called on it.
      return stUserId.trim().length() > 0;
   }

   /**
    * Partendo dalle chiavi di classe e dalle chiavi utente, ricalcola
    * l'insieme effettivo di chiavi correnti dell'utente.
    */
   public void computaChiavi() {
      // Class keys are applied first and user keys second, so a user entry can add, overwrite or
      // remove a class key. Example: class "A B -C" yields A and B; user "-a D" then removes A and
      // adds D, leaving B and D.
      mChiaviCorrenti = splitKeys(stChiaviClasse, true);
      Map<String, String> chiaviUtente = splitKeys(stChiaviUtente, false);

      // User prefixes survive splitKeys and are read here: "-X" removes X, while "+X" or plain "X"
      // sets X. If both "-X" and "X" appear, the result depends on HashMap iteration order.
      chiaviUtente.forEach((chiave, valore) -> {
         if (chiave.startsWith("-")) {
            chiave = Str.ensureDoesntStartWith(chiave, "-");
            mChiaviCorrenti.remove(chiave);
         } else {
            chiave = Str.ensureDoesntStartWith(chiave, "+");
            mChiaviCorrenti.put(chiave, valore);
         }
      });
   }

   private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");

   /** Data una stringa di chiavi separate per spazio, estrae in una mappa
    *  ogni chiave come primo elemento e l'eventuale valore a destra come secondo
    *  elemento.
    */
   private Map<String, String> splitKeys(String stringaChiavi, boolean poForzaPiu) {
      Map<String, String> risultato = new HashMap<>();

      // Tokens are split on runs of whitespace. A leading space yields an empty first token, which
      // the isEmpty check below drops.
      if (!Str.s(stringaChiavi).isEmpty()) {
         String[] chiavi = WHITESPACE_PATTERN.split(stringaChiavi);
         for (String chiave : chiavi) {
            // Only class keys are forced to be positive: a leading "+" is stripped and a "-" entry
            // is blanked, so the class string cannot remove keys.
            if (poForzaPiu) {
               if (chiave.startsWith("+")) {
                  chiave = Str.ensureDoesntStartWith(chiave, "+");
               } else if (chiave.startsWith("-")) {
                  chiave = "";
               }
            }
            // Names are passed through Str.uc here and again in hasKey and getKeyValue, so storing
            // and looking up go through the same normalisation.
            if (!chiave.isEmpty()) {
               TupS coppia = Str.splitInTwo(chiave, "=");
               // Indipendentemente da quello che l'utente scrive come chiave, noi lo trasformiamo in uppercase per usarlo all'interno
               risultato.put(Str.uc(coppia.first), coppia.last);
            }
         }
      }
      return risultato;
   }

   /**
    * Se una chiave vuota (o null) viene passata come argomento, tornerà "true"
    * @param stChiave Chiave da controllare, senza distinzione tra maiuscole e minuscole.
    * @return TRUE se l'utente ha la chiave oppure ha la masterkey
    */
   public boolean hasKey(String stChiave) {
      // Checks run in a fixed order: null, then empty, then masterkey, then the map. So masterkey
      // grants every non-empty key even before any keys were set.
      if (stChiave == null) {
         logger.error("LUser hasKey() called with 'null' key to check.");
         return true;
      }
      if (stChiave.isEmpty()) {
         return true;
      }
      if (stMasterkey) {
         return true;
      }
      if (mChiaviCorrenti == null) {
         return false; // Essere "nessuno" conta come non avere chiavi
      }
      // Only the presence of the name counts; its value is not inspected.
      return mChiaviCorrenti.containsKey(Str.uc(stChiave));
   }

   public boolean hasKey(WithPersistentDatabaseValue whatToCheck) {
      // whatToCheck must not be null; its database value goes through the same rules, so an empty
      // value is granted.
      return hasKey(whatToCheck.toDatabaseValue());
   }

   public boolean hasAllKeys() { // No keys -> TRUE
      // A call with no arguments picks this overload; like the varargs versions given an empty
      // array, it grants.
      return true;
   }

   public boolean hasAllKeys(String... what) {
      for (String s : what) {
         if (!hasKey(s)) {
            return false;
         }
      }
      return true;
   }

   public boolean hasAllKeys(WithPersistentDatabaseValue... what) {
      for (WithPersistentDatabaseValue wpdv : what) {
         if (!hasKey(wpdv)) {
            return false;
         }
      }
      return true;
   }

   public boolean hasAnyKey() { // Empty -> FALSE
      // With nothing to look for, no key can match, so the answer is false, the opposite of
      // hasAllKeys().
      return false;
   }

   public boolean hasAnyKey(String... what) {
      for (String s : what) {
         if (hasKey(s)) {
            return true;
         }
      }
      return false;
   }

   public boolean hasAnyKey(WithPersistentDatabaseValue... what) {
      for (WithPersistentDatabaseValue wpdv : what) {
         if (hasKey(wpdv)) {
            return true;
         }
      }
      return false;
   }

   public String getKeyValue(String poKey, String paramDefault) {
      // la chiave viene cercata in maiuscolo
      if (hasKey(poKey)) {
         // When the key is granted but absent from the map, as with masterkey or an empty key, the
         // stored value is taken as "" before Str.first combines it with paramDefault.
         String ret = mChiaviCorrenti == null ? "" : mChiaviCorrenti.getOrDefault(Str.uc(poKey), "");
         return Str.first(ret, paramDefault);
      }
      // null means the key is not held, which callers can tell apart from an empty value.
      return null;
   }

   @Deprecated
   public String dumpKeys() {
      // Ritorna le chiavi in maniera leggibile
      return Str.str("User '", stLogin, "' has keys: '", String.valueOf(mChiaviCorrenti), "'");
   }

   public String getSetOfActiveKeys() {
      // ritorna la lista ordinata delle chiavi attive, separate da spazio
      if (mChiaviCorrenti == null) {
         return ""; // Essere "nessuno" conta come non avere chiavi
      }
      // Each key prints as "K=V", or as bare "K" when its value is empty; the entries are sorted
      // and joined by spaces, the same whitespace and "=" form splitKeys parses. Example: {B=1,
      // A=""} gives "A B=1".
      return mChiaviCorrenti.entrySet().stream().map(kv -> {
         String valore = kv.getValue();
         if (!valore.isEmpty()) {
            valore = Str.str("=", valore);
         }
         return Str.str(kv.getKey(), valore);
      }).sorted().collect(Collectors.joining(" "));
   }

   /**
    * Plain profile fields with empty defaults. Only the two raw key strings feed mChiaviCorrenti,
    * and only through their setters.
    */
   private String stUserId = "";
   private String stLogin = "";
   private String stPassword = "";
   private String stRealName = "";
   private String stAbilitato = "";
   private String stEmail = "";
   private boolean stMasterkey = false;
   private String stClasse = "";
   private String stChiaviUtente = "";
   private String stNLogon = "";
   private String stCommento = "";
   private String stToken = "";
   private String stSysDtCreazione = "";
   private String stSysUserCreazione = "";
   private String stSysDtModifica = "";
   private String stSysUserModifica = "";
   private String stSysOptilock = "";
   private String stIdClasse = "";
   private String stNomeClasse = "";
   private String stDesClasse = "";
   private String stChiaviClasse = "";
   private String lastLogon = "";
   private boolean loggedOnViaOTP = false;

   public void setUserId(String in) {
      stUserId = in;
   }

   @Deprecated
   public String getUserId() {
      return stUserId;
   }

   public int getNumericUserId() {
      return U.cint(stUserId);
   }

   public void setLogin(String in) {
      stLogin = in;
   }

   public String getLogin() {
      return stLogin;
   }

   public void setPassword(String in) {
      stPassword = in;
   }

   public String getPassword() {
      return stPassword;
   }

   public void setRealName(String in) {
      stRealName = in;
   }

   public String getRealName() {
      return stRealName;
   }

   public void setAbilitato(String in) {
      stAbilitato = in;
   }

   public String getAbilitato() {
      return stAbilitato;
   }

   public void setEmail(String in) {
      stEmail = in;
   }

   public String getEmail() {
      return stEmail;
   }

   public void setMasterkey(String in) {
      // Only the exact string "1" sets the flag; anything else clears it, and null throws because
      // equals is called on it.
      stMasterkey = in.equals("1");
   }

   public String getMasterkey() {
      // Reports the flag in the same "1"/"0" form setMasterkey accepts, so the value round-trips.
      return stMasterkey ? "1" : "0";
   }

   public void setClasse(String in) {
      stClasse = in;
   }

   public String getClasse() {
      return stClasse;
   }

   public void setChiaviUtente(String in) {
      stChiaviUtente = in;
      // Every key setter recomputes at once, so the effective map always reflects the latest raw
      // strings.
      computaChiavi();
   }

   public String getChiaviUtente() {
      return stChiaviUtente;
   }

   public void setNLogon(String in) {
      stNLogon = in;
   }

   public String getNLogon() {
      return stNLogon;
   }

   public void setCommento(String in) {
      stCommento = in;
   }

   public String getCommento() {
      return stCommento;
   }

   public void setToken(String in) {
      stToken = in;
   }

   public String getToken() {
      return stToken;
   }

   public void setSysDtCreazione(String in) {
      stSysDtCreazione = in;
   }

   public String getSysDtCreazione() {
      return stSysDtCreazione;
   }

   public void setSysUserCreazione(String in) {
      stSysUserCreazione = in;
   }

   public String getSysUserCreazione() {
      return stSysUserCreazione;
   }

   public void setSysDtModifica(String in) {
      stSysDtModifica = in;
   }

   public String getSysDtModifica() {
      return stSysDtModifica;
   }

   public void setSysUserModifica(String in) {
      stSysUserModifica = in;
   }

   public String getSysUserModifica() {
      return stSysUserModifica;
   }

   public void setSysOptilock(String in) {
      stSysOptilock = in;
   }

   public String getSysOptilock() {
      return stSysOptilock;
   }

   public void setIdClasse(String in) {
      stIdClasse = in;
   }

   public String getIdClasse() {
      return stIdClasse;
   }

   public void setNomeClasse(String in) {
      stNomeClasse = in;
   }

   public String getNomeClasse() {
      return stNomeClasse;
   }

   public void setDesClasse(String in) {
      stDesClasse = in;
   }

   public String getDesClasse() {
      return stDesClasse;
   }

   public void setChiavi(String in) {
      stChiaviClasse = in;
      computaChiavi();
   }

   public String getChiavi() {
      return stChiaviClasse;
   }

   /**
    * Sets both strings before one recompute, avoiding an intermediate map built from one new
    * string and one old one.
    */
   public void setChiaviUtenteEClasse(String chiaviUtente, String chiaviClasse) {
      stChiaviUtente = chiaviUtente;
      stChiaviClasse = chiaviClasse;
      computaChiavi();
   }

   public String getLastLogon() {
      return lastLogon;
   }

   public void setLastLogon(String lastLogon) {
      this.lastLogon = lastLogon;
   }

   public void setLoggedOnViaOTP(boolean loggedOnViaOTP) {
      this.loggedOnViaOTP = loggedOnViaOTP;
   }

   public boolean isLoggedOnViaOTP() {
      return loggedOnViaOTP;
   }

   @Override
   public String toString() {
      // Password and token are printed as "***"; every other field, including the effective key
      // map, appears as stored.
      return "LUser{" + "mChiaviCorrenti=" + mChiaviCorrenti + ", stUserId='" + stUserId + '\'' + ", stLogin='" + stLogin + '\'' + ", stPassword='***', stRealName='" + stRealName + '\'' + ", stAbilitato='" + stAbilitato + '\'' + ", stEmail='" + stEmail + '\'' + ", stMasterkey='" + stMasterkey + '\'' + ", stClasse='" + stClasse + '\'' + ", stChiaviUtente='" + stChiaviUtente + '\'' + ", stNLogon='" + stNLogon + '\'' + ", stCommento='" + stCommento + '\'' + ", stToken='***', stSysDtCreazione='" + stSysDtCreazione + '\'' + ", stSysUserCreazione='" + stSysUserCreazione + '\'' + ", stSysDtModifica='" + stSysDtModifica + '\'' + ", stSysUserModifica='" + stSysUserModifica + '\'' + ", stSysOptilock='" + stSysOptilock + '\'' + ", stIdClasse='" + stIdClasse + '\'' + ", stNomeClasse='" + stNomeClasse + '\'' + ", stDesClasse='" + stDesClasse + '\'' + ", stChiavi='" + stChiaviClasse + '\'' + ", lastLogon='" + lastLogon + '\'' + ", loggedOnViaOTP=" + loggedOnViaOTP + '}';
   }
}
