/*
 * Builds a two-column table of key/value rows describing a user and stores it in the context as
 * AUTH_infoUser. With no AUTH_deferredUser, the current session user is described, including agent
 * data. With a deferred user, the caller needs both the ROBOT and USRADMIN keys, and agent data is
 * added only when the caller holds USR_AGENT. loadInfoFor replaces the items field and fills it
 * through addUserItem and addAgentItem, which all append to that shared table.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Permette di estrarre i dati di un utente
 *****************************************************************************/
public class estraeDatiUtente implements TpfProcessorInterface
{


    public void doRun(HttpServletRequest request, ServletContext context, Connection conn) throws UserException, OptiLockException, TechException
    {

        HttpSession session = request.getSession();

        LContext oCont= (LContext)session.getAttribute("TPF_CONTESTO");
        LDecoder oDec=(LDecoder)session.getAttribute("TPF_DECODER");
        LUser oUser=(LUser)session.getAttribute("TPF_USER");

        LProperties oProperties = FA.props(context);

        String deferredUser = oCont.getS("AUTH_deferredUser");

        LTable oTableInfo = new LTable();

        // An empty AUTH_deferredUser means the caller wants its own data.
        if(deferredUser.length() == 0) {

            // estraigo i dati per l'utente corrente

            oTableInfo = loadInfoFor(conn, oProperties, oUser.getLogin(), true);

        } else {

            // controlli per automatizzazione
            // - deve avere la chiave Robot
            // - deve avere la chiave UsrAdmin (di consultazione)

            if (!oUser.hasKey("ROBOT"))
                throw new UserException("Key ROBOT required to read deferred user data");

            if (!oUser.hasKey("USRADMIN"))
                throw new UserException("Key USRADMIN required to read deferred user data");

            // Whether agent rows are added depends on the caller's USR_AGENT key, not on the keys
            // of the user being read.
            oTableInfo = loadInfoFor(conn, oProperties, deferredUser, oUser.hasKey("USR_AGENT"));

        }

        oCont.putLt("AUTH_infoUser", oTableInfo);

    }

    /**
     * Row buffer shared by loadInfoFor and the add helpers; each loadInfoFor call starts it
     * afresh.
     */
    LTable items = null;

    private LTable loadInfoFor(Connection conn, LProperties oProperties, String login, boolean addAgent) throws TechException {

        items = new LTable();

        LUser oU2 = null;

        try {
            // Loads the user by login without a password. A failed lookup surfaces as a
            // TechException carrying the LogonException text.
            oU2 = FA.logOnNoPassword(conn, oProperties, login);
        } catch (LogonException e) {
            throw new TechException(e.toString());
        }
        addUserItem("user_id", oU2.getNumericUserId() + "");
        addUserItem("login", oU2.getLogin());
        addUserItem("real_name", oU2.getRealName());
        addUserItem("class_name", oU2.getDesClasse());
        addUserItem("keys", oU2.getSetOfActiveKeys());
        addUserItem("n_logons", oU2.getNLogon());
        addUserItem("email", oU2.getEmail());
        // getAbilitato is converted with U.cint: 1 gives 'true', and any other result gives
        // 'false'.
        addUserItem("enabled", U.cint(oU2.getAbilitato()) == 1 ? "true" : "false");
        addUserItem("last_logon", oU2.getLastLogon());
        addUserItem("comment", oU2.getCommento());
        addUserItem("token", oU2.getToken());

        if (addAgent) {

            // The agent row is matched on nome_agente equal to the login. The LEFT JOINs with
            // IFNULL give empty strings when the agent has no location, group or supervisor.
            LTitledTable ltTemp = SQL.selectLtt(conn,
                    "SELECT `id_agente` as id, `descr_agente` as description, " +
                            "            `aliases` as aliases, " +
                            "            `current_terminal` as current_terminal, " +
                            "            `vnc_url`, `xmpp_address`, `payroll_code`, " +
                            "            `chiave_agente` as visibility_key, " +
                            "            IFNULL(L.loc_name, '') as location, " +
                            "            IFNULL(G.group_name, '') as group_name, " +
                            "            IFNULL(U.login, '') as supervised_by " +
                            " FROM agenti_noti A " +
                            " LEFT JOIN locations L ON A.location = L.id_location " +
                            " LEFT JOIN agent_groups G ON A.group_by =  G.id_group " +
                            " LEFT JOIN arch_users U ON A.supervised_by = U.user_id " +
                            " WHERE nome_agente = '" + SQL.quoteString(login) + "'");
            // Agent items are added only when exactly one row matches. No match or several matches
            // add none, leaving only the eleven user rows.
            if (ltTemp.numRows() == 1) {
                addAgentItem(ltTemp, "id");
                addAgentItem(ltTemp, "description");
                addAgentItem(ltTemp, "aliases");
                addAgentItem(ltTemp, "location");
                addAgentItem(ltTemp, "group_name");
                addAgentItem(ltTemp, "current_terminal");
                addAgentItem(ltTemp, "vnc_url");
                addAgentItem(ltTemp, "supervised_by");
                addAgentItem(ltTemp, "xmpp_address");
                addAgentItem(ltTemp, "visibility_key");
                addAgentItem(ltTemp, "payroll_code");
            }

        }

        return items;
    }

    /**
     * Appends at index numRows, with the key in column 0 and the value in column 1; with 11 user
     * rows present, the next item lands in row 11.
     */
    private void addItem(String k, String v) {
        int i = items.numRows();
        items.putS(i, 0, k);
        items.putS(i, 1, v);
    }

    private void addUserItem(String k, String v)
    {
        // Example: 'login' is stored as 'user.login'.
        addItem("user." + k, v);
    }

    private void addAgentItem(LTitledTable ltTemp, String k) {
        // Reads the column by its SQL alias from row 0, the only row, and stores it under a
        // prefixed key such as 'agent.id'.
        String value = ltTemp.getS(0, k);
        addItem("agent." + k, value);
    }

}
