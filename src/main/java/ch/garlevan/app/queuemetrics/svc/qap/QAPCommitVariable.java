/*
 * Handles an agent request that either stores a call variable on the PBX or attaches a note to a
 * case, and replies with an OK or ERROR status plus the elapsed time. setRequest keeps the HTTP
 * request and parses the "parameters" JSON into Input, and processRequest then chooses a path by
 * the input's type. Failures inside that path are caught and wrapped into the reply rather than
 * thrown. For the case variable, a system note is written to the case before the variable goes to
 * the PBX, so a missing case also stops the PBX write.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;
import ch.garlevan.app.queuemetrics.qap.dataStructures.Case;
import ch.garlevan.app.queuemetrics.qap.dataStructures.Cases;
import ch.garlevan.app.queuemetrics.qap.dataStructures.ItemNote;
import ch.garlevan.app.queuemetrics.qap.dataStructures.ItemNotes;
import ch.garlevan.app.queuemetrics.qap.dataStructures.LinkedTo;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.QmVariable;
import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.app.queuemetrics.liveData.actions.PVarName;
import it.garlevan.app.queuemetrics.liveData.actions.PVarValue;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.MiniTimer;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QAPCommitVariable extends JsonSvcV2_InSessionSvc<QAPCommitVariable.Input> {
    private final static Logger logger = LoggerFactory.getLogger(QAPCommitVariable.class);

    /**
     * Standard request object, to be populated from JSON object,
     * decorated by security stuff in doLoadFromJsonParm.
     */
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        // Declares AGENT as the one security key this service asks for.
        return new String[] {"AGENT"};
    }

    /**
     * Main entry point to service.
     * @param request
     * @throws TpfException
     */
    @Override
    public void setRequest(HttpServletRequest request) throws TpfException {
        this.httpRequest = request;
        this.doLoadFromJsonParm(request, "parameters", Input.class);
    }

    /**
     * Alternative to setRequest for callers that supply the input through setParameters: it binds
     * the session and reads no JSON parameters.
     */
    protected void setRequestWithoutInput(HttpServletRequest request) throws TpfException {
        this.httpRequest = request;
        this.setHttpSession(request.getSession(), false);
    }

    protected void setParameters(Input iInput) {
        setInput(iInput);
    }


    @Override
    public Object processRequest() throws TechException {
        Input ini = getInput();

        Response rpl = new Response();

        // The console is built outside the try block and before the type is known, so a failure
        // here propagates as TechException instead of becoming an ERROR reply, even for a
        // CASE_COMMENT request.
        PBXConsole con = getPbxConsole();

        MiniTimer t = new MiniTimer();

        try {
            // A null type makes the switch throw NullPointerException. Like the
            // IllegalArgumentException for an unhandled value, it is caught below and returned as
            // an ERROR reply.
            switch (ini.type) {
                case VARIABLE:
                    writeVariable(ini, con);
                    break;
                case CASE_COMMENT:
                    writeCaseComments(ini);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown type for: " + " " + ini);
            }

            rpl.setup(
                    OutputReply.Status.OK,
                    t.durationMs());

        } catch (Exception ex) {
            // The reply message carries the exception text, and the error is also sent to the
            // error tracker together with the request context.
            String msg = Str.str("Error writing variable: ", ex.toString());
            QmErrorTracker.notifyError(ex, "Error writing variable", getLContext());
            // We wrap exceptions in a nice packet
            rpl.setup(
                    OutputReply.Status.ERROR,
                    t.durationMs(),
                    msg
            );
        }

        return rpl;
    }

    // ------------------------------------------------------------
    // MAIN SOLUTION HERE
    // ------------------------------------------------------------

    private void writeVariable(Input i, final PBXConsole con) throws TechException, UserException, OptiLockException {
        PServer server = new PServer(i.serverId);
        PQueue queue = new PQueue(i.queue);
        PUnqId unqId = new PUnqId(i.callId);
        PVarValue value = new PVarValue(i.value);

        /**
         * Used to distinguish between a call to a case
         * and a client reference for the caller
         */
        if (QmVariable.QM_CASE.qlogValue.equalsIgnoreCase(i.variable)) {
            // The note is an event built from a localized label, the call id, its start timestamp,
            // the queue and the current user's login.
            ItemNote note = ItemNote.buildEvent(
                    getDecoder().k("qap_call_associated_to_case"),
                    i.callId,
                    i.callStartTst,
                    i.queue,
                    getUser().getLogin());

            // The note is written first: if the case cannot be found, writeNoteForCase throws and
            // the PBX variable is never written.
            writeNoteForCase(i.value, note);
            con.writeInfoVar(server, unqId, queue, QmVariable.QM_CASE.asPVar(), value);

        } else if (QmVariable.QM_CLIENT.qlogValue.equalsIgnoreCase(i.variable)) {
            con.writeInfoVar(server, unqId, queue, QmVariable.QM_CLIENT.asPVar(), value);

        } else {
            // Any other variable name is passed through exactly as the client sent it.
            con.writeInfoVar(server, unqId, queue, new PVarName(i.variable), value);
        }

        logger.info("Written variable '{}'='{}'", i.variable, i.value);
    }

    private void writeNoteForCase(String caseId, ItemNote note) throws TechException, OptiLockException {

        // The case is loaded on the request's connection. A null result becomes a TechException,
        // which processRequest reports as ERROR.
        Case cas = Cases.loadCaseWithTransactions(getConnection(), caseId);
        if (cas == null) {
            throw new TechException("Case '" + caseId + "' could not be found");
        }

        // The note is linked through the id of the loaded case object, not the raw string that was
        // received.
        ItemNotes.write(getConnection(), getUser(), LinkedTo.CASE, cas.getId(), note);

        logger.info("Written note {} to case {}", note, caseId);
    }

    private void writeCaseComments(Input i) throws TechException, OptiLockException {
        // This is an user written note

        String title = Str.s(i.variable).trim();
        String body = Str.s(i.value).trim();
        // A comment is skipped only when both the trimmed title and the trimmed body are empty, so
        // a title alone or a body alone is still written. The skip is only logged, and the caller
        // still gets OK.
        if (title.isEmpty() && body.isEmpty()) {
            logger.error("Skipped writing empty case comment: {}", i);
            return;
        }

        ItemNote note = ItemNote.buildComment(
                title,
                body,
                i.callId,
                i.callStartTst,
                i.queue,
                getUser().getLogin());

        // On this path the target case id comes from xref, while variable and value carry the
        // title and the body.
        writeNoteForCase(i.xref, note);
    }


    // ------------------------------------------------------------
    // INPUT and OUTPUT objects
    // ------------------------------------------------------------


    public static class Input implements Serializable {
        public VariableType type;
        public String variable;
        public String value;
        public String xref;

        /**
         * The call fields default to empty or zero, so a request may leave them out; callStartTst
         * is an int timestamp.
         */
        public String callId = "";
        public int callStartTst = 0;
        public String serverId = "";
        public String queue = "";

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Input{");
            sb.append("type=").append(type);
            sb.append(", variable='").append(variable).append('\'');
            sb.append(", value='").append(value).append('\'');
            sb.append(", xref='").append(xref).append('\'');
            sb.append(", callId='").append(callId).append('\'');
            sb.append(", callStartTst=").append(callStartTst);
            sb.append(", serverId='").append(serverId).append('\'');
            sb.append(", queue='").append(queue).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }


    /**
     * This allows to have only one class for the
     * two kind of commits
     */
    enum VariableType implements Serializable {
        VARIABLE,
        CASE_COMMENT
    }


    public static class Response extends OutputReply implements Serializable {

        /**
         * srvTime is stamped in milliseconds from the server clock at the moment the reply is set
         * up.
         */
        public void setup(OutputReply.Status status, int msecs, String message) {
            this.status = status;
            this.runTimeMs = msecs;
            this.message = message;
            this.srvTime = System.currentTimeMillis();
        }
    }


    // ------------------------------------------------------------
    // END OF IN and OUT objects
    // ------------------------------------------------------------

    public PBXConsole getPbxConsole() throws TechException {
        // The console is resolved for the AGENT page from the current user, the properties and the
        // connection.
        return PlatformFactory.getPbxConsole(getUser(), this.getProps(), this.getConnection(), PlatformFactory.Page.AGENT);
    }
}
