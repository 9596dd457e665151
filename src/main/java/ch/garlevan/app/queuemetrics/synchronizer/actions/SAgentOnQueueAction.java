/*
 * Adds, changes or removes one agent's membership in one queue by driving the queue-agents screens
 * through the shared LContext. First it resolves the queue id by name from code_possibili. It then
 * runs the list verb so that the member table DATI_ag_membri is loaded into the context. Next it
 * changes the flags on the agent's row and runs the save verb. Create and update set exactly one
 * of the main, wrap or spill flags, while delete clears one flag. If the agent is not in the
 * loaded table, delete falls back to editing the pipe-separated agenti_membri column directly.
 */
package ch.garlevan.app.queuemetrics.synchronizer.actions;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgentOnQueue;

import it.garlevan.app.queuemetrics.configurazione.cfg2.AgentiPerCodaLoad;
import it.garlevan.app.queuemetrics.configurazione.cfg2.AgentiPerCodaSave;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.logging.Level;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SAgentOnQueueAction extends SAction implements Serializable
{
    // Init logging system
    static final Logger logger = LoggerFactory.getLogger(SAgentOnQueueAction.class);

    /**
     * The association this action applies; the no-argument constructor gives an empty one with
     * mode UPDATE.
     */
    public SAgentOnQueue agentOnQueue;

    public SAgentOnQueueAction()
    {
        this.agentOnQueue = new SAgentOnQueue();
        this.mode = SAction.Mode.UPDATE;
    }

    public SAgentOnQueueAction(SAgentOnQueue agentOnQueue, SAction.Mode mode)
    {
        this.agentOnQueue = agentOnQueue;
        this.mode = mode;
    }

    public String toString()
    {
        // Prefixes the association with its mode; any mode other than CREATE, DELETE or UPDATE
        // gives an empty string.
        if(mode == Mode.CREATE)
            return "Create | " + agentOnQueue.toString();
        else if(mode == Mode.DELETE)
            return "Delete | " + agentOnQueue.toString();
        else if(mode == Mode.UPDATE)
            return "Update | " + agentOnQueue.toString();
        else
            return "";
    }

    /**
     * Runs list then save on the same context, so the verb and parameter keys written here stay
     * set when the method returns until cleanUp resets them.
     */
    public void createDb(Connection cnn, LContext ctx, LUser user, LDecoder dec, ServletContext servlet)
            throws TechException, UserException, OptiLockException
    {
        logger.debug("Creating Agent - Queue Association " + agentOnQueue.toString());
        AgentiPerCodaLoad l = new AgentiPerCodaLoad();
        AgentiPerCodaSave s = new AgentiPerCodaSave();
        int agentFound = 0;
        try
        {
            // Quotes the queue name with SQL.quoteString before placing it inside the SQL literal;
            // the first cell of the result is taken as the queue id.
            String queue_id = SQL.selectLt(cnn, " SELECT id_coda " +
                    "   FROM code_possibili WHERE nome_coda = '" + SQL.quoteString(agentOnQueue.getQueue_name()) + "'").getS(0, 0);

            // An empty id stops the create with a TechException, so nothing is saved for a queue
            // that does not exist by that name.
            if (queue_id.length() <= 0)
                throw new TechException("Couldn't find queue with name " + agentOnQueue.getQueue_name());

            ctx.putS("TPF_VERBO", "qm_cfg2_queues_agents_list");
            ctx.putS("TPF_XPAR1", queue_id);
            // The list run fills DATI_ag_membri; the code reads column 1 as the agent id, column 2
            // as the value passed to the save, and columns 3, 4 and 5 as the main, wrap and spill
            // flags.
            l.doRunExternal(ctx, cnn, user, dec);

            ctx.putS("TPF_VERBO", "qm_cfg2_queues_agents_save");
            LTable lt = ctx.getLt("DATI_ag_membri");

            for(int i=0; i<lt.numRows(); i++)
            {
                // Agent ids are matched ignoring case, and every matching row is updated, not only
                // the first.
                if (lt.getS(i, 1).equalsIgnoreCase(agentOnQueue.getAgent_id()))
                {
                    agentFound = 1;

                    // The type wins over the penalty; only an unknown type falls through to the
                    // penalty rules below.
                    if(agentOnQueue.getType().equals("main"))
                    {
                        lt.putI(i, 3, 1);
                        lt.putI(i, 4, 0);
                        lt.putI(i, 5, 0);
                    }

                    else if(agentOnQueue.getType().equals("wrap"))
                    {
                        lt.putI(i, 3, 0);
                        lt.putI(i, 4, 1);
                        lt.putI(i, 5, 0);
                    }
                    else if(agentOnQueue.getType().equals("spill"))
                    {
                        lt.putI(i, 3, 0);
                        lt.putI(i, 4, 0);
                        lt.putI(i, 5, 1);
                    }
                    else
                    {
                        // Penalty 0 maps to main, a penalty above 0 up to 1 to wrap, and above 1
                        // to spill; for example penalty 2 leaves columns 3, 4, 5 as 0, 0, 1, and a
                        // negative penalty changes no flag.
                        if(agentOnQueue.getAgent_penalty() == 0)
                        {
                            lt.putI(i, 3, 1);
                            lt.putI(i, 4, 0);
                            lt.putI(i, 5, 0);
                        }
                        else if(agentOnQueue.getAgent_penalty() > 0 && agentOnQueue.getAgent_penalty() <= 1)
                        {
                            lt.putI(i, 3, 0);
                            lt.putI(i, 4, 1);
                            lt.putI(i, 5, 0);
                        }
                        else if(agentOnQueue.getAgent_penalty() > 1)
                        {
                            lt.putI(i, 3, 0);
                            lt.putI(i, 4, 0);
                            lt.putI(i, 5, 1);
                        }
                    }
                }

                // Runs for every row, matched or not, so the save receives the whole membership: a
                // row 4 whose column 2 is 17 and whose main flag is 1 yields I_m;4 = 17.
                if(lt.getI(i, 3) == 1)
                    ctx.putI("I_m;" + i, lt.getI(i,2));
                if(lt.getI(i, 4) == 1)
                    ctx.putI("I_w;" + i, lt.getI(i,2));
                if(lt.getI(i, 5) == 1)
                    ctx.putI("I_s;" + i, lt.getI(i,2));
            }

            // When no row matched, nothing is saved and no exception is thrown; only a debug line
            // records it.
            if(agentFound != 0)
            {
                ctx.putLt("DATI_ag_membri", lt);
                s.doRunExternal(ctx, cnn, user, dec);
            }
            else
            {
                logger.debug("Couldn't find Agent for Agent - Queue Association");
            }
        }
        catch (TechException ex)
        {
            // Failures are logged and passed on, so syncDb reports that the association was not
            // written.
            java.util.logging.Logger.getLogger(SAgentAction.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
        catch (UserException ex)
        {
            java.util.logging.Logger.getLogger(SAgentAction.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
        catch (OptiLockException ex)
        {
            java.util.logging.Logger.getLogger(SAgentAction.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

    public void updateDb(Connection cnn, LContext ctx, LUser user, LDecoder dec, ServletContext servlet)
            throws TechException, UserException, OptiLockException
    {
        logger.debug("Updating Agent - Queue Association " + agentOnQueue.toString());
        // Create already overwrites all three flags of an existing member, so update reuses it
        // unchanged.
        createDb(cnn, ctx, user, dec, servlet);
    }

    public void deleteDb(Connection cnn, LContext ctx, LUser user, LDecoder dec, ServletContext servlet)
            throws TechException, UserException, OptiLockException
    {
        logger.debug("Deleting Agent - Queue Association " + agentOnQueue.toString());
        AgentiPerCodaLoad l = new AgentiPerCodaLoad();
        AgentiPerCodaSave s = new AgentiPerCodaSave();

        try
        {
            String queue_id = SQL.selectLt(cnn, " SELECT id_coda " +
                    "   FROM code_possibili WHERE nome_coda = '" + SQL.quoteString(agentOnQueue.getQueue_name()) + "'").getS(0, 0);

            // An empty queue id makes the delete do nothing, with no log line and no exception.
            if(queue_id.length() > 0)
            {

                ctx.putS("TPF_VERBO", "qm_cfg2_queues_agents_list");
                ctx.putS("TPF_XPAR1", queue_id);
                l.doRunExternal(ctx, cnn, user, dec);

                ctx.putS("TPF_VERBO", "qm_cfg2_queues_agents_save");
                LTable lt = ctx.getLt("DATI_ag_membri");

                int agentFound = 0;
                for(int i=0; i<lt.numRows(); i++)
                {
                    if (lt.getS(i, 1).equalsIgnoreCase(agentOnQueue.getAgent_id()))
                    {
                        agentFound = 1;

                        // Only the one flag named by the type, or chosen by the penalty, is
                        // cleared; the member's other flags are kept.
                        if(agentOnQueue.getType().equals("main"))
                        {
                            lt.putI(i, 3, 0);
                        }

                        else if(agentOnQueue.getType().equals("wrap"))
                        {
                            lt.putI(i, 4, 0);
                        }
                        else if(agentOnQueue.getType().equals("spill"))
                        {
                            lt.putI(i, 5, 0);
                        }
                        else
                        {
                            if(agentOnQueue.getAgent_penalty() == 0)
                            {
                                lt.putI(i, 3, 0);
                            }
                            else if(agentOnQueue.getAgent_penalty() > 0 && agentOnQueue.getAgent_penalty() <= 1)
                            {
                                lt.putI(i, 4, 0);
                            }
                            else if(agentOnQueue.getAgent_penalty() > 1)
                            {
                                lt.putI(i, 5, 0);
                            }
                        }
                    }

                    if(lt.getI(i, 3) == 1)
                        ctx.putI("I_m;" + i, lt.getI(i,2));
                    if(lt.getI(i, 4) == 1)
                        ctx.putI("I_w;" + i, lt.getI(i,2));
                    if(lt.getI(i, 5) == 1)
                        ctx.putI("I_s;" + i, lt.getI(i,2));
                }

                if(agentFound != 0)
                {
                    ctx.putLt("DATI_ag_membri", lt);
                    s.doRunExternal(ctx, cnn, user, dec);
                }
                else
                {
                    // this is a last resort
                    String compo = SQL.qq(agentOnQueue.getQueue_composition());
                    // Read the list of agents
                    String agents = SQL.selectLt(cnn, "SELECT agenti_membri FROM code_possibili WHERE composizione_coda = "+compo).getS(0,0);
                    // Rebuilds the member list without the agent; "101|102|103" minus 102 gives
                    // "101|103", and minus 101 from "101|102" gives "102".
                    String[] array = agents.split("\\|");
                    String members = "";
                    for(int ii = 0; ii<array.length; ii++)
                    {
                        // A separator is added only when something has already been kept and
                        // this entry is kept too. The agent is removed only on an exact,
                        // case-sensitive match, unlike the case-insensitive lookup above.
                        if(ii > 0 && members.length()> 0 && !array[ii].equals(agentOnQueue.getAgent_id()))
                            members = Str.str(members, "|");
                        if(!array[ii].equals(agentOnQueue.getAgent_id()))
                        {
                            members = Str.str(members, array[ii]);
                        }
                    }
                    // Writes the rebuilt list for every queue with this composition, passing the
                    // value stored under DATI_optilock_coda_ms1s2 in the context as the lock
                    // value.
                    SQL.updateSql(cnn, "UPDATE code_possibili SET agenti_membri = " + SQL.qq(members) + " WHERE composizione_coda = "+compo,
                            user,
                            ctx.getS("DATI_optilock_coda_ms1s2")
                    );
                    logger.debug("couldn't find agent, deleted directly from database");
                }
            }
        }
        catch (TechException ex)
        {
            java.util.logging.Logger.getLogger(SAgentAction.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
        catch (UserException ex)
        {
            java.util.logging.Logger.getLogger(SAgentAction.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
        catch (OptiLockException ex)
        {
            java.util.logging.Logger.getLogger(SAgentAction.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

    /**
     * Blanks the verb, parameter and member-flag keys in the context so that the next action does
     * not start from this action's values.
     */
    public void cleanUp(LContext ctx)
    {
        ctx.putS("TPF_VERBO", "");
        ctx.putS("TPF_XPAR1", "");
        ctx.putS("TPF_VERBO", "");
        ctx.putS("I_m;", "");
        ctx.putS("I_w;", "");
        ctx.putS("I_s;", "");
    }

    public String getDescriptor()
    {
        // Uses the agent name when it is non-empty and otherwise the agent id.
        if(agentOnQueue.getAgent_name().length() > 0) {
            return agentOnQueue.getAgent_name();
        }
        return agentOnQueue.getAgent_id();
    }
}
