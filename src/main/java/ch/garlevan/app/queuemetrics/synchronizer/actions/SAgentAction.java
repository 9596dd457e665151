/*
 * Synchronizes one agent record, and optionally a linked user login, by filling request keys in a
 * shared LContext and running the agent and user configuration handlers through doRunExternal.
 * TPF_VERBO and TPF_XPAR1 are set before every run, and a list run precedes each edit or delete
 * run, so the order of puts and runs matters. Update reads the stored update_protection flag from
 * agenti_noti, while delete uses the flag held on the SAgent. cleanUp removes or blanks the
 * request keys and several agent keys so the next action sharing the context does not inherit
 * them.
 */
package ch.garlevan.app.queuemetrics.synchronizer.actions;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgent;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptAgents;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptUsers;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.Collections;
import java.util.Map;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SAgentAction
 *
 * Does both Agent and User management.
 * In case the Agent needs a login set up, do not forget to set an agent class (which needs to be existing) and a password to use.
 */

public class SAgentAction extends SAction {
    /**
     * Shadows the SAction logger so that messages name this class.
     */
    static final Logger logger = LoggerFactory.getLogger(SAgentAction.class);

    /**
     * Public field, so Jackson can populate it directly when the action is read from JSON.
     */
    public SAgent agent;

// maps agent names to their ids, so deletion can skip the paged list lookup
    private Map<String, String> agentMap = Collections.emptyMap();

    /**
     * The no-argument form starts from an empty SAgent in mode UPDATE, replacing the base default
     * of CREATE.
     */
    public SAgentAction() {
        this.agent = new SAgent();
        this.mode = SAction.Mode.UPDATE;
    }

    /**
     * Supplies the name-to-id map consulted by deleteDb; containsKey is case-sensitive, unlike the
     * page scan, so keys must match getAgent_id exactly.
     */
    public void setupAgentMap(Map<String, String> agentMap) {
        this.agentMap = agentMap;
    }


    public SAgentAction(SAgent agent, Mode mode) {
        this.agent = agent;
        this.mode = mode;
    }

    /**
     * Each mode maps to a label; for example, a DELETE action gives "Delete | " plus the agent
     * text. The final branch returns an empty string when mode is null.
     */
    @Override
    public String toString() {
        if (this.mode == SAction.Mode.CREATE) {
            return "Create | " + agent.toString();
        } else if (this.mode == SAction.Mode.DELETE) {
            return "Delete | " + agent.toString();
        } else if (this.mode == SAction.Mode.UPDATE) {
            return "Update | " + agent.toString();
        } else {
            return "";
        }
    }

