package ch.garlevan.app.queuemetrics.qap.dataStructures;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VarClient;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VarItem;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptClients;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.StringEncoder;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clients utils
 *
 */
public class Clients {

    private static final Logger logger = LoggerFactory.getLogger(Clients.class);

    private Clients() {
    }

    public static final String CLIENT_PREFIX = "K";
    public static final String CASE_PREFIX   = "C";


    /**
     * Find the next unused code
      * @param cn the database connection
     * @param sTable an existing table name that needs a code
     * @param codePrefix then prefix used for all of them
     * @return a string with the next item, e.g. NEWS-100
     * @throws TechException if the DB stays silent for us
     */
    public static String getNextUnusedCode(Connection cn, String sTable, String codePrefix) throws TechException {
        // The dash is appended here, so the prefix "K" searches for and builds codes such as
        // "K-1000".
        String prefix = codePrefix + "-" ;
        // Find the initial prefix
        String fetchedXref = SQL.selectScalare(cn,
                "SELECT external_ref FROM " + sTable +
                     " WHERE external_ref LIKE "+ SQL.qq(prefix + "%") +
                     " order by length(external_ref) DESC, "+
                     "        external_ref DESC  LIMIT 0,1");
        // Ordering by length and then by text makes "K-1000" rank above "K-999", so the top row
        // holds the largest number. With no match, numbering starts at 1000.
        if(Str.s(fetchedXref).isEmpty()){
            // No matches, start from 1000
            return firstGood(cn, sTable, prefix, 1000);
        }else{
            // A match exists, search for a free one
            int id = U.cint(Str.sub(fetchedXref, prefix.length(), 999));
            // The numeric tail is taken after the prefix, so "K-1042" gives 1042. That value is
            // already in use, so the search effectively finds 1043 or later.
            return firstGood(cn, sTable, prefix, id);
        }
    }

    /**
     * Find the first unused xref linked to the id
     * @param cn the database connection
     * @param sTable an existing table name that needs a code
     * @param prefix then prefix used for all of the xrefs
     * @param startFrom this is the UK part after the dash typically a number
     * @return a string with the next unused item, e.g. NEWS-114
     * @throws TechException when we cannot find a suitable xref thru 1000 changes
     */
    public static String firstGood(Connection cn, String sTable, String prefix, int startFrom) throws TechException {
        // Tries at most 1000 consecutive numbers, from startFrom to startFrom+999, with one query
        // each, and then throws.
        for(int i = 0; i < 1000; i++){
            String test = prefix+( i+startFrom);
            if(!xrefExists(cn, sTable, test)){
                return test;
            }
        }
        throw new TechException("Could not find xref on table "+sTable+" for Prefix: "+prefix+" from id:"+startFrom);
    }

    /**
     * Check if the xref exists on the table
     * @param cn the database connection
     * @param sTable an existing table name that needs a code
     * @param test the xref we want to check for collision
     * @return true if it exists, otherwise false
     */
    public static boolean xrefExists(Connection cn, String sTable, String test) throws TechException {
        int id = currentXrefId(cn, sTable, test);
        // max(id) gives 0 when no row matches, so a value above 0 means the xref is taken.
        return id > 0;
    }

    /**
     * Return the current stored xref for a string
     * @param cn the database connection
     * @param sTable an existing table name that needs a code
     * @param test the xref we want to check for collision
     * @return the value or zero if none exists
     */
    public static int currentXrefId(Connection cn, String sTable, String test) throws TechException {
        return SQL.selectInt(cn,
                        "SELECT max(id) FROM " + sTable +
                          " WHERE external_ref = "+ SQL.qq(test));
    }

