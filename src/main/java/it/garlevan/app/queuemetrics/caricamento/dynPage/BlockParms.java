/*
 * Parses block parameter text into key/value pairs, each with a column format, keeping the order
 * in which keys first appear. parse() reads one entry per line in the forms "a", "a = val" and
 * "a[fmt] = val", while buildAsOldDynPageParms reads whitespace-separated "a=val" tokens. Every
 * entry goes through insertNewElement, which keeps values and keysInOrder in step; get, getFormat,
 * keys, merge and toString read those two structures.
 */
package it.garlevan.app.queuemetrics.caricamento.dynPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlockParms  {
	// chiave, classe con risultato e tipo colonna
	Map<String, Results> values   = new HashMap<String, Results>();
	//mantiene l'ordine di inserimento e permette una facile navigazione
	//nella lista degli elementi:
	List<String>         keysInOrder = new ArrayList<String>();
	
	// Formati possibili:
	//   a
	//   a = val
	//   a[n] = val
	Pattern patSimple = Pattern.compile("^(.+?)\\s*=\\s*(.*)$",           Pattern.CASE_INSENSITIVE);
	/**
	 * Tried before patSimple, which would also match and take "calls[hms]" as the key. Example:
	 * "calls[hms] = 5" gives key "calls", format "hms", value "5".
	 */
	Pattern patParm   = Pattern.compile("^(.+?)\\s*\\[\\s*(.+?)\\s*\\]\\s*=\\s*(.*)$", Pattern.CASE_INSENSITIVE);
	
	// ==================================================

	
	public static BlockParms build(String data){
		BlockParms p = new BlockParms();
		p.parse(data);
		
		return p;
	}
	
	/**
	 * Builds parameters as the Old Report Editor (before DataBlocks).
	 */
	public static BlockParms buildAsOldDynPageParms(String data) {
		BlockParms p = new BlockParms();
		
		// Splitting on whitespace means values cannot contain spaces; keys are lowercased and the
		// empty format gives UNKNOWN. Example: "A=3 b" yields a=3 and b=1.
		String[] as = data.replace("\r", " ").replace("\n", " ").split("\\s");
		
		for (String s : as) {
			String ss = s.trim();
			if (ss.length() > 0) {
				int ixeq = ss.indexOf("=");
				if (ixeq > -1)
					p.insertNewElement(ss.substring(0, ixeq).trim().toLowerCase(),
							"", ss.substring(ixeq + 1).trim());
				else
					p.insertNewElement(ss.toLowerCase(), "", "1");
			}
		}
		
		return p;
	}
	
	public void parse(String data){
		// The character class also holds '|', so a pipe splits a line as well. An empty piece,
		// such as the one between \r and \n, falls through to the bare-key case with an empty key
		// and is dropped.
		String[] as = data.split("[\\n|\\r]");
 		for (String s : as) {
			s=s.trim();
			//linea di commento se inizia per #
			if (!s.startsWith("#")) {
				Matcher mMatch = patParm.matcher(s);
				if (mMatch.matches()) {
					insertNewElement(mMatch.group(1), mMatch.group(2), mMatch.group(3));
				}
				else {
					mMatch = patSimple.matcher(s);
					if (mMatch.matches()) {
						insertNewElement(mMatch.group(1), 
								BlockColumn.PERC.symbol, mMatch.group(2));
					}
					else {
						// A line with no '=' becomes a key whose value is "1", with the PERC
						// format.
						insertNewElement(s, BlockColumn.PERC.symbol, "1");
	}	}	}	}
	}


	/**
	 * A repeated key replaces its value and format but keeps its first position in keysInOrder; an
	 * empty key is dropped.
	 */
	private  void insertNewElement(String key, String column, String value) {
		key   = key.trim();
		value = value.trim();
		
		// una chiave fatta del solo "=" viene ignorata
		if (key.equalsIgnoreCase("=")) 
			return;
			 
		if (key.length() > 0){
			Results r = new Results();
			r.key   = key;
			r.value = value;
			r.colfmt = BlockColumn.build(column);
			
			values.put(key, r);
			
			//inserisco l'ordine dell'elemento in questione
			if (!keysInOrder.contains(key)){
				keysInOrder.add(key); //memo della posizione inserita
			}
	}	}
	
	// -------------------------------------------------------------------------
	
	public void updateOrInsert(String key, String column, String value) {
		insertNewElement(key, column, value);
	}
	
	// -------------------------------------------------------------------------
	
	public String toString() { 
		StringBuilder s2 = new StringBuilder();
		for (String key : keys()) {
			String valore = get(key);
			s2.append(key).append("=").append(valore).append("\n");
		}
		return s2.toString();
	}
	
	/**
	 * Returns a copy, so callers cannot change the stored order.
	 */
	public List<String> keys() { 
		return new ArrayList<String>(keysInOrder);
	}

	public String get(String key) { 
		return get(key, "");
	}
	
	/**
	 * Only the lookup key is lowercased; keys parsed by parse() keep their case, so this finds
	 * only keys stored in lowercase.
	 */
	public String getCi(String key) { 
		return get(key.toLowerCase(), "");
	}
	
	public String get(String key, String defaultValue) { 
		if (values.containsKey(key)) {
			return values.get(key).value;
		}
		return defaultValue;
	}
	
	public BlockColumn getFormat(String key) { 
		if (values.containsKey(key))
			return values.get(key).colfmt;
		return BlockColumn.UNKNOWN;
	}

	/**
	 * Values and formats from p replace existing ones; keys new to this object are appended in p's
	 * order. An UNKNOWN format is carried as "?", which maps back to UNKNOWN.
	 */
	public void merge(BlockParms p) {
		for (String k : p.keys()) {
			this.updateOrInsert(k, p.getFormat(k).symbol, p.get(k));
	}	}
	
	// -------------------------------------------------------------------------
	
	private static class Results {
		public String key   ="";
		public String value ="";
		public BlockColumn colfmt = null;
		
		public String toString() { 
			return key + " [" + colfmt + "]=" + value;
	}	}
}
