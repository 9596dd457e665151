/*
 * Manages agent group records by plugging hooks into CacheAwarePagedTransactor. The constructor
 * registers the table, context prefix TABAGENTGROUPS, key column id_group, table name and sort
 * options. doRun binds session context, connection, user, decoder and properties, then hands
 * control to PTProcessVerb. The PT* overrides build the paged list query, fill each listed row's
 * user count, seed new records and enrich loaded ones. They also block deletion of a group still
 * in use and saving of one that is incomplete or duplicated. Usage is counted as agenti_noti rows
 * whose group_by equals the group id.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ptAgentGroups extends CacheAwarePagedTransactor implements TpfProcessorInterface {
    /**
     * Each entry holds a sort key followed by its ascending and descending ORDER BY clauses, and
     * the table is handed to PTSetup.
     */
    public static final String[][] SORTINGS = new String[][] {
        {"nome", "ORDER BY group_name ASC", "ORDER BY group_name DESC"},
        {"des", "ORDER BY group_description ASC", "ORDER BY group_description DESC"},
        {"chiavi", "ORDER BY read_key ASC", "ORDER BY read_key DESC"}
    };

    public ptAgentGroups() {
        super();
        PTSetup(KA.TABELLA_AGENT_GROUPS, "TABAGENTGROUPS", "id_group", "agent_groups", 30, SORTINGS);
    }

    @Override public void doRun(HttpServletRequest req, ServletContext sc, Connection cx)  throws UserException, OptiLockException, TechException {
        HttpSession ses = req.getSession();
        LContext C = (LContext) ses.getAttribute("TPF_CONTESTO");
        LDecoder J = (LDecoder) ses.getAttribute("TPF_DECODER");

        // Done before PTProcessVerb so the hooks below run with this request's context, connection
        // and user.
        PTSetEnvironment(C, cx, (LUser) ses.getAttribute("TPF_USER"), J, FA.props(sc));

        PTProcessVerb();
    }

    @Override
    public CacheAwarePagedTransactor.EditorLoggingInfo getLoggingConfiguration() {
        return CacheAwarePagedTransactor.EditorLoggingInfo.build(
                4011,
                4012, "TABAGENTGROUPS_group_name"
        );
    }

    @Override
    public List<String> requiredSecurityKeys() {
        // USR_AGROUPS is the only key this editor lists as required.
        return Str.iListOf("USR_AGROUPS");
    }

    @Override public void PTSelectListSql(String CMD, String Q) throws TechException {
        // The literal 0 as n_users reserves column 5, which PTImproveResultLtable fills while
        // reading the id from column 0. Reordering these fields breaks both indexes.
        String fields = "id_group, group_name, group_description, group_icon, read_key, 0 as n_users ";
        String ord = "ORDER BY group_name ASC";

        // Only the WithQuery command with non-empty text filters, by substring on name,
        // description or read key. Any other command or an empty Q lists all groups. The label
        // shows the raw text, while the SQL uses the quoted form.
        if (CMD.equalsIgnoreCase("WithQuery") && Q.length()>0) {
            String Qs = SQL.quoteString(Q);
            PTSetPagedQuery("Restriction: "+Q, fields,
                    " FROM agent_groups " +
                    " WHERE ( group_name like '%"+Qs+"%' " +
                    "OR group_description like '%"+Qs+"%' " +
                    "OR read_key like '%"+Qs+"%')", ord);
        } else {
            PTSetPagedQuery("",fields,
                    "FROM agent_groups "+
                    " ", ord);
        }
    }

    @Override public LTable PTImproveResultLtable(LTable qos) throws TechException {
        // Runs one count query per listed row, replacing the placeholder 0.
        for(int r=0; r<qos.numRows(); ++r) {
            qos.putI(r, 5, getNUsersPerGroup(qos.getI(r, 0)));
        }
        return qos;
    }

    @Override public void PTCloneThisRecord(int wasID) throws TechException, UserException {
        // On clone only group_name is adjusted, and PTRecordJustCloned does nothing further.
        fixNewRecordName("group_name");
    }

    @Override public void PTRecordJustCloned(int wasID, int justClonedID) throws TechException {
    }

    @Override public void PTSetEmptyRecord() throws TechException {
        // A new group starts with a count of 0 and, unlike a loaded record, gets no user list.
        pt_oC.putI("TABAGENTGROUPS_opt_n_users", 0);
    }

    @Override public void PTImproveLoadedRecord(int id) throws TechException, UserException {
        // A loaded record gets both the live count and the name and description of every agent in
        // the group.
        pt_oC.putI("TABAGENTGROUPS_opt_n_users", getNUsersPerGroup(id));
        pt_oC.putLt("TABAGENTGROUPS_opt_list_users", getUsersListPerClasse(id));
    }

    @Override public void PTAssertRecordIsDeletable(int id) throws TechException, UserException {
        // e' un mastro
        int z=getNUsersPerGroup(id);
        if (z>0)
            throw new UserException("Cannot delete group #"+id+" as it is in use "+z+" time(s).");
    }

    private int getNUsersPerGroup(int idGroup) throws TechException {
	// The id is an int, so it is appended directly, with no quoting.
	String s1 = "SELECT count( * ) as C FROM agenti_noti WHERE `group_by` = "+idGroup;
        return U.cint(SQL.selectScalare(pt_conn, s1));
    }

    private LTable getUsersListPerClasse(int idGroup) throws TechException {
	String s1 = "SELECT nome_agente, descr_agente FROM agenti_noti WHERE `group_by` = "+idGroup;
        return SQL.selectLt(pt_conn, s1);
    }

    @Override public void PTValidateRecord() throws TechException, UserException {
        // Checks run in order: name, description, then the duplicate check. The first failure
        // stops the save with its message.
        if (!pt_oC.defined("TABAGENTGROUPS_group_name")) {
            throw new UserException("Please enter a valid group name");
        }
        if (!pt_oC.defined("TABAGENTGROUPS_group_description")) {
            throw new UserException("Please enter a group description");
        }

	// The record's own id is passed together with the name, so the duplicate check knows which
	// record is being saved.
	if (isFieldValueAlreadyPresent(pt_oC.getI("TABAGENTGROUPS_id_group"), "group_name", pt_oC.getS("TABAGENTGROUPS_group_name")))
            throw new UserException("The agent group you entered is already present.");
    }
}
