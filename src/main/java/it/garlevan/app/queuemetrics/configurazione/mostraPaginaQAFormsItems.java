/*
 * Prepares the context for the QA form items page whose submission editPaginaQAFormsItems applies.
 * It loads the form, stores its name and optimistic-lock token, and then writes, for each of ten
 * sections, the section name, item count and per-item keys. The per-item keys hold the item, its
 * rule, extrascore and nonscoring attributes, a default command and a table of allowed commands. A
 * "top" row with move-into-section choices is added for new items, along with a combo of every
 * item code. The key names must match those read back on save.
 */
package it.garlevan.app.queuemetrics.configurazione;

import it.garlevan.tpf.SQL;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class mostraPaginaQAFormsItems implements TpfProcessorInterface {
  private static final Logger logger = LoggerFactory.getLogger(mostraPaginaQAFormsItems.class);


  @Override
  public void doRun(HttpServletRequest request, ServletContext context, Connection conn) throws UserException, OptiLockException, TechException {
    HttpSession session = request.getSession();

    LContext oC     = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder oDec   = (LDecoder) session.getAttribute("TPF_DECODER");
    LUser oU        = (LUser) session.getAttribute("TPF_USER");


    /* dati query ---------------------------------------------------- */
    int formId      = oC.getI("TPF_XPAR1");
    // A zero TPF_XPAR1 falls back to the form id already kept in the context from the previous
    // request.
    if (formId==0)
        formId      = oC.getI("QFI_formId");
    String nomeForm = SQL.selectScalare(conn, "SELECT nome_form FROM qa_forms WHERE `form_id`= '" + formId + "'");
    oC.putI("QFI_formId", formId);
    oC.putS("QFI_formName", nomeForm);


    /* Creates an instance of QAFormInfo ----------------------------- */
    QAFormInfo oFI = new QAFormInfo();

    /* Effettua la lettura vera e propria dal database */
    oFI.DBLoad(conn, formId);
    // Stored so the save step can hand it back to DBSave.
    oC.putS("QFI_optilock", oFI.getOptiLock());

    LTable results = oFI.getResults();
    logger.info( results.dump("QFI.0") );


    /* Metodologia : ------------------------------------------------ */
    /* formatta le informazioni e le colloca nel contesto */

    /* Scorre la struttura e la armonizza in una serie di LookUp Table ------------ */
    for(int th=0; th<10; th++) {
      String sectionName = oFI.getSectionName(th);
      int p_len = oFI.countItemsPerSection(sectionName);

      oC.putS("QFI_SEC_"+th, sectionName);
      oC.putI("QFI_SEC_LEN_"+th, p_len);

      for(int t=0; t<p_len; t++) {
        String p_Readiness = "QFI_" + th+"_"+t;

        // attributi dell'item: regola, "extrascore" e "nonscoring"

        String item = oFI.fetchElement(sectionName, t);
        String rule = oFI.fetchItemAttribute(item, "rule");
        String extrascore = oFI.fetchItemAttribute(item, "extrascore");
        String nonscoring = oFI.fetchItemAttribute(item, "nonscoring");

        // addScelta appends to this shared field, so it must be replaced before each choice list
        // or the rows would accumulate.
        ltScelte = new LTable();
        // The default command "X<section>" keeps the item where it is, because the save step
        // re-adds it.
        addScelta("X"+th," - ");
        addScelta("R"+th," Remove ");

        // Offers a move into every other section that has a non-empty name.
        for(int tt = 0 ; tt<10; tt++) {
          if (tt!=th) {
            String evenMoreSectionNames = oFI.getSectionName(tt);
            if (evenMoreSectionNames.length()>0) {
              addScelta("M"+tt,"&raquo; "+evenMoreSectionNames);
            }
          }
        }


        // Move up and move down are offered only when the item is not already at that end of its
        // section.
        if (!oFI.isFirstInSection(item))
          addScelta("U"+th,"Move up");
        if (!oFI.isLastInSection(item))
          addScelta("D"+th,"Move down");

        oC.putLt(p_Readiness + "_lt", ltScelte);
        oC.putS(p_Readiness + "_cmd", "X"+th);
        oC.putS(p_Readiness + "_cv", item);
        oC.putS(p_Readiness + "_rule", rule);
        oC.putS(p_Readiness + "_extscore", extrascore);
        oC.putS(p_Readiness + "_nonscoring", nonscoring);

      } // endfor

    } // endfor

    ltScelte = new LTable();
    // "X" is one character long, so the save step ignores it, as it does the initial "nil".
    addScelta("X","");
    for(int th = 0 ; th<10; th++) {
      String nomeCoso = oFI.getSectionName(th);
      if (nomeCoso.length()>0)
        addScelta("M"+th,""+nomeCoso);
    }
    oC.putLt("QFI_top_lt", ltScelte);
    oC.putS("QFI_top_cmd", "nil");
    oC.putS("QFI_top_cv", "-");


    // aggiorna elenco colonne, con tutte le possibili

    LTable ltColumns = SQL.selectLt( conn, "SELECT " +
      "`item_code` , concat( item_code, ': ', `item_desc` ) " +
      "  FROM `qa_forms_items` " +
      " ORDER BY item_code ");
    // Row 0 is the "-" entry, which the save step treats as no item selected.
    LTable lAll = new LTable();
    lAll.putS(0,0,"-");
    lAll.putS(0,1,"");
    lAll.concat(ltColumns);
    oC.putLt("QFI_combo_items", lAll);
  }


  LTable ltScelte = null;

  /**
   * Appends one row of code in column 0 and label in column 1 to ltScelte, which must already be
   * set.
   */
  private void addScelta(String cd, String desc) {
    int z = ltScelte.numRows();
    ltScelte.putS(z,0,cd);
    ltScelte.putS(z,1,desc);
  }
}
