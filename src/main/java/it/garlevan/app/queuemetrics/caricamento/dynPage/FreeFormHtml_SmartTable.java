package it.garlevan.app.queuemetrics.caricamento.dynPage;

import it.garlevan.tpf.Esc;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.presentation.html.JsTable;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.RenderAsCollection;
import it.garlevan.tpf.presentation.html.st.RenderAsString;
import it.garlevan.tpf.presentation.html.st.STableFilteringRecipe;

import java.util.ArrayList;
import java.util.List;

/**
 * A SMartTable-like replacement that can render
 * free-form HTML and yet have something decent into
 * the iterators.
 */
public class FreeFormHtml_SmartTable extends NoExportButtons_SmartTable {
	
	String stName = "";
	String stHTML = "";
	String stCsv = "";
	String stXml = "";
	ArrayList AoA = new ArrayList();

	
	public FreeFormHtml_SmartTable(String stTableName, LTable lt) {
		// The superclass gets an empty name and a null table; the name lives only in stName and lt
		// is ignored.
		super("", null);
		stName = stTableName;
	}

	/**
	 * Ignored because no cell is ever decoded: all output is preset.
	 */
	@Override
	public void setDecoder(LDecoder x) {
		// nada
	}

	@Override
	public String render() {
		return stHTML;
	}
	
	@Override
	public String renderCSV() {
		return stCsv;
	}
	
	@Override
	public String renderXML() {
		return stXml;
	}
	
	@Override
	@Deprecated
	public ArrayList renderToAoA() {
		return AoA;
	}

	@Override
	public List renderTo(RenderAsCollection expr, SmartTable.RewriteRenderedCell xx) {
		throw new IllegalArgumentException("Not implemented yet");
	}

	@Override
	public List renderTo(RenderAsCollection expr) {
		throw new IllegalArgumentException("Not implemented yet");
	}

	@Override
	public String renderTo(RenderAsString expr) {
		return super.renderTo(expr);
	}

	@Override
	public JsTable renderJsTable(STableFilteringRecipe fr, boolean unwrap) {
		throw new IllegalArgumentException("Not implemented yet");
	}

	@Override
	public JsTable renderJsTable() {
		return super.renderJsTable();
	}
	
	@Override
	public String renderOfficeXML() {
		// Office XML output reuses the same text as renderXML.
		return stXml;
	}
	
	@Override
	public LTable renderLT() {
		// Row 0 holds "-" and row 1 the text of stHTML with its tags stripped.
		String stPlain = Esc.stripHTMLTags(stHTML);
		LTable lt = new LTable();
		lt.putS(0, 0, "-");
		lt.putS(1, 0, stPlain);
		return lt;
	}
	
	
	public void setCsv(String r) {
		stCsv = r;
	}
	
	public void setXml(String r) {
		stXml = r;
	}
	
	public void setAoA(ArrayList aoa) {
		AoA = aoa;
	}
	
	public void setHTML(String r){
		stHTML = r;
	}
	
	public static FreeFormHtml_SmartTable build(String stName, String stHTML) {
		FreeFormHtml_SmartTable ft = new FreeFormHtml_SmartTable(stName, null);
		ft.setHTML(stHTML);
		return ft;
	}

}
