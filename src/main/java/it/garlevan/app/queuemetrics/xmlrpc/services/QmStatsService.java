/*
 * Runs a report through a service call and returns the requested result blocks. fromJson reads the
 * queues, credentials, log file, period, time range, filter, query and a list of block names from
 * the request and hands them to stats. stats stores them in the LContext under fixed keys: from
 * and to become t_from and t_to, the query goes under SERVICE_query_tokenized, and TPF_VERBO is
 * set to "qm_rep". It then runs a six-class chain in order and, for each block name, builds a
 * table with DOFactory.autodispatch and passes it by that name to addSmartTableToResultMap. A
 * failure anywhere, including during block building, yields an error block.
 */
package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.autenticazione.caricaDatiIniziali;
import it.garlevan.app.queuemetrics.autenticazione.controllaChiaveRobot;
import it.garlevan.app.queuemetrics.autenticazione.effettuaLogOn;
import it.garlevan.app.queuemetrics.autenticazione.preparaParametriReport;
import it.garlevan.app.queuemetrics.caricamento.AnalisiCoda;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DOFactory;
import it.garlevan.app.queuemetrics.validazione.logon;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QmStatsService extends AnyService {

   /**
    * The public constant whose value equals its name serves as the context key for the query, so
    * other classes can use the same key without repeating the literal.
    */
   public static final String SERVICE_query_tokenized = "SERVICE_query_tokenized";
   private final Logger logger = LoggerFactory.getLogger(QmStatsService.class);

   @Override
   public Logger getLogger() {
      return logger;
   }

   @Override
   public Map fromJson() throws UserException, TechException, OptiLockException {
      HttpCredentials creds = loadCredentials();
      return stats(
            reqGetS("queues"),
            creds.login,
            creds.password,
            reqGetS("logfile"),
            reqGetS("period"),
            reqGetS("from"),
            reqGetS("to"),
            reqGetS("filter"),
            reqGetS("query"),
            reqGetL("block")
      );
   }

   public Map stats(
         String queues,
         String user,
         String pass,
         String logfile,
         String period,
         String from,
         String to,
         String filter,
         String query, List<String> block)
         throws UserException, TechException, OptiLockException
   {
      LContext cx = getLContext();
      cx.putS("queues", queues);
      cx.putS("user", user);
      cx.putS("pass", pass);
      cx.putS("logfile", logfile);
      cx.putS("period", period);
      cx.putS("t_from", from);
      cx.putS("t_to", to);
      cx.putS("filter", filter);
      cx.putS(SERVICE_query_tokenized, query);
      cx.putS("TPF_VERBO", "qm_rep");

      Map ret = new HashMap();
      long t0 = System.currentTimeMillis();
      try {
         // Parameter preparation runs before logon, and all six classes complete before any block
         // is built; an exception in one stops the rest and skips every block.
         runClasses(Arrays.asList(
               preparaParametriReport.class,
               logon.class,
               effettuaLogOn.class,
               controllaChiaveRobot.class,
               caricaDatiIniziali.class,
               AnalisiCoda.class
         ));

         // The decoder, user and properties are fetched once and shared by every block dispatch in
         // the loop below.
         LDecoder dx = getLDecoder();
         LUser lux = getLUser();
         LProperties ws = getProps();

         // Blocks are built in the order requested. An empty list adds no tables and returns only
         // the ok block. A null list throws a NullPointerException on size(), which the catch
         // below turns into an error block.
         for (int i=0; i<block.size(); i++) {
            String doname = block.get(i);
            addSmartTableToResultMap(ret, doname,
                  DOFactory.autodispatch(getConnection(), cx, dx, lux, ws, getWebapp(), doname));
         }

         setResultBlockOk(ret, t0);
      } catch (Throwable t) {
         setResultBlockErr(ret, t, t0);
      }
      return ret;
   }
}