    @Override
    public void createDb(Connection conn, LContext ctx, LUser user,
                         LDecoder d, ServletContext ctx1)
            throws TechException, UserException, OptiLockException {
        logger.error("Creating Agent " + this.agent.toString());
        ptAgents pt = new it.garlevan.app.queuemetrics.configurazione.cfg2.ptAgents();

        LProperties props = FA.props(ctx1);
        ctx.putS("TPF_VERBO", "qm_cfg2_agents_list");
        ctx.putS("TPF_XPAR1", "");

        pt.doRunExternal(ctx, conn, user, d, props);
        ctx.putS("TPF_VERBO", "qm_cfg2_agents_edit");
        ctx.putS("TPF_XPAR1", "S");

        ctx.putS("TABAGENTI_NOTI_nome_agente", agent.getAgent_id());
        ctx.putS("TABAGENTI_NOTI_descr_agente", agent.getAgent_name());
        // Aliases are joined with "|", so ["a","b"] becomes "a|b"; an empty alias list yields "".
        ctx.putS("TABAGENTI_NOTI_aliases", String.join("|", agent.getAgent_aliases()));
        ctx.putS("TABAGENTI_NOTI_current_terminal", agent.getAgent_extension());

        ctx.putS("TABAGENTI_NOTI_sip_login", agent.getAgent_sip_user());
        ctx.putS("TABAGENTI_NOTI_sip_pwd", agent.getAgent_sip_pass());
        ctx.putS("TABAGENTI_NOTI_sip_realm", agent.getAgent_sip_realm());
        ctx.putS("TABAGENTI_NOTI_sip_uri", agent.getAgent_sip_uri());

        ctx.putS("TABAGENTI_NOTI_external_reference", agent.getExternal_reference());
        ctx.putS("TABAGENTI_NOTI_xmpp_address", agent.getAgent_im());
        ctx.putS("TABAGENTI_NOTI_vnc_url", agent.getAgent_vnc());

        ctx.putI("TABAGENTI_NOTI_delete_protection", agent.isProtectedFromDelete()?1:0);
        ctx.putI("TABAGENTI_NOTI_update_protection", agent.isProtectedFromUpdate()?1:0);

        pt.doRunExternal(ctx, conn, user, d, props);
        ctx.putS("TPF_VERBO", "qm_cfg2_agents_list");
        ctx.putS("TPF_XPAR1", "");

        pt.doRunExternal(ctx, conn, user, d, props);

        if (!agent.getUser_class().equalsIgnoreCase("")) {
            this.createLinkedUser(conn, ctx, user, d, ctx1);
        }
    }

    /**
     * Does nothing unless isUserToBeCreated is true. Otherwise it runs the users list and scans
     * columns 1 and 2 of the result for the agent id, ignoring case, and creates the user only
     * when neither column matches. Only the table returned by that single list run is scanned.
     */
    private void createLinkedUser(Connection conn, LContext ctx, LUser user,
                                  LDecoder d, ServletContext ctx1)
            throws TechException, UserException, OptiLockException {
        // only creating users if needed
        if (agent.isUserToBeCreated()) {
            logger.debug("Creating linked User");
            ptUsers pt = new ptUsers();

            ctx.putS("TPF_VERBO", "qm_cfg2_users_list");
            ctx.putS("TPF_XPAR1", "");

            pt.doRunExternal(ctx, conn, user, d, FA.props(ctx1), ctx1);

            // The list run leaves its rows in the context under this key, which is why the run
            // must come before this read.
            LTable users = ctx.getLt("TABUSERS__pt.ltable_list");

            String firstUserId = "";
            String lastUserId = "";
            boolean userFound = false;
            // Check if linked user exists
            for (int i = 0; i < users.numRows(); i++) {
                String firstname = users.getS(i, 1);
                String surname = users.getS(i, 2);
                if (firstname.equalsIgnoreCase(this.agent.getAgent_id()) || surname.equalsIgnoreCase(this.agent.getAgent_id())) {
                    // FOUND
                    userFound = true;
                    logger.debug("User already exists ");
                    break;
                }
            }
            if (!userFound) {
                createUser(conn, ctx, user, d, ctx1);
            }
        }
    }

    /**
     * Fills the login and real name, puts the password in both the new and confirm keys, marks the
     * user "1" for enabled, and runs the edit verb with XPAR1 "S".
     */
    private void createUser(Connection conn, LContext ctx, LUser user,
                            LDecoder d, ServletContext ctx1)
            throws TechException, UserException, OptiLockException {
        ptUsers pt = new ptUsers();
        ctx.putS("TPF_VERBO", "qm_cfg2_users_edit");
        ctx.putS("TPF_XPAR1", "S");

        ctx.putS("TABUSERS_login", agent.getAgent_id());
        ctx.putS("TABUSERS_real_name", agent.getAgent_name());
        ctx.putS("TABUSERS_password_new", agent.getUser_password());
        ctx.putS("TABUSERS_password_confirm", agent.getUser_password());

        // A class value for which U.cint gives a positive number is used as-is, so "3" stays "3".
        // Any other value is treated as a class name and resolved by getUserClassId; for example,
        // "Agents" becomes the id_classe of the matching row.
        if (U.cint(agent.getUser_class()) > 0) {
            ctx.putS("TABUSERS_classe", agent.getUser_class());
        } else {
            ctx.putS("TABUSERS_classe", getUserClassId(agent.getUser_class(), conn));
        }

        ctx.putS("TABUSERS_abilitato", "1");

        pt.doRunExternal(ctx, conn, user, d, FA.props(ctx1), ctx1);
    }

