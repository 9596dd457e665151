package it.garlevan.app.queuemetrics.caricamento.QA;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class deletePopupData extends savePopupData
{
	@Override
	public void doRun(HttpServletRequest httpreq, ServletContext servc, Connection conn) throws UserException,OptiLockException,TechException
	{
	   HttpSession session=httpreq.getSession();
	   LContext context =(LContext)session.getAttribute("TPF_CONTESTO");
	   LDecoder decoder =(LDecoder)session.getAttribute("TPF_DECODER");
	   LUser user=(LUser)session.getAttribute("TPF_USER");

        String mode=context.getS("QAE_mode");

        // Cancellazione di grade che usano la chiave esterna di ID chiamata,userID e nome form
        if ( mode.compareToIgnoreCase("D") == 0 && user.hasKey("QA_REMOVE") ) {

            String agent=context.getS("QAE_agent");
            String callid=context.getS("QAE_astclid");
            int form_id=context.getI("QAE_formId");
            String queue=context.getS("QAE_queue");

            if ( checkIfAlreadyExists(conn, user, form_id, callid, agent, queue) ) {
                deleteFormData(httpreq, servc, conn, user, form_id, callid, agent, queue);
            }
        }

        // Cancellazione di grade che usano la chiave esterna di KeyID
        if ( mode.compareToIgnoreCase("A") == 0 && user.hasKey("QA_REMOVE") ) {

            int deleteId=context.getI("QAE_deleteId");

            if ( deleteId > 0 && checkIfAlreadyExists(conn, user, deleteId) ) {
                deleteFormData(httpreq, servc, conn, user, deleteId);
            }
            // Poiché abbiamo effettuato una cancellazione, rimuoviamo l'id dal contesto
            context.putI( "QAE_deleteId", 0 );
        }

	}

    private void deleteFormData(HttpServletRequest httpreq, ServletContext servc, Connection conn, LUser user, int form_id, String callid, String agent, String queue) throws TechException {
        LTable lt=SQL.selectLt( conn, "SELECT * FROM `qa_data` WHERE `form_id` = '" + form_id + "' AND `call_id` = '" + SQL.quoteString(callid) +
                           "' AND `call_agent` = '" + SQL.quoteString(agent) +
                           "' AND `call_queue` = '" + SQL.quoteString(queue) + "'" );

        // Make a string with the column content of the row
        // retrieved by the statement above and used as target of the deletion statement
        StringBuffer sb=new StringBuffer();

        // The whole row is flattened into a comma-separated string for the audit log before
        // deletion; it assumes the first row is the one being deleted.
        for ( int col=0; col<lt.nCols(); col++ ) {
            sb.append(lt.getS(0, col)).append(",");
        }

        // Write a log in the system about the deletion of a QA form
        SysLog syslog=new SysLog();
        syslog.init(user, httpreq, servc);
        // Logging happens before the DELETE so that the row contents are still available.
        syslog.logQAFormDeletion(conn,sb.toString());

        SQL.execSql(conn, "DELETE FROM `qa_data` " +
                          " WHERE `form_id` = '" + form_id + "' AND `call_id` = '" + SQL.quoteString(callid) +
                           "' AND `call_agent` = '" + SQL.quoteString(agent) +
                           "' AND `call_queue` = '" + SQL.quoteString(queue) + "'");

    }

    private void deleteFormData(HttpServletRequest httpreq, ServletContext servc, Connection conn, LUser user, int qadata_id) throws TechException {

        LTable lt=SQL.selectLt( conn, "SELECT * FROM `qa_data` WHERE `qadata_id` = '" + qadata_id + "'" );

        // Make a string with the column content of the row
        // retrieved by the statement above and used as target of the deletion statement
        StringBuilder sb=new StringBuilder();

        for ( int col=0; col<lt.nCols(); col++ ) {
            sb.append(lt.getS(0, col)).append(",");
        }

        // Write a log in the system about the deletion of a QA form
        SysLog syslog=new SysLog();
        syslog.init(user, httpreq, servc);
        syslog.logQAFormDeletion(conn,sb.toString());

        SQL.execSql(conn, "DELETE FROM `qa_data` " +
                " WHERE `qadata_id` = '" + qadata_id + "'" );

    }

}
