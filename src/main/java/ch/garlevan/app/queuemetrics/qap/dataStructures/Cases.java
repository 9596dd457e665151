package ch.garlevan.app.queuemetrics.qap.dataStructures;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VarCase;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VarItem;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptCases;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cases Utils
 */
public class Cases {
    
    private static final Logger logger = LoggerFactory.getLogger(Cases.class);
    
    private Cases() {
    }
    
    /**
     * Save a Case in the database. Note that we don't use upsert here! Internally ptCases handles it
     * @param c
     * @param cn
     * @param user
     * @param ctx
     * @param d
     * @param pc
     * @return the id associated with the new case.
     * @throws TechException
     */
    public static int saveCase(Case c, Connection cn, LUser user, LContext ctx, LDecoder d, LProperties pc) throws TechException, UserException {
        
        // ptCases runs twice. The first run uses the list verb with an empty parameter, and the
        // second uses the edit verb with "S" plus the TABCASES_ fields. The order of these context
        // keys must be kept.
        try {
            ptCases cases = new ptCases();
            
            ctx.putS("TPF_VERBO", "qm_cfg2_cases_list");
            ctx.putS("TPF_XPAR1", "");
            
            cases.doRunExternal(ctx, cn, user, d, pc);
            
            ctx.putS("TPF_VERBO", "qm_cfg2_cases_edit");
            ctx.putS("TPF_XPAR1", "S");
            
            ctx.putI("TABCASES_id", c.getId());
            ctx.putS("TABCASES_title", c.getTitle());
            ctx.putS("TABCASES_external_ref", c.getExternalRef());
            ctx.putI("TABCASES_client_id", c.getClientId());
            ctx.putS("TABCASES_contact", c.getContact());
            ctx.putS("TABCASES_email", c.getEmail());
            ctx.putI("TABCASES_status", c.getStatus());
            ctx.putS("TABCASES_notes", c.getNotes());
            ctx.putS("TABCASES_sys_optilock", c.getOptilock());
            ctx.putS("TABCASES_security_key", c.getSecurityKey());
            
            cases.doRunExternal(ctx, cn, user, d, pc);
            
        } catch(UserException ex){
            // A UserException is passed on unchanged so the caller can tell a user error apart.
            // Every other exception is logged and wrapped into a TechException.
            logger.error("Error while saving case: ", ex);
            throw ex;
        } catch(Exception ex){
            logger.error("Error while saving case: ", ex);
            throw new TechException("Cannot save case "+c+" - "+ex);
        }
        // Returns whatever TABCASES_id the context holds after the edit run, not just the id that
        // went in.
        return ctx.getI("TABCASES_id");
    }
    
    /**
     * Deletes a case
     * @param caseId is case id
     * @param cn is jdbc connection
     * @param user is user executing the delete
     * @param ctx is the context from the request
     * @param d is the decoder
     * @param pc is the properties for TPF
     * @return a boolean true if it ran successfully, false otherwise
     * @throws TechException
     */
    
    public static boolean deleteCase(int caseId, Connection cn, LUser user,
                                     LContext ctx, LDecoder d, LProperties pc) throws TechException {
        
        // Uses the same list-first sequence as saving. The delete is requested through TPF_XPAR1
        // "DL:<id>", for example "DL:42". Any exception is logged and reported as false instead of
        // being thrown.
        ptCases cases = new ptCases();
        
        ctx.putS("TPF_VERBO", "qm_cfg2_cases_list");
        ctx.putS("TPF_XPAR1", "");
        
        
        try{
            cases.doRunExternal(ctx, cn, user, d, pc);
            
            ctx.putS("TPF_XPAR1", "DL:" + caseId);
            cases.doRunExternal(ctx, cn, user, d, pc);
            
            return true;
        } catch(Exception e){
            logger.error("Error while deleting case: " + caseId, e);
            return false;
        }
        
        
    }
    
    /**
     * Load all the cases
     * @param cn
     * @return a list of cases.
     * @throws TechException
     */
    public static List<Case> loadAllCases(Connection cn) throws TechException {
        // Empty where clause and no user, so there is no security-key filtering, no limit and no
        // transactions.
        return doLoadCases(cn, "", null, -1, false);
    }
    
