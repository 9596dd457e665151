/*
 * Edits the known_numbers table through the shared paged-editor base. doRun loads the session's
 * context, user and decoder into the base and lets it dispatch the request verb, which calls back
 * into the hooks here. The list query and PTImproveResultLtable build and format the grid.
 * PTValidateRecord normalizes the number, enforces length and uniqueness, and keeps the hit
 * counters read-only. PTImproveLoadedRecord and PTCloneThisRecord adjust a record before it is
 * shown or copied, and all form values live in the shared pt_oC context under the
 * TABKNOWN_NUMBERS_ prefix.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.xmlrpc.json.lookup.NumberNormalizer;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ptKnownNumbers extends CacheAwarePagedTransactor implements
    TpfProcessorInterface {

  /**
   * Each row gives a sort key, then the ascending and the descending ORDER BY clause for that key.
   */
  public static final String[][] SORTINGS = new String[][] {
          { "num", "ORDER BY `number` ASC", "ORDER BY `number` DESC" },
          { "clid", "ORDER BY `name` ASC", "ORDER BY `name` DESC" },
          { "act", "ORDER BY `action` ASC", "ORDER BY `action` DESC" },
          { "act", "ORDER BY `expires_on` ASC", "ORDER BY `expires_on` DESC" },
          { "aff", "ORDER BY `affinity` ASC", "ORDER BY `affinity` DESC" },
          { "hits", "ORDER BY `n_hits` ASC", "ORDER BY `n_hits` DESC" },
          { "lhit", "ORDER BY `last_hit` ASC", "ORDER BY `last_hit` DESC" } };

  public ptKnownNumbers() {
    // The second argument is the prefix that every pt_oC key in this class carries, and the third
    // is the id column that the duplicate and reload checks rely on.
    PTSetup(KA.TABELLA_KNOWN_NUMBERS, "TABKNOWN_NUMBERS", "number_id",
            "known_numbers", 50, SORTINGS);
  }

  public void doRun(HttpServletRequest oReq, ServletContext oCtx, Connection oConn)
          throws UserException, OptiLockException, TechException {
    HttpSession oS = oReq.getSession();
    // The base must hold the session's context, user and decoder before PTProcessVerb runs, since
    // the hooks read pt_oC, pt_oDec and pt_conn.
    PTSetEnvironment((LContext) oS.getAttribute("TPF_CONTESTO"),
            oConn,
            (LUser) oS.getAttribute("TPF_USER"),
            (LDecoder) oS.getAttribute("TPF_DECODER"),
            FA.props(oCtx));
    PTProcessVerb();
  }

  @Override
  public EditorLoggingInfo getLoggingConfiguration() {
    return EditorLoggingInfo.build(4131, 4132, "TABKNOWN_NUMBERS_number");
  }

  @Override
  public List<String> requiredSecurityKeys() {
    return Str.iListOf("USR_KNUMBERS");
  }

  @Override
  public void PTSelectListSql(final String sVerb, final String sWhat)
          throws TechException {
    // The two trailing empty columns are placeholders at indexes 10 and 11, which
    // PTImproveResultLtable fills with the formatted last_hit and expires_on.
    String fields = " `number_id`, `number`, `normalized_number`, `action`, `name`,  `description`,  `affinity`, `n_hits`, `last_hit`, `expires_on`,   '' as `dlast_hit`, '' as `expires_on` ";
    String order = "ORDER BY `number` ASC";
    // Only the WithQuery verb with non-empty text restricts the list; the text is quoted with
    // SQL.quoteString and matched as a substring of number, name, description or affinity, while
    // the label shows it unquoted.
    if (sVerb.equalsIgnoreCase("WithQuery") && sWhat.length() > 0) {
      String w = SQL.quoteString(sWhat);
      PTSetPagedQuery("Restriction: " + sWhat, fields, " FROM known_numbers "
              + " WHERE ( "
              + "`number` like '%" + w + "%'"
              + "       OR `name` like '%" + w + "%'"
              + "       OR `description` like '%" + w + "%'"
              + "       OR `affinity` like '%" + w + "%'"
              + "   )", order);
    } else {
      PTSetPagedQuery("", fields, " FROM known_numbers ", order);
    }
  }

  @Override
  public LTable PTImproveResultLtable(LTable pt_rsBase) throws TechException {
    for (int r = 0; r < pt_rsBase.numRows(); r++) {
      // Indexes follow the field list: 8 is last_hit and 9 is expires_on.
      String dlh = pt_rsBase.getS(r, 8);
      String dex = pt_rsBase.getS(r, 9);
      Date x = U.stringToDate(dlh, "yyyy-MM-dd HH:mm:ss");
      Date y = U.stringToDate(dex, "yyyy-MM-dd HH:mm:ss");
      // last_hit is shown with the complete short format and expires_on with the date-only format,
      // both format strings looked up through the decoder.
      pt_rsBase.putS(r, 10, U.gtData(pt_oDec.k("dateformat_completeshort"), x));
      pt_rsBase.putS(r, 11, U.gtData(pt_oDec.k("dateformat_date"), y));
    }
    return pt_rsBase;
  }

  @Override
  public void PTValidateRecord() throws TechException, UserException {
    String num = pt_oC.getS("TABKNOWN_NUMBERS_number");
    int id = pt_oC.getI("TABKNOWN_NUMBERS_number_id");

    // Normalization runs first so that both forms can be length-checked: a raw number of 3
    // characters such as "123" fails the first test, and one that keeps fewer than 4 characters
    // after normalization fails the second.
    String norm = NumberNormalizer.normalize(num);
    if (num.length() < 4) {
      throw new UserException(pt_oDec.k("edit_kn_err_number_too_short"));
    }
    if (norm.length() < 4) {
      throw new UserException(pt_oDec.k("edit_kn_err_normnum_too_short"));
    }
    // Uniqueness is tested on the normalized form, with the record's own id passed along, so two
    // numbers that normalize alike are rejected.
    if (isFieldValueAlreadyPresent(id, "normalized_number", norm)) {
      throw new UserException(pt_oDec.k("edit_kn_err_num_present"));
    }
    // The derived value is written back only after every check has passed.
    pt_oC.putS("TABKNOWN_NUMBERS_normalized_number", norm);

    /**
     * Make sure numeric values cannot be modified
     */
    if (id > 0) {
      // For an existing record, the hit count and last hit are reloaded from the database and
      // overwrite whatever the form sent; if no single row matches, the submitted values stay.
      LTitledTable dx = SQL.selectLtt(pt_conn,
              "SELECT `n_hits`, `last_hit` "
              + "  FROM `known_numbers`  WHERE `number_id` = " + id);
      if (dx.numRows() == 1) {
        pt_oC.putI("TABKNOWN_NUMBERS_n_hits", dx.getI(0, "n_hits"));
        pt_oC.putS("TABKNOWN_NUMBERS_last_hit", dx.getS(0, "last_hit"));
      }
    }
  }
  
  @Override
  public void PTImproveLoadedRecord(int curRec)
          throws TechException, UserException {
    // Cuts expires_on down to yyyy-MM-dd for the edit form; when the parse gives null, the field
    // becomes an empty string.
    String dx = pt_oC.getS("TABKNOWN_NUMBERS_expires_on");
    Date d = U.stringToDate(dx, "yyyy-MM-dd HH:mm:ss");
    String f = "";
    if (d!=null) {
      f = U.gtData("yyyy-MM-dd", d);
    }
    pt_oC.putS("TABKNOWN_NUMBERS_expires_on", f);
  }
  
  @Override
  public void PTCloneThisRecord(int itsID) throws TechException, UserException {
    fixNewRecordName("number");
    // The copy gets a placeholder normalized number, "inv-" plus 20 random characters (24 in all),
    // so it does not hold the same normalized_number as its source.
    pt_oC.putS("TABKNOWN_NUMBERS_normalized_number", "inv-"+U.getRandomString(20));
  }

}
