package it.garlevan.app.queuemetrics.caricamento.filters;

import it.garlevan.tpf.common.containers.LTable;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Questo filtro controlla che la colonna colOK/KO/IVR passata contenga un qualche
 * match con la stringa passata all'atto della costruzione, sia per quanto riguarda le chiamate
 * che finiscono in OK che quelle che finiscono in KO, che quelle che finiscono in IVR.
 * Il test è case insensitive. Con exactMatch si verifica un match esatto; una stringa
 * che inizia con ^ viene usata come espressione regolare. Il passaggio di una stringa vuota
 * o di un'espressione regolare non valida rende il filtro non valido, e l'oggetto diventa innocuo.
 */
public class BasicStringFilter extends BasicCallFilter {

	int colOK = -1;
	int colKO = -1;
	int colIVR = -1;
	
	String f= "";
	boolean exactMatch = false;
	
	boolean useRegexp = false;
	Pattern regP = null;
	
	public BasicStringFilter setupStringFilter(String st, int colOK, int colKO, int colIVR, boolean exactMatch) {
		// Lowercased once here so the non-regex matches only need to lowercase the row value; a
		// null st throws NullPointerException.
		f = st.toLowerCase();
		this.colKO = colKO;
		this.colOK = colOK;
		this.colIVR = colIVR;
		this.exactMatch = exactMatch;
		
		// An empty string marks the filter invalid, but matching still runs and keeps every row.
		if (f.length() == 0) invalidate();
		
		// The regex is compiled from the original text, so uppercase escapes such as \S keep their
		// meaning; CASE_INSENSITIVE handles the case of the letters matched.
		if (f.startsWith("^")) {
			useRegexp = true;
			
			// Compiliamo l'espressione regolare
			try {
				regP = Pattern.compile(st,Pattern.CASE_INSENSITIVE);	
			} catch (PatternSyntaxException pe) {
				// Espressione non valida: filtro disattivato
				useRegexp = false;
				// The filter falls back to substring matching on f, but it has been marked
				// invalid.
				invalidate();
			}
		}
		
		return this;
	}
	
	public boolean filterOk(LTable log, int numlog) {
		return filterString(log,numlog,this.colOK);
	}

	public boolean filterKo(LTable log, int numlog) {
		return filterString(log,numlog,this.colKO);
	}
	
	public boolean filterIvr(LTable log, int numlog) {
		return filterString(log,numlog, this.colIVR);
	}
	
	private boolean filterString(LTable log, int numlog, int col) {
		if (col == -1) {
			return true;
		} else if (col == -2) {
			return false;
		} else {
		
			// stringa vuota --> passa tutto
			if (f.length() == 0) {
				return true;
			}

			// Stringa da controllare
			String ml = log.getS(numlog,col);
			
			if (useRegexp) {
				// find() searches anywhere in the value; the pattern starts with ^, which anchors
				// it to the beginning.
				boolean b = regP.matcher(ml).find();
				return b;
			} else {
				// Matching esatto - Case-INsensitive
				if (exactMatch) {
					if (ml.toLowerCase().equals(f)) return true;
					else return false;
				} else {
					// Matching  non preciso - Case-INsensitive
					// Non funziona con il TURKISH i
					if (ml.toLowerCase().indexOf(f) > -1) return true;
					else return false;
				}
			}
		}
	}
	
	
	@Override
	public String getFilterParams() {
		if (exactMatch) {
			// Example: an exact filter on "sales" renders "= sales"; the text is shown lowercased.
			return "= "+f;
		} else {
			return f;
		}
	}
	
}
