/*
 * Saves a filled-in QA form. processRequest copies the QAForm header, each item's value and N/A
 * flag, and each numbered rating into the session LContext under QAE_ keys. It then uses a
 * ClassRunnerLite, bound to this request, servlet context and connection, to run savePopupData,
 * HandleUpdatedForm and deletePopupData in that order. Next it checks QAE_FORM_ALREADY_FILLED_ERR,
 * which it cleared before the run, and only when that is still empty does it run
 * sendMessageToUser. Other services can skip JSON parsing by calling setRequestWithoutInput and
 * then setParameters before processRequest.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.caricamento.QA.HandleUpdatedForm;
import it.garlevan.app.queuemetrics.caricamento.QA.deletePopupData;
import it.garlevan.app.queuemetrics.caricamento.QA.savePopupData;
import it.garlevan.app.queuemetrics.caricamento.QA.sendMessageToUser;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.transaction.servlets.ClassRunnerLite;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommitQAForm extends JsonSvcV2_InSessionSvc<CommitQAForm.CommitQAFormInput> {

    private static final Logger logger = LoggerFactory.getLogger(CommitQAForm.class);

    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[] {"QA_TRACK"};
    }

    @Override
    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        // The input is parsed from the "parameters" request value; the whole form is nested under
        // its form field.
        doLoadFromJsonParm(httpRequest, "parameters", CommitQAFormInput.class);
    }

    /**
     * Alternative way to call QM directly from another Service
     * @param httpRequest
     * @throws TpfException
     */
    public void setRequestWithoutInput(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        boolean debug = false;
        // Only attaches the request's session. setParameters must then provide the input, because
        // processRequest reads getInput().form before its try block.
        setHttpSession(httpRequest.getSession(), debug);
    }

    /**
     * Alternative way to call QM directly from another Service
     * @param input
     */
    public void setParameters(CommitQAFormInput input) {
        this.setInput(input);
    }

    @Override
    public Object processRequest() throws TechException {

        final QAForm form = getInput().form;
        final CommitQAFormResponse response = new CommitQAFormResponse();
        final LContext context = getLContext();
        final LDecoder decoder = getDecoder();
        final LUser user = getUser();
        final ClassRunnerLite runner = new ClassRunnerLite();

        // The runner is initialised outside the try, so an exception from init is not turned into
        // an ERROR reply here.
        runner.init(httpRequest, getServletContext(), getConnection() );

        try {

            // U is written when isEditing is true, otherwise I.
            context.putS( "QAE_mode" ,  form.isEditing() ? "U" : "I" );
            context.putS( "QAE_agent" ,  form.getAgent() );
            context.putS( "QAE_agent_group_id" ,  form.getAgentGroupId() );
            context.putS( "QAE_formId" ,  form.getFormId() );

            context.putS( "QAE_astclid" , form.getCallId() );
            context.putI( "QAE_call_tst" , form.getCallTst() );
            context.putS( "QAE_caller" , form.getCaller() );
            context.putS( "QAE_queue" , form.getQueue() );
            context.putS( "QAE_stcode" , form.getStatusCode() );
            context.putI( "QAE_commentsEnabled" , 1 );
            // This is cleared before the classes run. The check after runClasses therefore sees
            // only a value set during this request, not one left in the session context by an
            // earlier request.
            context.putS( "QAE_FORM_ALREADY_FILLED_ERR" , "" );

            // An empty formDataId becomes "-1" here and in QAE_loadById, so "" gives "-1" and "42"
            // stays "42". A null form or id throws inside the try and ends as an ERROR reply.
            context.putS( "QAE_qaDataID" ,
                    (form.getFormDataId().length() > 0)
                            ? form.getFormDataId()
                            : "-1" );

            context.putS( "QAE_loadById" ,
                    (form.getFormDataId().length() > 0)
                            ? form.getFormDataId()
                            : "-1" );

            context.putS( "QAE_tot_avg" , form.getAverage() );

            // Add all ITEM inputs as QAE_item_ITEM_CODE => val
            for(QAItem value : form.getItems()) {
                // An item with code Q1 and value 5 gives QAE_item_Q1=5, and QAE_item_mdty_Q1 is
                // "true" only when isNa is true. A repeated code overwrites the earlier item's
                // keys.
                context.putS("QAE_item_" + value.getCode(), value.getValue());
                context.putS("QAE_item_mdty_" + value.getCode(), value.isNa() ? "true" : "false" );
            }

            // Add ratings as QAE_r1, QAE_r2, ...
            // Plus labels as QAE_r_label1, QAE_r_labelshort1, etc
            int idRtg = 1;
            // Ratings are numbered from 1 in list order, so three ratings fill QAE_r1 to QAE_r3
            // along with their labels.
            for(QARating value : form.getRatings()) {
                context.putS("QAE_r" + idRtg , value.getRating() );
                context.putS("QAE_r_label" + idRtg , value.getLabel() );
                context.putS("QAE_r_labelshort" + idRtg , value.getShortLabel() );
                idRtg++;
            }

            // The key is checked after the context is filled. Without QA_TRACK no class runs, but
            // the QAE_ values written above stay in the context.
            if(user.hasKey("QA_TRACK")) {
                // The classes run in this order: save, handle the update, delete; the user is
                // notified below, once the save went through.
                List<Class> all = new ArrayList<Class>();
                all.add(savePopupData.class);
                all.add(HandleUpdatedForm.class);
                all.add(deletePopupData.class);
                runner.runClasses(all);

                // A non-empty flag stops the request before sendMessageToUser and becomes an ERROR
                // reply whose text contains the form name and call id built here.
                if( ! context.getS("QAE_FORM_ALREADY_FILLED_ERR").isEmpty() ) {
                    StringBuilder emsg = new StringBuilder();
                    emsg.append("The QA form '");
                    emsg.append(form.getFormName());
                    emsg.append("' for call with unique ID ");
                    emsg.append(form.getCallId());
                    emsg.append(" ");
                    emsg.append("is already present in the database");
                    throw new TechException( emsg.toString() );
                }
                runner.runClass(sendMessageToUser.class);

                response.setup(OutputReply.Status.OK,0);
            } else {
                throw new TechException( "QA_TRACK security key is required" );
            }

        } catch (Exception e) {
            // Every exception, including the two thrown in this method, is reported and returned
            // as an ERROR with e.toString(), meaning the exception class name followed by its
            // message.
            QmErrorTracker.notifyError(e, "Error updating QA Form: ",getLContext());
            response.setup(OutputReply.Status.ERROR, 0, e.toString());
        }

        return response;
    }


    /** POJO representing inputs expected as JSON */
    public static class CommitQAFormInput implements Serializable {

        public QAForm form;
    }

    public static class CommitQAFormResponse extends OutputReply implements Serializable {
        public QAForm form;

        public CommitQAFormResponse() {
            super();
        }

        public void setup(Status st, int ms, String message) {
            super.status = st;
            super.runTimeMs = ms;
            super.message = message;
            super.srvTime = System.currentTimeMillis();
        }
    }
}
