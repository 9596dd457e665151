/*
 * Web service that imports a wallboard schema as a new wallboard. setRequest reads the
 * "parameters" request value as JSON into SaveWallboardSchemaInput. processRequest parses its
 * schemaJsonData into a WallboardSchema, converts it to an Rt3Wallboard with id 0, and stores it
 * through SvcSaveWallboard.saveWallboard for the session user and connection. The reply carries
 * the new wallboard id with status OK, or ERROR with the exception text.
 */
package ch.garlevan.app.queuemetrics.svc.rt3.schema;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.SvcSaveWallboard;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3Wallboard;

import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveWallboardSchema extends JsonSvcV2_InSessionSvc<SaveWallboardSchema.SaveWallboardSchemaInput> {

    private static final Logger logger = LoggerFactory.getLogger(SaveWallboardSchema.class);

    //################
    // Init
    //################
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        // Lists WALLBOARD_ADD as the security key this service declares.
        return new String[] {"WALLBOARD_ADD"};
    }

    /**
     * Receives the request and picks the JSON data
     *
     * @param hsr
     * @throws TpfException
     */
    @Override
    public void setRequest(HttpServletRequest hsr) throws TpfException {
        httpRequest = hsr;
        doLoadFromJsonParm(httpRequest, "parameters", SaveWallboardSchemaInput.class);
    }

    @Override
    public Object processRequest() throws TechException {

        SaveWallboardSchemaInput input = getInput();

        SaveWallboardSchemaResponse or = new SaveWallboardSchemaResponse();

        try {

            ObjectMapper mapper = new ObjectMapper();

            // Schema JSON that cannot be mapped onto WallboardSchema throws here and ends in the
            // ERROR reply. Unknown properties are ignored by the schema classes.
            WallboardSchema wallboardSchema = mapper.readValue(input.schemaJsonData, WallboardSchema.class);
            Rt3Wallboard wb = wallboardSchema.toRt3Wallboard();

            // save as new in the database
            LUser user = getUser();
            Connection conn = getConnection();

            // The result is cast to CommitResponse; any other reply type throws
            // ClassCastException, which is caught below as an error.
            SvcSaveWallboard.CommitResponse wcr = (SvcSaveWallboard.CommitResponse) SvcSaveWallboard.saveWallboard(wb, getLContext(), user, conn, true);

            // wallboardId is set only after a successful save, so it stays -2 in an error reply.
            or.wallboardId = wcr.wallboardId;
            or.setup(OutputReply.Status.OK, 0);

        } catch (Exception e) {
            QmErrorTracker.notifyError(e, getLContext());
            // message gets e.toString(), so it includes the exception class name as well as its
            // text.
            or.setup(OutputReply.Status.ERROR, 0, e.toString());
        }

        return or;
    }

    public static class SaveWallboardSchemaResponse extends OutputReply implements Serializable {

        public int wallboardId = -2;

        public SaveWallboardSchemaResponse() {
        }

        /**
         * Variant of setup that also sets message; unlike the inherited one it returns nothing.
         */
        public void setup(OutputReply.Status status, int runTimeMs, String message) {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = message;
            this.srvTime = System.currentTimeMillis();
        }
    }

    public static class SaveWallboardSchemaInput implements Serializable {

        public String schemaJsonData;

    }
}
