/*
 * Returns the pause codes for one agent. Credentials come from HTTP authentication and the agent
 * name from the agent parameter. getPauseCodesForAgent stores them in the session context, runs
 * the logon, login and robot-key classes and then PauseCodesForAgent. It then copies the context
 * table named Response into the output entry of the map, next to an OK or ERR result block.
 */
package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.autenticazione.controllaChiaveRobot;
import it.garlevan.app.queuemetrics.autenticazione.effettuaLogOn;
import it.garlevan.app.queuemetrics.validazione.logon;
import it.garlevan.app.queuemetrics.xmlrpc.getInfo.PauseCodesForAgent;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QmAgentPCodes extends AnyService {
    private final Logger logger = LoggerFactory.getLogger(QmAgentPCodes.class);

    @Override
    public Logger getLogger() {
        return this.logger;
    }

    @Override
    public Map fromJson() throws UserException, TechException, OptiLockException {
        HttpCredentials uac = loadCredentials();
        return getPauseCodesForAgent(uac.login,uac.password, reqGetS("agent"));
    }

    public HashMap getPauseCodesForAgent(String user, String pass, String agent)
        throws UserException, TechException, OptiLockException
    {
        LContext c = getLContext();

        // This service uses AUTH_logon and AUTH_password, not the user and pass keys the task
        // services set, and it does not run preparaParametriReport.
        c.putS("AUTH_logon", user);
        c.putS("AUTH_password", pass);

        c.putS("Agent_Name", agent);

        // Fake it into thinking we got it via XMLRPC
        c.putS("KEY_xmlRpc", "1");


        HashMap r = new HashMap();
        long startTime = System.currentTimeMillis();
        try {
            // Authenticate
            runClass(logon.class);
            runClass(effettuaLogOn.class);
            runClass(controllaChiaveRobot.class);

            // Process request
            runClass(PauseCodesForAgent.class);

            // The output table is added before the OK block. If anything throws first, the map
            // carries only the ERR result and no output key.
            setLTableAsResultBlock( r, "output", c.getLt("Response"));
            setResultBlockOk(r, startTime);
        } catch(Throwable t) {
            setResultBlockErr(r, t, startTime);
        }

        return r;
    }

}
