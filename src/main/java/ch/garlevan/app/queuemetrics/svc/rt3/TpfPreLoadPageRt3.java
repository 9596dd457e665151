/*
 * Copies the request parameter TPF_XPAR1 into WB_wallboardId of the session context, which is the
 * first place TpfLoadPageRt3 looks for the wallboard id.
 */
package ch.garlevan.app.queuemetrics.svc.rt3;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TpfPreLoadPageRt3 implements TpfProcessorInterface {
  
	private static final Logger logger = LoggerFactory.getLogger(TpfPreLoadPageRt3.class);
	
  public void doRun(HttpServletRequest req, ServletContext app, Connection conn) throws UserException, OptiLockException, TechException {
    HttpSession hs = req.getSession();
    LContext ctx = (LContext) hs.getAttribute("TPF_CONTESTO");
    LDecoder dec = (LDecoder) hs.getAttribute("TPF_DECODER");
    LUser usr = (LUser) hs.getAttribute("TPF_USER");
    
    // Overwrites any earlier value, so a missing or zero TPF_XPAR1 makes the load page fall back
    // to the user's first wallboard.
    ctx.putI("WB_wallboardId", ctx.getI("TPF_XPAR1") );
  }
}
