/*
 * Exports a dispatched table as spreadsheet, CSV or XML. It reads TPF_XPAR1 as
 * format.type.category, for example "C.agents.x". DOFactory.autodispatch gets "agents.x" and
 * builds the table, which is rendered in the chosen format. The output text, file name, MIME type
 * and UTF-8 encoding go into SYS_ context keys for direct printing.
 */
package it.garlevan.app.queuemetrics.caricamento;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DOFactory;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.sql.Connection;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class exportExcelCsvXML implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest req, ServletContext ctx, Connection conn)
			throws UserException, OptiLockException, TechException {
		HttpSession sess=req.getSession();
		LContext oCtx=(LContext)sess.getAttribute("TPF_CONTESTO");
		LDecoder oDec=(LDecoder)sess.getAttribute("TPF_DECODER");
		LUser oUSR=(LUser)sess.getAttribute("TPF_USER");
		
		LProperties props=FA.props(ctx);
		
		ArrayList<String> xpar1= U.split(oCtx.getS("TPF_XPAR1"), ".");
		String dest=oCtx.getS("TPF_XPAR1");
		String ext=".unk";
		// With fewer than three dot-separated parts, or an empty parameter, nothing is written to
		// the context.
		if (xpar1.size()>=3 && dest.length()!=0) {

			String formato=xpar1.get(0);
			String tipo=xpar1.get(1);
			// We have a category here
			String cat=xpar1.get(2);
			
			SmartTable t=DOFactory.autodispatch(conn, oCtx, oDec, oUSR, props, Web.getWebApp(req), tipo+ "." + cat);
			// A null table ends the request with a TechException naming the dispatch key.
			if (t==null) {
				throw new TechException("Tabella nulla risultato del dispatch: " + tipo + "." + cat);
			}
			
			String out="";
			String ctype="";
			String ext1="";
			// Format "S" gives Office XML when default.useXmlExcel is true. Otherwise it gives CSV
			// with &nbsp; removed and semicolons turned into tabs. Either way it is served as
			// .xls.
			if (formato.equalsIgnoreCase("S")) {
				if (props.getB("default.useXmlExcel", false)) {
					out=t.renderOfficeXML();
				}
				else {
					out=U.subst(t.renderCSV(),"&nbsp;","");
					out=U.subst(out, ";", "\t");
				}
				ext1=".xls";
				ctype="application/vnd.ms-excel";
			}
			else if (formato.equalsIgnoreCase("C")) {
				out=U.subst(t.renderCSV(),"&nbsp;","");
				ext1=".csv";
				ctype="text/csv";
			}
			else if (formato.equalsIgnoreCase("X")) {
				out=t.renderXML();
				ext1=".xml";
				ctype="text/xml";
			}
			else throw new TechException("Formato output Sconosciuto: '" + formato + "'");

			oCtx.putS("SYS_DIRECT_PRINT", out);
			// The whole parameter is the base file name, so "C.agents.x" downloads as
			// "C.agents.x.csv".
			oCtx.putS("SYS_DIRECT_PRINT_FILENAME", dest + ext1);
			oCtx.putS("SYS_MIME_TYPE", ctype);
			oCtx.putS("SYS_ENCODING", "UTF-8");
		}
	}

}
