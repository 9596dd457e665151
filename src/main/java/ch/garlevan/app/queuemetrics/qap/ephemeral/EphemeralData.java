/*
 * Keeps short-lived string values in ephemeral_ext_data, keyed by attribute, queue and agent, each
 * with an expiry time. pushAttribute writes one value by counting matching rows, then either
 * updating or inserting; pushAttributes repeats this for a request. findAttributes and
 * findLikeAttributes read rows back and flag expiry against the database clock. Expired rows stay
 * in the table until deleteExpired removes them. Instances hold no state, and each method works on
 * the given Connection.
 */
package ch.garlevan.app.queuemetrics.qap.ephemeral;

import ch.garlevan.app.queuemetrics.qap.ephemeral.bo.EphemeralAttribute;
import ch.garlevan.app.queuemetrics.qap.ephemeral.bo.EphemeralRequest;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static it.garlevan.tpf.SQL.execSql;
import static it.garlevan.tpf.SQL.qq;
import static it.garlevan.tpf.SQL.selectInt;
import static it.garlevan.tpf.SQL.selectLtt;
import static it.garlevan.tpf.SQL.smartLikeFields;
import static it.garlevan.tpf.Str.s;

public class EphemeralData {

    private static final Logger logger = LoggerFactory.getLogger(EphemeralData.class);

    /**
     * The user must be non-null, because its numeric id is stamped on the row.
     */
    public void pushAttribute(Connection cx, String attr, String queue, String agent, String value, int validity, LUser user) throws TechException, UserException {
        // A '.' anywhere in the attribute name is rejected before any database work.
        if(Str.containsIgnoreCase(attr, ".")) {
            throw new UserException("Attribute name cannot contain the '.' character",true);
        }
        queue = s(queue);
        agent = s(agent);
        int userId = user.getNumericUserId();
        // validity is a number of seconds added to the database's NOW(). For example, 300 expires
        // five minutes after the write. 0 sets expiry to the write time, and a negative value puts
        // it in the past.
        String validityExpr = "TIMESTAMPADD(SECOND, " + validity + ", NOW())";

        String wClause = " WHERE attribute_key = " + qq(attr) + " AND queue_id = " + qq(queue) + " AND agent_id = " + qq(agent);

        // Checks whether the key triple exists so that a repeated push replaces the value and
        // expiry instead of adding a second row.
        int presentRows = selectInt(cx, "SELECT COUNT(*) FROM ephemeral_ext_data" + wClause);
        if(presentRows > 0) {
            execSql(cx, "UPDATE ephemeral_ext_data SET attr_value = " + qq(value) +
                    ", expires_at = " + validityExpr +
                    ", sys_dt_modifica = NOW(), sys_user_modifica = " + userId + wClause
            );
        } else {
            execSql(cx, "INSERT INTO ephemeral_ext_data" +
                    " (attribute_key, queue_id, agent_id, attr_value, expires_at, sys_dt_creazione, sys_user_creazione,  sys_optilock)" +
                    " VALUES (" + qq(attr) + ", " + qq(queue) + ", " + qq(agent) + ", " + qq(value) +
                    ", " + validityExpr + ", NOW(), " + userId + ", 0)"
            );
        }
    }

    /**
     * Every attribute gets the request's single validity. A null or empty list only logs a
     * warning. An exception partway through stops the loop, and the earlier attributes have
     * already been executed.
     */
    public void pushAttributes(Connection cx, EphemeralRequest req, LUser user) throws TechException, UserException {
        if(req.attributes != null && !req.attributes.isEmpty()) {
            for(EphemeralAttribute ea : req.attributes) {
                pushAttribute(cx, ea.attr, s(ea.queue), s(ea.agent), ea.value, req.validity, user);
            }
        } else {
            logger.warn("pushAttributes called with no attributes");
        }
    }


