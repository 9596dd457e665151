/*
 * Edits pause codes in the pause_codes table through the shared paged-editor base, with doRun
 * loading the session environment and the base dispatching the verb to the hooks here. The list
 * supports a free-text restriction. PTValidateRecord trims the code and converts it to an
 * Asterisk-compatible form, requires both a code and a description, and rejects a code that
 * another record already uses.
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

public class ptPcodes extends CacheAwarePagedTransactor implements
    TpfProcessorInterface {

  /**
   * Each row pairs a sort key with its ascending and descending ORDER BY clause.
   */
  public static final String[][] SORTINGS = new String[][] {
          { "nome", "ORDER BY pcode ASC", "ORDER BY pcode DESC" },
          { "des", "ORDER BY pcode_desc ASC", "ORDER BY pcode_desc DESC" },
          { "key", "ORDER BY read_key ASC", "ORDER BY read_key DESC" },
          { "bil", "ORDER BY isBillable ASC", "ORDER BY isBillable DESC" },
          { "pay", "ORDER BY isPayable ASC", "ORDER BY isPayable DESC" } };

  public ptPcodes() {
    PTSetup(KA.TABELLA_PAUSE_CODES, "TABPAUSE_CODES", "pcode_id", "pause_codes",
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
    return EditorLoggingInfo.build(4161, 4162, "TABPAUSE_CODES_pcode");
  }

  @Override
  public List<String> requiredSecurityKeys() {
    return Str.iListOf("USR_PCODE");
  }
  
  public void PTSelectListSql(final String sVerb, final String sWhat)
          throws TechException {
    String fields = "pcode_id, pcode, pcode_desc, read_key, isBillable, pauseType, isPayable";
    String order = "ORDER BY pcode ASC";
    // A WithQuery verb with non-empty text adds a quoted substring match on code, description or
    // read key; otherwise every pause code is listed by code.
    if (sVerb.equalsIgnoreCase("WithQuery") && sWhat.length() > 0) {
      String w = SQL.quoteString(sWhat);
      PTSetPagedQuery("Restriction: " + sWhat, fields, " FROM pause_codes  "
              + " WHERE ( pcode like '%" + w + "%'"
              + " OR pcode_desc like '%" + w + "%'"
              + " OR read_key like '%" + w + "%')", order);
    } else {
      PTSetPagedQuery("", fields, "FROM pause_codes  ", order);
    }
  }

  @Override
  public void PTCloneThisRecord(int itsID) throws TechException, UserException {
    // Only the pcode column is adjusted on a copy, and PTRecordJustCloned below changes nothing
    // further.
    fixNewRecordName("pcode");

  }

  @Override
  public void PTRecordJustCloned(int oldID, int newID) throws TechException {
    // nothing to modify here
  }
  
  @Override
  public void PTValidateRecord() throws TechException, UserException {
    // The code is trimmed and converted before any check, and the converted form is written back,
    // so it is what gets compared and saved.
    String sCode = pt_oC.getS("TABPAUSE_CODES_pcode").trim();
    // make the code Asterisk-compatible
    sCode = FA.convertToAsteriskCompatibleCode(sCode);
    pt_oC.putS("TABPAUSE_CODES_pcode", sCode);
    String sDesc = pt_oC.getS("TABPAUSE_CODES_pcode_desc").trim();
    int pcID = pt_oC.getI("TABPAUSE_CODES_pcode_id");
    // Emptiness is tested after conversion, so a code that ends up empty is rejected. The
    // description is trimmed only for this test and stays stored as entered.
    if (sCode.length()==0) {
      throw new UserException("Invalid status code");
    }
    if (sDesc.length() == 0) {
      throw new UserException("Invalid pause description");
    }
    // The record's own id is passed with the converted code for the duplicate check.
    if (isFieldValueAlreadyPresent(pcID, "pcode", sCode)) {
      throw new UserException("The pause code you entered is already present.");
    }
  }

}