    @Override
    public void updateDb(Connection conn, LContext ctx, LUser user,
                         LDecoder d, ServletContext ctx1)
            throws TechException, UserException, OptiLockException {
        logger.error("Updating Agent " + this.agent.toString());
        String sql = "SELECT id_agente, nome_agente, update_protection from agenti_noti where nome_agente = " + SQL.qq(agent.getAgent_id());
        LTable agentTable = new LTable();
        agentTable = SQL.selectLt(conn, sql);
        boolean updateExclusion = false;
        if (agentTable.numRows() > 0) {
            updateExclusion = agentTable.getI(0, 2) == 1;
        }
        logger.error("is agent protected from update?`" + updateExclusion);
        if (!updateExclusion) {
            ptAgents pt = new ptAgents();
            ctx.putS("TPF_VERBO", "qm_cfg2_agents_list");
            ctx.putS("TPF_XPAR1", "");
            pt.doRunExternal(ctx, conn, user, d, FA.props(ctx1));

            String agentName = this.agent.getAgent_id();
            String id = "";
            // The match is made against the SQL result, not the page list. If no row matches, id
            // stays "" and the next run repeats the list verb left from the step above.
            for (int row = 0; row < agentTable.numRows(); row++) {
                if (agentName.equalsIgnoreCase(agentTable.getS(row, 1))) {
                    id = agentTable.getS(row, 0);
                    ctx.putS("TPF_VERBO", "qm_cfg2_agents_edit");
                    ctx.putS("TPF_XPAR1", id);
                }
            }
            pt.doRunExternal(ctx, conn, user, d, FA.props(ctx1));
            ctx.putS("TABAGENTI_NOTI_id_agente", id);
            ctx.putS("TABAGENTI_NOTI_nome_agente", this.agent.getAgent_id());
            ctx.putS("TABAGENTI_NOTI_descr_agente", this.agent.getAgent_name());
            ctx.putS("TABAGENTI_NOTI_aliases", String.join("|", this.agent.getAgent_aliases()));
            ctx.putS("TABAGENTI_NOTI_current_terminal", this.agent.getAgent_extension());

            // sip
            ctx.putS("TABAGENTI_NOTI_sip_login", agent.getAgent_sip_user());
            ctx.putS("TABAGENTI_NOTI_sip_pwd", agent.getAgent_sip_pass());
            ctx.putS("TABAGENTI_NOTI_sip_realm", agent.getAgent_sip_realm());
            ctx.putS("TABAGENTI_NOTI_sip_uri", agent.getAgent_sip_uri());
            ctx.putS("TABAGENTI_NOTI_external_reference", agent.getExternal_reference());
            ctx.putS("TABAGENTI_NOTI_xmpp_address", agent.getAgent_im());
            ctx.putS("TABAGENTI_NOTI_vnc_url", agent.getAgent_vnc());

            ctx.putI("TABAGENTI_NOTI_delete_protection", agent.isProtectedFromDelete()?1:0);
            ctx.putI("TABAGENTI_NOTI_update_protection", agent.isProtectedFromUpdate()?1:0);

            ctx.putS("TPF_VERBO", "qm_cfg2_agents_edit");
            ctx.putS("TPF_XPAR1", "S");

            pt.doRunExternal(ctx, conn, user, d, FA.props(ctx1));

            if (!agent.getUser_class().equalsIgnoreCase("") &&
                    !agent.getUser_password().equalsIgnoreCase("")) {
                this.createLinkedUser(conn, ctx, user, d, ctx1);
            }
        } else {
            logger.error("Cannot update, the agent is protected from updating");
        }
    }

