/*
 * Serves a ptConfigurationProperties transactor through the JSON editor base, registering no
 * column translators.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptConfigurationProperties;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.db.PagedTransactor;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class jsonPtConfigurationProperties extends AnyQmEditor {

    /**
     * The transactor is built once per editor instance, and getTransactor hands back this same
     * object on every call instead of creating a new one.
     */
    ptConfigurationProperties cfg = new ptConfigurationProperties();

    @Override
    public PagedTransactor getTransactor() {
        return cfg;
    }

    /**
     * Delegates straight to the base implementation, so the init classes from setupClasses run
     * exactly as they do for the other editors.
     */
    @Override
    public void runInitClasses(HttpCredentials httpA, HttpServletRequest req, ServletContext ctx, Connection conn)
        throws UserException, TechException, OptiLockException {
        super.runInitClasses(httpA, req, ctx, conn);
    }
}
