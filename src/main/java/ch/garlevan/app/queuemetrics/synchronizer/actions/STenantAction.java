/*
 * Carries a tenant through the same create, update and delete interface as the other actions. Each
 * database method only writes a debug line and changes neither the connection, the context nor
 * props, and cleanUp does nothing.
 */
package ch.garlevan.app.queuemetrics.synchronizer.actions;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.STenant;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;

import java.sql.Connection;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class STenantAction extends SAction
{

    static final Logger logger = LoggerFactory.getLogger(STenantAction.class);

    /**
     * The tenant this action refers to; its content is used only by toString, and the no-argument
     * constructor gives an empty one with mode UPDATE.
     */
    public STenant tenant;

    public STenantAction()
    {
        this.tenant = new STenant();
        this.mode = SAction.Mode.UPDATE;
    }

    public STenantAction(STenant tenant, SAction.Mode mode)
    {
        this.tenant = tenant;
        this.mode = mode;
    }

    /**
     * Prefixes the tenant with its mode; any other mode gives an empty string.
     */
    public String toString()
    {
        if(mode == Mode.CREATE)
            return "Create | " + tenant.toString();
        else if(mode == Mode.DELETE)
            return "Delete | " + tenant.toString();
        else if(mode == Mode.UPDATE)
            return "Update | " + tenant.toString();
        else
            return "";
    }

    public void createDb(Connection cnn, LContext ctx, LUser user, LDecoder dec, ServletContext servlet)
    {
        logger.debug("create tenant");
    }

    public void updateDb(Connection cnn, LContext ctx, LUser user, LDecoder dec, ServletContext servlet)
    {
        logger.debug("update tenant");
    }

    public void deleteDb(Connection cnn, LContext ctx, LUser user, LDecoder dec, ServletContext servlet)
    {
        logger.debug("delete tenant");
    }

    public void cleanUp(LContext ctx)
    {

    }
}
