/*
 * Renders a dynamic-pages report into an in-memory document and hands its bytes, file name and
 * MIME type to the session context. doRun reads the report id and export type from the context and
 * takes the orientation from the "default.export.orientation" property, defaulting to PORTRAIT. It
 * calls renderAllPages and then renderToDirectPrint. renderAllPages fills the exporter and
 * outputData fields that renderToDirectPrint reads, so it must run first. An IOException while
 * writing the document is kept in errorFound rather than thrown.
 */
package it.garlevan.app.queuemetrics.caricamento;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.DataExporters.DataExporter;
import it.garlevan.app.queuemetrics.caricamento.DataExporters.DynamicPagesExporterHelper;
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

/**
 * Exports dynamic pages into all export targets.
 */
public class ExportDynReportTo implements TpfProcessorInterface
{
    /**
     * Both fields are set by renderAllPages and read afterwards by renderToDirectPrint.
     */
    protected ByteArrayOutputStream outputData;
    protected DataExporter exporter;

    /**
     * An empty string means success; renderToDirectPrint uses it to choose between storing results
     * and storing null.
     */
    protected String errorFound = "";


    public void doRun(HttpServletRequest req, ServletContext sx, Connection cx)
            throws UserException, OptiLockException, TechException
    {
        HttpSession s = req.getSession();
        LContext ctx  = (LContext)s.getAttribute("TPF_CONTESTO") ;
        LDecoder dec = (LDecoder)s.getAttribute("TPF_DECODER") ;
        LUser usr     = (LUser)s.getAttribute("TPF_USER") ;
        LProperties prop = FA.props(sx);

        // Possible parameters PORTRAIT/LANDSCAPE
        String export_type = ctx.getS("REPORTS_EXPORT_type");
        // The orientation here comes only from the properties; the context has no say in it.
        renderAllPages(ctx, dec, usr, prop, cx, ctx.getS("REPORTS_EXPORT_reportId"), export_type, prop.getS("default.export.orientation", "PORTRAIT"));
        renderToDirectPrint(ctx);
    }

    /** Render all pages. */
    protected void renderAllPages(LContext ctx, LDecoder dec, LUser usr, LProperties prop, Connection cx, String reportId, String exportType, String orientation) throws TechException {
        // The report id is converted to an int through U.cint before it reaches the helper.
        DynamicPagesExporterHelper reportExporterHelper = new DynamicPagesExporterHelper(ctx, dec, usr, prop, cx, U.cint(reportId), exportType, orientation);
        exporter = reportExporterHelper.renderAll();
        outputData = new ByteArrayOutputStream();
        try {
            exporter.getDocument(outputData);
        } catch (IOException e) {
            // The message is recorded so the caller can continue to renderToDirectPrint, which
            // then stores null results.
            errorFound = e.getMessage();
        }
    }

    protected void renderToDirectPrint(LContext ctx) {
        // On success the context gets the bytes, a name of "QueueMetricsReport." plus the
        // exporter's extension, and the exporter's MIME type. On failure only the results key is
        // reset to null.
        if(errorFound.length()==0) {
            String outputDataString = "QueueMetricsReport." + exporter.getDefaultExtension();
            String outputMime = exporter.getContentType();
            ctx.put("REPORTS_EXPORT_results", outputData.toByteArray());
            ctx.put("REPORTS_EXPORT_resultsName", outputDataString);
            ctx.put("REPORTS_EXPORT_resultsMime", outputMime);
        }else{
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
