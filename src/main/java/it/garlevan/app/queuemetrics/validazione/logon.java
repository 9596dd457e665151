/*
 * Checks a logon form: when the session's user is not yet logged on, both the AUTH_logon and
 * AUTH_password context fields must be defined, or a UserException with the matching message stops
 * the request.
 */
package it.garlevan.app.queuemetrics.validazione;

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

/**
 * Controlla che siano stati inseriti username e password
 * 
 */
public class logon implements TpfProcessorInterface {

  @Override
  public void doRun(HttpServletRequest r, ServletContext ctx, Connection con) throws UserException, OptiLockException, TechException {
    HttpSession s = r.getSession();
    LContext c = (LContext) s.getAttribute("TPF_CONTESTO");
    LDecoder decoder = (LDecoder) s.getAttribute("TPF_DECODER");
    LUser user = (LUser) s.getAttribute("TPF_USER");
    
    // An already logged-on user skips both checks, so in that case a request without credentials
    // is accepted.
    if (!user.userLoggedOn()) {
      // The login is tested before the password, so with both fields missing only the login
      // message appears.
      if (!c.defined("AUTH_logon")) throw new UserException("It is mandatory to enter a login");
      if (!c.defined("AUTH_password")) throw new UserException("It is mandatory to enter a password");
    }
  }

}
