/*
 * Returns every report, page and data block view that ReportsStorage finds for the session user.
 * processRequest builds the storage from the session and calls fetchCompleteReportsForThisUser. It
 * then moves the three lists of the resulting ManyReports into a response, which it marks OK. No
 * security keys are declared and no exception is caught here, so a failing lookup passes up as a
 * TechException.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Page;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class GetAvailableReportsForUser extends JsonSvcV2_InSessionSvc<GetAvailableReportsForUser.GetAvailableReportsForUserInput> {

    HttpServletRequest      httpRequest            = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[0];
    }

    @Override
    public void setRequest(HttpServletRequest httpServletRequest) throws TpfException {
        httpRequest = httpServletRequest;
        super.doLoadFromJsonParm(httpServletRequest,"parameters", GetAvailableReportsForUserInput.class);
    }

    @Override
    public Object processRequest() throws TechException {
        GetAvailableReportsForUserInput input = getInput();

        // The storage is built from the session's connection, user, properties, context and
        // decoder, as in the other report services.
        ReportsStorage s = ReportsStorage.build(getConnection(),getUser(),getProps(),getLContext(),getDecoder());
        ReportsStorage.ManyReports allReportsFound = s.fetchCompleteReportsForThisUser();
        return GetAvailableReportsForUserResponse.
                fromManyReports(allReportsFound)
                .setup(OutputReply.Status.OK, 0);
    }

    public static class GetAvailableReportsForUserInput implements Serializable {
        public String query;
    }

    public static class GetAvailableReportsForUserResponse extends OutputReply implements Serializable {

        /**
         * The lists start empty, so a response built with new alone holds empty lists;
         * fromManyReports replaces all three.
         */
        public List<Report> reports = new ArrayList<>();
        public List<Page> pages = new ArrayList<>();
        public List<DataBlockView> dataBlockViews = new ArrayList<>();

        public static GetAvailableReportsForUserResponse fromManyReports(ReportsStorage.ManyReports mr) {
            GetAvailableReportsForUserResponse response = new GetAvailableReportsForUserResponse();
            // The lists are assigned, not copied, so the response refers to the same list objects
            // as the ManyReports.
            response.reports = mr.reports;
            response.pages = mr.pages;
            response.dataBlockViews = mr.dataBlockViews;
            return(response);
        }

        /**
         * Sets status, run time and message and stamps srvTime with the current time in
         * milliseconds.
         */
        public void setup(OutputReply.Status s, int i, String message) {
            status = s;
            runTimeMs = i;
            this.message = message;
            srvTime = System.currentTimeMillis();
        }
    }

}
