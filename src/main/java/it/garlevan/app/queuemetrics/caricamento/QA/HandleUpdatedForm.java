package it.garlevan.app.queuemetrics.caricamento.QA;

import it.garlevan.app.queuemetrics.caricamento.DataObjects.QAPopupDO;
import it.garlevan.app.queuemetrics.configurazione.QAFormData;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class HandleUpdatedForm implements TpfProcessorInterface
{
    @Override
    public void doRun(HttpServletRequest httpreq, ServletContext servc, Connection conn)
           throws UserException, OptiLockException, TechException
    {
       HttpSession session=httpreq.getSession();
       LContext context =(LContext)session.getAttribute("TPF_CONTESTO");
       LDecoder decoder =(LDecoder)session.getAttribute("TPF_DECODER");
       LUser user=(LUser)session.getAttribute("TPF_USER");

        // Requires both the remove and replace keys, since an edit here deletes the old grade and
        // adds a new one.
        if ( ( context.getS("QAE_mode").compareToIgnoreCase("U") == 0 ) &&
             (user.hasKey("QA_REMOVE") && user.hasKey("QA_REPLACE") ) ) {

            // In this mode we have just completed the updating process of the grade, and what
            // needs to be done is to delete the old data from the database, and push the fact
            // that the grade has been edited into the comments
            int deleteId=context.getI("QAE_qaDataID");

            QAFormData FDIn=new QAFormData();
            // The returned form id is used to attach the edit comment to the right form of the
            // call.
            int formId=FDIn.init(conn, -1, deleteId, false );
            QAPopupDO qapdo=new QAPopupDO();
            qapdo.init( FDIn, null, decoder );
            // The total average is rendered before the old data is deleted, so the comment records
            // the grade being replaced.
            String grade = qapdo.renderTotalAvg();

            commentsHandler.addComment(conn, FDIn.getCallId(), formId, user, decoder.k("qa_gradeedit_comment") + ": " + grade );

            // Switching to "A" together with QAE_deleteId makes the delete processor remove the
            // old record by its key once the new grade is added.
            context.putS("QAE_mode", "A");      // Go to addition mode
            context.putI( "QAE_deleteId", deleteId );
        }
    }

}
