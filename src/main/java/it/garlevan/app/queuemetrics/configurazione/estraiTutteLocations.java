/*
 * Lists all locations ordered by name and counts, for each one, the agenti_noti rows whose
 * location equals its id. The result is stored in the context as DATI_locations. Column 3 starts
 * as the constant 0 from the query and is overwritten row by row, with one count query per
 * location.
 */
package it.garlevan.app.queuemetrics.configurazione;

import it.garlevan.tpf.SQL;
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

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class estraiTutteLocations implements TpfProcessorInterface {

  @Override
  public void doRun(HttpServletRequest request, ServletContext context, Connection conn) throws UserException, OptiLockException, TechException {
    HttpSession session = request.getSession();

    LContext oC      = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder oDec    = (LDecoder) session.getAttribute("TPF_DECODER");
    LUser oU         = (LUser) session.getAttribute("TPF_USER");


    /* estrae i dati delle locations ---------------------------- */
    LTable ltLocations = SQL.selectLt(conn, "SELECT `id_location`, `loc_name`, `loc_description`, 0 as 'n_agenti', read_key FROM `locations` ORDER BY loc_name");

    /* estrae il numero di agenti ------------------------------- */
    for(int r=0; r<ltLocations.numRows(); r++) {
      // Column 0 holds the location id used in the count, and column 3 receives that count.
      ltLocations.putI(r, 3, U.cint(SQL.selectScalare(conn, "SELECT Count(*) FROM agenti_noti WHERE location = '" + ltLocations.getI(r, 0) + "'")));
    } // endfor
    // Columns: id, name, description, agent count, read_key.
    oC.putLt("DATI_locations", ltLocations);
  }
}
