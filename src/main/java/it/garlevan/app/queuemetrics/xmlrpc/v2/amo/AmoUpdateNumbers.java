package it.garlevan.app.queuemetrics.xmlrpc.v2.amo;

import ch.garlevan.app.queuemetrics.qap.amo.AssistedManualOutboundManager;
import ch.garlevan.app.queuemetrics.qap.amo.NumberState;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_SingleSvc;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.Esc;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.SqlHelper;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.containers.MiniTimer;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class AmoUpdateNumbers extends JsonSvcV2_SingleSvc<AmoUpdateNumbers.In> {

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

   /**
    * Lets a caller supply the input object directly instead of having it parsed from a request.
    */
   public void setParameters (In input) {
      setInput(input);
   }

   @Override
   public Object processRequest() throws TechException {
      return runExternal(getConnection(), getUser(), getInput());
   }

   /**
    * Static and given its connection and user explicitly, so it can run outside a servlet request.
    * A list lookup failure throws here before any number is committed.
    */
   public static Out runExternal(Connection cnn, LUser usr, In input) throws TechException {
      MiniTimer tt = new MiniTimer();
      In in = input;

      AssistedManualOutboundManager amo = AssistedManualOutboundManager.buildWithSyslog(usr);

      int amo_list_id = loadAmoListByName(cnn, in.amoCampaignName, in.listName);

      Out ret = new Out();
      ret.amoCampaignName = in.amoCampaignName;
      ret.amoListName = in.listName;

      /**
       * Actually load everything
       */
      int cc = 0;
      // Each number is committed on its own; a failure records the error and moves on to the next
      // entry.
      for (JsonAmoNumber n : in.numbers) {
         try {
            // cc is incremented before the commit and only for non-empty numbers. For example,
            // given one good number, one empty number and one number whose commit throws, cc ends
            // at 2 while the empty one is still committed.
            if (Str.notEmpty(n.number)) {
               cc++;
            }
            JsonAmoNumber fin = commitNumber(cnn, usr, amo_list_id, n);
            ret.numbers.add(fin);
         } catch (Throwable ex) {
            // The error text is set on the caller's own object, so errors holds the input entries
            // themselves.
            n.error = U.stringifyException(ex);
            ret.errors.add(n);
         }
      }

      // Called once after the loop, even when cc is 0.
      amo.numbersAdded(cnn, amo_list_id, cc);

      SysLog syslog = SysLog.build(usr, null, null);
      syslog.logAmoNumbersUploaded(cnn, amo_list_id, cc);

      ret.durationMs = tt.durationMs();
      return ret;
   }

   /**
    * Only outbound queues with amo_enabled = 1 qualify, and exactly one row must match; 0 or 2+
    * matches throw a TechException that includes the count.
    */
   public static int loadAmoCampaignByName (Connection cnn, String name)
            throws TechException {
      String stm = "SELECT id_coda \n" +
            " FROM code_possibili \n" +
            " WHERE nome_coda = " + SQL.qq(name) +
            "   AND q_direction = 'outbound' \n" +
            "   AND amo_enabled = 1";
      LTitledTable ltt = SQL.selectLtt(cnn, stm);

      if (ltt.numRows() != 1) {
         throw new TechException("Found " + ltt.numRows() + " AMO campaigns with name: '" + name + "'");
      } else {
         return ltt.getI(0, "id_coda");
      }
   }


   /**
    * Resolves the campaign first, so a bad campaign name fails before the list query. A list id of
    * 0 is reported as no list found.
    */
   public static int loadAmoListByName (Connection cnn, String campName, String listName)
         throws TechException {
      int queue_id = loadAmoCampaignByName(cnn, campName);
      int amo_list_id = loadAmoListInfo(cnn, campName, queue_id, listName);
      if (amo_list_id == 0) {
         throw new TechException("Found no AMO lists with name: '" + listName + "' for campaign '" + campName + "'");
      }
      return amo_list_id;
   }


   /**
    * Scoped by queue_id, so the same list name may exist in different campaigns. More than one
    * match throws, and callers treat a returned 0 as no list.
    */
   public static int loadAmoListInfo (Connection cnn, String campName, int queue_id, String list)
         throws TechException {
      String stm = "SELECT amo_list_id\n" +
            "FROM amo_lists \n" +
            "WHERE queue_id = " + SQL.qq(queue_id) + " and list_name =  " + SQL.qq(list);

      LTitledTable ltt = SQL.selectLtt(cnn, stm);
      if (ltt.numRows() > 1) {
         throw new TechException("Found " + ltt.numRows() + " AMO lists with name: '" + list + "' for campaign '" + campName + "'");
      }

      return ltt.getI(0, "amo_list_id");
   }


   public static JsonAmoNumber commitNumber(Connection cnn, LUser us, int listId, JsonAmoNumber n)
            throws TechException {

      SqlHelper sqh = new SqlHelper()
            .setTable("amo_numbers")
            .addKey("amo_number_id", n.numberId)
            .addField("amo_list_id", listId)
            .addField("number", n.number)
            .addField("attributes", Esc.urlencodeMap(n.attrs))
            .addField("state", NumberState.TODO)
            .addField("valid_from", n.validFrom)
            .withSysFields(us);

      try {
         long tg = sqh.commit(cnn);
         n.numberId = Str.s(tg);
         return n;
      } catch (OptiLockException e) {
         throw new TechException("OptiLock exception for number: " + n.toString());
      }

   }



   public static class In implements Serializable {

      public String amoCampaignName = "";
      public String listName = "";
      public List<JsonAmoNumber> numbers = new ArrayList<>();

   }

   /**
    * numbers holds entries that committed with their new ids; errors holds entries that failed,
    * with error filled in.
    */
   public static class Out implements Serializable {

      public String amoCampaignName = "";
      public String amoListName = "";
      public List<JsonAmoNumber> numbers = new ArrayList<>();
      public List<JsonAmoNumber> errors = new ArrayList<>();
      public int durationMs = 0;

   }

   /**
    * error stays empty unless committing this number threw.
    */
   public static class JsonAmoNumber {

      public String numberId = "";
      public String number = "";
      public String validFrom = "";
      public Map<String, String> attrs = new HashMap<>();
      public String error = "";

      public String toString() {
         StringBuilder sb =  new StringBuilder();
         sb.append("JsonAmoNumber{");
         sb.append("numberId='").append(numberId).append('\'');
         sb.append(", number='").append(number).append('\'');
         sb.append(", validFrom='").append(validFrom).append('\'');
         sb.append(", attrs=").append(attrs);
         sb.append(", error='").append(error).append('\'');
         sb.append('}');
         return sb.toString();
      }

   }



}
