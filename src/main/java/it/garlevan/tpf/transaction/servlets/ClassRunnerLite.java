package it.garlevan.tpf.transaction.servlets;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs processor classes on a request, a servlet context and a connection, as the controller
 * does for a verb, so that services can reuse them. Exceptions reach the caller.
 */
public class ClassRunnerLite {
    private static final Logger logger = LoggerFactory.getLogger(ClassRunnerLite.class);

    private HttpServletRequest request = null;
    private ServletContext context = null;
    private Connection conn = null;

    public void init(HttpServletRequest request, ServletContext context, Connection conn) {
        this.request = request;
        this.context = context;
        this.conn = conn;
    }

    /** Runs the classes in list order; the first that throws stops the others. */
    public void runClasses(List<? extends Class> classes) throws TechException, UserException, OptiLockException {
        // Nothing here undoes the work of the classes that ran before a failure.
        for (Class c : classes) {
            runClass(c);
        }
    }

    public void runClass(Class<?> c) throws TechException, UserException, OptiLockException {
        // A class that is not a processor is still instantiated before it is refused.
        Object o = U.newInstance(c);
        if (!(o instanceof TpfProcessorInterface)) {
            throw new TechException("The class '" + c.getName() + "' does not implement TpfProcessorInterface.");
        }
        // Only doRun is timed, not the creation of the instance; a run that throws logs no time.
        long t = System.currentTimeMillis();
        ((TpfProcessorInterface) o).doRun(request, context, conn);
        logger.debug("Class '{}' runs in {} ms", c.getName(), System.currentTimeMillis() - t);
    }
}
