package it.garlevan.app.queuemetrics.caricamento.filters;

import it.garlevan.tpf.common.containers.LTable;

/**
 * Superclasse per i filtri sulle chiamate.
 * Per usare un filtro occorre creare una subclasse,
 * e sovrascrivere i metodi dei filtri di interesse.
 *  
 * <br><br>Il mark si puo' basare anche su chiamate chiuse in IVR;
 * i filtri per chiamate chiuse in IVR devono
 * fare override del metodo <code>filterIvr</code>
 */
public class BasicCallFilter {
	/** Costante da usare come valore in stColOK o stColKO per 
	 * attivare il filtro di PASS_ALL
	 */
	public static final int PASS_ALL = -1;
	
	/** Costante da usare come valore in stColOK o stColKO per 
	 * attivare il filtro di PASS_NONE
	 */
	public static final int PASS_NONE = -2;
	
	/** Valore di stColOK o stColKO per indicare che quella colonna
	 * dovrebbe essere taggata come da usare UNICAMENTE alle chiamate NON
	 * taggate al momento
	 */
	public static final String PASS_ONLY_UNSELECTED_MARK="-";
	
	/**
	 * Filters start valid; invalidate() turns this off for good, as nothing sets it back to true.
	 */
	private boolean boValidFilter = true;
	
	public boolean isValidFilter() {
		return boValidFilter;
	}

	/** Se applicata a valori non validi, rende il filtro innocuo */
	public void invalidate() {
		boValidFilter = false;
	}
	

	/** Metodo da sovrascrivere per decidere se una chiamata deve essere
	 * scartata dal mark. Questo test riguarda le Chiamate in OK
	 * @param log LTable della ricostruzione, o un suo surrogato in funzione delle chiamate
	 * @param numlog Numero riga di servizio
	 * @return TRUE se la riga va tenuta, FALSE se scartata
	 */
	public boolean filterOk(LTable log, int numlog) {
		// The base filters return false, so a subclass that overrides none of them drops every row
		// of every kind.
		return false;
	}

	
	/** Metodo da sovrascrivere per decidere se una chiamata deve essere
	 * scartata dal mark. Questo test riguarda le Chiamate in KO
	 * @param log LTable della ricostruzione, o un suo surrogato in funzione delle chiamate
	 * @param numlog Numero riga di servizio
	 * @return TRUE se la riga va tenuta, FALSE se scartata
	 */
	public boolean filterKo(LTable log, int numlog) {
		return false;
	}
	
	
	/** Metodo da sovrascrivere per decidere se una chiamata deve essere
	 * scartata dal mark. Questo test riguarda le Chiamate chiuse in IVR
	 * @param log LTable della ricostruzione, o un suo surrogato in funzione delle chiamate
	 * @param numlog Numero riga di servizio
	 * @return TRUE se la riga va tenuta, FALSE se scartata
	 */
	public boolean filterIvr(LTable log, int numlog) {
		// Calls closed in IVR are dropped unless a subclass overrides this.
		return false;
	}
	
	/** Metodo da sovrascrivere per decidere se una chiamata deve essere
	 * scartata dal mark.
	 * @param log LTable della ricostruzione, o un suo surrogato in funzione delle chiamate
	 * @param numlog Numero riga di servizio
	 * @return TRUE se la riga va tenuta, FALSE se scartata
	 */
	public boolean filterRt(LTable log, int numlog) {
		return false;
	}
	
	/**
	 * Package-private, so filters in this package may set it directly instead of going through
	 * setFilterName.
	 */
	String stFilterName = "";
	
	/**
	 * Returns this so it can be chained after the setup call of a subclass.
	 */
	public BasicCallFilter setFilterName(String st) {
		stFilterName = st;
		return this;
	}
	
	public String getFilterName() {
		return stFilterName;
	}
	
	
	/** Ritorna una stringa con i parametri del filtro, da usare nella creazione del Filter NAME,
	 * per comunicare all'utente quali siano i parametri del filtro applicato (ad esempio, numero minimo di attese,
	 * caller coinvolto, agente coinvolto,...). I parametri sono da rendersi in un formato human-readable,
	 * saltando i parametri non inviati (ad esempio, se non c'era estensione, il parametro relativo
	 * non deve apparire).
	 * 
	 * @return Stringa composta dai parametri del filtro
	 */
	public String getFilterParams() {
		// Placeholder shown in the filter name when a subclass does not describe its parameters.
		return "###";
	}
	
	/** Ritorna il nome del tipo di filtro, ovvero il nome completo di package
	 * della classe che istanzia il filtro.
	 * @return Nome del filtro
	 */
	public String getFilterType() {
		// Fully qualified class name, for example
		// it.garlevan.app.queuemetrics.caricamento.filters.BasicRangeFilter.
		return this.getClass().getName();
	}
}
