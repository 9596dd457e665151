/*
 * Keeps encrypted licence and status records in the arch_lic table through a caller-supplied JDBC
 * connection, and talks to a remote licence service by HTTP POST. fetch reads the stored rows into
 * LicVerDb objects. updateDb writes one record, either updating or inserting it. fetchRemoteKey
 * and verifyRemoteKeys both send the identifying parameters built from the SysProps singleton, so
 * its system and product info should be set before they are called.
 */
package it.garlevan.tpf.transaction.cs.pub;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.SplitLine;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Db based connector
 */

public class LicVerDbConnector extends LicVerConnector {
    /**
     * Starts as null and is never opened or closed here; the caller must assign it before calling
     * fetch or updateDb.
     */
    public Connection conn = null;


    public List<LicVerDb>


    fetch() throws TechException {

        List<LicVerDb> list = new ArrayList<LicVerDb>();

        // No WHERE clause, so every stored record is returned, one LicVerDb per row, in the order
        // the table yields them.
        LTitledTable ltt = SQL.selectLtt(conn, "SELECT id, ek, es  FROM arch_lic ");
        for (int i = 0; i < ltt.numRows(); i++) {
            LicVerDb lv = new LicVerDb();
            lv.id = ltt.getS(i, "id");
            lv.encrLic = ltt.getS(i, "ek");
            lv.encrStatus = ltt.getS(i, "es");
            list.add(lv);
        }

        return list;
    }


    @Override
    public void updateDb(String id, String encrLic, String encrStatus) throws TechException {
        String exists = "SELECT count(*) FROM arch_lic WHERE id = '" + SQL.quoteString(id) + "'";
        String sql = "";
        // A separate count query decides between UPDATE and INSERT, so the outcome depends on the
        // row existing at the moment of the check.
        if (SQL.selectInt(conn, exists) > 0) {
            sql = "UPDATE arch_lic SET  es = '" + SQL.quoteString(encrStatus) + "' ";

            // With a null encrLic the stored key column keeps its value and only the status
            // changes.
            if (encrLic != null) {
                sql += ", ek = '" + SQL.quoteString(encrLic) + "' ";
            }
            sql += " WHERE id = '" + SQL.quoteString(id) + "'";
        } else {
            sql = "INSERT INTO arch_lic ( id, ek, es ) VALUES ( '" + SQL.quoteString(id) + "', '" + SQL.quoteString(encrLic) + "', '" + SQL.quoteString(encrStatus) + "') ";
        }
        SQL.execSql(conn, sql);
    }

    /**
     * Fetches the remote key for the given id.
     */
    @Override
    public String fetchRemoteKey(String alertId) throws TechException {
        HashMap<String, String> params = generateCommonRequestParms();
        params.put("id", alertId);
        return httpPost("https://licence.vendor.example/licence/licence2/fetch/", params);
    }

    @Override
    public List<VerStates> verifyRemoteKeys(Collection<String> accIds) throws TechException {
        List<VerStates> verStates = new ArrayList<VerStates>();
        // An empty collection sends no request and returns an empty list.
        if (accIds.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String keyId : accIds) {
                // Ids are joined with a trailing comma, so {a, b} is sent as "a,b,".
                sb.append(keyId).append(",");
            }
            HashMap<String, String> params = generateCommonRequestParms();
            params.put("ids", sb.toString());

            String json = httpPost("https://licence.vendor.example/licence/licence2/verify/", params);
            // The reply is read as comma-separated id:code pairs; for example "a:0,b:3" yields two
            // entries, (a, 0) and (b, 3).
            String[] itms = json.split(",");
            for (String i : itms) {
                SplitLine sl = SplitLine.splitKeepCase(i, ":");

                VerStates s = new VerStates();
                s.id = sl.key;
                s.errorCode = U.cint(sl.val);
                verStates.add(s);
            }
        }
        return verStates;
    }

    private String httpPost(String url, HashMap<String, String> params) throws TechException {
        return U.httpPost(url, params);
    }

    /**
     * Builds a new map on each call from the current SysProps values.
     */
    private HashMap<String, String> generateCommonRequestParms() {
        HashMap<String, String> parms = new HashMap<String, String>();
        SysProps.SystemInfo sysi = SysProps.getInstance().getSystemInfo();
        SysProps.ProductInfo pri = SysProps.getInstance().getProductInfo();

        parms.put("plex", sysi.plexId);
        parms.put("sysm", sysi.macAddress);
        parms.put("sysi", sysi.ipAddress);
        parms.put("prod", pri.productName + " " + pri.productVersion);
        return parms;
    }
}
