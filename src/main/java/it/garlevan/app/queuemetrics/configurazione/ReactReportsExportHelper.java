/*
 * Runs a stored report export and mails its output. populateContextWithInfoForExportRun reads the
 * export_reports row named by the context's exportId and copies its fields into REPORTS_EXPORT_*
 * context keys. It then checks the user's security key, builds a Query from the report's stored
 * parameters and passes it to ProcessQuery. sendReportByEMail reads the email list and job name
 * back from those context keys, so it needs a context already filled by the first method, and it
 * sends the given bytes as an attachment.
 */
package it.garlevan.app.queuemetrics.configurazione;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.misc.SimpleSmtpSender;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Query;
import ch.garlevan.app.queuemetrics.svc.reports.ProcessQuery;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class ReactReportsExportHelper {

	
	public static void populateContextWithInfoForExportRun(LContext ct, LUser  oU, LDecoder D, LProperties _prop, ServletContext _sc, Connection _conn, HttpServletRequest req) throws TechException {

		String sql = "SELECT period, queue_id, report_id, email_list, export_type, security_key, name, orientation FROM export_reports WHERE id = "+ SQL.qq( ct.getS("exportId") );
		
		LTable lt = SQL.selectLt( _conn, sql );
		
		// Both a missing id and a duplicated id are rejected.
		if (lt.numRows() != 1)
			throw new TechException("Invalid ID specified in the exportId field when exporting a report");

		// These keys are written before the key check below, so they stay in the context even when
		// that check throws.
		ct.putS( "REPORTS_EXPORT_emailList", lt.getS( 0, 3 ) );
		ct.putS( "REPORTS_EXPORT_reportId", lt.getS( 0, 2 ) );
		ct.putS( "REPORTS_EXPORT_type",  lt.getS( 0, 4 ) );
		ct.putS( "REPORTS_EXPORT_jobName", lt.getS( 0, 6 ) );
		ct.putS( "REPORTS_EXPORT_orientation", lt.getS( 0, 7 ) );

		// Column 5 is security_key; the user must hold it to run the export.
		if ( !oU.hasKey( lt.getS( 0, 5 ) ) ) {
			throw new TechException("The user is not holding the security keys needed to run this export");
		}
				
		
		// Get the QUERY object from the ID of the report in the database
		// and execute the query

		ArrayList<Query> queries = new ArrayList<Query>();
		int reportIdToDownload=lt.getI( 0, 2 );

		// This code downloads one report at a time; extracting the
		// list of queries is simple in this case
		LTitledTable ltQ = SQL.selectLtt( 
			_conn,
			"select parameters from qm_reports where item_id = "+SQL.qq(reportIdToDownload));
		// If the report has no qm_reports row, queries stays empty and processQuery is still
		// called with the empty list.
		if ( ltQ.rows().size() > 0 ) {
			Query q = Query.buildQueryFromParameters(((LRow) ltQ.rows().get(0)).getS("parameters"),_prop);
			
			queries.add(q);
		}

		ProcessQuery.ProcessQueryInput pqi = new ProcessQuery.ProcessQueryInput();
		pqi.queries=queries;
		pqi.reportId = String.valueOf(reportIdToDownload);
		// The report name is always the fixed "EXPORT", whatever the job is called.
		pqi.reportName = "EXPORT";
		ProcessQuery.processQuery(pqi,  ct, oU, D, _prop, _sc, _conn, req);
	}

	
	
	public static void sendReportByEMail(LContext ct, Connection _conn, LProperties _prop, LDecoder D, SysLog sl,
			ByteArrayOutputStream bArray, String fileName, String contentResource) throws Throwable {

		String emailList=ct.getS("REPORTS_EXPORT_emailList");
		String jobName=ct.getS("REPORTS_EXPORT_jobName");
		
		// An empty list returns before the SMTP sender is created, so nothing is sent and no error
		// is raised.
		if ( emailList.length() == 0 ) return;
		
		SimpleSmtpSender ssSender = new SimpleSmtpSender();
		ssSender.init(_prop);
		

		SimpleSmtpSender.OutputStreamDataSource ds = new SimpleSmtpSender.OutputStreamDataSource(bArray, fileName, contentResource);

		// Recipients are separated by "|", so a list of two addresses joined by "|" gives two
		// recipients.
		ArrayList<String> emailRecipients=U.split(emailList,"|");	
		
		String subject = D.k("reports_export_email_subject")+": "+jobName;
		String subjectPrefix = Props.defaultSMTPSubjectPrefix(_prop);
		String extraBody = Props.defaultSMTPExtraBody(_prop);
		// A configured prefix replaces the product name in the subject
		if ( Str.notEmpty(subjectPrefix) ) {
			subject = Str.replace(subject, "QueueMetrics", subjectPrefix);
		}
		
		// The body is the decoded text, the job name in single quotes, three newlines, then the
		// configured extra body.
		ssSender.send( emailRecipients, subject, 
				D.k("reports_export_email_body")+" '"+jobName+"'.\n\n\n"+extraBody, ds,
				sl, _conn );
		
	}
	
			

}
