/*
 * Handles a JSON request that attaches a marker to a recorded call, with a title, message, color,
 * time and duration. setRequest keeps the servlet request and parses the "parameters" field into
 * AddMarkerInput, and processRequest then reads that input, so setRequest must run first. The
 * insert goes through RecInfoTagHelper. Only after it returns is the insertion written to the
 * system log with the new tag id and the call's QMUId. A lock conflict becomes an ERROR reply with
 * a localized message, while other TechExceptions pass up to the caller.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.app.queuemetrics.callListen.RecInfoTagHelper;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddMarker extends JsonSvcV2_InSessionSvc<AddMarker.AddMarkerInput> {
    private static final Logger logger = LoggerFactory.getLogger(AddMarker.class);
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[]{"CALLMONITOR_ADDTAGS"};
    }

    @Override
    public void setRequest(HttpServletRequest httpServletRequest) throws TpfException {
        httpRequest = httpServletRequest;
        super.doLoadFromJsonParm(httpServletRequest,"parameters", AddMarkerInput.class);
    }

    @Override
    public Object processRequest() throws TechException {

        AddMarkerInput inputList = getInput();
        AddMarkerResponse response = new AddMarkerResponse();

        // The key is checked again here against the session user; without it nothing is inserted
        // and the reply names the missing key.
        if (getUser().hasKey("CALLMONITOR_ADDTAGS")){
            RecInfoTagHelper recInfoTag = new RecInfoTagHelper();
            recInfoTag.init(getConnection(),getUser());

            try {
                QMUId qmuId = new QMUId(inputList.call_id);
                // Remove any "#" from the color code.
                String colorCode = inputList.color.replaceAll("#","");
                // time and duration arrive as strings and go through U.cint before the insert; the
                // returned tag id is what the log entry below refers to.
                String tagId = recInfoTag.insertTag(qmuId, inputList.record_title,
                        inputList.message, colorCode, U.cint(inputList.time),
                        U.cint(inputList.duration));
                // Logging sits after the insert in the same try block, so a failed insert leaves
                // no log entry.
                SysLog sysLog = new SysLog();
                sysLog.init(getUser(), httpRequest, getServletContext());
                sysLog.logRecordingTagInsertion(getConnection(), tagId, qmuId.getQMUId());
                response.setup(OutputReply.Status.OK, 0);
            }
            catch (OptiLockException o) {
                // The reply text comes from decoder key record_tags_erroradd, and the exception is
                // also reported to QmErrorTracker.
                String errorMessage = getDecoder().k("record_tags_erroradd");
                QmErrorTracker.notifyError(o, getLContext());
                response.setup(OutputReply.Status.ERROR,0, errorMessage);
            }
        }
        else {
            response.setup( OutputReply.Status.ERROR,0,"Missing Key: CALLMONITOR_ADDTAGS");
        }
        return response;
    }

    public static class AddMarkerInput implements Serializable {
        public String call_id;
        public String record_title;
        public String color;
        public String time;
        public String duration;
        public String message;
    }

    public static class AddMarkerResponse extends OutputReply implements Serializable {
        /**
         * Fills status, run time in ms and message, and stamps srvTime with the current clock; the
         * calls in this class pass 0 as run time.
         */
        public void setup(Status s, int i, String message) {
            status = s;
            runTimeMs = i;
            this.message = message;
            srvTime = System.currentTimeMillis();
        }
    }


}