    @Override
    public void deleteDb(Connection conn, LContext ctx, LUser user,
                         LDecoder d, ServletContext ctx1)
            throws TechException, UserException, OptiLockException {
        logger.error("Deleting Agent " + this.agent.toString());
        if (!agent.isProtectedFromDelete()) {
            ptAgents pt = new ptAgents();
            ctx.putS("TPF_VERBO", "qm_cfg2_agents_list");
            ctx.putS("TPF_XPAR1", "");
            pt.doRunExternal(ctx, conn, user, d, FA.props(ctx1));

            // First page of the list run just made; it is reread after each page request.
            LTable agentTable = ctx.getLt("TABAGENTI_NOTI__pt.ltable_list");

            String agentName = this.agent.getAgent_id();
            int row = 0;
            boolean found = false;
            // A map hit sets found before the walk, so the loop never runs and the table read
            // above goes unused.
            if (agentMap.containsKey(agentName)) {
                ctx.putS("TPF_XPAR1", "DL:" + agentMap.get(agentName));
                found = true;}
            // walk the paged agent list until the agent is found or the pages run out
            while (!found) {
                while (row < agentTable.numRows()) {
                    if (agentName.equalsIgnoreCase(agentTable.getS(row, 1))) {
                        ctx.putS("TPF_XPAR1", "DL:" + agentTable.getI(row,0));
                        found = true;
                        break;
                    }
                    row += 1;
                }
                // Requests the next page with XPAR1 "N" while the current page is below the total
                // and no match has been found. When the pages run out, found is set only to end
                // the loop, and XPAR1 keeps the value from the last list request.
                if (agentTable.getPaginaCorrenteQuery() < agentTable.getNPagineTotaliQuery() && !found) {
                    ctx.putS("TPF_VERBO", "qm_cfg2_agents_list");
                    ctx.putS("TPF_XPAR1", "N");
                    pt.doRunExternal(ctx, conn, user, d, FA.props(ctx1));
                    agentTable = ctx.getLt("TABAGENTI_NOTI__pt.ltable_list");
                } else {
                    found = true;
                }
                // Restarts the scan at the first row of the newly loaded page.
                row = 0;
            }
            pt.doRunExternal(ctx, conn, user, d, FA.props(ctx1));
        } else {
            logger.error("Cannot delete, agent is protected from deletion");
        }
    }

    @Override
    public void cleanUp(LContext ctx) {
        ctx.eliminaPrefisso("TPF_");
        ctx.putS("TABAGENTI_NOTI_id_agente", "");
        ctx.putS("TABAGENTI_NOTI_nome_agente", "");
        ctx.putS("TABAGENTI_NOTI_descr_agente", "");
        ctx.putS("TABAGENTI_NOTI_aliases", "");

        ctx.putS("TABAGENTI_NOTI_current_terminal", "");
        ctx.eliminaPrefisso("TABUSERS");
    }

    @Override
    public String getDescriptor(){
        return this.agent.getAgent_name();
    }

    /**
     * Loads all rows of arch_classes and returns the id_classe of the first row whose name
     * matches, ignoring case. With no match, or on a TechException, it returns the name unchanged,
     * and the caller passes that text on as the class.
     */
    private String getUserClassId(String class_name, Connection conn) {
        String sql = "SELECT id_classe, nome_classe FROM arch_classes";
        LTable classTable = null;
        try {
            classTable = SQL.selectLt(conn, sql);

            for (int row = 0; row < classTable.numRows(); row++) {
                if (classTable.getS(row, 1).equalsIgnoreCase(class_name)) {
                    return classTable.getS(row, 0);
                }
            }
        } catch (TechException e) {
            return class_name;
        }

        return class_name;
    }
}
