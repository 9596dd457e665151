/*
 * Serves the compiled QA forms for one time window as JSON. The JSON "data" request parameter is
 * bound to ReportQaDataInput, and the caller must hold the QA_TRACK key. processRequest delegates
 * to the static runExternal, which other code can also call directly with its own connection and
 * user. runExternal converts both dates to epoch seconds, asks QAHelper for the matching forms and
 * wraps them as DTOs in a LoadQaFormResponse.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_SingleSvc;
import ch.garlevan.app.queuemetrics.svc.qa.dto.LocalDateTimestampDeserializer;
import ch.garlevan.app.queuemetrics.svc.qa.dto.QAFormDTO;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.sql.Connection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Return the compiled QA forms inside a specific time frame
 * 
 */
public class ReportQaData extends JsonSvcV2_SingleSvc<ReportQaData.ReportQaDataInput> {

    private static final Logger logger = LoggerFactory.getLogger(ReportQaData.class);

    /**
     * Bound from JSON; any field missing from the payload keeps the default shown here.
     */
    public static class ReportQaDataInput {

        public String queue = "";
        /**
         * Dates arrive through LocalDateTimestampDeserializer and stay null when absent, which
         * runExternal then rejects.
         */
        @JsonDeserialize(using = LocalDateTimestampDeserializer.class)
        public Date startDate = null;
        @JsonDeserialize(using = LocalDateTimestampDeserializer.class)
        public Date endDate = null;
        public String action = "callDate"; //the type of date filtering to apply
        /**
         * -1 is the default when no single form is requested.
         */
        public int formId = -1;//pick one specific form id
    }

    @Override
    public void setRequest(HttpServletRequest request) throws TpfException {
        doLoadFromJsonParm(request, "data", ReportQaDataInput.class);
    }

    @Override
    public String[] withSecurityKeys() {
        return new String[]{"QA_TRACK"};
    }

    @Override
    public Object processRequest() throws TechException {
        // A fresh, empty context is built for each request rather than reusing a session one.
        LContext lc = new LContext();
        ReportQaDataInput ii = getInput();
        return runExternal(getConnection(), getUser(), lc, ii.queue, ii.startDate, ii.endDate, ii.action, ii.formId);
    }

    public static LoadBaseQaForm.LoadQaFormResponse runExternal(
        Connection con, 
        LUser lu, 
        LContext lc,
        String queue, 
        Date startDate, 
        Date endDate, 
        String action, 
        int formId
    ) throws TechException {
        // Both dates are mandatory; if either is null the request fails with a TechException
        // before any query runs.
        if (startDate != null && endDate != null) {
            LoadBaseQaForm.LoadQaFormResponse qaf = new LoadBaseQaForm.LoadQaFormResponse();
            // getTime() is in milliseconds and integer division truncates, so 90500 ms becomes 90
            // seconds before it reaches QAHelper.
            qaf.forms = QAFormDTO.buildQaFormDTOList(QAHelper.getCompiledFormsForPeriod(queue, startDate.getTime() / 1000, endDate.getTime() / 1000, action, formId, lu, lc, con));
            return qaf;
        } else {
            throw new TechException("startDate and endDate are required");
        }
    }

}
