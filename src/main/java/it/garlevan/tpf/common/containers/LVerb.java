/*
 * Holds the configuration of one verb: its name, required key, handler class names, destination
 * pages by request parameter, and the parameter prefixes to accept or clear, plus flags for
 * session, webservice, synchronisation and CSRF. The object is filled through setters and add
 * methods, then queried through getters, getPaginaDestinazione and isValidInput. Defaults require
 * a session, run synchronized, treat the verb as a startup verb and keep CSRF protection on.
 */
package it.garlevan.tpf.common.containers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LVerb
      implements Serializable {
   String stMyName = "";
   boolean boVerboAvvio = true;
   String stChiaveRichiesta = "";
   boolean boEffettuaForward = false;
   String stDefaultPreviousPage = "";
   List<String> arDaPulire = new ArrayList<>(); // lista dei prefissi dei parametri da cancellare
   List<String> arDaAccettare = new ArrayList<>(); // lista dei prefissi dei parametri ammessi
   List<String> arMyClassi = new ArrayList<>();
   Map<String, String> hmMyDestinazione = new HashMap<>();
   boolean boContextSetup = false;
   boolean boRequiresSession = true;
   boolean boIsWebservice = false;
   boolean boIsSynchronized = true;

   public enum CsrfProtection {
      ON, OFF
   }

   /**
    * Protection is on unless a verb explicitly turns it off.
    */
   CsrfProtection csrfProtection = CsrfProtection.ON;

   public void setName(String in) {
      stMyName = in;
   }

   public void setClassi(ArrayList<String> in) {
      // The caller's list is stored by reference, not copied, so addClasse and the caller then
      // change the same list. setDestinazione does the same with the map.
      arMyClassi = in;
   }

   public void setDestinazione(HashMap<String, String> in) {
      hmMyDestinazione = in;
   }

   public void setEstVerboAvvio(boolean in) {
      boVerboAvvio = in;
   }

   public void setChiaveRichiesta(String in) {
      stChiaveRichiesta = in;
   }

   public void setRichiestaForward(boolean in) {
      boEffettuaForward = in;
   }

   public void setDefaultPrevPage(String in) {
      stDefaultPreviousPage = in;
   }

   public void setContextSetup(boolean in) {
      boContextSetup = in;
   }

   public void setRequiresSession(boolean in) {
      boRequiresSession = in;
   }

   public void setIsWebservice(boolean in) {
      boIsWebservice = in;
   }

   public void setIsSynchronized(boolean in) {
      boIsSynchronized = in;
   }

   public void setCsrfProtection(CsrfProtection in) {
      csrfProtection = in;
   }

   public String getName() {
      return stMyName;
   }

   public List<String> getClassi() {
      return arMyClassi;
   }

   public Map<String, String> getDestinazione() {
      return hmMyDestinazione;
   }

   public boolean getEstVerboAvvio() {
      return boVerboAvvio;
   }

   public String getChiaveRichiesta() {
      return stChiaveRichiesta;
   }

   public boolean getEstForward() {
      return boEffettuaForward;
   }

   public String getDefaultPrevPage() {
      return stDefaultPreviousPage;
   }

   public boolean getContextSetp() {
      return boContextSetup;
   }

   public boolean getRequiresSession() {
      return boRequiresSession;
   }

   public boolean getIsWebservice() {
      return boIsWebservice;
   }

   public boolean getIsSynchronized() {
      return boIsSynchronized;
   }

   public CsrfProtection getCsrfProtection() {
      return csrfProtection;
   }

   public void addDestinazione(String preReqParameter, String paginaDestinazione) {
      // Keys are stored as given, but getPaginaDestinazione lowercases its argument, so only
      // lowercase keys can ever be found. Example: key "ok" is found for "OK", while key "OK" is
      // never found.
      hmMyDestinazione.put(preReqParameter, paginaDestinazione);
   }

   public void addClasse(String nomeClasse) {
      arMyClassi.add(nomeClasse);
   }

   public void addDaPulire(String prefissoParametri) {
      arDaPulire.add(prefissoParametri);
   }

   public void addDaAccettare(String prefissoParametri) {
      arDaAccettare.add(prefissoParametri);
   }

   public String getPaginaDestinazione(String preReq) {
      // restituisce la pagina di destinazione
      // solo qualora esista
      String paginaDest = hmMyDestinazione.get(preReq.toLowerCase());
      // A missing key and a blank page both give null, so callers never receive an empty
      // destination.
      if (paginaDest == null) return null;
      if (paginaDest.trim().isEmpty()) return null;
      return paginaDest;
   }

   public List<String> getListaPrefissiDaPulire() {
      // restituisce la lista dei prefissi
      // dei parametri da pulire. per pulire
      // vero e proprio occorre rimuovere
      // i parametri
      return arDaPulire;
   }

   public boolean isValidInput(String pcInput) {
      // These two parameter names are always accepted, whatever prefixes were registered.
      if (pcInput.equals("TPF_XPAR1")) return true; // Accettato d'ufficio
      if (pcInput.equals("TPF_VERBO")) return true; // Accettato d'ufficio
      // Matching is a case-sensitive startsWith on each registered prefix, so a registered empty
      // prefix accepts every input.
      for (int c = 0 ; c < arDaAccettare.size() ; c++) {
         if (pcInput.startsWith(arDaAccettare.get(c))) {
            // Questo input e' ammesso lo stesso
            return true;
         }
      }
      return false;
   }

   @Override
   public String toString() {
      return "LVerb{" + "stMyName='" + stMyName + '\'' + ", boVerboAvvio=" + boVerboAvvio + ", stChiaveRichiesta='" + stChiaveRichiesta + '\'' + ", boEffettuaForward=" + boEffettuaForward + ", stDefaultPreviousPage='" + stDefaultPreviousPage + '\'' + ", arDaPulire=" + arDaPulire + ", arDaAccettare=" + arDaAccettare + ", arMyClassi=" + arMyClassi + ", hmMyDestinazione=" + hmMyDestinazione + ", boContextSetup=" + boContextSetup + ", boRequiresSession=" + boRequiresSession + ", boIsWebservice=" + boIsWebservice + ", csrfProtection=" + csrfProtection + '}';
   }
}