    /**
     * Load cases for a list of cases IDs.
     * @param cn
     * @param siblingCasesId
     * @return list of cases
     * @throws TechException
     */
    public static List<Case> loadCases(Connection cn, List<Integer> siblingCasesId) throws TechException {
        return doLoadCases(cn, "WHERE "+ SQL.clauseIn_Int("C.id", siblingCasesId), null, -1, false);
    }
    
    /**
     * Load a single case, with transactions included
     * @param cn is jdbc Connection
     * @param eventId is the case id
     * @return Case.class object
     * @throws TechException
     */
    public static Case loadCaseWithTransactions(Connection cn, int eventId) throws TechException {
        
        // Returns null when no row matches and also when more than one row matches.
        List<Case> lst = doLoadCases(cn, "WHERE C.id =  " + SQL.qq(eventId), null, -1, true);
        
        if (lst.size()==1) {
            return lst.get(0);
        }
        return null;
    }
    
    /**
     * Load a single case, with transactions included
     * @param cn is jdbc Connection
     * @param event_xref is case external reference
     * @return Case.class object
     * @throws TechException
     */
    public static Case loadCaseWithTransactions(Connection cn, String event_xref) throws TechException {
        // Returns null when no row matches and also when more than one row matches.
        List<Case> lst = doLoadCases(cn, "WHERE C.external_ref =  " + SQL.qq(event_xref), null, -1, true);
        
        if (lst.size()==1) {
            return lst.get(0);
        }
        return null;
    }
    
    
    
    /**
     * Loads all the cases with any criteria
     * @param cn
     * @param whereClause
     * @param u is the user property
     * @param limitAt
     * @param loadAllTransactions
     * @return List of cases Case.class objects
     * @throws TechException
     */
    private static List<Case> doLoadCases(Connection cn, String whereClause, LUser u, int limitAt, boolean loadAllTransactions) throws TechException {
        // whereClause is put in verbatim, so it must be empty or start with WHERE. LIMIT is added
        // only when limitAt > 0; "LIMIT 0, n" means the first n rows by title.
        LTitledTable ltt = SQL.selectLtt(cn,
                Str.str("SELECT C.id, C.title, C.external_ref, C.client_id, " +
                                "K.name as client_name," +
                                "    C.contact, C.email, C.status, C.notes, C.sys_optilock, C.security_key " +
                                "FROM qm_cases C LEFT JOIN qm_clients K on C.client_id = K.id  ",
                        whereClause,
                        " ORDER BY C.title ASC ",
                        limitAt>0 ? " LIMIT 0, "+limitAt : ""));
        
        List<Case> lc = new ArrayList<Case>();
        
        for (int nr = 0; nr< ltt.numRows(); ++nr) {
            boolean passed = true;
            // Rows whose security_key the user lacks are dropped after the SQL limit, so fewer
            // than limitAt cases may come back. With a null user every row passes.
            if(u != null){
                passed = u.hasKey(ltt.getS(nr, "security_key"));
            }
            if(passed){
                Case c = Case.build(ltt.getI(nr, "id"),
                        ltt.getS(nr, "title"),
                        ltt.getS(nr, "external_ref"),
                        ltt.getI(nr, "client_id"),
                        ltt.getS(nr, "contact"),
                        ltt.getS(nr, "email"),
                        ltt.getI(nr, "status"),
                        ltt.getS(nr, "notes"),
                        ltt.getS(nr, "sys_optilock"),
                        ltt.getS(nr, "client_name"),
                        ltt.getS(nr, "security_key"));
                if (loadAllTransactions) {
                    // Loading transactions runs one extra read per case row.
                    c.setTransactions(ItemNotes.readAll(cn, LinkedTo.CASE, ltt.getI(nr, "id"), u));
                }
                lc.add(c);
            }
        }
        
        return lc;
    }
    
    
    /**
     * Find a case by query
     * @param cn is jdbc connection
     * @param query search token
     * @param user is user on behalf of which we run the query (used to check the key)
     * @param maxResults counts max result, unlimited if <= 0
     * @return
     * @throws TechException
     */
    public static List<Case> findCasesByQuery(Connection cn, String query, LUser user, int maxResults) throws TechException {
        // The search token is wrapped in % for a substring match on title, contact, email, notes
        // and external_ref. Rows are also limited by RowStatus.
        String qqString = SQL.qq("%" + query + "%");
        return doLoadCases(cn, "WHERE "+
                "C.status "+ RowStatus.sqlInActiveOrNot()+" AND "+
                "(" +
                "C.title like " + qqString + " " +
                "OR C.contact like " + qqString + " " +
                "OR  C.email like " + qqString + " " +
                "OR  C.notes like " + qqString + " " +
                "OR C.external_ref like " + qqString + "  " +
                ")", user, maxResults, false);
    }
    
