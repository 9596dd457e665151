package it.garlevan.app.queuemetrics.xmlrpc.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LUser;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

/**
 * The REST configuration editor: GET/POST/DELETE /<editor>/<id>/jsonEditorApi.do (webapp at the root).
 */
class JsonEditorTest {

    /** Calls the editor on a new session as a REST client does; returns the HTTP code and the JSON. */
    static String rest(String method, String path, String body, String... params) throws Exception {
        QmRun r = QmRun.admin();
        r.session().setAttribute("TPF_CONTESTO", new LContext());
        r.session().setAttribute("TPF_USER", new LUser());
        r.session().removeAttribute("TPF_DECODER");
        r.request().setCall(method, path + "/jsonEditorApi.do", body);
        r.request().setHeader("Authorization", "Basic " + Str.b64encodeStr("admin:admin"));
        for (int i = 0; i < params.length; i += 2) {
            r.param(params[i], params[i + 1]);
        }
        r.verb("jsonEditorApi");
        return r.ctx().getI("SYS_DIRECT_PRINT_RCODE") + " " + r.ctx().getS("SYS_DIRECT_PRINT");
    }

    static void p(String s) {
        int i = s.indexOf("Stack trace");
        System.out.println("OUT>> " + (i > 0 ? s.substring(0, Math.min(s.length(), i + 700)) : s.length() > 1500 ? s.substring(0, 1500) : s));
    }

    @Test
    void explore() throws Exception {
        for (String ed : new String[]{"user", "class", "queue", "agent", "agentGroup", "location", "outcome", "feature", "calltag", "pause", "dnis", "ivr", "skill", "knownnumber", "customblock", "cbt", "client", "case", "amolist", "amonumber", "qaForm", "qaItem", "perftrackRule", "exportReport", "exportJob", "exportCall", "cronJob", "cfgProp"}) {
            System.out.println("ED " + ed);
            p(rest("GET", "/" + ed, ""));
        }
        p(rest("POST", "/agent/0", "{\"nome_agente\":\"agent/717\",\"descr_agente\":\"Rest Agent\"}"));
        p(rest("GET", "/agent/list", "", "q", "717"));
    }
}
