/*
 * Deletes a marker from a recorded call by numeric id. setRequest parses the "parameters" field
 * into DeleteMarkerInput. processRequest checks that the user holds CALLMONITOR_DELTAGS, asks
 * RecInfoTagHelper to delete the tag using the supplied optilock value, and then records the
 * deletion in the system log. A lock conflict becomes an ERROR reply with a localized message.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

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

public class DeleteMarker extends JsonSvcV2_InSessionSvc<DeleteMarker.DeleteMarkerInput> {
    private static final Logger logger = LoggerFactory.getLogger(DeleteMarker.class);
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[]{"CALLMONITOR_ADDTAGS"};
    }

    @Override
    public void setRequest(HttpServletRequest httpServletRequest) throws TpfException {
        httpRequest = httpServletRequest;
        super.doLoadFromJsonParm(httpServletRequest,"parameters", DeleteMarkerInput.class);
    }

    @Override
    public Object processRequest() throws TechException {

        DeleteMarkerInput inputList = getInput();
        DeleteMarkerResponse response = new DeleteMarkerResponse();

        // Without the CALLMONITOR_DELTAGS key no deletion is tried, and the reply names that key.
        if (getUser().hasKey("CALLMONITOR_DELTAGS")){
            RecInfoTagHelper recInfoTag = new RecInfoTagHelper();
            recInfoTag.init(getConnection(),getUser());

            try {
                // Both id and optilock arrive as strings and go through U.cint before reaching the
                // helper; an OptiLockException from it is handled below.
                recInfoTag.deleteTag(U.cint(inputList.id), U.cint(inputList.optilock));
                SysLog sysLog = new SysLog();
                sysLog.init(getUser(), httpRequest, getServletContext());
                // The log entry uses the id string as received and is written only after deleteTag
                // returns.
                sysLog.logRecordingTagDeletion(getConnection(), inputList.id);
                response.setup(OutputReply.Status.OK, 0);
            }
            catch (OptiLockException o) {
                // The conflict is reported to QmErrorTracker, and the user sees the text for
                // decoder key record_tags_errordelete.
                QmErrorTracker.notifyError(o, getLContext());
                String errorMessage = getDecoder().k("record_tags_errordelete");
                response.setup(OutputReply.Status.ERROR,0, errorMessage);
            }
        }
        else {
            response.setup( OutputReply.Status.ERROR,0,"Missing Key: CALLMONITOR_DELTAGS");
        }
        return response;
    }

    public static class DeleteMarkerInput implements Serializable {
        /**
         * Tag id and lock value, both strings converted with U.cint before use.
         */
        public String id;
        public String optilock;
    }

    public static class DeleteMarkerResponse extends OutputReply implements Serializable {
        public void setup(Status s, int i, String message) {
            status = s;
            runTimeMs = i;
            this.message = message;
            srvTime = System.currentTimeMillis();
        }
    }


}