    /**
     * load cases related to the client
     * @param cn
     * @param client_id
     * @param limitTo
     * @return a fresh LTTable with all info.
     * @throws TechException
     */
    public static LTable loadCasesForClient(Connection cn, int client_id, int limitTo) throws TechException {
        // limitTo is placed straight into the SQL. The newest cases by sys_dt_creazione come
        // first.
        return SQL.selectLt(cn,
                "SELECT id, title, external_ref, status FROM qm_cases C " +
                        "WHERE C.client_id = " + SQL.qq(client_id)+
                        "AND C.`status` "+RowStatus.sqlInActiveOrNot()+
                        "ORDER BY sys_dt_creazione DESC LIMIT 0, "+limitTo );
    }
    
    /**
     * check if there are cases for a client
     * @param cn
     * @param client_id
     * @return
     * @throws TechException
     */
    public static boolean areThereCasesForClient(Connection cn, int client_id) throws TechException {
        // A limit of 1 is enough to test whether any case exists.
        return loadCasesForClient(cn, client_id, 1).numRows()>0;
    }
    
    /**
     * Fetch a list of case objects used for the VAR variable in the app
     * @param cn the database connection
     * @param casesXref a set of case xrefs to fetch
     * @return the value objects, or an empty list
     * @throws TechException if the query can't run
     */
    public static List<VarItem> fetchVarCases(Connection cn, Collection<String> casesXref) throws TechException {
        // An empty collection returns at once, before any IN clause is built with no values.
        if(casesXref.isEmpty())
            return Collections.emptyList();
        LTable lt = SQL.selectLt(cn,
                Str.str(
                        "SELECT C.`title`, C.`external_ref`, K.`external_ref` " +
                        " FROM qm_cases C " +
                        " LEFT JOIN qm_clients K on C.client_id = K.id   " +
                        " WHERE ",
                        SQL.clauseIn("C.external_ref", casesXref)));
        
        List<VarItem> results = new ArrayList<VarItem>(lt.numRows());
        for(int row = 0; row < lt.numRows(); row++){
            // The case and client xrefs are lowercased and the title is kept as is. Because of the
            // LEFT JOIN, a case with no client yields whatever the table returns for the missing
            // client column.
            results.add(VarCase.build(lt.getS(row,0), Str.lc(lt.getS(row,1)), Str.lc(lt.getS(row,2))));
        }
        
        return results;
    }
    
    /**
     * Fetch the external refs of all the cases linked to a client.
     * @param cn
     * @param kUnion The client external ref
     * @return a list of cases (likely an empty list
     */
    public static List<String> fetchAllCasesLinkedToClient(Connection cn, String kUnion) throws TechException {
        // The WHERE clause on K.external_ref drops cases that have no client, so the LEFT JOIN
        // behaves like an inner join here.
        LTable lt = SQL.selectLt(cn,
                Str.str(
                        "SELECT C.`external_ref` " +
                        " FROM qm_cases C " +
                        " LEFT JOIN qm_clients K on C.client_id = K.id " +
                        " WHERE K.`external_ref`= ",
                        SQL.qq(kUnion)));
        List<String> results = new ArrayList<String>();
        for(int row = 0; row < lt.numRows(); row++){
            results.add(lt.getS(row,0));
        }
        return results;
    }
}
