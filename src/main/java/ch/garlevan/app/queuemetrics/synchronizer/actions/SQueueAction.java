/*
 * Creates, updates or deletes a queue by driving the queue configuration screens through the
 * shared LContext. Each step sets the verb and parameter and then runs ptQueues. The queue fields
 * are passed as TABCODE_POSSIBILI_ context keys. Child actions are run after the queue is created
 * and before it is deleted, because SAgentOnQueueAction looks up the queue id by name and fails
 * when the queue is absent. Create rethrows failures, while update and delete log the queue step's
 * failures and return normally.
 */
package ch.garlevan.app.queuemetrics.synchronizer.actions;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SQueue;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptQueues;
import it.garlevan.tpf.SQL;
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

public class SQueueAction extends SAction implements Serializable
{
    // Init logging system
    static final Logger logger = LoggerFactory.getLogger(SQueueAction.class);

    /**
     * The queue this action writes; the no-argument constructor gives an empty one with mode
     * UPDATE.
     */
    public SQueue queue;

    public SQueueAction()
    {
        this.queue = new SQueue();
        this.mode = SAction.Mode.UPDATE;
    }

    public SQueueAction(SQueue queue, SAction.Mode mode)
    {
        this.queue = queue;
        this.mode = mode;
    }

    public String toString()
    {
        if(mode == Mode.CREATE)
            return "Create | " + queue.toString();
        else if(mode == Mode.DELETE)
            return "Delete | " + queue.toString();
        else if(mode == Mode.UPDATE)
            return "Update | " + queue.toString();
        else
            return "";
    }

