/*
 * Applies the item edits posted from the QA form items page and saves the resulting form layout.
 * It starts from an empty QAFormInfo and reads, for up to ten sections, each row's command, item
 * and attributes from the QFI_<section>_<row>_ keys that mostraPaginaQAFormsItems wrote. Phase 1
 * re-adds kept, move-up and move-down items, rejecting duplicates, and handles removals; dependent
 * rules are checked next. Phase 2 then applies moves into other sections and up or down
 * reorderings. The "top" row goes through both phases last, and the item limit is checked before
 * DBSave runs with the optimistic-lock token.
 */
package it.garlevan.app.queuemetrics.configurazione;

import it.garlevan.tpf.U;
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

public class editPaginaQAFormsItems implements TpfProcessorInterface {

  @Override
  public void doRun(HttpServletRequest request, ServletContext context, Connection conn) throws UserException, OptiLockException, TechException {
    HttpSession session = request.getSession();

    LContext oC     = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder oDec   = (LDecoder) session.getAttribute("TPF_DECODER");
    LUser oU        = (LUser) session.getAttribute("TPF_USER");


    /* dati query ---------------------------------------------------- */
    int formId      = oC.getI("QFI_formId");
    // This is the token stored when the page was shown, passed to DBSave at the end.
    String optilock = oC.getS("QFI_optilock");

    if (formId==0) {
      // Rejected before any parsing or database work takes place.
      throw new UserException( "The FormId cannot be zero!" );
    }


    /* Creates an instance of QAFormInfo ----------------------------- */
    QAFormInfo oFI = new QAFormInfo();


    /* PHASE 1 : ----------------------------------------------------
     * controlla soprattutto che alcuni casi particolari non si possano
     * verificare (es:
     * - una riga non può essere aggiunta più di una volta
     * ----------------------------------------------------------- */

    String SEC_starread = "QFI_";
    // Section names are set before their rows are read, so getSectionName inside
    // processCommand_phase1 resolves the section digit of each command.
    for(int th=0; th<10; th++) {
      int p_len           = oC.getI("QFI_SEC_LEN_"+th);
      oFI.setName( th, oC.getS("QFI_SEC_" + th ));

      for(int t=0; t<p_len; t++) {
        String componenti = SEC_starread+th+"_"+t;


        processCommand_phase1(
            oFI,
            oC.getS(componenti + "_cmd"),         // comando
            oC.getS(componenti + "_cv"),          // nome colonna
            oC.getS(componenti + "_rule"),        // regola di scoring
            oC.getS(componenti + "_extscore"),    // extra score
            oC.getS(componenti + "_nonscoring")); // vale 1 se non deve effettuare scoring
      } // endfor
    } // endfor


    /* controlla integrità delle regole dipendenti -------------------- */
    if (!oFI.checkDependentRules()) {
      // Checked after phase 1 only, that is, before any moves or reorderings are applied.
      throw new UserException( "Error when checking dependent rules. Please review your submission." );
    }


    /* PHASE 2 : cambia effettivamente la struttura dati ------------- */
    for(int th=0; th<10; th++) {
      // Phase 2 rereads the same row keys, so every row is seen by both phases.
      int p_len           = oC.getI("QFI_SEC_LEN_"+th);

      for(int t=0; t<p_len; t++) {
        String componenti = SEC_starread+th+"_"+t;
        processCommand_phase2(
            oFI,
            oC.getS(componenti + "_cmd"),
            oC.getS(componenti + "_cv"),
            oC.getS(componenti + "_rule"),
            oC.getS(componenti + "_extscore"),
            oC.getS(componenti + "_nonscoring"));
      } // endfor
    } // endfor
    // entrambe le fasi anche per la riga "top"
    processCommand_phase1(oFI, oC.getS("QFI_top_cmd"), oC.getS("QFI_top_cv"), "", "", "");
    // The top row carries no rule or scoring attributes. Its initial command "nil" and the choice
    // "X" both fail the two-character test and are ignored, while "M3" adds the chosen item to
    // section 3 in phase 2.
    processCommand_phase2(oFI, oC.getS("QFI_top_cmd"), oC.getS("QFI_top_cv"), "", "", "");


    /* Controlla che non sia stato rovinato il limite ---------------- */
    if (!oFI.limitsEnforced()) {
      // The limit is checked only after both phases, including the top row.
      throw new UserException( "Too many items added. Maximum 130." );
    }

    /* Esegue comandi sul DB ----------------------------------------- */
    oFI.DBSave(conn, oU, formId, optilock);
  }



  /**
   * A command is one letter plus a section digit, and the row is skipped when the item is empty or
   * "-". Because the form starts empty, "U2" or "D2" rows are added to section 2 here, so phase 2
   * can reorder them. "M" rows are skipped here, so their items are not yet present when phase 2
   * checks for duplicates.
   */
  private void processCommand_phase1(QAFormInfo oFI, String p_code, String p_value, String p_rule, String p_extscore, String p_nonscoring) throws UserException {
    if (p_code.length()==2 && p_value.length() != 0 && !p_value.equalsIgnoreCase("-")) {
      int sec_index = U.cint(p_code.substring(1,2));

      if (p_code.startsWith("X") || p_code.startsWith("U") || p_code.startsWith("D")) {
        if (oFI.alreadyPresent(p_value))
          throw new UserException("The item '" + p_value +"' cannot be present more than once.");
        oFI.performAction(1004, oFI.getSectionName(sec_index), p_value, p_rule, p_extscore, p_nonscoring);
      } // endif

      if (p_code.startsWith("R")) {  // remove
        oFI.performAction(1003, oFI.getSectionName(sec_index), p_value, p_rule, p_extscore, p_nonscoring);
      } // endif

    } // endif
  }


  /**
   * "M" adds the item to the target section after a duplicate check. "U" and "D" call the move-up
   * and move-down actions on items that phase 1 has already added.
   */
  private void processCommand_phase2(QAFormInfo oFI, String p_code, String p_value, String p_rule, String p_extscore, String p_nonscoring) throws UserException {
    if (p_code.length()==2 && p_value.length() != 0 && !p_value.equalsIgnoreCase("-")) {
      int sec_index = U.cint(p_code.substring(1,2));

      if (p_code.startsWith("M")) {  // move
        if (oFI.alreadyPresent(p_value))
          throw new UserException("The item '" + p_value +"' cannot be present more than once.");
        oFI.performAction(1004, oFI.getSectionName(sec_index), p_value, p_rule, p_extscore, p_nonscoring);
      } else if (p_code.startsWith("U")) {  // move up
        oFI.performAction(1000, oFI.getSectionName(sec_index), p_value, p_rule, p_extscore, p_nonscoring);
      } else if (p_code.startsWith("D")) {  // move down
        oFI.performAction(1001, oFI.getSectionName(sec_index), p_value, p_rule, p_extscore, p_nonscoring);
      } // endif

    } // endif
  }

}
