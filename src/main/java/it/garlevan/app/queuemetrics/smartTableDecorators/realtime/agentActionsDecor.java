/*
 * Adds per-agent actions to baseActionsDecor for the realtime page. init first runs the base init
 * with the user and action lists, records the extension, server id and queue columns, then appends
 * entries to two action sections. Which entries are added depends on the user's keys and on which
 * PBX features the platform console reports as enabled. Each entry renders an anchor calling a
 * named JavaScript function with values from the current row, each passed through Str.urlencode.
 * init must run before rendering, because the inner classes read the column fields.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Actions decorator for agents
 *
 */
public class agentActionsDecor extends baseActionsDecor
{
    static final Logger   logger = LoggerFactory.getLogger(agentActionsDecor.class);
    private int agentExtensionCol;
    private int agentServerIdCol;
    private int queueLoggedInCol;

    /**
     * The base init must come first so oU and actions are set before initActionsInfo reads them.
     * The method returns this so it can be chained after construction.
     */
    public agentActionsDecor init(LProperties oL, LUser oU,LTable actions,int extensionCol, int queueLoggedIn, int serverIdCol){
        this.init(oU,actions);
        this.agentExtensionCol=extensionCol;
        this.agentServerIdCol=serverIdCol;
        this.queueLoggedInCol=queueLoggedIn;
        this.initActionsInfo(oL);
        return this;
    }

    private void initActionsInfo(LProperties oL){

        // only init if user rights are present and action info is initialized
        try {
            // Returns without adding anything when the user, the action map or either section is
            // missing. ACTIONINFO_SECTION_0 and ACTIONINFO_SECTION_1 come from the base class.
            if (oU == null || actions == null || actions.get(ACTIONINFO_SECTION_0) == null || actions.get(ACTIONINFO_SECTION_1) == null)
                return;

            // The console is obtained for the realtime page and is used only for the feature
            // checks of the section 1 actions below.
            final PBXConsole console = PlatformFactory.getPbxConsole(oU, oL, null,
                    PlatformFactory.Page.REALTIME);

            // The VNC and IM entries need only the user key; no PBX feature is checked for them.
            if (oU.hasKey("MON_VNC")) {
                actions.get(ACTIONINFO_SECTION_0).add(new VNCActionInfo());
            }

            if (oU.hasKey("MON_IM")) {
                actions.get(ACTIONINFO_SECTION_0).add(new IMActionInfo());
            }

            // The four section 1 actions need both the user key and the matching PBX feature to be
            // enabled.
            if (oU.hasKey("RT_REMOVEMEMBER") &&
                    console.isEnabled(Platform.PbxFeature.REMOVEMEMBER)) {
                actions.get(ACTIONINFO_SECTION_1).add(
                        new AgentActionRemoveMemberInfo("removeMember", "user",
                                "rt_removemember", "rt_removemember_tt"));
            }

            if (oU.hasKey("RT_PAUSEAGENT") && console.isEnabled(Platform.PbxFeature.PAUSE)) {
                actions.get(ACTIONINFO_SECTION_1).add(
                        new AgentActionInfo("pauseAgent", "break", "rt_pauseagent",
                                "rt_pauseagent_tt"));
            }
            if (oU.hasKey("RT_UNPAUSEAGENT") && console.isEnabled(Platform.PbxFeature.UNPAUSE)) {
                actions.get(ACTIONINFO_SECTION_1).add(
                        new AgentActionInfo("unPauseAgent", "end-break",
                                "rt_unpauseagent", "rt_unpauseagent_tt"));
            }
            if (oU.hasKey("RT_SENDTEXTAGENT") && console.isEnabled(Platform.PbxFeature.SENDTEXT)) {
                actions.get(ACTIONINFO_SECTION_1).add(
                        new AgentActionInfo("sendText", "comment", "rt_sendText",
                                "rt_sendText_tt"));
            }
        } catch (TechException e) {
            // A TechException is logged and swallowed. Any actions added before the failure stay
            // in their sections.
            logger.error("", e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    private class AgentActionInfo extends ActionInfo {
        public AgentActionInfo(String jsFunction, String imageName, String toolTipMessageKey, String tooltipEnabledKey) {
            super(jsFunction,imageName,toolTipMessageKey,tooltipEnabledKey);
        }
        /**
         * Produces, for example, href="javascript:pauseAgent('a','e','s')". Here a is the
         * decorated column, e the extension and s the server id, each passed through
         * Str.urlencode.
         */
        @Override
        public String renderAnchorTarget(LTable curTable, int currentRow, int currentCol) {
            StringBuffer ret = new StringBuffer();
            // The agent name and extension go through purgeSlash; the server id is used as read.
            String agentName = purgeSlash(curTable.getS(currentRow, currentCol));
            String agentExt= purgeSlash(curTable.getS(currentRow, agentExtensionCol));
            String serverId= curTable.getS(currentRow,agentServerIdCol);
            ret.append("href=\"javascript:").append(jsFunction).append("('")
                    .append(Str.urlencode(agentName)).append("','")
                    .append(Str.urlencode(agentExt)).append("','")
                    .append(Str.urlencode(serverId)).append("')")
                    .append("\"");
            return ret.toString();
        }
    }

    /**
     * Same shape as AgentActionInfo, but the queue from queueLoggedInCol is inserted as the third
     * argument and the server id moves to fourth, giving removeMember('a','e','q','s').
     */
    private class AgentActionRemoveMemberInfo extends AgentActionInfo {
        public AgentActionRemoveMemberInfo(String jsFunction, String imageName, String toolTipMessageKey, String tooltipEnabledKey) {
            super(jsFunction,imageName,toolTipMessageKey,tooltipEnabledKey);
        }
        @Override
        public String renderAnchorTarget(LTable curTable, int currentRow, int currentCol) {
            StringBuffer ret = new StringBuffer();
            String agentName = purgeSlash(curTable.getS(currentRow, currentCol));
            String agentExt= purgeSlash(curTable.getS(currentRow, agentExtensionCol));
            String serverId= curTable.getS(currentRow,agentServerIdCol);
            // The queue is not passed through purgeSlash, unlike the name and extension.
            String queue =curTable.getS(currentRow,queueLoggedInCol);
            ret.append("href=\"javascript:").append(jsFunction).append("('")
                    .append(Str.urlencode(agentName)).append("','")
                    .append(Str.urlencode(agentExt)).append("','")
                    .append(Str.urlencode(queue)).append("','")
                    .append(Str.urlencode(serverId)).append("')")
                    .append("\"");
            return ret.toString();
        }
    }

}
