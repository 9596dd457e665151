/*
 * Logs a user on and can change their password, then returns the user's data table in a result
 * map. fromJson takes the login and password from the request credentials and the "deferred" and
 * "newpass" values from request parameters, then passes them to authenticate. authenticate writes
 * every value into the shared LContext and runs the logon steps in a fixed order. It then reads
 * AUTH_infoUser from that context and, when a new password is given, appends the outcome of the
 * change step to that table.
 */
package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.autenticazione.effettuaCambioPassword;
import it.garlevan.app.queuemetrics.autenticazione.effettuaLogOn;
import it.garlevan.app.queuemetrics.autenticazione.estraeDatiUtente;
import it.garlevan.app.queuemetrics.validazione.logon;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Authenticate 
 */
public class QmAuthenticateService extends AnyService {

    private final Logger logger = LoggerFactory.getLogger(QmAuthenticateService.class);
    
    @Override
    public Logger getLogger() {
        return logger;
    }

    
    public Map fromJson() throws UserException, TechException, OptiLockException {
       HttpCredentials c = loadCredentials();
       return authenticate(c.login,
                           reqGetS("deferred"),
                           c.password,
                           reqGetS("newpass")
                           );
    }
    
    
    public HashMap authenticate(String logonUser, String deferredUser, String password, String newPassword) throws UserException, TechException, OptiLockException {

        LContext context = getLContext();
        // All keys are filled before any step runs. The new password goes under AUTH_chPassword
        // and under both USRPASS_newp1 and USRPASS_newp2, and the current one also goes under
        // USRPASS_oldp.
        context.putS("AUTH_logon", logonUser);
        context.putS("AUTH_password", password);
        context.putS("AUTH_chPassword", newPassword);
        context.putS("AUTH_deferredUser", deferredUser);
        context.putS("USRPASS_newp1", newPassword);
        context.putS("USRPASS_newp2", newPassword);
        context.putS("USRPASS_oldp", password);

        HashMap hmResult = new HashMap();
        long startTime = System.currentTimeMillis();

        try {
            // The steps run in the listed order against the same context, and the user table is
            // read from that context once they finish.
            runClasses(Arrays.asList(logon.class, 
                                     effettuaLogOn.class, 
                                     estraeDatiUtente.class
                                     )
                      );

            LTable infoUser = context.getLt("AUTH_infoUser");
            // An empty newpass skips the change. A null one throws NullPointerException here,
            // which the outer catch turns into an error result.
            if (newPassword.length() > 0) {
                try {
                    runClasses(Arrays.asList(effettuaCambioPassword.class));
                } catch (UserException ex) {
                    // The change step ends with a UserException also when it succeeds, with its
                    // confirmation message; any other message tells why it failed.
                    int row = infoUser.numRows();
                    // The outcome goes into a new row at index numRows, for example row 3 of a
                    // table that had 3 rows. Column 0 holds "password.changed" and column 1 holds
                    // "OK" or the failure message.
                    infoUser.putS(row, 0, "password.changed");
                    infoUser.putS(row, 1, getLDecoder().k("userpage_msg_password").equals(ex.getMessage()) ? "OK" : ex.getMessage());
                }
            }
          
            setLTableAsResultBlock(hmResult, "output", infoUser);
            setResultBlockOk(hmResult, startTime);
        } catch (Throwable t) {
            // Every Throwable from the steps or the table handling becomes an error block, so the
            // map is returned instead of an exception.
            setResultBlockErr(hmResult, t, startTime);
        }

        return hmResult;
    }   
}
