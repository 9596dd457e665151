/*
 * Returns the queues for one agent. Credentials come from HTTP authentication and the agent name
 * from the agent parameter. getQueuesForAgent stores them under the AUTH_ keys and Agent_Name,
 * runs the logon, login and robot-key classes and then QueuesForAgent. It then copies the context
 * table named RSP into the output entry of the map, next to an OK or ERR result block.
 */
package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.autenticazione.controllaChiaveRobot;
import it.garlevan.app.queuemetrics.autenticazione.effettuaLogOn;
import it.garlevan.app.queuemetrics.validazione.logon;
import it.garlevan.app.queuemetrics.xmlrpc.getInfo.QueuesForAgent;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/* List the queues for an agent */
public class QmAgentQueues extends AnyService  {

    private final Logger logger = LoggerFactory.getLogger(QmAgentQueues.class);

    @Override
    public Logger getLogger() {
        return this.logger;
    }

    @Override
    public Map fromJson() throws UserException, TechException, OptiLockException {
        HttpCredentials uac = loadCredentials();
        return getQueuesForAgent(uac.login,uac.password, reqGetS("agent"));
    }


    public HashMap getQueuesForAgent(String user, String pass, String agent)
        throws UserException, TechException, OptiLockException
    {
        LContext c = getLContext();

        // Same login keys as the pause-code service; no report-parameter step runs before
        // authentication.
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
            runClass(QueuesForAgent.class);

            // The table is read from the context key RSP, not Response as in the pause-code
            // service. An exception before this line leaves only the ERR block and no output key.
            setLTableAsResultBlock( r, "output", c.getLt("RSP"));
            setResultBlockOk(r, startTime);
        } catch(Throwable t) {
            setResultBlockErr(r, t, startTime);
        }

        return r;
    }

}
