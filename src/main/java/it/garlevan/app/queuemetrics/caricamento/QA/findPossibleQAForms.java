/*
 * Lists the QA forms the current user may see and stores them in the context as
 * QAR_ltFormsReports. All forms are read in name order, and a row is copied only when the user
 * holds the security key named in its seckey_report column.
 */
package it.garlevan.app.queuemetrics.caricamento.QA;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class findPossibleQAForms implements TpfProcessorInterface
{
    @Override
    public void doRun(HttpServletRequest httpreq, ServletContext servc, Connection conn)
           throws UserException, OptiLockException, TechException
    {
       HttpSession session=httpreq.getSession();
       LContext context =(LContext)session.getAttribute("TPF_CONTESTO");
       LDecoder decoder =(LDecoder)session.getAttribute("TPF_DECODER");
       LUser user=(LUser)session.getAttribute("TPF_USER");

       LTable lt=SQL.selectLt(conn, "SELECT `form_id`, `nome_form`, `seckey_report`" +
                                    "  FROM `qa_forms` " +
                                    " ORDER BY nome_form ");

       LTable lt2=new LTable();
       for (int i=0; i<lt.numRows(); i++) {
           // Column 2 is seckey_report, the third item in the SELECT list.
           if (user.hasKey(lt.getS(i,2))) {
               lt2.addLtRow(lt,i);
           }
       }
       context.putLt("QAR_ltFormsReports", lt2);

       // The filtered table is stored before this check, so an empty table is already in the
       // context when the UserException is thrown.
       if (lt2.numRows()==0) {
        throw new UserException("No QA forms available for this user.");
       }
    }
}
