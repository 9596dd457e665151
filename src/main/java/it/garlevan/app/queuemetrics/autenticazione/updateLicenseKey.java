/*
 * Installs a license key submitted in KEY_value for users holding the KEYUPDATE key, and otherwise
 * rejects the request with a UserException. The key is stripped of spaces and line breaks, checked
 * with controllaStringaAttivazione, saved as the qm.license property and logged through SysLog.
 * The outcome and the current license details are then written into the context. A successful
 * install schedules a process exit with code 73 on a background thread.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import ch.garlevan.tpf.slicedbread.SbTools;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class updateLicenseKey extends UpdaterOfLicense implements TpfProcessorInterface {

    private static final Logger logger = LoggerFactory.getLogger(updateLicenseKey.class);

    //--------------------------------------------------------------------------
    @Override
    public void doRun(HttpServletRequest request, ServletContext servletCtx, Connection dbc) 
            throws UserException, OptiLockException, TechException {

        HttpSession session = request.getSession();

        LContext st = (LContext) session.getAttribute("TPF_CONTESTO"); 
        LDecoder k = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser u = (LUser) session.getAttribute("TPF_USER");

        String x = st.getS("KEY_value");
        
        String outputMsg = "";
        boolean hasError = true;
        boolean keyGiven = false;
        
        if (u.hasKey("KEYUPDATE")) {
            FA.props(servletCtx);
            SysLog sl = new SysLog();
            sl.init( u, request, servletCtx);
            // keyXmlRpc receives the value as submitted, before any whitespace is stripped.
            if (st.defined("KEY_xmlRpc")) {
                sl.keyXmlRpc(dbc, u, servletCtx, x);
            }
            // Whitespace is removed so that a key pasted across lines, such as 'AB CD\r\nEF',
            // becomes 'ABCDEF' before validation.
            if (Str.notEmpty(x)) {
                x = U.subst(x," ",""); // elimino spazi
                x = U.subst(x,"\n",""); // elimino \n
                x = U.subst(x,"\r",""); // elimino \r
                keyGiven = true;
                if (controllaStringaAttivazione(x) == false){
                    outputMsg += k.k("keyinstall_err_wrongcode") + "<br>";
                }
                // outputMsg doubles as the error flag: the key is saved only when no message was
                // added.
                if (Str.isEmpty(outputMsg)) {
                    PropsCache.commitProperty(dbc, "qm.license", x, "", u);
                    hasError = false;
                    sl.keyChanged(dbc, u, servletCtx, x);
                }
            }
            // KEY_status is NOKEY when no value was sent, and otherwise OK or ERROR.
            if ( keyGiven ) {
                st.putS("KEY_status",  hasError ? "ERROR" : "OK");
            } else {
                st.putS("KEY_status",   "NOKEY");
            }
            st.putS("KEY_plexId", st.getS("SYS_LIC_plex"));
            st.putS("KEY_message", outputMsg);
            st.putS("KEY_current_appl", st.getS("SYS_LIC_appl"));
            st.putS("KEY_current_user", st.getS("SYS_LIC_user"));
            st.putS("KEY_current_exp", st.getS("SYS_LIC_scad"));
            
            // Restarts only after a key was both given and saved.
            if (keyGiven && !hasError) {
                reboot(u, 73);
            }
        } else {
            // L'utente non può fare l'upload. 
            throw new UserException( k.k("keyinstall_err_nokey") );
        }
    }
    
    private void reboot( LUser u, int exitCode ) {
        // The exit runs on its own thread after SbTools.sleep(1000), so doRun returns without
        // waiting for it.
        new Thread(() -> {
            logger.error(" === READY TO RESTART - NEW KEY INSTALLED - Now exiting with code {} as requested by user {} === ", exitCode, u.getLogin());
            SbTools.sleep(1000);
            System.exit(exitCode);
        }).start();
    }
}
