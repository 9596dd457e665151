/*
 * Returns every pause code with its description: perform fills a PauseListResults from
 * fetchPauseCodes and marks it OK.
 */
package ch.garlevan.app.queuemetrics.svc.rt3;

import ch.garlevan.app.queuemetrics.svc.BaseJsonDoService;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3PauseCode;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetch the list of pause codes with their descriptions.
 */
public class SvcFetchWbPauseCodes extends BaseJsonDoService {

    static final Logger logger = LoggerFactory.getLogger(SvcRt3Blocks.class);

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Object perform() throws TechException {
        PauseListResults ptr = new PauseListResults();
        ptr.entries = fetchPauseCodes();
        ptr.setup(OutputReply.Status.OK, 0);
        return ptr;
    }

    private ArrayList<Rt3PauseCode> fetchPauseCodes() throws TechException {
        int user_id = oU.getNumericUserId();

        ArrayList<Rt3PauseCode> ret = new ArrayList<>();
        // There is no filter or ordering, so all rows come back in the order the database yields
        // them, and an empty table gives an empty list rather than null.
        String sql = "select pcode, pcode_desc from pause_codes";
        LTitledTable t = SQL.selectLtt(conn, sql);
        String lastCode = "", desc = "";
        for (int i=0; i< t.numRows(); i++) {
            lastCode = t.getS(i, "pcode");
            desc = t.getS(i, "pcode_desc");
            // Each row becomes one Rt3PauseCode of code and description, so a code stored twice
            // appears twice.
            ret.add(new Rt3PauseCode(lastCode, desc));
        }

        return ret;
    }

    public static class PauseListResults extends OutputReply implements Serializable {
        /**
         * Null until perform assigns the list read from pause_codes.
         */
        public List<Rt3PauseCode> entries = null;
    }
}
