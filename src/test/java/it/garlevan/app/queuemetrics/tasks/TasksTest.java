package it.garlevan.app.queuemetrics.tasks;

import static ch.garlevan.app.queuemetrics.svc.qa.Fixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.common.containers.LTable;

import org.junit.jupiter.api.Test;

/** Training and coaching sent to agents; the agent's tasks and memos; the task reports. */
class TasksTest {

    static void dump(QmRun r, String pre) {
        for (String k : r.ctx().keySet()) if (k.startsWith(pre)) System.out.println("  " + k + " = " + (r.ctx().get(k) instanceof LTable lt ? lt.microdump() : r.ctx().get(k)));
    }

    @Test
    void tasks() throws Exception {
        queueAndAgent("q52", "Agent/52");
        sql("INSERT INTO qm_cbts (name, description, read_key, url) VALUES ('HOLD52', 'Hold procedure', '', 'http://training/hold')");
        QmRun a = session("admin", "admin");
        System.out.println(a.verb("qm_qa_training_coaching") + a.error());
        a.param("TASKS_SEARCH_AGENT", "Agent/52");
        System.out.println(a.verb("qm_tasks_search_agents") + a.error());
        dump(a, "TASKS_");
        a.param("TASKS_SEARCH_AGENTS", "Agent/52").param("TASKS_SEARCH_CBTName", "HOLD52").param("TASKS_SEARCH_Note", "see part 2").param("TASKS_SEARCH_Reason", "hold too long");
        System.out.println(a.verb("qm_tasks_send_cbt_for_agents") + a.error());
        a.param("TASKS_SEARCH_AGENTS", "Agent/52").param("TASKS_SEARCH_CHCTitle", "Coaching 52").param("TASKS_SEARCH_CHCMessage", "Let's talk").param("TASKS_SEARCH_CHCDate_date", "2030-01-02").param("TASKS_SEARCH_CHCDate_hh", "10").param("TASKS_SEARCH_CHCDate_mm", "00");
        System.out.println(a.verb("qm_tasks_send_met_for_agents") + a.error());
        dump(a, "TASKS_SEARCH_");
        System.out.println(rows("SELECT task_id, to_user, task_type, task_status, message, data1, data2, data3, notes FROM qm_tasks WHERE to_user = (SELECT user_id FROM arch_users WHERE login = 'Agent/52')"));

        QmRun g = session("Agent/52", "pw");
        System.out.println(g.verb("qm_tasks_list") + g.error());
        dump(g, "TASKS");
        dump(g, "TAB");
    }
}
