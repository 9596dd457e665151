/*
 * Edits the locations table through the shared paged-editor base, with doRun loading the session
 * environment and letting the base dispatch the verb to the hooks here. Each location also shows
 * how many rows in agenti_noti point to it. The list query returns a 0 placeholder that
 * PTImproveResultLtable replaces row by row, and the edit form gets the same count. That count
 * also blocks deletion of a location still in use, while PTValidateRecord requires a name and a
 * description and rejects a repeated name.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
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
 * Manipulate the locations table
 */
public class ptLocations extends CacheAwarePagedTransactor implements
    TpfProcessorInterface {

  /**
   * Each row pairs a sort key with its ascending and descending ORDER BY clause.
   */
  public static final String[][] SORTINGS = new String[][] {
          { "nome", "ORDER BY loc_name ASC", "ORDER BY loc_name DESC" },
          { "des", "ORDER BY loc_description ASC",
            "ORDER BY loc_description DESC" },
          { "chiavi", "ORDER BY read_key ASC", "ORDER BY read_key DESC" } };

  public ptLocations() {
    PTSetup(KA.TABELLA_LOCATIONS, "TABLOCATIONS", "id_location", "locations", 30,
            SORTINGS);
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
    return EditorLoggingInfo.build(4141, 4142, "TABLOCATIONS_loc_name");
  }

  @Override
  public List<String> requiredSecurityKeys() {
    return Str.iListOf("USR_LOCATION");

  }

  public void PTSelectListSql(final String sVerb, final String sWhat)
          throws TechException {
    // n_users is a constant 0 in SQL; its real value is put in after the query, at column index 4.
    String fields = "id_location, loc_name, loc_description, read_key, 0 as n_users ";
    String order = "ORDER BY loc_name ASC";
    // A WithQuery verb with non-empty text adds a quoted substring match on name, description or
    // read key; any other case lists every location ordered by name.
    if (sVerb.equalsIgnoreCase("WithQuery") && sWhat.length() > 0) {
      String w = SQL.quoteString(sWhat);
      PTSetPagedQuery("Restriction: " + sWhat, fields, " FROM locations  "
              + " WHERE ( loc_name like '%" + w + "%'"
              + " OR loc_description like '%" + w + "%'"
              + " OR read_key like '%" + w + "%')", order);
    } else {
      PTSetPagedQuery("", fields, "FROM locations  ", order);
    }
  }

  @Override
  public LTable PTImproveResultLtable(LTable pt_rsBase) throws TechException {
    for (int r = 0; r < pt_rsBase.numRows(); r++) {
      // Column 0 holds id_location, so each listed row costs one count query, and a location with
      // no agents keeps 0.
      pt_rsBase.putI(r, 4, getNUsersPerLocation(pt_rsBase.getI(r, 0)));
    }
    return pt_rsBase;
  }

  @Override
  public void PTSetEmptyRecord() throws TechException {
    // A new record has no agents pointing to it yet, so its count starts at 0.
    pt_oC.putI("TABLOCATIONS_opt_n_users", 0);
  }

  @Override
  public void PTImproveLoadedRecord(int curRec) throws TechException, UserException {
    // curRec is used as the location id for the count.
    pt_oC.putI("TABLOCATIONS_opt_n_users", getNUsersPerLocation(curRec));
  }

  private int getNUsersPerLocation(int recID) throws TechException {
    // The id is compared as a quoted string against agenti_noti.location, and the scalar result is
    // turned into an int by U.cint.
    String q = "SELECT count( * ) as C FROM agenti_noti"
            + " WHERE location = '" + recID + "'";
    return U.cint(SQL.selectScalare(pt_conn, q));
  }

  @Override
  public void PTCloneThisRecord(int itsID) throws TechException, UserException {
    fixNewRecordName("loc_name");    
  }

  @Override
  public void PTRecordJustCloned(int oldID, int newID) throws TechException {
    // change other stuff. Nothing, in that case.
  }

  @Override
  public void PTAssertRecordIsDeletable(int listid) throws TechException, UserException {
    // Deletion is refused while any agent row refers to this location; with 3 such rows, for
    // example, the message reports it in use 3 time(s).
    int tot = getNUsersPerLocation(listid);
    if (tot > 0) {
      throw new UserException("Cannot delete location #" + listid + " as it is in use " + tot + " time(s).");
    }
  }
  
  @Override
  public void PTValidateRecord() throws TechException, UserException {
    // Name and description must both be present before the name is checked against other records,
    // with the record's own id passed along.
    if (!pt_oC.defined("TABLOCATIONS_loc_name")) {
      throw new UserException("Please enter a valid location name");
    }
    if (!pt_oC.defined("TABLOCATIONS_loc_description")) {
      throw new UserException("Please enter a location description");
    }
    if (isFieldValueAlreadyPresent(
            pt_oC.getI("TABLOCATIONS_id_location"),
            "loc_name",
            pt_oC.getS("TABLOCATIONS_loc_name"))) {
      throw new UserException("The location you entered is already present.");
    }
  }

}
