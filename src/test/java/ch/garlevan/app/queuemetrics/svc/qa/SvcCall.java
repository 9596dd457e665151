package ch.garlevan.app.queuemetrics.svc.qa;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.transaction.DummyObjects.CR_FakeRequest;
import it.garlevan.tpf.transaction.servlets.svc.TpfSvcExecutor;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

/**
 * Test support for the QA, task, payroll and recording tests: a session logged on through the logon
 * verb (so the data loaded at logon is there), and webservice verbs run through TpfSvcExecutor.
 */
public class SvcCall {

    public static final ObjectMapper JSON = new ObjectMapper();

    /** What a service wrote back. */
    public int status = 200;
    public final Map<String, String> headers = new HashMap<>();
    public final ByteArrayOutputStream body = new ByteArrayOutputStream();

    /** A session logged on as a browser does: qm_start, then the logon verb qm_autentica. */
    public static QmRun session(String user, String pwd) throws Exception {
        QmRun r = QmRun.logon(user, pwd);
        r.param("AUTH_logon", user).param("AUTH_password", pwd).verb("qm_autentica");
        return r;
    }

    /** Runs a webservice verb on the session with the given request parameters (name, value, ...). */
    public static SvcCall run(QmRun r, String verb, String... params) throws Exception {
        SvcCall c = new SvcCall();
        ServletOutputStream sos = new ServletOutputStream() {
            public void write(int b) { c.body.write(b); }
            public boolean isReady() { return true; }
            public void setWriteListener(WriteListener l) { }
        };
        HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(SvcCall.class.getClassLoader(),
                new Class<?>[]{HttpServletResponse.class}, (o, m, a) -> switch (m.getName()) {
                    case "getOutputStream" -> sos;
                    case "setStatus", "sendError" -> { c.status = (Integer) a[0]; yield null; }
                    case "setHeader", "addHeader" -> { c.headers.put((String) a[0], (String) a[1]); yield null; }
                    case "setContentType" -> { c.headers.put("Content-Type", (String) a[0]); yield null; }
                    default -> null;
                });
        CR_FakeRequest rq = new CR_FakeRequest();
        rq.setSession(r.session());
        for (int i = 0; i < params.length; i += 2) {
            rq.setParameter(params[i], params[i + 1]);
        }
        TpfSvcExecutor.runService(QmRun.verbs().get(verb), rq, res, r.session(), r.context(), "", QmRun.db(), 0, "test");
        return c;
    }

    /** Runs a JSON service with its "parameters" input (a JSON string or an object to write as JSON). */
    public static JsonNode json(QmRun r, String verb, Object in) throws Exception {
        SvcCall c = run(r, verb, "parameters", in instanceof String s ? s : JSON.writeValueAsString(in));
        return JSON.readTree(c.body.toByteArray());
    }
}
