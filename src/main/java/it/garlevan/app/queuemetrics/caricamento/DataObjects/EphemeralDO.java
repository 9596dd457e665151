/*
 * Builds a table of ephemeral attribute values for one attribute name, limited to the queues and
 * agents found in the context. init loads those two lists. dispatch passes the attribute to
 * displayAttribute, which fetches rows through retriveAttribute and wraps them in a five-column
 * SmartTable. A user without the EPHEMERAL_READ key gets an empty table instead of an error. init
 * must run before dispatch, or the queue and agent filters stay empty.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import ch.garlevan.app.queuemetrics.qap.ephemeral.EphemeralData;
import ch.garlevan.app.queuemetrics.svc.apiJson.ephemeral.EphemeralReadRequest;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.DataColumn;
import it.garlevan.tpf.presentation.html.st.Recap;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EphemeralDO extends BasicDO {

    private static final Logger logger = LoggerFactory.getLogger(EphemeralDO.class);

    public static final String THIS_DO = "EphemeralDO";

    /**
     * Both filters start as empty lists and are replaced by init with the context values.
     */
    private List<String> agents = new ArrayList<>();
    private List<String> queues = new ArrayList<>();

    public void init(LContext oC, LDecoder oDec, LUser oU, LProperties lProps, String currentMethodFullName, SearchQuery searchQuery, Connection c) {
        super.init(oC, oDec, oU, lProps, currentMethodFullName, searchQuery, c);
        // A missing or non-list context entry becomes an empty list, so later addAll and set
        // conversions never see null.
        queues = getSafeList(oC, "REALTIME_attributes_queues");
        agents = getSafeList(oC, "REALTIME_attributes_agents");
    }

    /**
     * A null value fails the instanceof test, so an absent key also takes the empty-list branch.
     */
    private List<String> getSafeList(LContext oC, String key) {
        Object obj = oC.get(key);
        if (obj instanceof List) {
            return (List<String>) obj;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Only the first argument is used, as the attribute name; the second is ignored.
     */
    public SmartTable dispatch(String s, String s2) throws TechException {
        return displayAttribute(s);
    }

    private LTable retriveAttribute(String attribute) throws TechException {

        // The permission check runs before any query, so a denied user causes no database access.
        if (!oU.hasKey("EPHEMERAL_READ")) {
            logger.warn("User {} lacks EPHEMERAL_READ key, denying ephemeral attribute access", oU.getLogin());
            return new LTable();
        }

        EphemeralReadRequest request = new EphemeralReadRequest();
        request.attributes.add(attribute);
        request.agents.addAll(agents);
        request.queues.addAll(queues);
        EphemeralData data = new EphemeralData();
        // The query asks for exactly one attribute, filtered by the same queue and agent lists
        // copied into the request above.
        Set<String> set = new HashSet<>();
            set.add(attribute);
        return EphemeralData.getAttributesTable(data.findAttributes(conn, set, FA.toSet(queues), FA.toSet(agents)));
    }

    private SmartTable displayAttribute(String attribute) throws TechException {

        LTable attributesTable = retriveAttribute(attribute);

        // Used as the running column position: the five post-increments give attributeName 0,
        // queueId 1, agentId 2, value 3 and expired 4.
        int rowCount = 0;
        // The table id joins the class tag and the attribute, e.g. "EphemeralDO" + "status" gives
        // "EphemeralDOstatus", so each attribute gets its own table id.
        SmartTable T = new SmartTable(THIS_DO + attribute, attributesTable);
        T.setDecoder(oDec);

        // Define Columns
        T.withCol("attributeName", oDec.k("ephatt_attribute_name"), rowCount++, "150", DataColumn.as(Cell.Contents.TEXT), Recap.none());
        T.withCol("queueId", oDec.k("ephatt_attribute_queue"), rowCount++, "150", DataColumn.as(Cell.Contents.TEXT), Recap.none());
        T.withCol("agentId", oDec.k("ephatt_attribute_agent"), rowCount++, "150", DataColumn.as(Cell.Contents.TEXT), Recap.none());
        T.withCol("value", oDec.k("ephatt_attribute_value"), rowCount++, "150", DataColumn.as(Cell.Contents.TEXT), Recap.none());
        // Only this column is typed NUMBER; the other four are shown as text.
        T.withCol("expired", oDec.k("ephatt_attribute_expired"), rowCount++, "150", DataColumn.as(Cell.Contents.NUMBER), Recap.none());
        return T;
    }
}
