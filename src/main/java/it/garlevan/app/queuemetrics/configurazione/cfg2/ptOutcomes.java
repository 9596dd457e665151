/*
 * Edits call outcomes in the call_status table through the shared paged-editor base, where doRun
 * puts the session environment into the base and lets it dispatch the verb to the hooks here. The
 * list query supports a free-text restriction. PTValidateRecord normalizes the submitted form
 * before it is saved. Outcome flags form a chain, in which a sale must be a qualified contact and
 * a qualified contact must be a contact, and the status code is made Asterisk-compatible and must
 * be unique.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The main editor for call outcomes.
 * <p>
 * Includes validation rules.
 */
public class ptOutcomes extends CacheAwarePagedTransactor 
    implements TpfProcessorInterface {

  /**
   * Each row pairs a sort key with its ascending and descending ORDER BY clause.
   */
  public static final String[][] SORTINGS = new String[][] {
          { "nome", "ORDER BY status_code ASC", "ORDER BY status_code DESC" },
          { "des", "ORDER BY status_descr ASC", "ORDER BY status_descr DESC" },
          { "key", "ORDER BY read_key ASC", "ORDER BY read_key DESC" },
          { "con", "ORDER BY isContact ASC", "ORDER BY isContact DESC" },
          { "qco", "ORDER BY isQContact ASC", "ORDER BY isQContact DESC" },
          { "sal", "ORDER BY isSale ASC", "ORDER BY isSale DESC" } };

  public ptOutcomes() {
    PTSetup(KA.TABELLA_CALL_STATUS, "TABCALL_STATUS", "status_id", "call_status",
            30, SORTINGS);
  }
  
  public void doRun(HttpServletRequest oReq, ServletContext oCtx, Connection oConn)
          throws UserException, OptiLockException, TechException {
    HttpSession oS = oReq.getSession();
    // The base must hold the session's context, user and decoder before PTProcessVerb calls the
    // hooks below.
    PTSetEnvironment((LContext) oS.getAttribute("TPF_CONTESTO"),
            oConn,
            (LUser) oS.getAttribute("TPF_USER"),
            (LDecoder) oS.getAttribute("TPF_DECODER"),
            FA.props(oCtx));
    PTProcessVerb();
  }
  
  @Override
  public EditorLoggingInfo getLoggingConfiguration() {
    return EditorLoggingInfo.build(4151, 4152, "TABCALL_STATUS_status_code");
  }

  @Override
  public List<String> requiredSecurityKeys() {
    return Str.iListOf("USR_OUTCOME");
  }
  
  public void PTSelectListSql(final String sVerb, final String sWhat)
          throws TechException {
    String fields = "status_id, status_code, status_descr, read_key, isContact, isSale, isQContact";
    String order = "ORDER BY status_code ASC";
    // A WithQuery verb with non-empty text adds a quoted substring match on code, description or
    // read key; otherwise every outcome is listed by code.
    if (sVerb.equalsIgnoreCase("WithQuery") && sWhat.length() > 0) {
      String w = SQL.quoteString(sWhat);
      PTSetPagedQuery("Restriction: " + sWhat, fields, " FROM call_status  "
              + " WHERE ( status_code like '%" + w + "%'"
              + " OR status_descr like '%" + w + "%'"
              + " OR read_key like '%" + w + "%')", order);
    } else {
      PTSetPagedQuery("", fields, "FROM call_status  ", order);
    }
  }

  @Override
  public void PTValidateRecord() throws TechException, UserException {
    if (!pt_oC.defined("TABCALL_STATUS_status_code")) {
      throw new UserException("Please enter a valid Status Code");
    }
    if (!pt_oC.defined("TABCALL_STATUS_status_descr")) {
      throw new UserException("Please enter a call outcome description");
    }
    // Flags are read as ints, and any value above 0 counts as set.
    int isc = pt_oC.getI("TABCALL_STATUS_isContact");
    int isq = pt_oC.getI("TABCALL_STATUS_isQContact");
    int iss = pt_oC.getI("TABCALL_STATUS_isSale");
    // make the code Asterisk-compatible
    String sCode = FA.convertToAsteriskCompatibleCode(pt_oC.getS("TABCALL_STATUS_status_code"));
    // The converted code replaces the submitted one before the duplicate check, so uniqueness is
    // tested on the form that is stored.
    pt_oC.putS("TABCALL_STATUS_status_code", sCode);
    
    // A qualified contact is a contact as well
    if ((isq > 0) && (isc == 0)) {
      // For example, qualified=1 with contact=0 stops here, while contact=1, qualified=1, sale=1
      // passes both chain checks.
      throw new UserException("A Qualified Contact is a Contact as well");
    }
    // A sale is a Qualified contact as well
    if ((iss > 0) && (isq == 0)) {
      // For example, sale=1 with qualified=0 is rejected here, even when contact=1.
      throw new UserException("A Sale is a Qualified Contact as well");
    }
    // Queue security keys are flattened to one line: each carriage return and line feed becomes a
    // space, so "a" CR LF "b" is stored as "a  b" with two spaces, and outer blanks are trimmed.
    String qx = pt_oC.getS("TABCALL_STATUS_seckey_queues");
    qx = qx.trim();
    qx = qx.replace("\r", " ");
    qx = qx.replace("\n", " ");
    qx = qx.trim();
    pt_oC.putS("TABCALL_STATUS_seckey_queues", qx);
    // The duplicate check passes the record's id together with the converted code.
    if (isFieldValueAlreadyPresent(
            pt_oC.getI("TABCALL_STATUS_status_id"),
            "status_code",
            pt_oC.getS("TABCALL_STATUS_status_code"))) {
      throw new UserException("The status code you entered is already present.");
    }
  }
  
  @Override
  public void PTCloneThisRecord(int itsID) throws TechException, UserException {
    // Only the status_code column is adjusted on a copy, and PTRecordJustCloned below changes
    // nothing further.
    fixNewRecordName("status_code");
  }
 
  public void PTRecordJustCloned(int oldID, int newID) throws TechException {
    // nothing to modify here
  }

}
