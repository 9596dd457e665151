/*
 * Renders the same report as ExportReactReportTo and, if that succeeds, mails it to the user and
 * then also places it in the context for the browser. Unlike the parent's doRun, the orientation
 * comes from the context and the data block view id is passed as an empty string. A Throwable from
 * rendering or from mailing is logged, stored under "REPORTS_EXPORT_error" and recorded as an
 * export failure in the system log.
 */
package it.garlevan.app.queuemetrics.caricamento;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.app.queuemetrics.configurazione.ReactReportsExportHelper;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.time.LocalDateTime;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Questa serve proprio per mandare lo stesso report spedito
 * in maniera diretta sul browser, anche via mail.
 */
public class ExportReactReportByMail extends ExportReactReportTo {
	
	protected static final Logger logger = LoggerFactory.getLogger( ExportReactReportByMail.class );

	@Override
	public void doRun(HttpServletRequest req, ServletContext sx, Connection cx) throws UserException, 
	OptiLockException, 
	TechException 
	{	
		HttpSession s = req.getSession();
		LContext ctx  = (LContext)s.getAttribute("TPF_CONTESTO") ;
		LDecoder dec = (LDecoder)s.getAttribute("TPF_DECODER") ;
		LUser usr     = (LUser)s.getAttribute("TPF_USER") ;
		SysLog syslog = SysLog.build(usr, req, sx);
		LProperties prop = FA.props(sx);

		// Render data into outputData
		String exportType  = ctx.getS("REPORTS_EXPORT_type");
		String exportRepId = ctx.getS("REPORTS_EXPORT_reportId");
		String orientation = ctx.getS("REPORTS_EXPORT_orientation");
		
		try {
			// The empty string stands in for the parent's data block view id.
			renderAllPages(ctx, dec, usr, prop, cx, exportRepId, "", exportType, orientation);
		} catch (Throwable xE) {
			logger.error("Error rendering report", xE);
			errorFound+=xE.getMessage();
			ctx.putS("REPORTS_EXPORT_error", errorFound);
			ctx.put("REPORTS_EXPORT_results", null);
			syslog.logExportFailure(cx, Str.str("ID#",exportRepId," Export:",exportType), errorFound );
		}
		// When rendering failed nothing is mailed here.
		if(errorFound.length()==0) {
			
			try {
				// Process the output and send it via mail to the user
				ReactReportsExportHelper.sendReportByEMail(ctx, cx, prop, dec, syslog, outputData, exporter.getContentType(),
						"Report"+"."+ exporter.getDefaultExtension());
			} catch (Throwable xE) {
				logger.error("Error sending report", xE.getMessage());
				// The mail failure is prefixed with the current local time before it is stored in
				// the context.
				errorFound=LocalDateTime.now()+" "+errorFound+xE;
				ctx.putS("REPORTS_EXPORT_error", errorFound);
			}
			
			// Only a mail failure can make errorFound non-empty at this point, because a rendering
			// failure never enters the enclosing block.
			if (errorFound.length()>0) {
				SysLog ss = SysLog.build( usr, req, sx );
				String reportInfo = Str.str("ID#",exportRepId," Export:",exportType);
				// After this, renderToDirectPrint sees the non-empty error and stores null
				// results, so a mail failure also removes the direct download.
				ss.logExportFailure(cx, reportInfo, errorFound );
			}
			// Continue with direct render
			renderToDirectPrint(ctx);
		}
	}
	
}
