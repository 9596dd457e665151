/*
 * Gives the export-period choices and prepares and mails a stored report export through the
 * request context. The period selectors return code/label rows, and the OrEmpty variant puts a
 * blank choice first. populateContextWithInfoForExportRun loads the export_reports row named by
 * exportId and checks the user's security key. It then stores the queue, the period and the export
 * fields as context keys, which sendReportByEMail later reads back.
 */
package it.garlevan.app.queuemetrics.configurazione;

import ch.garlevan.app.queuemetrics.misc.SimpleSmtpSender;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;

public class ReportsExportHelper {

	public static LTable populateAvailableExportPeriodSelectorOrEmpty(LDecoder D) {
		LTable lt = new LTable();
		// Row 0 is a blank code shown as "-". The seven periods are appended after it, giving 8
		// rows.
		lt.putS(0,0, "");
		lt.putS(0, 1, "-");
		lt.concat( populateAvailableExportPeriodSelector( D ) );
		
		return lt;
	}
	
	public static LTable populateAvailableExportPeriodSelector(LDecoder D) {
		LTable lt = new LTable();
		
		// Column 0 is the period code, and column 1 is its localized label.
		lt.putS(0,0, "t0");
		lt.putS(0, 1, D.k("fp_today"));
		
		lt.putS(1,0, "t1");
		lt.putS(1, 1, D.k("fp_yesterday"));
		
		lt.putS(2,0, "t2");
		lt.putS(2, 1, D.k("fp_before_yesterday"));
		
		lt.putS(3,0, "d2");
		lt.putS(3, 1, D.k("fp_lastday"));
		
		lt.putS(4,0, "d7");
		lt.putS(4, 1, D.k("fp_last_7"));
		
		lt.putS(5,0, "d30");
		lt.putS(5, 1, D.k("fp_last_30"));
		
		lt.putS(6,0, "d90");
		lt.putS(6, 1, D.k("fp_last_90"));
		
		
		return lt;
	}
	
	public static void populateContextWithInfoForExportRun(LContext ct, LUser  oU, Connection _conn) throws TechException {

		String sql = "SELECT period, queue_id, report_id, email_list, export_type, security_key, name, orientation FROM export_reports WHERE id = "+ SQL.qq( ct.getS("exportId") );
		LTable lt = SQL.selectLt( _conn, sql );
		
		// Both a missing id and a duplicated id are rejected.
		if (lt.numRows() != 1)
			throw new TechException("Invalid ID specified in the exportId field when exporting a report");

		// The key check comes before any context write, so a refused user leaves the context
		// unchanged.
		if ( !oU.hasKey( lt.getS( 0, 5)) ) {
			throw new TechException("The user is not holding the security keys needed to run this export");
		}
		
		ct.putS( "CODA_input", lt.getS(0, 1));
		// The period code, one of the selector codes such as "d7", goes to TPF_XPAR1; the queue
		// goes to CODA_input.
		ct.putS( "TPF_XPAR1", lt.getS(0, 0));
		ct.putS( "REPORTS_EXPORT_emailList", lt.getS( 0, 3 ) );
		ct.putS( "REPORTS_EXPORT_reportId", lt.getS( 0, 2 ) );
		ct.putS( "REPORTS_EXPORT_type",  lt.getS( 0, 4 ) );
		ct.putS( "REPORTS_EXPORT_jobName", lt.getS( 0, 6 ) );
		ct.putS( "REPORTS_EXPORT_orientation", lt.getS( 0, 7 ) );
	}

	public static void sendReportByEMail(LContext ct, Connection _conn, LProperties _prop, LDecoder D, SysLog sl,
			ByteArrayOutputStream bArray, String fileName, String contentResource) throws Throwable {
		String emailList=ct.getS("REPORTS_EXPORT_emailList");
		String jobName=ct.getS("REPORTS_EXPORT_jobName");
		
		// With no recipients, the method returns and nothing is sent.
		if ( emailList.length() == 0 ) return;
		
		SimpleSmtpSender ssSender = new SimpleSmtpSender();
		ssSender.init(_prop);
		

		SimpleSmtpSender.OutputStreamDataSource ds = new SimpleSmtpSender.OutputStreamDataSource(bArray, fileName, contentResource);
		// The subject is the decoded text, a space and the job name, with no prefix replacement or
		// extra body.
		ssSender.send( U.split(emailList,"|"), D.k("reports_export_email_subject")+" "+jobName, D.k("reports_export_email_body")+" "+jobName, ds,
						sl, _conn );
		
	}
	
			

}
