/*
 * Records the licence decision sent in TPF_XPAR1. 'YES' in any letter case stores the current
 * version string in dbversion.lic_approved and reports YES in APPROVELIC_status. Any other value,
 * including an empty one, stores '-' and reports NO.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Records whether the licence agreement was approved
 *****************************************************************************/
public class licenceAgreement implements TpfProcessorInterface {

    public void doRun(HttpServletRequest request, ServletContext context, Connection conn) throws UserException,
            OptiLockException, TechException {

        HttpSession session = request.getSession();

        LContext oCont = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder oDec = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser oUser = (LUser) session.getAttribute("TPF_USER");

        String stato = "NO";
        String versione = "-";
        String data = oCont.getS("TPF_XPAR1");

        if (data.equalsIgnoreCase("YES")) {
            stato = "YES";
            versione = "26.10.3";
        }

        // The UPDATE has no WHERE clause, so it sets lic_approved on every row of dbversion.
        SQL.execSql(conn, "UPDATE dbversion SET lic_approved = '" + SQL.quoteString(versione) + "'");

        // The status is written to the context whether or not approval was given.
        oCont.putS("APPROVELIC_status", stato);
    }
}
