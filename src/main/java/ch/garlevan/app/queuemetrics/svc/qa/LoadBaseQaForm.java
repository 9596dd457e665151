/*
 * Lists the QA forms a user may select for a queue, optionally narrowed by a call ID, and turns
 * them into DTOs. LoadQaForm, LoadInsertedQaForm and InsertQaForm all call runExternal.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import ch.garlevan.app.queuemetrics.svc.qa.dto.QAFormDTO;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class that contains logic helpful to retrieve base QA Forms This is
 * used from the external and internal versions.
 *
 */
public class LoadBaseQaForm {
    private static final Logger logger = LoggerFactory.getLogger(LoadBaseQaForm.class);
    
    /**
     * An empty queue returns an empty form list without querying, and queue must not be null; a
     * null call ID is passed on as "".
     */
    public static LoadQaFormResponse runExternal(Connection conn, LUser user, LContext con, String callId, String queue) throws TechException {
        LoadQaFormResponse output = new LoadQaFormResponse();
        if (queue.isEmpty()) {
            return output;
        }
        List<QAForm> dati_form = QAHelper.getSelectableFormsForUser(callId == null ? "" : callId, queue, user, con, conn);
        output.forms = QAFormDTO.buildQaFormDTOList(dati_form);
        return output;
    }
    
    public static class LoadQaFormResponse {

        public List<QAFormDTO> forms = new ArrayList<>();
    }
}
