package ch.garlevan.app.queuemetrics.svc.memo;

import ch.garlevan.app.queuemetrics.qap.containers.AgentVisibleGroup;
import ch.garlevan.app.queuemetrics.qap.containers.AgentVisibleUser;
import ch.garlevan.app.queuemetrics.svc.BaseJsonService;
import ch.garlevan.app.queuemetrics.svc.BaseSystemSettings;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads what the memo page (/memo.jsp) needs: its labels in MEMO_LanguageLabels and its settings,
 * with the users and groups (classes) a memo can be sent to, in MEMO_cfg.
 */
public class TpfLoadPageMemo implements TpfProcessorInterface {

    private static final Logger logger = LoggerFactory.getLogger(TpfLoadPageMemo.class);

    @Override
    public void doRun(HttpServletRequest req, ServletContext sc, Connection conn) throws UserException, OptiLockException, TechException {
        HttpSession sess = req.getSession();
        LContext ctx = (LContext) sess.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) sess.getAttribute("TPF_DECODER");
        LUser user = (LUser) sess.getAttribute("TPF_USER");

        // Without a logged-on user nothing is loaded; the page itself sends the user to log on.
        if (user.getNumericUserId() == 0) {
            logger.info("User not logged on");
            return;
        }

        MemoSystemSettings settings = new MemoSystemSettings();
        settings.setupUser(user);
        settings.utentiPossibili = getAllUsers(conn);
        settings.gruppiPossibili = getAllGroups(conn, user);

        // Both values go into the context as JSON strings, the form the memo page reads.
        ctx.putS("MEMO_LanguageLabels", BaseJsonService.toJson(dec.getCompleteTranslation()));
        ctx.putS("MEMO_cfg", BaseJsonService.toJson(settings));
    }

    /**
     * All enabled users, by name; a user with no real name is shown by login.
     */
    public static List<AgentVisibleUser> getAllUsers(Connection conn) throws TechException {
        LTable lt = SQL.selectLt(conn,
                "SELECT user_id, real_name, login FROM arch_users WHERE abilitato = 1 ORDER BY real_name, login");
        List<AgentVisibleUser> out = new ArrayList<>();
        for (int i = 0; i < lt.numRows(); i++) {
            // Trimmed so a real name of only spaces counts as missing. Example: real name "  "
            // with login "agent1" shows as "agent1".
            String name = lt.getS(i, 1).trim();
            out.add(AgentVisibleUser.build(name.isEmpty() ? lt.getS(i, 2) : name, lt.getI(i, 0)));
        }
        return out;
    }

    /**
     * The groups a memo can be sent to, i.e. all user classes, by name. The list is the same for
     * every user.
     */
    public static List<AgentVisibleGroup> getAllGroups(Connection conn, LUser user) throws TechException {
        // Every user class is listed, with no filter on the user.
        LTable lt = SQL.selectLt(conn, "SELECT id_classe, nome_classe FROM arch_classes ORDER BY nome_classe");
        List<AgentVisibleGroup> out = new ArrayList<>();
        for (int i = 0; i < lt.numRows(); i++) {
            out.add(AgentVisibleGroup.build(lt.getS(i, 1), lt.getI(i, 0)));
        }
        return out;
    }

    /**
     * Settings sent as JSON to the memo page.
     */
    public static class MemoSystemSettings extends BaseSystemSettings {
        /**
         * Empty lists by default so the JSON holds [] rather than null when no list is set.
         */
        public List<AgentVisibleUser> utentiPossibili = Collections.emptyList();
        public List<AgentVisibleGroup> gruppiPossibili = Collections.emptyList();
    }
}
