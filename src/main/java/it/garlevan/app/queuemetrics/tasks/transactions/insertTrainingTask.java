/*
 * Creates a training task and sends it to the user whose login is in PRL_ToUser. When a CBT code
 * is given, the task comes from TaskFactory.buildCBTTask and the title, URL and training id fields
 * are not used. Otherwise a plain training task is built and given the title and either a URL or a
 * training id. In both cases the message, notes and process fields are set before sendToUser is
 * called with the reason.
 */
package it.garlevan.app.queuemetrics.tasks.transactions;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.app.queuemetrics.tasks.TaskHelper;
import it.garlevan.app.queuemetrics.tasks.TrainingTask;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class insertTrainingTask implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection connection) throws UserException, OptiLockException, TechException {
        HttpSession session = request.getSession();
        LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser utente = (LUser) session.getAttribute("TPF_USER");

        int userId = FA.fromUserLoginToUserId(connection, contesto.getS("PRL_ToUser"));
        // A login that resolves to user id 0 is rejected before any date or task field is read.
        if (userId == 0) {
            throw new TechException("Invalid To User Login specified");
        }

        String vf = contesto.getS("PRL_TaskValidFrom");
        String vt = contesto.getS("PRL_TaskValidTo");
        Date validFrom = null;
        // Empty date fields leave the bound null; non-empty ones are read in the dot-separated
        // "yyyy-MM-dd.HH:mm:ss" format.
        if (vf.length() != 0) {
            validFrom = U.stringToDate(vf, "yyyy-MM-dd.HH:mm:ss");
        }
        Date validTo = null;
        if (vt.length() != 0) {
            validTo = U.stringToDate(vt, "yyyy-MM-dd.HH:mm:ss");
        }

        TaskHelper.ProcessFieldElements pfe = TaskHelper.getProcessField(contesto.getS("PRL_ProcessField"));
        String message          = contesto.getS("PRL_TaskMessage");
        String notes            = contesto.getS("PRL_TaskNotes");
        String reason           = contesto.getS("PRL_TaskReason");
        String trainingTitle    = contesto.getS("PRL_TaskTrainingTitle");
        String trainingUrl      = contesto.getS("PRL_TaskTrainingURL");
        int    trainingId       = contesto.getI("PRL_TaskTrainingID");
        String cbtCode  	= contesto.getS("PRL_TaskCBTCode");
        
        TrainingTask tt = null;
        // A non-empty CBT code takes priority over every manual training field on the form.
        if (!cbtCode.isEmpty()) {
        	BasicTask bt  = TaskFactory.buildCBTTask(cbtCode, connection, utente, true);
        	// tt stays null when the CBT build returns nothing or a non-training task, and then
        	// nothing is sent.
        	if (bt!=null && bt.getTypeId()==TaskFactory.TASK_TYPE_TRAINING) tt = (TrainingTask) bt;
        }
        else {
        	BasicTask bt = TaskFactory.buildTask(TaskFactory.TASK_TYPE_TRAINING);
        	if (bt!=null && bt.getTypeId()==TaskFactory.TASK_TYPE_TRAINING) {
		        tt = (TrainingTask) bt;
		        tt.setTitle(trainingTitle);
		        // A URL, when given, is used instead of the training id; the id is set only when
		        // the URL field is empty.
		        if (trainingUrl.length() != 0) {
		            tt.setUrl(trainingUrl);
		        }
		        else {
		            tt.setId(trainingId);
		        }
        	}
        }
        	
        // The shared fields are applied only after one of the two build paths has produced a
        // training task. When neither path produces one, the method ends without an error.
        if (tt != null) {
            tt.setMessage(message);
            tt.setNotes(notes);
            tt.setProcessFamily(pfe.processFamily);
            tt.setProcessId(pfe.processId);
            tt.sendToUser(userId, validFrom, validTo, connection, utente, reason);
        }
    }
}
