/*
 * Validates a time-period form: it asks FA to process the start and end date-time fields held in
 * the session context, then stops the request with a UserException if either field is still
 * undefined afterwards.
 */
package it.garlevan.app.queuemetrics.validazione;

import it.garlevan.app.queuemetrics.FA;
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
 * Carica un intervallo di tempo
 */
public class QACollectTimePeriod implements TpfProcessorInterface {

  @Override
  public void doRun(HttpServletRequest r, ServletContext ctx, Connection con) throws UserException, OptiLockException, TechException {
    HttpSession s = r.getSession();
    LContext c = (LContext) s.getAttribute("TPF_CONTESTO");
    LDecoder decoder = (LDecoder) s.getAttribute("TPF_DECODER");
    LUser user = (LUser) s.getAttribute("TPF_USER");
    
    // Both fields go through FA before the checks run, so the checks see whatever FA leaves in the
    // context under these names.
    FA.getJQueryComboDataOra("QAR_dtInizio", c);
    FA.getJQueryComboDataOra("QAR_dtFine", c);
    
    // The start date is tested first, so when both dates are missing only the start-date message
    // is shown.
    if (!c.defined("QAR_dtInizio")) {
      throw new UserException("It is mandatory to enter a start date");
    }
    if (!c.defined("QAR_dtFine")) {
      throw new UserException("It is mandatory to enter a final date");
    }    
  }
  
}
