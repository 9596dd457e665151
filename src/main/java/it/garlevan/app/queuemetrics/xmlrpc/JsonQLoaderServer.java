/*
 * Serves a JSON queue-loader call: it authenticates through QmQLoaderService, parses the
 * COMMANDSTRING context value into a QmQLoaderVectorBase, lets the service process it and
 * serialises the result as the reply. Reading and writing use a private ObjectMapper with the
 * QmQLoaderVectorMixIn mix-in, built once in the static block and shared by every request. Any
 * failure becomes a vector whose resultStatus starts with "KO: " and is sent with code 599. The
 * reply goes back through SYS_ context keys for direct printing, and the session is flagged for
 * abandon.
 */
package it.garlevan.app.queuemetrics.xmlrpc;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.QmQLoaderService;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.QmQLoaderVectorMixIn;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderDummyVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderVectorBase;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.JsonRenderException;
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

public class JsonQLoaderServer implements TpfProcessorInterface {

  private static final Logger logger = LoggerFactory.getLogger(JsonQLoaderServer.class);

  private static final ObjectReader rdr_QmQLoaderVectorBase;
  private static final ObjectWriter wrt_QmQLoaderVectorBase;

  static {
    // The mix-in applies the Jackson annotations declared on QmQLoaderVectorMixIn to
    // QmQLoaderVectorBase, so both the reader and the writer follow that mapping.
    ObjectMapper mapper = new ObjectMapper()
            .addMixIn(QmQLoaderVectorBase.class, QmQLoaderVectorMixIn.class);

    // As in the PBX actions server, a single value is accepted where the vector expects a list.
    rdr_QmQLoaderVectorBase = mapper
            .reader()
            .with(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
            .forType(QmQLoaderVectorBase.class);

    // The writer is fixed to the base type, matching the reader, whatever vector process returns.
    wrt_QmQLoaderVectorBase = mapper
            .writer()
            .forType(QmQLoaderVectorBase.class);
  }

  @Override
  public void doRun(
          HttpServletRequest r, ServletContext ctx, Connection con)
          throws UserException, OptiLockException, TechException {

    HttpSession s = r.getSession();
    LContext c = (LContext) s.getAttribute("TPF_CONTESTO");
    LDecoder decoder = (LDecoder) s.getAttribute("TPF_DECODER");
    LUser user = (LUser) s.getAttribute("TPF_USER");
    LProperties props = FA.props(ctx);
    String out_string = "?";
    int rcode = 200;

    QmQLoaderService ws = new QmQLoaderService();
    ws.init(con, props, r, ctx);

    // The command is taken from the context value, not read from the request body as the PBX
    // actions server does.
    String ss = c.getS("COMMANDSTRING");

    try {
      try {
        // Authentication runs before parsing, and its return value is not kept.
        ws.authenticate();
        QmQLoaderVectorBase vv = rdr_QmQLoaderVectorBase.readValue(ss);
        QmQLoaderVectorBase qva = ws.process(vv);
        out_string = wrt_QmQLoaderVectorBase.writeValueAsString(qva);
      } catch (TechException tex) {
        //Catturo e rilancio come json exception
        throw new JsonRenderException(500, tex.toString());
      } catch (UserException tex) {
        //Catturo e rilancio come json exception
        throw new JsonRenderException(501, tex.toString());
      }
    } catch (JsonRenderException je) {
      // The reply code is 599 whatever the inner catches chose, 500 for tech errors and 501 for
      // user errors.
      out_string = renderJsonException(je.toString());
      rcode = 599;
    } catch (Throwable t) {
      logger.error(U.stringifyException(t));
      out_string = renderJsonException(t.toString());
      rcode = 599;
    }
    c.putS("SYS_SESSION_ABANDON", "1");
    c.putS("SYS_DIRECT_PRINT", out_string);
    c.putI("SYS_DIRECT_PRINT_RCODE", rcode);
    c.putS("SYS_MIME_TYPE", "application/json");
    c.putS("SYS_ENCODING", "UTF-8");

  }

  //################################################################
  //# Helpers
  //################################################################
  /**
   * Serializes an error message as an extremely basic
   * JSON string
   *
   * @param txt
   * @return
   */
  private String renderJsonException(String txt) {
    try {
      // A QmQLoaderDummyVector serves only to carry the error status. It is written with a new
      // default ObjectMapper, without the mix-in used for normal replies.
      QmQLoaderVectorBase v = new QmQLoaderDummyVector();
      v.setResultStatus("KO: " + txt);
      return new ObjectMapper().writeValueAsString(v);
    } catch (JsonProcessingException je) {
      logger.error(U.stringifyException(je));
      // If even that serialisation fails, a hand-built string carrying the serialisation error is
      // returned instead.
      return "{ 'version' => '1.0', 'resultStatus' => 'KO: "+ je.toString() + "' }";
    }
  }

}
