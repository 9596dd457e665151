package it.garlevan.tpf.common.interfaces;

import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * A processor class: one step of a verb, run by the controller on the request.
 */
public interface TpfProcessorInterface {

    /**
     * Works on the caller's connection; OptiLockException is declared on its own because it is not
     * a TechException.
     */
    void doRun(HttpServletRequest request, ServletContext context, Connection conn)
            throws UserException, OptiLockException, TechException;
}
