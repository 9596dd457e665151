/*
 * Updates the weight, paused state and, optionally, the notes of named lists in one AMO campaign,
 * then returns every list of that campaign. setRequest loads the In object from the "data" request
 * parameter. processRequest resolves the campaign name to a queue id through AmoUpdateNumbers. For
 * each entry in listUpdates it looks up the list id, writes the row to amo_lists with SqlHelper
 * and logs the change to syslog. Finally it reloads all lists of the queue through loadLists. An
 * unknown list or an optimistic-lock failure raises TechException and stops the loop, so entries
 * after it are not processed.
 */
package it.garlevan.app.queuemetrics.xmlrpc.v2.amo;

import ch.garlevan.app.queuemetrics.qap.amo.ListState;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_SingleSvc;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.SqlHelper;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.MiniTimer;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class AmoUpdateLists extends JsonSvcV2_SingleSvc<AmoUpdateLists.In> {

   /**
    * Declares USR_AMO as the single security key associated with this service.
    */
   @Override
   public String[] withSecurityKeys() {
      return new String[] {"USR_AMO" };
   }

   @Override
   public void setRequest(HttpServletRequest request) throws TpfException {
      /**
       * Load the input
       */
      doLoadFromJsonParm(request,"data", In.class);
   }

   @Override
   public Object processRequest() throws TechException {
      // Started first, so durationMs covers the campaign lookup, all updates and the final reload.
      MiniTimer tt = new MiniTimer();
      In input = getInput();
      // Built once and reused for every list update in the loop.
      SysLog syslog = SysLog.build(getUser(), null, getServletContext());

      /**
       * Load the campaign info
       */
      int queue_id = AmoUpdateNumbers.loadAmoCampaignByName(getConnection(), input.amoCampaignName);

      Out ret = new Out();
      ret.amoCampaignName = input.amoCampaignName;

      // A null or empty listUpdates skips all writes, so the request simply returns the current
      // lists of the campaign.
      if (input.listUpdates != null) {
         for (AmoListIn ll : input.listUpdates) {
            int amo_list_id = AmoUpdateNumbers.loadAmoListInfo(getConnection(), input.amoCampaignName, queue_id, ll.listName);
            // An id of 0 is treated as not found and aborts the request; entries earlier in this
            // loop have already been committed.
            if (amo_list_id == 0) {
               throw new TechException("AMO list '" + ll.listName + "' not found in campaign '" + input.amoCampaignName + "'");
            }
            // Only two states can be set here: paused true maps to PAUSED and false to OPEN.
            ListState lst = (ll.paused ? ListState.PAUSED : ListState.OPEN);

            // Keyed on amo_list_id, and weight is always written. For example, an entry that sends
            // only listName gets the defaults, weight 0 and paused false, so the list ends up OPEN
            // with weight 0.
            SqlHelper sqh = new SqlHelper()
                  .setTable("amo_lists")
                  .addKey("amo_list_id", amo_list_id)
                  .addField("queue_id", queue_id)
                  .addField("list_name", ll.listName)
                  .addField("weight", ll.weight)
                  .addField("state", lst)
                  .withSysFields(getUser());

            // A null notes value leaves list_notes out of the write, whereas an empty string is
            // written as an empty value.
            if (ll.notes != null) {
               sqh.addField("list_notes", ll.notes);
            }

            try {
               sqh.commit(getConnection());
               // Logged only after commit returns, so the syslog never records an update whose
               // commit threw.
               syslog.logAmoListUpdatedViaApi(getConnection(), amo_list_id, ll.weight, ll.paused);
            } catch (OptiLockException e) {
               // Wrapped because processRequest declares only TechException.
               throw new TechException(U.stringifyException(e));
            }
         }
      }

      // Reloaded after every update, so the output shows the committed values and also lists that
      // were not in the request.
      ret.lists = loadLists(getConnection(), queue_id);
      ret.durationMs = tt.durationMs();

      return ret;
   }

   /**
    * Returns every list of the queue sorted by list_name ascending, one AmoListOut per row; the
    * state column maps to campaignState and the dlr_ columns to the dialer fields. No rows gives
    * an empty list.
    */
   protected List<AmoListOut> loadLists (Connection cnn, int queue_id)
         throws TechException {

      String stm = "SELECT list_name, list_notes, weight, state, dlr_state, `dlr_can_reserve`,\n" +
            "   dlr_numbers_added, dlr_numbers_completed, dlr_numbers_pulled, dlr_last_pull\n" +
            "  FROM amo_lists\n" +
            " WHERE queue_id = " + SQL.qq(queue_id) + " ORDER BY list_name ASC\n";

      LTitledTable ltt = SQL.selectLtt(cnn, stm);
      List<AmoListOut> ret = new ArrayList<>();

      for (int i=0; i<ltt.numRows(); i++) {
         AmoListOut ll = new AmoListOut();
         ll.listName = ltt.getS(i, "list_name");
         ll.listNotes = ltt.getS(i, "list_notes");
         ll.weight = ltt.getI(i, "weight");
         ll.campaignState = ltt.getS(i, "state");
         ll.dialerCanReserve = ltt.getS(i, "dlr_can_reserve");
         ll.dialerState = ltt.getS(i, "dlr_state");
         ll.nNumbersAdded = ltt.getI(i, "dlr_numbers_added");
         ll.nNumbersCompleted = ltt.getI(i, "dlr_numbers_completed");
         ll.nNumbersPulled = ltt.getI(i, "dlr_numbers_pulled");
         ll.lastPull = ltt.getS(i, "dlr_last_pull");

         ret.add(ll);
      }

      return ret;
   }


   public static class In implements Serializable {

      public String amoCampaignName = "";
      public List<AmoListIn> listUpdates = new ArrayList<>();

   }


   public static class Out implements Serializable {

      public String amoCampaignName = "";
      public List<AmoListOut> lists = new ArrayList<>();
      public int durationMs = 0;

   }

   /**
    * One requested change. notes defaults to null, meaning "do not write", while weight and paused
    * default to 0 and false, and those defaults are applied if omitted.
    */
   public static class AmoListIn implements Serializable {

      public String listName = "";
      public String notes = null;
      public int weight = 0;
      public boolean paused = false;

      public String toString() {
         StringBuilder sb =  new StringBuilder();
         sb.append("AmoListIn{");
         sb.append("listName='").append(listName).append('\'');
         sb.append(", notes='").append(notes).append('\'');
         sb.append(", weight=").append(weight);
         sb.append(", paused=").append(paused);
         sb.append('}');
         return sb.toString();
      }
   }

   public static class AmoListOut implements Serializable {

      public String listName = "";
      public String listNotes = "";
      public int weight = 0;
      public String campaignState = "";
      public String dialerState = "";
      public String dialerCanReserve = "";
      public int nNumbersAdded = 0;
      public int nNumbersCompleted = 0;
      public int nNumbersPulled = 0;
      public String lastPull = "";

      public String toString() {
         StringBuilder sb =  new StringBuilder();
         sb.append("AmoListOut{");
         sb.append("listName='").append(listName).append('\'');
         sb.append(", listNotes='").append(listNotes).append('\'');
         sb.append(", weight=").append(weight);
         sb.append(", campaignState='").append(campaignState).append('\'');
         sb.append(", dialerState='").append(dialerState).append('\'');
         sb.append(", dialerCanReserve='").append(dialerCanReserve).append('\'');
         sb.append(", nNumbersAdded=").append(nNumbersAdded);
         sb.append(", nNumbersCompleted=").append(nNumbersCompleted);
         sb.append(", nNumbersPulled=").append(nNumbersPulled);
         sb.append(", lastPull='").append(lastPull).append('\'');
         sb.append('}');
         return sb.toString();
      }
   }


}
