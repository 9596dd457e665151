/*
 * Checks a user's login: it runs the logon and login classes on the HTTP credentials and reports
 * the account details in an auth block. A rejected login is not a service error; it gets auth
 * status ERR with empty fields and an OK result block.
 */
package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.autenticazione.effettuaLogOn;
import it.garlevan.app.queuemetrics.validazione.logon;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/* Just check user auth */
public class QmAuthService extends AnyService {
    private final Logger logger = LoggerFactory.getLogger(QmAuthService.class);

    @Override
    public Logger getLogger() {
        return this.logger;
    }

    @Override
    public Map fromJson() throws UserException, TechException, OptiLockException {
        HttpCredentials uac = loadCredentials();
        return auth(uac.login,uac.password);
    }

    public HashMap auth(String user, String pass) throws UserException, TechException, OptiLockException {

        LContext c = getLContext();
        c.putS("AUTH_logon", user);
        c.putS("AUTH_password", pass);

        HashMap r = new HashMap();
        long startTime = System.currentTimeMillis();
        try {
            runClasses(Arrays.asList(new Class[]{logon.class, effettuaLogOn.class}));

            // Read from the session attribute TPF_USER after the two classes have run. A null user
            // here would throw NullPointerException, which is reported through the Exception
            // branch.
            LUser lu = getLUser();

            this.setAuthBlock(r, user, "OK", lu.getRealName(), lu.getEmail(), lu.getNomeClasse(), lu.getChiavi(), lu.getMasterkey(), lu.getNLogon());
            // Calls setResultBlock directly, so unlike setResultBlockOk no duration line is logged
            // on success.
            this.setResultBlock(r, "OK", "", startTime);
        } catch(UserException u) {
            // A UserException from the login classes keeps the result status OK; only the auth
            // block shows ERR, with every detail column empty.
            setAuthBlock( r, user, "ERR", "", "", "", "", "","");
            setResultBlockOk(r, startTime);
        } catch (Exception t) {
            setResultBlockErr(r, t, startTime);
        }

        return r;
    }

}
