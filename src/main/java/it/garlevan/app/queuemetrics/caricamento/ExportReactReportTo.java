/*
 * Renders a React-based report into an in-memory document and publishes its bytes, file name and
 * MIME type in the session context. doRun reads the report id, data block view id and export type
 * from the context and takes the orientation from properties, defaulting to PORTRAIT.
 * renderAllPages builds the exporter through ReportExporterHelper and writes the document into
 * outputData. renderToDirectPrint then reads both, so the two calls must run in that order.
 * ExportReactReportByMail reuses these protected members and the errorFound field.
 */
package it.garlevan.app.queuemetrics.caricamento;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.reportsV2.ReportExporter;
import it.garlevan.app.queuemetrics.caricamento.reportsV2.ReportExporterHelper;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ExportReactReportTo implements TpfProcessorInterface {

	/**
	 * Set by renderAllPages, then read by renderToDirectPrint and by subclasses.
	 */
	protected ByteArrayOutputStream outputData;
	protected ReportExporter exporter;

	/**
	 * An empty string means no error so far; subclasses may append to it before
	 * renderToDirectPrint checks it.
	 */
	protected String errorFound = "";

	@Override
	public void doRun(HttpServletRequest req, ServletContext sx, Connection cx) throws UserException, OptiLockException, TechException {
		HttpSession s = req.getSession();
		LContext ctx  = (LContext)s.getAttribute("TPF_CONTESTO") ;
		LDecoder dec = (LDecoder)s.getAttribute("TPF_DECODER") ;
		LUser usr     = (LUser)s.getAttribute("TPF_USER") ;
		LProperties prop = FA.props(sx);

		// Possible parameters PORTRAIT/LANDSCAPE
		String export_type = ctx.getS("REPORTS_EXPORT_type");
		renderAllPages(ctx, dec, usr, prop, cx, ctx.getS("REPORTS_EXPORT_reportId"), ctx.getS("REPORTS_EXPORT_dataBlockViewId"), export_type, prop.getS("default.export.orientation", "PORTRAIT"));
		renderToDirectPrint(ctx);
	}

	/** Render all pages. */
	protected void renderAllPages(LContext ctx, LDecoder dec, LUser usr, LProperties prop, Connection cx, String reportId, String dataBlockViewId, String export_type, String orientation) throws TechException {
		// Both ids are converted to ints through U.cint before building the helper.
		ReportExporterHelper reportExporterHelper = new ReportExporterHelper(ctx, dec, usr, prop, cx, U.cint(reportId), U.cint(dataBlockViewId), export_type, orientation);
		exporter = reportExporterHelper.renderAll();
		outputData = new ByteArrayOutputStream();
		try {
			exporter.getDocument(outputData);
		} catch (IOException e) {
			// The exception is kept rather than thrown, so renderToDirectPrint can still run and
			// store null results.
			errorFound = e.getMessage();
		}
	}

	protected void renderToDirectPrint(LContext ctx) {
		if(errorFound.length()==0) {
			// The file name is the exporter's report title plus its extension, and the MIME type
			// gets "; charset=UTF-8" appended.
			String outputDataString = exporter.getReportTitle()+ "." + exporter.getDefaultExtension();
			String outputMime = exporter.getContentType()+"; charset=UTF-8";
			ctx.put("REPORTS_EXPORT_results", outputData.toByteArray());
			ctx.put("REPORTS_EXPORT_resultsName", outputDataString);
			ctx.put("REPORTS_EXPORT_resultsMime", outputMime);
		}else{
			// On failure only the results key is cleared; the name and MIME keys keep whatever
			// values they held before.
			ctx.put("REPORTS_EXPORT_results", null);
		}
	}

	private void renderToFile() {
		OutputStream fos = null;
		try {
			String outFile="C:\\QueueMetricsDirectReport."+ exporter.getDefaultExtension();
			fos = new BufferedOutputStream(new FileOutputStream(outFile));
			fos.write(outputData.toByteArray());

		} catch (IOException e) {
		} finally {
			if(fos!=null)
				try {
					fos.close();
				} catch (IOException e) {

				}
		}
	}

}
