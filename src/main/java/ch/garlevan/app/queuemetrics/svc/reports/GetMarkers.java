/*
 * Reads the tags stored for one call from the record_tags table and returns them as JSON marker
 * objects. setRequest parses the input, and processRequest then runs a single select filtered on
 * the call id. Each row is mapped by column position into a MarkerInfo. On any failure the error
 * is reported and the reply carries a localised message instead of the list.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetMarkers extends JsonSvcV2_InSessionSvc<GetMarkers.GetMarkersInput> {

    private static final Logger logger = LoggerFactory.getLogger ( GetMarkers.class.getCanonicalName() );

    @Override
    public String[] withSecurityKeys() {
        return new String[0];
    }

    HttpServletRequest httpRequest = null;

    /** Sets the incoming request */
    @Override
    public void setRequest(HttpServletRequest request) throws TpfException {
        this.httpRequest = request;
        // Parses the request parameter named parameters as JSON into GetMarkersInput; this must
        // happen before processRequest calls getInput.
        doLoadFromJsonParm ( request, "parameters", GetMarkersInput.class );
    }


    @Override
    public Object processRequest() throws TechException {

        GetMarkersInput input = getInput();
        GetMarkersResponse response = new GetMarkersResponse();
        try {

            // The call id goes through SQL.qq before it is placed in the query text. The column
            // order in the select fixes the indexes read below: message is column 3 and color is
            // column 4.
            String sql = "select `id`,`call_id`,`record_title` ,`message`, `color` ,`time` ,`duration`, `visible`, `sys_optilock` from record_tags where call_id = " + SQL.qq( input.call_id);
            LTable ltSql = SQL.selectLt (getConnection(), sql );
            //Markers
            List<MarkerInfo> markerList = new ArrayList<>();
            for ( LRow row : ltSql.rows() ){
                MarkerInfo mi = new MarkerInfo();
                mi.id = row.getS(0);
                mi.call_id = row.getS(1);
                mi.record_title = row.getS(2);
                mi.message = row.getS(3);
                // The color is stored as an integer and sent as a six-digit hex string; for
                // example, 16711680 becomes #FF0000 and 255 becomes #0000FF.
                mi.color = String.format("#%06X",  row.getI(4) );
                mi.time = row.getS(5);
                mi.duration = row.getS(6);
                mi.visible= row.getS(7);
                mi.optilock = row.getS(8);

                markerList.add( mi );
            }
            response.markerList = markerList;

            // OK is set only after every row was converted; this response has no status assigned
            // before this point.
            response.setup( OutputReply.Status.OK, 0 );

        }catch (Exception ex){

            QmErrorTracker.notifyError(ex, getLContext() );
            // The client gets the translated text under the key record_tags_erroradd rather than
            // the exception's message, and markerList stays empty.
            String message = getDecoder().k ( "record_tags_erroradd");
            response.setup( OutputReply.Status.ERROR, 0, message );
        }
        return response;
    }


    /* -------------------------------------------------- convenience subclasses  -------------------------------------------------- */


    public static class GetMarkersResponse extends OutputReply implements Serializable{
        public void setup(OutputReply.Status status, int runTimeMs, String msg )  {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = msg;
            this.srvTime = System.currentTimeMillis();
        }

        /**
         * Defaults to an empty list, so an error reply still carries an empty markerList.
         */
        public List<MarkerInfo> markerList = Collections.emptyList();
    }

    public static class GetMarkersInput implements Serializable {
        public String call_id;


    }

    /**
     * Fields keep the strings read from record_tags, except color, which is converted to hex
     * above.
     */
    public static class MarkerInfo implements Serializable {
        public String id;
        public String call_id;
        public String record_title;
        public String color;
        public String time;
        public String duration;
        public String message;
        public String visible;
        public String optilock;
    }

}