    /**
     * Each non-empty set adds one IN clause, and the clauses are joined with AND; a null or empty
     * set leaves that column unfiltered. For example, names {"a"} with no queues or agents filters
     * on attribute_key alone, and three empty sets return the whole table.
     */
    public List<EphemeralAttribute> findAttributes(Connection cx, Set<String> attributeNames, Set<String> queues, Set<String> agents) throws TechException {
        List<String> whereClauses = new ArrayList<>();
        if(attributeNames != null && !attributeNames.isEmpty()) {
            whereClauses.add(
                SQL.clauseIn("attribute_key", attributeNames)
            );
        }
        if(queues != null && !queues.isEmpty()) {
            whereClauses.add(
                SQL.clauseIn("queue_id", queues)
            );
        }
        if(agents != null && !agents.isEmpty()) {
            whereClauses.add(
                SQL.clauseIn("agent_id", agents)
            );
        }
        String wClause = whereClauses.isEmpty() ? "" : " WHERE " + Str.join(whereClauses, " AND ");
        LTitledTable data = selectLtt(cx, "SELECT attribute_key, queue_id, agent_id, attr_value, expires_at, CASE WHEN expires_at < NOW() THEN 1 ELSE 0 END AS expired FROM ephemeral_ext_data" + wClause + " ORDER BY attribute_key, queue_id, agent_id");
        List<EphemeralAttribute> res = new ArrayList<>();
        for(int idx=0; idx < data.numRows(); idx++) {
            EphemeralAttribute ea = new EphemeralAttribute();
            ea.attr = data.getS(idx, "attribute_key");
            ea.queue = data.getS(idx, "queue_id");
            ea.agent = data.getS(idx, "agent_id");
            ea.value = data.getS(idx, "attr_value");
            // The database computes expired by comparing with NOW(), so it reflects the moment of
            // the query.
            ea.expired = data.getI(idx, "expired") == 1;
            res.add(ea);
        }
        return res;
    }

    /**
     * Matches the search term against the key, queue and agent columns, and returns the raw table
     * with expires_at and the 0/1 expired column. An empty term returns all rows, capped like any
     * search at the first 100 in key order.
     */
    public LTitledTable findLikeAttributes(Connection cx, String searchTerm) throws TechException {
        String wClause = "";
        if(Str.notEmpty(searchTerm)) {
            wClause = smartLikeFields(
                    new String[] {
                            "attribute_key", "queue_id", "agent_id"
                    },
                    searchTerm
            );
        }
        return selectLtt(cx, "SELECT attribute_key, queue_id, agent_id, attr_value, expires_at, CASE WHEN expires_at < NOW() THEN 1 ELSE 0 END AS expired FROM ephemeral_ext_data" +
                (wClause.isEmpty() ? "" : " WHERE " + wClause) + " ORDER BY attribute_key, queue_id, agent_id LIMIT 0,100"
        );
    }

    /**
     * Only the key triple is used; value and expired are ignored.
     */
    public void deleteAttribute(Connection cx, EphemeralAttribute attr) throws TechException {
        execSql(cx, " DELETE FROM ephemeral_ext_data WHERE " +
            " attribute_key = " + qq(attr.attr) +
            " AND queue_id = " + qq(attr.queue) +
            " AND agent_id = " + qq(attr.agent)
        );
    }


    /**
     * Uses the same expires_at < NOW() test as the expired flag in the reads.
     */
    public void deleteExpired(Connection cx) throws TechException {
        execSql(cx, "DELETE FROM ephemeral_ext_data WHERE expires_at < NOW()");
    }

    /**
     * Columns 0 to 4 hold attr, queue, agent, value and expired. expired is a Boolean object and
     * stays null when it was never set.
     */
    public static LTable getAttributesTable(List<EphemeralAttribute> data) {
        LTable res = new LTitledTable();
        for(int idx=0; idx < data.size() ; idx++) {
            EphemeralAttribute a = data.get(idx);
            res.putS(idx,0, a.attr);
            res.putS(idx,1, a.queue);
            res.putS(idx,2, a.agent);
            res.putS(idx,3, a.value);
            res.putObject(idx,4, a.expired);
        }
        return res;
    }



}