    /**
     * Detect if a xref name is valid or not
     * @param xref a string inserted by the user.
     * @return true if the xref is acceptable, otherwise false
     */
    public static boolean isXrefNameValid(String xref) {
        // An empty xref is accepted. Otherwise the xref needs 3 to 20 characters, all from the
        // allowed set.
        int len = xref.length() ;
        if( len == 0){
            return true;
        }
        if(len >= 3 && len <=20){
        }else{
            return false;
        }
        // The remover strips characters that are not allowed, so an unchanged length means every
        // character is allowed. For example, "AB 12" (5 characters) becomes 4 characters, so it is
        // rejected.
        String s = remover.process(xref);
        return s.length() == len ;
    }

    /**
     * Filled once in the static block below, before isXrefNameValid can be used.
     */
    static StringEncoder remover = null;

    static {
        remover = StringEncoder.removeNotIncluded("1234567890_-.@#/()=?^abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }


    /**
     * Same rules as loading cases: whereClause is used verbatim, the limit applies only when above
     * 0, and the key filter runs after the limit.
     */
    private static List<Client> doLoadClient(Connection cn, String whereClause, LUser u, int limitAt) throws TechException {
        LTitledTable ltt = SQL.selectLtt(cn,
                        Str.str("SELECT id, external_ref, name, contact, email, status, notes, sys_optilock, security_key " +
                        "FROM qm_clients  ",
                        whereClause,
                        " ORDER BY name ASC ",
                        limitAt>0 ? " LIMIT 0, "+limitAt : ""));
        List<Client> lc = new ArrayList<Client>();

        for (int nr = 0; nr< ltt.numRows(); ++nr) {
            boolean passed = true;
            if(u != null){
                passed = u.hasKey(ltt.getS(nr, "security_key"));
            }
            if(passed){
                Client k = Client.build(ltt.getI(nr, "id"),
                        ltt.getS(nr, "name"),
                        ltt.getS(nr, "contact"),
                        ltt.getS(nr, "email"),
                        ltt.getI(nr, "status"),
                        ltt.getS(nr, "notes"),
                        ltt.getS(nr, "sys_optilock"),
                        ltt.getS(nr, "external_ref"),
                        ltt.getS(nr, "security_key"));
                lc.add(k);
            }
        }

        return lc;
    }


    /**
     * Load a client by ID
     * @param cn
     * @param client_id
     * @return the client or null
     * @throws TechException
     */
    public static Client loadClient(Connection cn, int client_id) throws TechException {
        // When several rows match, the first by name is returned.
        List<Client> lst = doLoadClient(cn, " WHERE id = " + SQL.qq(client_id), null, -1);
        if (lst.isEmpty()) {
            return null;
        } else {
            return lst.get(0);
        }
    }

    /**
     * Load a client by XREF
     * @param cn
     * @param client_xref
     * @return a client or null
     * @throws TechException
     */
    public static Client loadClientByXref(Connection cn, String client_xref) throws TechException {
        List<Client> lst = doLoadClient(cn, " WHERE external_ref = " + SQL.qq(client_xref), null, -1);
        if (lst.isEmpty()) {
            return null;
        } else {
            return lst.get(0);
        }
    }

    /**
     * Save a client. Note that we don't use upsert here, depending on the case ptClients will
     * save or edit
     * @param k
     * @param cn
     * @param user
     * @param ctx
     * @param d
     * @param pc
     * @return
     * @throws TechException
     */
    public static int saveClient(Client k, Connection cn, LUser user, LContext ctx, LDecoder d, LProperties pc) throws TechException {

        // ptClients runs twice: first the list verb, then the edit verb with "S" and the
        // TABCLIENTS_ fields. The id is read back from the context afterwards.
        try{
            ptClients clients = new ptClients();

            ctx.putS("TPF_VERBO", "qm_cfg2_clients_list");
            ctx.putS("TPF_XPAR1", "");
            clients.doRunExternal(ctx, cn, user, d, pc);

            ctx.putS("TPF_VERBO", "qm_cfg2_clients_edit");
            ctx.putS("TPF_XPAR1", "S");

            ctx.putI("TABCLIENTS_id", k.getId());
            ctx.putS("TABCLIENTS_name", k.getName());
            ctx.putS("TABCLIENTS_contact", k.getContact());
            ctx.putS("TABCLIENTS_email", k.getEmail());
            ctx.putI("TABCLIENTS_status", k.getStatus());
            ctx.putS("TABCLIENTS_notes", k.getNotes());
            ctx.putS("TABCLIENTS_sys_optilock", k.getOptilock());
            ctx.putS("TABCLIENTS_external_ref", k.getExternalRef());
            ctx.putS("TABCLIENTS_security_key", k.getSecKey());

            clients.doRunExternal(ctx, cn, user, d, pc);
        }catch(Exception ex){
            logger.error("Error while saving client", ex);
            // Every exception, user errors included, is wrapped into a TechException.
            throw new TechException("Error while saving client: "+k.toString()+" "+ex.getMessage());
        }

        return ctx.getI("TABCLIENTS_id");
    }

    /**
     * Delete a client.
     * @param clientId
     * @param cn
     * @param user
     * @param ctx
     * @param d
     * @param pc
     * @return
     * @throws TechException
     */
    public static boolean deleteClient(int clientId, Connection cn, LUser user, LContext ctx, LDecoder d, LProperties pc) throws TechException {

        // Uses the same list-first sequence as saving, with "DL:<id>". Failures are logged and
        // give false.
        ptClients clients = new ptClients();

        ctx.putS("TPF_VERBO", "qm_cfg2_clients_list");
        ctx.putS("TPF_XPAR1", "");

        try{
            clients.doRunExternal(ctx, cn, user, d, pc);

            ctx.putS("TPF_XPAR1", "DL:" + clientId);
            clients.doRunExternal(ctx, cn, user, d, pc);

            return true;
        }catch(Exception e){
            logger.error("Error while deleting client: " + clientId, e);
            return false;
        }
    }

    /**
     * Load all the clients
     * @param cn
     * @return
     * @throws TechException
     */
    public static List<Client> loadAllClients(Connection cn) throws TechException {
        // Unlike loading all cases, this keeps only rows matching the RowStatus condition.
        return doLoadClient(cn, "WHERE status "+ RowStatus.sqlInActiveOrNot(), null, -1);
    }


    /**
     * Substring search on name, contact, email, notes and external_ref. Rows whose security key
     * the user lacks are dropped after the limit; a limit of 0 or less means no limit.
     */
    public static List<Client> findClientsByQuery(Connection cn, String query, LUser user, int maxResults) throws TechException {
        String qqString = SQL.qq("%" + query + "%");
        return doLoadClient(cn, "WHERE "+
                "status "+ RowStatus.sqlInActiveOrNot()+" AND "+
                "(" +
                "name like " + qqString + " " +
                "OR contact like " + qqString + " " +
                "OR  email like " + qqString + " " +
                "OR  notes like " + qqString + " " +
                "OR external_ref like " + qqString + "  " +
                ")",
                user, maxResults);
    }




    /**
     * Fetch a list of client value objects for the VAR variable in the app
     * @param cn the database connection
     * @param clientXrefs xrefs of the clients
     * @return the items or an empty list of there is nothing matching
     * @throws TechException if the query fails
     */
    public static List<VarItem> fetchVarClients(Connection cn, Collection<String> clientXrefs) throws TechException {
        // An empty collection returns at once, before any IN clause is built with no values.
        if(clientXrefs.isEmpty())
            return Collections.emptyList();
        LTable lt = SQL.selectLt(cn,
                Str.str("SELECT `name`, `external_ref` FROM qm_clients WHERE ",
                        SQL.clauseIn("external_ref",clientXrefs)));
        List<VarItem> results = new ArrayList<VarItem>(lt.numRows());
        for(int row = 0; row < lt.numRows(); row++){
            // The name is kept as is and the xref is lowercased.
            results.add(VarClient.build(lt.getS(row,0), Str.lc(lt.getS(row,1))));
        }
        return results;
    }
}
