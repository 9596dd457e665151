/*
 * Loads the state of the fb_actions queue for a diagnostic page. It builds a count per server and
 * status with the oldest and newest creation time, and a list of the latest 100 actions with their
 * timings. Both tables and the computed PBX platform name are stored in the session context for
 * display.
 */
package it.garlevan.app.queuemetrics.jdbcTester.diagnostics;

import ch.garlevan.app.queuemetrics.platform.PlatformFactory;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class viewAmiQueue implements TpfProcessorInterface{
    public void doRun(HttpServletRequest req, ServletContext servletContext, Connection conn)
            throws UserException, OptiLockException, TechException {

        HttpSession sessione = req.getSession();
        LContext contesto = (LContext) sessione.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder)sessione.getAttribute("TPF_DECODER");
        LUser user = (LUser)sessione.getAttribute("TPF_USER");
        LProperties props = FA.props(servletContext);

        // This recap query is only built here; it runs at the point where its result is stored in
        // the context.
        String sql = "SELECT serverid, `status`, count(*),  max(sys_dt_creazione) as max_creazione, min(sys_dt_creazione) as min_creazione\n"+
                "FROM fb_actions\n"+
                "GROUP BY serverid, `status`\n"+
                "ORDER BY serverid, `status`\n";

        // Column 8 is the creating user and column 9 a '-' placeholder. sent_after and procd_after
        // are differences between the timestamp columns, left blank when negative, for example
        // when dt_sent is earlier than the creation time.
        LTable reportQueue = SQL.selectLt(conn, "SELECT serverid, operation, extension, agent,  queue, concat( UPPER(`status`), '. ', result),  result,  sys_dt_creazione,  sys_user_creazione, '-' as user_decoded," +
                " if ((dt_sent - sys_dt_creazione)<0,'', (dt_sent - sys_dt_creazione)) as sent_after,  if ((dt_processed - dt_sent)<0,'', (dt_processed - dt_sent)) as procd_after,  pbx_command FROM fb_actions\n" +
                "ORDER BY id DESC\n"+
                "LIMIT 0,100");

        // Fills column 9 from the user id in column 8, so it must come after the query and before
        // the table is stored.
        FA.massDecodeUserId(conn,reportQueue, 8, 9);

        contesto.putLt("DBTEST_ami_queue_recap", SQL.selectLt(conn, sql));
        contesto.putLt("DBTEST_ami_queue",reportQueue);
        contesto.putS("DBTEST_ami_queue_platform", PlatformFactory.getComputedPbxPlatform(props).toString());

    }
}
