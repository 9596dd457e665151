package it.garlevan.app.queuemetrics.caricamento.filteredPopup;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.html.JSON;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AjaxFilteredPopupProcessor implements TpfProcessorInterface {
	// ----------------------------------------------------------------------
	/**
	 * Cosa deve fare una popup
	 * AFP_clp = name del popup
	 * AFP_rcp = parametro
	 * AFP_op = operazione sulla paginazione
	 */
	@Override
	public void doRun(HttpServletRequest request, ServletContext sc, Connection conn) throws UserException, OptiLockException, TechException {
		// Estrae intestazione
		HttpSession sess = request.getSession();
		LContext contesto =(LContext) sess.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) sess.getAttribute("TPF_DECODER");
		LUser usrprofile = (LUser) sess.getAttribute("TPF_USER");
		// Legge o crea la cache
		PopupCache cachePopup=(PopupCache) contesto.get("AFP_cache");
		// The popup cache is kept in the session context, so paging requests after the first reuse
		// the same cache.
		if (cachePopup==null) {
			cachePopup = new PopupCache();
			contesto.put("AFP_cache",cachePopup);
		}
		//
		LTable lt=null;
		LProperties lpg = FA.props(sc);
		//
		// Parametri
		String clpopup=getS(request, "AFP_clp");
		String clrec=getS(request,"AFP_rcp");
		String clop=getS(request,"AFP_op");
		//
		// Snapshot dei contenitori in questione
		LTable lt_ok  = contesto.getLt("CODA_ltOK");
		LTable lt_ko = contesto.getLt("CODA_ltKO");
		LTable lt_IR = contesto.getLt("CODA_infoRecord");
		// Read data from cachce
		PopupCache.PopupCacheEntry data=cachePopup.getDataFromCache(clpopup, clrec, lt_ok, lt_ko, lt_IR, contesto, usrprofile, dec);
		//
		// In caso di dispatch alla pagina di export, prosegue...
		if (clop.startsWith("X")) {
			// Export formats come in as "X" plus one letter, so "XS", "XC" and "XX" send "S", "C"
			// and "X" on; the export leaves its output in the context and sends no AJAX
			// attributes.
			processExportQuery(data, lpg, clop.substring(1), contesto, dec, usrprofile);
			return;
		}
		// E' stata richiesta una pagina via AJAX
		processAjaxQuery(clop, cachePopup, data, clpopup, clrec, request, contesto, dec, usrprofile, lpg, lt);

	}

	private void processAjaxQuery(String clop, PopupCache cachePopup,
			PopupCache.PopupCacheEntry data, String clpopup, String clrec,
			HttpServletRequest request,
			LContext c, LDecoder dec, LUser user, LProperties lpg, LTable lt) {
		// Ha chiesto una pagina di AJAX

		//in base al tag clop (pag prec, pag next, pag first, pag last) parte la paginazione

		if (clop.equalsIgnoreCase("F")) { //FIRST PAGE
			// Any op other than F, L, P, N or C leaves lt null, and the
			// lt.getPaginaCorrenteQuery() call below then throws.
			lt = cachePopup.getView(data, 0);
		} else if (clop.equalsIgnoreCase("L")) { //LAST PAGE
			lt = cachePopup.getLastPage(data);
		} else if (clop.equalsIgnoreCase("P")) { // PREV PAGE
			lt = cachePopup.getRelPage(data,-1);
		} else if (clop.equalsIgnoreCase("N")) { //NEXT PAGE
			lt = cachePopup.getRelPage(data,+1);
		} else if (clop.equalsIgnoreCase("C")) {
			// Set which columns are actually opened
			cachePopup.setOpenColumns(clpopup, clrec, getS(request,"AFP_cl")); // Modifica le colonne e prende current page
			lt = cachePopup.getRelPage(data, 0);
		}

		//effettua il render a video della paginazione
		PopupTableRenderer v=new PopupTableRenderer();
		v.init(c, dec, user, lpg, data);
		SmartTable st=v.render(lt);
		// Lista delle colonne con i nomi tradotti
		LTable boh = decodeColumnNames(dec, data.popupDef.listOfColumns());
		//
		request.setAttribute("tabella",  JSON.serialize(st.render()));
		// Page numbers are turned into strings before serializing, so the client receives them as
		// JSON strings and not numbers.
		request.setAttribute("pag_corr", JSON.serialize(""+ lt.getPaginaCorrenteQuery()));
		request.setAttribute("pag_tot",  JSON.serialize("" + lt.getNPagineTotaliQuery()));
		request.setAttribute("error", "");
		request.setAttribute("columns",	JSON.serializeTable(boh));
		request.setAttribute("title",	JSON.serialize("-"));
	}

	/**
	 * Twin of the system implicit dispatcher
	 * @param data
	 * @param lpg
	 * @param clop
	 * @throws TechException 
	 */
	private void processExportQuery(PopupCache.PopupCacheEntry data, LProperties lpg, String clop, LContext c, LDecoder dec, LUser user) throws TechException {
		// Process export data
		String nome=c.getS("TPF_XPAR1"); // Placed by dispatch processor
		String estensione=".unk";
		//
		// [Replication of the EXPORTS dispatch code...boo!]
		String stampa_il_browser="";
		//
		// RENDERER
		PopupTableRenderer val = new PopupTableRenderer();
		val.init(c,dec,user,lpg,data);
		SmartTable st=val.render(data.data);
		if (st==null) throw new TechException("Tabella nulla risultato del dispatch implicito. ");
		//
		String content_mime="";
		String encoding="UTF-8";
		// csv, test
		if (clop.equalsIgnoreCase("S")) {
			// The Excel export is tab-separated text unless default.useXmlExcel is set, in which
			// case it is Office XML; both are sent as .xls.
			if (lpg.getB("default.useXmlExcel", false)==false) {
				// XLS
				stampa_il_browser=st.renderCSV();
				// Fix formati
				stampa_il_browser=U.subst(stampa_il_browser,"&nbsp;","");
				// Every semicolon becomes a tab, including any semicolons inside cell values,
				// which split those cells in the spreadsheet.
				stampa_il_browser=U.subst(stampa_il_browser,";","\t");
			} else {
				stampa_il_browser=st.renderOfficeXML();
			}
			content_mime="application/vnd.ms-excel";
			estensione=".xls";
		} else if (clop.equalsIgnoreCase("C")) {
			// CSV
			stampa_il_browser=st.renderCSV();
			// Fix formati
			stampa_il_browser=U.subst(stampa_il_browser,"&nbsp;","");
			content_mime="text/csv";
			estensione=".csv";
		} else if (clop.equalsIgnoreCase("X")) {
			// XML
			stampa_il_browser=st.renderXML();
			content_mime="text/xml";
			estensione=".xml";
		} else {
			throw new TechException("Formato output Sconosciuto: '"+clop+"'");
		}
		// Set
		c.putS("SYS_DIRECT_PRINT", stampa_il_browser);
		c.putS("SYS_DIRECT_PRINT_FILENAME", nome+estensione);
		c.putS("SYS_MIME_TYPE", content_mime);
		c.putS("SYS_ENCODING", encoding);
	}

	// ----------------------------------------------------------------------
	@Deprecated
	private String getS(HttpServletRequest req, String key) {
		return FA.getSafeParameter(req, key);
	}

	// ----------------------------------------------------------------------
	private LTable decodeColumnNames(LDecoder dec, LTable listOfColumns) {
		LTable lts=new LTable();
		//
		for (int k=0; k<listOfColumns.numRows(); k++) {
			// Columns are kept in the same order and with the same three fields as listOfColumns;
			// only column 1 is translated through the decoder.
			lts.putS(k, 0, listOfColumns.getS(k, 0)); // Canonical name
			lts.putS(k, 1, dec.k(listOfColumns.getS(k, 1))); // Translated
			lts.putS(k, 2, listOfColumns.getS(k, 2)); // Display
		}
		// 
		return lts;
	}
	// ----------------------------------------------------------------------
}
