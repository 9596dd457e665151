/*
 * Lists and edits configuration properties held through PropsCache, without the paged SQL query
 * machinery. PTProcessVerb dispatches on the verb suffix. The list path loads every active
 * property matching the search text into one fixed table. The edit path saves or blanks a single
 * property by key. Both paths work through the inherited context pt_oC, the connection pt_conn and
 * the user pt_oU. Field labels are built once in the constructor from the table prefix, so the
 * editor reads the same context keys the page writes.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.db.PagedTransactor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration properties editor/viewer. The whole set
 * of properties is read at once and shown as a fixed list.
 * 
 * This editor subclasses directly PagedTransactor and not our
 * caching interface.
 * 
 */
public class ptConfigurationProperties extends PagedTransactor {
    
    private final Logger logger =
            LoggerFactory.getLogger(ptConfigurationProperties.class);

    public SysLog syslog = null;

    public static final String [][] SORTINGS = {
        {"by_k",   "ORDER BY dnis_k ASC",   "ORDER BY dnis_k DESC"},
        {"by_v",  "ORDER BY dnis_v ASC",   "ORDER BY dnis_v DESC"},
    };

     // tabella/db per il farlokka
    public static final String[][] TABELLA_FARLOKKA = {
        {"sys_optilock", "TABDNIS_sys_optilock", "11", "I"},
    };
    
    private final String LABEL_id;
    private final String LABEL_key;
    private final String LABEL_val;
    private final String LABEL_comment;
    private final String LABEL_optilock;

    public ptConfigurationProperties() {
        // The page size of 9999 and "-" in the table position fit an editor that never calls
        // PTSetPagedQuery and builds its list itself. The single-row table declares only the
        // optimistic-lock column.
        PTSetup(TABELLA_FARLOKKA , "CFG", "id", "-", 9999, SORTINGS);
        // Labels must be built after PTSetup, which sets the prefix and primary key field. With
        // prefix CFG and key id, LABEL_id is CFG_id, the same key the save branch resets.
        String p = getTablePrefix();
        LABEL_id = p + "_" + getPkField();
        LABEL_key = p + "_key";
        LABEL_val = p + "_val";
        LABEL_comment = p + "_comment";
        LABEL_optilock = p + "_sys_optilock";
    }
    
    /**
     * Only the suffix of TPF_VERBO matters, so any verb ending in _list or _edit is accepted
     * whatever precedes it. Anything else raises a TechException.
     */
    public void PTProcessVerb() throws TechException, UserException, OptiLockException {

        // leggi che verbo e'
        String verbo = pt_oC.getS("TPF_VERBO");
        
        //  come devo gestirlo ?
        if ( verbo.endsWith("_list")) {
            processMyList();
        } else if (verbo.endsWith("_edit")) {
            processMyEditor();
        } else {
            throw new TechException("PagedTransactor: nome del verbo non corretto");
        }
    }
    
    private void processMyList() throws TechException, UserException, OptiLockException {
        //  TABELLA elenco query != "" ?
        String q = pt_oC.getS(getCtxtLabelQuery());
        
        // The search text from the context goes straight to PropsCache. The loop then renames the
        // source columns prop_id, prop_name, prop_value and prop_comment to id, key, val and
        // comment, keeping row order.
        LTitledTable lt = PropsCache.loadAllActiveProperties(pt_conn, q, true);
        LTitledTable out = new LTitledTable();
        
        for (int i = 0; i < lt.numRows(); i++) {
            out.putI(i, "id", lt.getI(i, "prop_id"));
            out.putS(i, "key", lt.getS(i, "prop_name"));
            out.putS(i, "val", lt.getS(i, "prop_value"));
            out.putS(i, "comment", lt.getS(i, "prop_comment"));
        }

        // The list is stored under the literal key CFG__pt.ltable_list, not one derived from the
        // prefix.
        pt_oC.putLt("CFG__pt.ltable_list", out);
        
    }
    
    /**
     * The OP comes from TPF_XPAR1. D blanks the property, S saves value and comment, and -1 does
     * nothing. N and C raise a UserException, and any other OP raises a TechException.
     */
    private void processMyEditor() throws TechException, UserException, OptiLockException {
        //  leggi a cosa corrisponde l'OP
        String op = pt_oC.getS("TPF_XPAR1");
        pt_oC.getI(LABEL_id);
        String key = pt_oC.getS(LABEL_key);

        //  a seconda dell'OP, gestisci il record
        if (op.equalsIgnoreCase("N")) {
            throw new UserException("Op NEW not implemented");
        } else if (op.equalsIgnoreCase("D")) {
            
            logger.info("Deleting key:" + key);
            // Deletion goes through the same commit path as save, with an empty value and the
            // comment "Deletion".
            PropsCache.commitProperty(pt_conn, key, "", "Deletion", pt_oU);
            
        } else if (op.equalsIgnoreCase("C")) {
            throw new UserException("Op CLONE not implemented");
        } else if (op.equalsIgnoreCase("S")) {
            
            PropsCache.commitProperty(pt_conn, key, pt_oC.getS(LABEL_val), pt_oC.getS(LABEL_comment), pt_oU);
            pt_oC.putS("CFG_id", "-1");
            
        } else if (op.equalsIgnoreCase("-1")) {
            //  do nothing
        } else {
            throw new TechException("PagedTransactor: parametro non buono per editor:'" + op + "'");
        }

    }
    
    private int hash(String key) {
        // Maps any key into 1..99999999. The remainder keeps the magnitude below 99999999, abs
        // makes it non-negative, and +1 rules out zero. For example, a hashCode of -5 gives -5 %
        // 99999999 = -5, abs gives 5, and +1 gives 6.
        return (Math.abs(key.hashCode() % 99999999)) + 1 ;
    }

    /**
     * Any exception from SysLog.build falls back to a default SysLog, so callers such as
     * logConfigPropsRead never see the failure.
     */
    private SysLog sysLog() {
        try {
            return SysLog.build(pt_oU, null, null);
        } catch (Exception ex) {
            return new SysLog();
        }
    }
    
    public void logConfigPropsRead() {
        sysLog().logCfgPropsViewed(pt_conn);
    }
    
}
