package it.garlevan.app.queuemetrics.payroll;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.payroll.writers.baseWriter;
import it.garlevan.app.queuemetrics.payroll.writers.punchWriterFactory;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Exports all agent sessions
 *
 */
public class exportAllSessions implements TpfProcessorInterface {

  public exportAllSessions() {
  }

  public void doRun(HttpServletRequest request,
          ServletContext application,
          Connection con)
          throws UserException,
          OptiLockException,
          TechException {
    HttpSession session = request.getSession();
    LContext oCtx = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder oDec = (LDecoder) session.getAttribute("TPF_DECODER");
    LUser user = (LUser) session.getAttribute("TPF_USER");

    // The return value is discarded, so this call runs only for whatever it does inside FA.
    FA.props(application);
    
    // Ok, create a payroll engine
    payrollEngine payEngine = new payrollEngine();
    //
    // Do the actual job
    LTable ltSessions = oCtx.getLt("PAYROLL_AgentSessions");
    LTable ltPcodes = oCtx.getLt("DATI_pause_codes");
    ArrayList offsetInfo = oCtx.getAr("PAYROLL_ServerInfo");

    LTable ltPayable = payEngine.calculatePayableSessions(ltSessions, ltPcodes, offsetInfo);

    // Output the result!
    // The writer provides a function to create
    // punches... so let's use it.
    baseWriter bw = punchWriterFactory.newWriter(oCtx.getS("TPF_XPAR1"));
    bw.init(ltPayable, con);

    String punches = bw.getPunches();
    String nomePunches = bw.getFileName();
    // The writer returns the extension without a dot, so the dot is added here. For example
    // "punches" and "csv" give "punches.csv".
    String dote = "." + bw.getExtension();
    String mimeType = bw.getMimeType();

    //
    // Then in context set the stuff needed to forward to the
    // direct print code
    //
    oCtx.putS("SYS_DIRECT_PRINT", punches);
    oCtx.putS("SYS_DIRECT_PRINT_FILENAME", nomePunches + dote);
    oCtx.putS("SYS_MIME_TYPE", mimeType);
    // Set the output encoding
    oCtx.putS("SYS_ENCODING","UTF-8");

  }
}
