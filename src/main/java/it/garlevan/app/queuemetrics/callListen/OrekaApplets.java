/*
 * Prepares the page that hosts the Oreka player. It copies player settings from the application
 * properties into the session context. When a call id is present, it also adds that call's
 * recording tags as one delimited string. The tags come from rows read by RecInfoTagHelper, and
 * each time value is cleaned so it cannot break the list's separators.
 */
package it.garlevan.app.queuemetrics.callListen;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.tpf.U;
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

/**
 * This piece of code initializes the Oreka Player
 * 
 */
public class OrekaApplets implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request,
            ServletContext context, Connection conn)
            throws UserException, OptiLockException, TechException {

        HttpSession sess = request.getSession();
        LContext obC = (LContext) sess.getAttribute("TPF_CONTESTO");
        LDecoder obD = (LDecoder) sess.getAttribute("TPF_DECODER");
        LUser obU = (LUser) sess.getAttribute("TPF_USER");
        LProperties props = FA.props(context);

        // When the properties are missing, the web base falls back to ? and the player size to
        // 1024x780.
        obC.putS("OREKA_webbase", props.getS("oreka.web", "?"));
        obC.putS("OREKA_screensize", props.getS("oreka.playersize", "1024x780"));
        // Mode 1, which is also the default, selects the VncViewer jar; any other value selects
        // OrkMP.
        if( U.cint( props.getS("oreka.mode", "1") ) == 1 ) {
            obC.putS("OREKA_jarname", "VncViewer.jar");
            obC.putS("OREKA_jarclass", "VncViewer.class");
        } else {
            obC.putS("OREKA_jarname", "OrkMP.jar");
            obC.putS("OREKA_jarclass", "OrkMP.class");
        }

        // load tags
        String oreqId = obC.getS("OREKA_uniqueId");
        // Without OREKA_uniqueId no tags are loaded and OREKA_tags is left as it was.
        if (oreqId.length() > 0) {
            String sdfsd = loadTagsForUnique(oreqId, conn, obU);
            obC.putS("OREKA_tags", sdfsd);
        }

    }

    /**
     * Builds one entry per tag row as Tn,time,agentId,agentName; with time, agent id and agent
     * name taken from columns 6, 4 and 5. Two rows give T1,t1,5,a;T2,t2,5,a; and no rows give an
     * empty string.
     */
    private String loadTagsForUnique(String uniqueid, Connection conn, LUser obU) throws TechException {
        RecInfoTagHelper rith = new RecInfoTagHelper();
        rith.init(conn, obU);

        QMUId qmid = new QMUId(uniqueid);
        String ris = "";

        LTable lt = rith.readTags(qmid);

        for (int qui = 0; qui < lt.numRows(); qui++) {
            String ma = lt.getS(qui, 1);
            String T = "T" + (qui + 1);
            String tTime = lt.getS(qui, 6);
            String agentId = lt.getS(qui, 4);
            String agentName = lt.getS(qui, 5);

            tTime = bonificaContenutoTag(tTime);

            ris += T + ",";
            ris += tTime + ",";
            ris += agentId + ",";
            ris += agentName + ";";
        }

        return ris;
    }

    /**
     * Removes newlines, turns both kinds of quote into backticks, and turns commas and semicolons
     * into dots. So 10:02, start; becomes 10:02. start. and cannot add fields or entries to the
     * list.
     */
    private String bonificaContenutoTag(String pString) {
        // some additional checks are needed, mainly because
        // the applet will parse the stuff by itself . . .
        pString = U.subst(pString, "\n", "");
        pString = U.subst(pString, "\"", "`");
        pString = U.subst(pString, ";", ".");
        pString = U.subst(pString, ",", ".");
        pString = U.subst(pString, "'", "`");
        return pString;
    }

}
