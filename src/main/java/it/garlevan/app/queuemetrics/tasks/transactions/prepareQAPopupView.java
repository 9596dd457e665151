/*
 * Prepares a QA popup by loading the task named in TASK_tskid and copying its form id and the
 * value returned by getAstClid into the context. It rejects a zero id and any task that is not of
 * the QA type. It also marks the form as already submitted.
 */
package it.garlevan.app.queuemetrics.tasks.transactions;

import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.QATask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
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

public class prepareQAPopupView implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection connection) throws UserException, OptiLockException, TechException {
        HttpSession session = request.getSession();
        LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser utente = (LUser) session.getAttribute("TPF_USER");
        
        int taskId = contesto.getI("TASK_tskid");
        // A zero task id is rejected before any task is loaded.
        if (taskId == 0) throw new TechException("Specified task ID not valid");
        BasicTask bt = TaskFactory.loadTask(connection, decoder, utente, taskId);
        // The type is checked before the cast to QATask, so a task of any other type stops with a
        // TechException.
        if (bt.getTypeId()!=TaskFactory.TASK_TYPE_QA) throw new TechException("The specified task ID is not a QA type task");
        QATask qat = (QATask) bt;
        int formId = qat.getFormId();
        String linkedid = qat.getAstClid();
        // The form id is stored as text, so 7 becomes "7".
        contesto.putS("QAE_formId", formId+"");
        contesto.putS("QAE_astclid", linkedid);
        // This flag is always set to "true" whatever the loaded task contains.
        contesto.putS("QAE_formAlreadySubmitted", "true");
        
    }
}