    public void createDb(Connection cnn, LContext ctx, LUser user, LDecoder dec, ServletContext servlet)
            throws TechException, UserException, OptiLockException
    {
        logger.debug("Creating Queue " + queue.toString());
        ptQueues l = new ptQueues();
        try
        {
            ctx.putS("TPF_VERBO", "qm_cfg2_queues_list"); // Visualizzazione elenco
            ctx.putS("TPF_XPAR1", "");
            l.doRunExternal(ctx, cnn, user, dec, FA.props(servlet));

            ctx.putS("TPF_VERBO", "qm_cfg2_queues_edit"); // Visualizzazione di editing
            // With the edit verb and the "S" flag, the following run saves the fields below as a
            // new queue.
            ctx.putS("TPF_XPAR1", "S"); // Flag "salva con nome"

            ctx.putS("TABCODE_POSSIBILI_nome_coda", queue.getQueue_name());
            ctx.putS("TABCODE_POSSIBILI_composizione_coda", queue.getQueue_composition());
            ctx.putS("TABCODE_POSSIBILI_q_direction", queue.getQueue_inbound() ? "inbound" : "outbound");
            ctx.putS("TABCODE_POSSIBILI_q_frontpage", "1");
            ctx.putS("TABCODE_POSSIBILI_external_reference", queue.getExternal_reference());
            ctx.putI("TABCODE_POSSIBILI_wrapuptime", queue.getQueue_wrapup());
            // The protection flags are stored as 1 or 0 and are the values that later updateDb and
            // deleteDb calls check.
            ctx.putI("TABCODE_POSSIBILI_delete_protection", queue.isProtectedFromDelete() ? 1 : 0);
            ctx.putI("TABCODE_POSSIBILI_update_protection", queue.isProtectedFromUpdate() ? 1 : 0);

            // And save it
            l.doRunExternal(ctx, cnn, user, dec, FA.props(servlet));


            ctx.putS("TPF_VERBO", "qm_cfg2_queues_list"); // Visualizzazione elenco
            ctx.putS("TPF_XPAR1", "");
            // The list is reloaded before the children run, so they work on a context that already
            // reflects the new queue.
            l.doRunExternal(ctx, cnn, user, dec, FA.props(servlet));

            // Also create dependents
            for(SAction a: children)
                if (a.isEnabled())
                    a.createDb(cnn, ctx, user, dec, servlet);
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

    public void updateDb(Connection cnn, LContext ctx, LUser user, LDecoder dec, ServletContext servlet)
    {
        logger.debug("Updating Queue " + queue.toString());

        // first we check if queue is protected by update
        String readQuery = "SELECT id_coda, nome_coda, update_protection from code_possibili where nome_coda = " + SQL.qq(queue.getQueue_name());

        LTable results = new LTable();
        try
        {
            results = SQL.selectLt(cnn,readQuery);
        }
        catch (TechException e) {
            // A failed read leaves results empty, so protection stays 0 and the update proceeds,
            // but no row can match and only the list verb is run.
            logger.error("You shouldn't see this error, but I cannot find the queue to update in the DB: " + queue.toString() + e.toString());
        }
        int protection = 0;

        // the results are already given with nome_coda, so we could directly check boolean and pull 1 or 0
        if(results.numRows() > 0)
        {
            // Only a stored value of exactly 1 counts as protected; any other value allows the
            // update.
            protection = results.getI(0,2) == 1 ? 1 : 0;
        }
        if(protection == 0)
        {
            ptQueues l = new ptQueues();
            ctx.putS("TPF_VERBO", "qm_cfg2_queues_list"); // Visualizzazione elenco
            ctx.putS("TPF_XPAR1", "");

            int queueFound = 0;

            try
            {
                l.doRunExternal(ctx, cnn, user, dec, FA.props(servlet));

                String queueToUpdate = queue.getQueue_name();

                int row = 0;

                // Stops at the first row whose name is equal, case-sensitive, and passes its id to
                // the edit verb as TPF_XPAR1.
                while(queueFound == 0 && row < results.numRows())
                {
                    // we try to find the queue ID from our ResultSet
                    if(queueToUpdate.equals(results.getS(row, 1)))
                    {
                        // if found the queue in the resultset we get the right ID to update
                        // and change the display mode of ctx
                        ctx.putS("TPF_VERBO", "qm_cfg2_queues_edit");
                        ctx.putS("TPF_XPAR1", results.getS(row, 0));
                        queueFound++;
                    }
                    row++;
                }

                // With a match this run loads the queue for editing; without one it repeats the
                // list and no save follows.
                l.doRunExternal(ctx, cnn, user, dec, FA.props(servlet));

                if (queueFound != 0)
                {
                    // we can now update the queue values on the context
                    ctx.putS("TABCODE_POSSIBILI_nome_coda", queue.getQueue_name());
                    ctx.putS("TABCODE_POSSIBILI_composizione_coda", queue.getQueue_composition());
                    ctx.putS("TABCODE_POSSIBILI_q_direction", queue.getQueue_inbound() ? "inbound" : "outbound");
                    // Unlike createDb, neither the wrap-up time nor the front-page flag is written
                    // here, so those stored values are left as they are.
                    ctx.putS("TABCODE_POSSIBILI_external_reference", queue.getExternal_reference());
                    ctx.putI("TABCODE_POSSIBILI_delete_protection", queue.isProtectedFromDelete() ? 1 : 0);
                    ctx.putI("TABCODE_POSSIBILI_update_protection", queue.isProtectedFromUpdate() ? 1 : 0);

                    // And save it
                    ctx.putS("TPF_VERBO", "qm_cfg2_queues_edit");
                    ctx.putS("TPF_XPAR1", "S"); // Flag "salva con nome"


                    l.doRunExternal(ctx, cnn, user, dec, FA.props(servlet));

                }

            }
            catch (TechException ex)
            {
                // Failures are logged and not rethrown, so callers cannot tell that the update did
                // not happen.
                java.util.logging.Logger.getLogger(SAgentAction.class.getName()).log(Level.SEVERE, null, ex);
            }
            catch (UserException ex)
            {
                java.util.logging.Logger.getLogger(SAgentAction.class.getName()).log(Level.SEVERE, null, ex);
            }
            catch (OptiLockException ex)
            {
                java.util.logging.Logger.getLogger(SAgentAction.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        else
        {
            logger.error("Cannot update, the queue is protected from updating");
        }
    }

    public void deleteDb(Connection cnn, LContext ctx, LUser user, LDecoder dec, ServletContext servlet) throws TechException, UserException, OptiLockException {
        logger.debug("Updating Queue " + queue.toString());

        // We don't know if an agent is protected until we try to delete it,
        // but we do know if the queue is protected from deleting.

        if(!queue.isProtectedFromDelete())
        {
            // first we need to delete the attached agents

            for (SAction a : children)
                if (a.isEnabled())
                    a.deleteDb(cnn, ctx, user, dec, servlet);

            ptQueues l = new ptQueues();
            ctx.putS("TPF_VERBO", "qm_cfg2_queues_list"); // Visualizzazione elenco
            ctx.putS("TPF_XPAR1", "");

            int agentFound = 0;

            try
            {
                l.doRunExternal(ctx, cnn, user, dec, FA.props(servlet));
                LTable lt = ctx.getLt("TABCODE_POSSIBILI__pt.ltable_list");
                String queueToDelete = queue.getQueue_name();

                // Searches the list one page at a time; the flag is set either when the name is
                // found or when the last page has been searched, which ends the loop.
                while(agentFound == 0)
                {
                    for (int i = 0; i < lt.numRows(); i++)
                    {
                        if (queueToDelete.equals(lt.getS(i, 1)))
                        {
                            // if found the queue in the list we get the right ID to delete
                            ctx.putS("TPF_XPAR1", "DL:" + lt.getI(i, 0));
                            agentFound++;
                            break;
                        }
                    }

                    if (lt.getPaginaCorrenteQuery() < lt.getNPagineTotaliQuery() && agentFound == 0)
                    {
                        // move on to the next page

                        ctx.putS("TPF_VERBO", "qm_cfg2_queues_list"); // Visualizzazione elenco
                        // Asks for the next page with "N", then reads the refreshed list table
                        // from the context.
                        ctx.putS("TPF_XPAR1", "N");

                        l.doRunExternal(ctx, cnn, user, dec, FA.props(servlet));

                        lt = ctx.getLt("TABCODE_POSSIBILI__pt.ltable_list");
                    }
                    else
                    {
                        // this is the last page, so the queue is not here
                        // we stop the loop as if it had been found
                        agentFound++;
                    }
                }
                // Runs the list verb once more, with TPF_XPAR1 as the search left it: DL:<id> when
                // the queue was found.
                l.doRunExternal(ctx, cnn, user, dec, FA.props(servlet));
            }
            catch (TechException ex)
            {
                logger.error("", ex);
            }
            catch (UserException ex)
            {
                logger.error("", ex);
            }
            catch (OptiLockException ex)
            {
                logger.error("", ex);
            }
        }
        else
        {
            logger.error("Cannot delete, the queue is protected from deletion");
        }
    }

    public void cleanUp(LContext ctx)
    {
        // Calls eliminaPrefisso for TPF_ and blanks the id, name, composition and direction fields
        // so that a following action starts from empty queue values.
        ctx.eliminaPrefisso("TPF_");
        ctx.putS("TABCODE_POSSIBILI_id_coda", "");
        ctx.putS("TABCODE_POSSIBILI_nome_coda", "");
        ctx.putS("TABCODE_POSSIBILI_composizione_coda", "");
        ctx.putS("TABCODE_POSSIBILI_q_direction", "");
    }

    public String getDescriptor()
    {
        return queue.getQueue_name();
    }
}
