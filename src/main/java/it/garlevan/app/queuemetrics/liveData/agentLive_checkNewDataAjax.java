package it.garlevan.app.queuemetrics.liveData;

import ch.garlevan.app.queuemetrics.reports.settings.QlogParserSettings;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.QlogVerb;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.RigaLog;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.QlogSingletonHandler;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class agentLive_checkNewDataAjax implements TpfProcessorInterface {

    public agentLive_checkNewDataAjax() {
    }

    @Override
    public void doRun(HttpServletRequest request, ServletContext servletContext, Connection con) throws UserException, OptiLockException, TechException {
        HttpSession session = request.getSession();
        LContext context = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder decoderObj = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser userObj = (LUser) session.getAttribute("TPF_USER");

        int X_min_tst = context.getI("X_min_tst");
        String X_part = context.getS("X_part");
        String X_preset = context.getS("X_preset");
        // Both values are lowercased here, so channel and agent matching later is case-insensitive
        // only if the log values are lowercase too.
        String X_channel = context.getS("X_channel").toLowerCase();
        String X_unique = context.getS("X_unique").toLowerCase();
        LProperties props = FA.props(servletContext);

        // The channel field may hold several prefixes separated by "|", while the unique id is
        // taken as one value; both become sets for lookup.
        AgentPageNeedsRefreshing obj = pageNeedsRefereshing(X_part, X_preset, X_min_tst, mkSet(X_channel.split("\\|")), mkSet(new String[]{X_unique}), props, con, decoderObj);
        FA.printJson(context, obj);
    }

    /** Ritorna un Set di tutti gli elementi in un array */
    private Set<String> mkSet(String[] s) {
        List<String> l = Arrays.asList(s);
        return new HashSet<>(l);
    }

    public AgentPageNeedsRefreshing pageNeedsRefereshing(String part, String lev, int minTst, Set<String> channelPrefix, Set<String> chanID, LProperties props, Connection con, LDecoder decoder) throws TechException {
        // Fetches every record from minTst onward with no upper bound, so the scan covers
        // everything logged since the page last checked.
        List<RigaLog> records = QlogSingletonHandler.getInstance().fetchData(part, lev, minTst, Integer.MAX_VALUE, QlogParserSettings.fromProps(props), con);
        return needsRefresh(minTst, records, channelPrefix, chanID, U.gtDataOdierna(decoder.k("dateformat_time")));
    }

    public static class AgentPageNeedsRefreshing {

        public int new_data = 0;
        public int last_tst = 0;
        public String now = "";

        public static AgentPageNeedsRefreshing build(boolean dati, int tst, String now) {
            AgentPageNeedsRefreshing info = new AgentPageNeedsRefreshing();
            info.new_data = dati ? 1 : 0;
            info.last_tst = tst;
            info.now = now;
            return info;
        }
    }

    /** Dato un mintst determina se ci siano o meno nuovi dati. */
    public AgentPageNeedsRefreshing needsRefresh(int minTst, List<RigaLog> records, Set<String> channelPrefix, Set<String> channelID, String now) {
        boolean dati = false;
        int lastTst = minTst;
        // Hotdesk records older than minTst are dropped first, so they can neither trigger a
        // refresh nor set last_tst.
        records = removeEarlyHotdeskingRecords(records, minTst);
        if (records.size() > 0) {
            dati = findEvent(records, channelPrefix, channelID);
            // Takes the time of the last record, which assumes the fetched records come in time
            // order.
            lastTst = records.get(records.size() - 1).getOra();
        }
        return AgentPageNeedsRefreshing.build(dati, lastTst, now);
    }

    /** Rimuove i record relativi ad operazioni legate all'hotdesking avvenute prima dell'avvio della pagina. */
    private List<RigaLog> removeEarlyHotdeskingRecords(List<RigaLog> records, int startTst) {
        List<RigaLog> ret = new ArrayList<>(records.size());
        for (RigaLog r : records) {
            if (r.getVerb() == QlogVerb.HOTDESK && r.getOra() < startTst) {
                continue;
            }
            ret.add(r);
        }
        return ret;
    }

    /** Analizza i record del Qlog applicando le seguenti regole:
     * - all'inizio di una chiamata, un CONNECT, una transferata o altro similare, se il canale della chiamata
     *   è mappato ad un agente, devo aggiornare la pagina
     * - nel caso di una chiamata uscente, una sola stazione è collegata al canale, quindi l' evento CONNECT, che fornisce il collegamento agente / canale, viene dopo la CALLOUTBOUND. Quindi quest'ultima la ignoro
     * - al termine di una chiamata, devo aggiornare la pagina all'arrivo di uno di queste, se il canale è collegato ad un agente: COMPLETEAGENT, COMPLETECALLER, TRANSFER
     * - per non avere problemi nelle code a distribuzione simultanea (ring all), aggiorno la pagina anche all'aggiunta di un agente.
     */
    private boolean findEvent(List<RigaLog> records, Set<String> channelPrefix, Set<String> channelID) {

        // Scans from the newest record back, and the first matching rule decides the result.
        for (int i = records.size() - 1; i >= 0; i--) {
            RigaLog r = records.get(i);
            QlogVerb v = r.getVerb();
            // Matching is exact on the call's channel id, while agent matching below is by prefix.
            boolean stesso_canale = channelID.contains(r.getChannel());

            // Eventi relativi ad una chiamata.
            if (stesso_canale) {
                if (v == QlogVerb.COMPLETEAGENT || v == QlogVerb.COMPLETECALLER
                        || v == QlogVerb.TRANSFER || v == QlogVerb.CALLSTATUS || v == QlogVerb.ABANDON
                        || v == QlogVerb.INFO || v == QlogVerb.ATTENDEDTRANSFER || v == QlogVerb.BLINDTRANSFER) {
                    return true;
                }
                // An outbound call on our channel that belongs to one of our agents stops the scan
                // with false; its CONNECT will follow and trigger the refresh then.
                if (v == QlogVerb.CALLOUTBOUND) {
                    String myAgent = r.getAgent();
                    for (String cha : channelPrefix) {
                        // A prefix match is enough: with prefix "agent/10", agent "agent/101" also
                        // matches.
                        if (myAgent.startsWith(cha)) {
                            return false;
                        }
                    }
                    // Se arrivo qui, ignoro l'evento. L'agente non sarà dei miei, quindi il CONNECT verrà mandato in un
                    // altro canale/browser. Sarà infatti un altro operatore ad essere impegnato nell'uscente.
                }
            }

            // Nel caso stesso_canale abbia trovato CALLOUTBOUND, l'operatore associato
            // è diverso dal mio, quindi non sono affari che mi interessano.
            boolean eventiAgenti = v == QlogVerb.CONNECT || v == QlogVerb.CALLOUTBOUND
                    || v == QlogVerb.ADDMEMBER || v == QlogVerb.ADDMEMBER2
                    || v == QlogVerb.REMMEMBER || v == QlogVerb.PAUSEALL || v == QlogVerb.PAUSEREASON || v == QlogVerb.UNPAUSEALL
                    || v == QlogVerb.AGENTLOGIN || v == QlogVerb.AGENTCBLOGIN
                    || v == QlogVerb.AGENTLOGOFF || v == QlogVerb.AGENTCBLOGOFF;
            // HOTDESK counts as an agent event; early ones were already removed above.
            eventiAgenti = eventiAgenti || v == QlogVerb.HOTDESK;
            if (eventiAgenti) {
                String myAgent = r.getAgent();
                for (String cha : channelPrefix) {
                    if (myAgent.startsWith(cha)) {
                        return true;
                    }
                }
            }

        }
        // Se arrivo qui, non ci sono eventi rilevanti
        return false;
    }

   
}
