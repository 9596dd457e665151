/*
 * Serves a JSON PBX action call. It authenticates the caller through QmPbxActionsService, reads a
 * QmPbxActionVector from the request body, hands it to the service and serialises the returned
 * vector as the reply. For a CUSTOMDIAL action whose extension begins with agent/ while hotdesking
 * is on, the extension is first replaced by the agent's current extension. That extension is found
 * by running a realtime query on the single requested queue and reading the ACB_extension column
 * of the agent block. Any failure becomes a vector whose resultStatus starts with "KO: " and is
 * sent with code 599. The reply goes back through SYS_ context keys for direct printing, and the
 * session is flagged for abandon.
 */
package it.garlevan.app.queuemetrics.xmlrpc;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.platform.Platform;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectReader;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.xmlrpc.json.QmPbxActionVector;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmPbxActionsService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmRealtimeService;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.JsonRenderException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.sql.Connection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonPbxActionsServer implements TpfProcessorInterface {

    private static final Logger logger = LoggerFactory.getLogger(JsonPbxActionsServer.class);

    /**
     * Built once and shared by every request; ACCEPT_SINGLE_VALUE_AS_ARRAY lets a list field of
     * the vector, such as the queues, arrive as a single value instead of an array.
     */
    private static final ObjectReader objReader
            = GarlevanJsonSerializer.getMapper()
            .reader()
            .with(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
            .forType(QmPbxActionVector.class);

    @Override
    public void doRun(HttpServletRequest r, ServletContext ctx, Connection con) throws UserException, OptiLockException, TechException {
        HttpSession s = r.getSession();
        LContext c = (LContext) s.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder) s.getAttribute("TPF_DECODER");
        LUser user = (LUser) s.getAttribute("TPF_USER");
        LProperties props = FA.props(ctx);
        String out_string = "?";
        // The code stays 200 only when authentication, parsing, processing and serialisation all
        // succeed; both outer catch blocks set 599.
        int rcode = 200;

        QmPbxActionsService ws = new QmPbxActionsService();
        // The service must be initialised with the connection, properties, request and servlet
        // context before authenticate is called on it.
        ws.init(con, props, r, ctx);

        try {
            try {
                // If authenticate throws, the body is never read. The returned credentials are
                // kept because the agent lookup runs a realtime query with the same login and
                // password.
                HttpCredentials httpCredentials = ws.authenticate();
                QmPbxActionVector pva = objReader.readValue(r.getInputStream());

                // The rewrite happens before process, so the service receives the resolved
                // extension instead of the agent/ name.
                if (shouldRewriteExtensionAsAgent(pva, props)) {
                    pva.setExtension(getAgentExtension(pva, httpCredentials, con, props, r, ctx));
                }

                QmPbxActionVector qva = ws.process(pva);
                out_string = GarlevanJsonSerializer.toJson(qva);
            } catch (TechException tex) {
                //Catturo e rilancio come json exception
                throw new JsonRenderException(500, tex.toString());
            } catch (UserException tex) {
                //Catturo e rilancio come json exception
                throw new JsonRenderException(501, tex.toString());
            }
        } catch (JsonRenderException je) {
            // The 500 or 501 chosen by the inner catches is not used as the reply code; every
            // failure that reaches here is sent with 599.
            out_string = renderJsonException(je.toString());
            rcode = 599;
        } catch (Throwable t) {
            // Failures outside the two wrapped types, including runtime exceptions and Errors, are
            // logged through U.stringifyException before being rendered. JsonRenderException from
            // the inner catches is not logged.
            logger.error(U.stringifyException(t));
            out_string = renderJsonException(t.toString());
            rcode = 599;
        }
        // These keys are written after the try on both the success and the failure path, so the
        // caller gets a body and a code either way.
        c.putS("SYS_SESSION_ABANDON", "1");
        c.putS("SYS_DIRECT_PRINT", out_string);
        c.putI("SYS_DIRECT_PRINT_RCODE", rcode);
        c.putS("SYS_MIME_TYPE", "application/json");
        c.putS("SYS_ENCODING", "UTF-8");

    }

    //################################################################
    //# Helpers
    //################################################################
    private String renderJsonException(String txt) {
        // Puts the message, prefixed with "KO: ", into the resultStatus of a fresh vector. If
        // serialising that vector fails too, a fixed string is returned instead, so the reply body
        // is never empty.
        try {
            QmPbxActionVector v = new QmPbxActionVector();
            v.setResultStatus("KO: " + txt);
            return GarlevanJsonSerializer.toJson(v);
        } catch (JsonRenderException je) {
            logger.error(U.stringifyException(je));
            return "{ 'resultStatus': 'KO: See server logs' }";
        }
    }

    /**
     * Verifica if dall'interfaccia e' stato chiesto di trattare un agente come estensione
     * @param pva
     * @param props
     * @return
     */
    private boolean shouldRewriteExtensionAsAgent(QmPbxActionVector pva, LProperties props) {

        // Only CUSTOMDIAL qualifies; every other action, including one that fromFbAction does not
        // map to CUSTOMDIAL, keeps its extension as given.
        Platform.PbxFeature feature = Platform.PbxFeature.fromFbAction(pva.getAction());

        if (feature == Platform.PbxFeature.CUSTOMDIAL) {
            // The lower-cased copy is used only for the prefix test, so Agent/101 matches as well.
            // The English locale keeps that test independent of the server's default locale.
            String testSt = Str.s(pva.getExtension()).toLowerCase(Locale.ENGLISH);
            if (Props.isHotdesking(props) && (testSt.startsWith(("agent/")))) {
                logger.warn("Will attempt replacement of agent '" + testSt + "' with its channel.");
                return true;
            }
        }

        return false;
    }

    /**
     *
     * @param pva the pbx action vector
     * @param httpCredentials the credentials
     * @param con the current db connection
     * @param props the portal properties
     * @param r the request
     * @param ctx the servlet context
     * @return
     * @throws TpfException
     */
    public String getAgentExtension(QmPbxActionVector pva, HttpCredentials httpCredentials, Connection con,
            LProperties props, HttpServletRequest r, ServletContext ctx) throws TpfException {
        // Exactly one queue is required because only that queue is passed to the realtime query;
        // queues [q1, q2] produce a UserException that lists them.
        List<String> qs = pva.getQueues();
        String testSt = Str.s(pva.getExtension());

        if (qs.size() != 1) {
            throw new UserException("There must be only one queue - currently " + qs);
        }

        List<List<String>> block = runRealtime(qs.get(0), testSt, httpCredentials, con, props, r, ctx);

        // With fewer than two rows the block has a header but no row for the agent, and the caller
        // is told the agent is not logged on.
        if (block.size() < 2) {
            logger.error("Computed agent block: " + block);
            throw new UserException("Agent: '" + testSt + "' not logged on");
        }
        // findColumnValue also rejects a block with more than one data row, raising a
        // TechException.
        String agentExt = findColumnValue(block, "ACB_extension");
        if (agentExt.isEmpty()) {
            logger.error("Computed agent block: " + block);
            throw new UserException("Agent: '" + testSt + "' has empty extension");
        }
        // The trimmed extension is wrapped in PExtension, and its asCode form is what replaces the
        // vector's extension.
        return new PExtension(agentExt).asCode();
    }

    /**
     * Find the column value
     *
     * @param block
     * @param colName
     * @return
     * @throws TechException
     */
    private String findColumnValue(List<List<String>> block, String colName) throws TechException {
        // The block is a header row followed by data rows; exactly one data row is required so the
        // value read is unambiguous.
        if (block.size() != 2) {
            logger.error("Computed agent block: " + block);
            throw new TechException("Block must have one data row");
        }
        int colId = -1;
        // Header names match ignoring case and the first match wins, so a header [ACB_agent,
        // acb_extension] gives colId 1.
        for (int i = 0; i < block.get(0).size(); i++) {
            if (block.get(0).get(i).equalsIgnoreCase(colName)) {
                colId = i;
                break;
            }
        }
        if (colId == -1) {
            logger.error("Computed agent block: " + block);
            throw new TechException("Block does not contain column '" + colName + "'");
        }

        // The cell is trimmed, so a value of only spaces comes back empty and getAgentExtension
        // rejects it.
        return block.get(1).get(colId).trim();
    }

    /**
     * Will execute a realtime on the given queue - and return the
     * RealTimeDO.RtAgentsRaw block
     *
     * @param queue
     * @param ext
     * @param hc
     * @param con
     * @param prop
     * @param r
     * @param ctx
     * @return the agents block
     * @throws TpfException on error
     */
    public List<List<String>> runRealtime(
            String queue,
            String ext,
            HttpCredentials hc, Connection con, LProperties prop,
            HttpServletRequest r, ServletContext ctx) throws TpfException {

        // A separate QmRealtimeService is initialised for the same request. It is called with the
        // caller's login and password and the extension text, and only the RealTimeDO.RtAgentsRaw
        // block is requested.
        QmRealtimeService ss = new QmRealtimeService();
        ss.init(con, prop, r, ctx);

        Map<String, List<List<String>>> rt
                = ss.realtime(queue, hc.login, hc.password, "", ext,
                        Str.listOf("RealTimeDO.RtAgentsRaw"));

        // The first row of the result block must read Status and then OK (ignoring case) before
        // the agent block is used; otherwise a TechException quotes the whole result block.
        List<List<String>> rtStatus = rt.get("result");

        if (!rtStatus.get(0).get(0).equalsIgnoreCase("Status")) {
            throw new TechException("Illegal shape for result block: '" + rtStatus + "'");
        }
        if (!rtStatus.get(0).get(1).equalsIgnoreCase("OK")) {
            throw new TechException("Result block not OK: '" + rtStatus + "'");
        }
        List<List<String>> rtBlock = rt.get("RealTimeDO.RtAgentsRaw");
        // A missing agent block raises a TechException, while an empty one is returned and then
        // rejected by the size check in getAgentExtension.
        if (rtBlock == null) {
            throw new TechException("No block: RealTimeDO.RtAgentsRaw");
        }
        return rtBlock;
    }

}
