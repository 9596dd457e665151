package it.garlevan.app.queuemetrics.caricamento.dynPage.cells;

import it.garlevan.app.queuemetrics.caricamento.dynPage.BlockParms;
import it.garlevan.tpf.U;

/**
 * Dimensiona la cella in base al tipo di dati che deve contenere
 *
 */
public class CellInfo {
	// ----------------------------------------------------------------------
	public CellContents contents=CellContents.PLAIN_TEXT;
	/**
	 * The field name is spelled "aignment" and that spelling is the public name callers use.
	 */
	public CellAlignment aignment=CellAlignment.LEFT;
	String textColor="";
	String bgColor="";
	public int width=0; // 0=default
	// ----------------------------------------------------------------------
	public static CellInfo build(String flatParms) {
		// Costruisce la cella
		CellInfo ret=new CellInfo();
		BlockParms p=BlockParms.buildAsOldDynPageParms(flatParms);
		String tstype=p.get("type"); // {text|ltext|num|decnum|perc|html|datetime|dtshort|time|hhmmss}
		String talign=p.get("align"); // {left|right|center}
		String tbg=p.get("bgColor"); // {<spazio>} colori riservati 
		String ttxt=p.get("color"); // {<spazio>} colori riservati
		String twidth=p.get("width"); // {<spazio>} larghezza o in automatico
		// Compila
		ret.contents=CellContents.buildFromAlias(tstype);
		ret.aignment=CellAlignment.buildFromAlias(talign);
		ret.textColor=ttxt;
		ret.bgColor=tbg;
		// U.cint turns the width text into an int; a width of 0 means no width was set, and
		// getWidth then reports the default.
		ret.width=U.cint(twidth);
		//
		return ret;
	}
	// ----------------------------------------------------------------------
	/**
	 * Ritorna la larghezza della cella ("100px" se non impostata)
	 */
	public String getWidth() {
		// Only the default carries a unit: a set width of 150 comes back as "150" with no "px".
		if (width==0) return "100px";
		return Integer.toString(width);
	}
	// ----------------------------------------------------------------------
}
