package it.garlevan.app.queuemetrics.callListen.RTlisteners;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;

/**
 * Oreka Web listener - this module just generates a redirect for the activated popup
 * link.
 */
public class OrekaWebRT extends PluggableRTListener  {

    /**
     * Constructor
     */
    public OrekaWebRT() {
        super();
        log("$Id: OrekaWebRT.java,v 1.2 2009/04/24 14:31:22 lenz Exp $");
    }
    
    /**
     * We use a simple popup
     * @return
     */
    @Override
    public boolean isListenerNeedingExtensionPopup() {
        return false;
    }


    /**
     * This module uses a redirect
     * @return
     */
    @Override
    public boolean isListenerOpeningURLOnTermination() {
        return true;
    }
    

    /**
     * Dummy initialization
     */
    @Override
    public void init() {       

    }

    /**
     * Find the call and generate a redirect link
     */
    @Override
    public void listenToCall() {
        String stAgentCode = getStAgentCode();
        String stServer    = getStServer();
        // The return value is ignored; this listener treats inbound and outbound calls alike.
        isBoInbound();

        String CallID = "";
        String AgentExtension = "";

        LTable t = oC.getLt("REALTIME_calls");
        LTable ta = oC.getLt("REALTIME_callbackAgents");

        // Find the call
        for(int i=0; i<t.numRows(); i++) {
            String sAgent = t.getS(i, 5);
            if (stAgentCode.equalsIgnoreCase(sAgent))  {
                CallID = t.getS(i, 1);
                break;
            }
        }

        // Find the extension
        for(int i=0; i<ta.numRows(); i++) {
            String sAgent = ta.getS(i, 1);
            if (stAgentCode.equalsIgnoreCase(sAgent))  {
                AgentExtension = ta.getS(i, 3);
                break;
            }
        }

        // Both the call and the extension are required; the error shows whichever one is empty.
        if (CallID.length() == 0|| AgentExtension.length() == 0) {
            setPopupError("Call was not found - CALLID:"+CallID+" - EXT:"+AgentExtension);
        } else {
            // Fill in the agent placeholders of the server URL
            String url = U.subst (findUrlServer(props, stServer, CallID), "#AGENTEXT#", AgentExtension);
            url = U.subst(url, "#AGENTCODE#", stAgentCode);

            log("Listening through URL: '" + url + "'");

            // An empty URL comes from a missing property or an unmatched server mode in
            // findUrlServer.
            if (url.length() > 0) {
                // The whole URL is URL-encoded, so it arrives as one parameter; the popup is
                // 150x150.
                setPopupRedirect("qm_orekaplayer.do?OREKA_player=audio&OREKA_audio="+ Str.urlencode(url),150,150);
            } else {
                // no address, or anything like that - just complain
                setPopupError("Call was not found");
            }

        }
    }

    /**
     * Determine the address of the forwarder depending on
     * how many servers can report calls, and if they do so with
     * some kind of non-predictable CallID
     * @return the URL
     */
    private String findUrlServer(LProperties props, String Server, String CallID) {
        // If the mode is unset it defaults to "fixed". Mode names are matched ignoring case.
        String st = props.getS("oreka.rtserver","fixed");

        if (st.equalsIgnoreCase("fixed")) {
            return props.getS("oreka.rtserver.address","");
        } else if (st.equalsIgnoreCase("cluster")) {
            return props.getS("oreka.rtserver"+"." + Server, "");
        } else if (st.equalsIgnoreCase("chandigit") && CallID.length() > 1) {
            return props.getS("oreka.rtserver"+"." + CallID.substring(0,1), "");
        } else {
            return "";
        }
    }
}
