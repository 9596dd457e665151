package ch.garlevan.app.queuemetrics.svc.qa;

import static org.junit.jupiter.api.Assertions.*;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.transaction.servlets.svc.TpfSvcExecutor;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

/** The QA app: a call graded on the seeded form through its JSON services. */
class QaAppTest {

    static String svc(QmRun r, String verb, String json) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ServletOutputStream sos = new ServletOutputStream() {
            public void write(int b) { out.write(b); }
            public boolean isReady() { return true; }
            public void setWriteListener(WriteListener l) { }
        };
        HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(QaAppTest.class.getClassLoader(),
                new Class<?>[]{HttpServletResponse.class}, (o, m, a) -> m.getName().equals("getOutputStream") ? sos : null);
        r.param("parameters", json);
        TpfSvcExecutor.runService(QmRun.verbs().get(verb), r.request(), res, r.session(), r.context(), "", QmRun.db(), 0, "t");
        r.request().getParameterMap().clear();
        return out.toString("UTF-8");
    }

    @Test
    void gradeACall() throws Exception {
        QmRun r = QmRun.admin();
        String call = "qa46-" + System.nanoTime();
        r.param("QAENV_interactionId", "OK-1700000000-" + call).param("QAENV_agent", "Agent/101").param("QAENV_queue", "q46")
                .param("QAENV_callTst", "1700000000").param("QAENV_formId", "5");
        assertEquals("$WEBAPP/qa.jsp", r.verb("qm_qa_load"));
        System.out.println(r.ctx().getS("QA_cfg"));
        String html = r.page("/qa.jsp");
        System.out.println(html.length() + html.substring(0, Math.min(3000, html.length())));
        String js = svc(r, "LoadQAData", "{\"callId\":\"" + call + "\",\"agent\":\"Agent/101\",\"queue\":\"q46\",\"tstEnter\":\"1700000000\",\"formId\":\"5\"}");
        System.out.println(js);
    }
}
