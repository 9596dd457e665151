/*
 * Builds consoles with PlatformFactory.getPbxConsole from LProperties made in each test, then
 * checks what each console sends or refuses to send by reading the actions a PbxStandIn records.
 * Each test starts only the listeners it needs and reads their ports back to build callfile.dir or
 * wombat.url. Each test stops the listeners in a finally block, so a failed assertion still closes
 * them. In consoles, the action count n carries across three steps, so each step checks only the
 * actions added after the step before it.
 */
package ch.garlevan.app.queuemetrics.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.garlevan.app.queuemetrics.platform.dialers.WbActionsJSON;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PCampaign;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.PPause;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PTimestamp;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Map;

import org.junit.jupiter.api.Test;

import pbx.PbxStandIn;

/** The consoles the agent and supervisor actions go through, against the PBX stand-in. */
class PlatformTest {

    /**
     * FreeSWITCH takes the pause over its event socket; the classic console drops a call file when
     * callfile.dir is a directory, and fails the action when the manager refuses its logon.
     */
    @Test
    void consoles() throws Exception {
        // The listener accepts the login qm with the password s3cret, and the callfile.dir values
        // below must match it, except the ones built with wrong on purpose.
        PbxStandIn pbx = new PbxStandIn("qm", "s3cret").start(0).startEsl(0);
        try (Connection c = QmRun.conn()) {
            LProperties fs = LProperties.setup("platform.pbx=freeswitch", "callfile.dir=fsw:s3cret@127.0.0.1:" + pbx.eslPort());
            PBXConsole con = PlatformFactory.getPbxConsole(QmRun.admin().user(), fs, c, true, PlatformFactory.Page.AGENT);
            con.pause(new PExtension("241"), PServer.empty(), new PAgentCode("1441"), new PPause("BRK"));
            // sent is the whole action list turned into text, so the two contains checks pass
            // whichever action carries each part.
            String sent = pbx.actions().toString();
            // n marks how many actions the first step left, so the call-file step can wait for the
            // next action and read it at index n.
            int n = pbx.actions().size();
            assertTrue(sent.contains("Command=api callcenter_config agent set status 1441 'On Break'") && sent.contains("qm-status=BRK"), sent);

            Path spool = Files.createTempDirectory("spool14");
            pbx.watchSpool(spool);
            LProperties cf = LProperties.setup("callfile.dir=" + spool, "callfile.agentpause.enabled=true",
                    "callfile.agentpause.channel=Local/$AG@queuemetrics", "callfile.agentpause.extension=14", "callfile.agentpause.context=queuemetrics");
            PlatformFactory.getPbxConsole(QmRun.admin().user(), cf, c, true, PlatformFactory.Page.AGENT)
                    .pause(new PExtension("241"), PServer.empty(), new PAgentCode("1441"), new PPause("BRK"));
            // The call file is picked up from the spool asynchronously, so the loop polls every 20
            // ms for at most 100 rounds, about two seconds, until the count moves past n.
            for (int i = 0; i < 100 && pbx.actions().size() == n; i++) {
                Thread.sleep(20);
            }
            Map<String, String> call = pbx.actions().get(n);
            // The channel template Local/$AG@queuemetrics has $AG replaced by the agent code, so
            // agent 1441 gives Local/1441@queuemetrics, and the pause code BRK travels as the
            // PAUSEREASON variable.
            assertEquals("Local/1441@queuemetrics BRK", call.get("Channel") + " " + call.get("var.PAUSEREASON"), call.toString());
            // The call file added one action, so n now counts it, and the refused logon below must
            // leave the total at n.
            n++;

            // The login in callfile.dir is qm:wrong against the qm/s3cret the listener accepts, so
            // the logon is refused.
            LProperties bad = LProperties.setup("callfile.dir=tcp:qm:wrong@127.0.0.1:" + pbx.port(),
                    "callfile.agentpause.enabled=true", "callfile.agentpause.channel=Local/$AG@queuemetrics");
            PBXConsole cl = PlatformFactory.getPbxConsole(QmRun.admin().user(), bad, c, true, PlatformFactory.Page.AGENT);
            TechException e = assertThrows(TechException.class, () -> cl.pause(new PExtension("241"), PServer.empty(), new PAgentCode("1441"), new PPause("BRK")));
            assertTrue(e.getMessage().contains("Auth error"), e.getMessage());
            assertEquals(n, pbx.actions().size());
        } finally {
            pbx.stop();
        }
    }

    /** The Wombat dialer gets the agent and extension of a recall even when it carries no channel variables. */
    @Test
    void wombatRecallWithoutVariablesSendsTheAgent() throws Exception {
        PbxStandIn pbx = new PbxStandIn("qm", "s3cret").startHttp(0);
        try {
            WbActionsJSON wb = new WbActionsJSON();
            wb.setUp(null, LProperties.setup("wombat.url=http://127.0.0.1:" + pbx.httpPort() + "/wombat/"), null);
            // The last argument, the channel variables, is null, yet the attrs must still begin
            // with the agent and its extension.
            wb.addCall(new PAgentCode("1442"), new PServer(""), new PExtension("242"), new PExtension("5557777"), new PCampaign("c14"), new PTimestamp("1768040000000"), null);
            Map<String, String> h = pbx.actions().get(0);
            assertTrue(String.valueOf(h.get("attrs")).startsWith("FROM_AGENT:Agent/1442,AGENT_EXT:242,"), h.toString());
        } finally {
            pbx.stop();
        }
    }

    /** The AMI and FreeSWITCH consoles fail the action when the PBX refuses their logon, as the classic one does. */
    @Test
    void refusedLogonFailsTheAction() throws Exception {
        PbxStandIn pbx = new PbxStandIn("qm", "s3cret").start(0).startEsl(0);
        try (Connection c = QmRun.conn()) {
            for (LProperties p : new LProperties[]{LProperties.setup("platform.pbx=directami", "callfile.dir=tcp:qm:wrong@127.0.0.1:" + pbx.port()),
                    LProperties.setup("platform.pbx=freeswitch", "callfile.dir=fsw:wrong@127.0.0.1:" + pbx.eslPort())}) {
                PBXConsole con = PlatformFactory.getPbxConsole(QmRun.admin().user(), p, c, true, PlatformFactory.Page.AGENT);
                TechException e = assertThrows(TechException.class, () -> con.pause(new PExtension("241"), PServer.empty(), new PAgentCode("1441"), new PPause("BRK")));
                assertTrue(e.getMessage().contains("Auth error"), e.getMessage());
            }
            // Both consoles fail at logon, so not a single action reaches the listener across the
            // two rounds.
            assertEquals(0, pbx.actions().size());
        } finally {
            pbx.stop();
        }
    }
}
