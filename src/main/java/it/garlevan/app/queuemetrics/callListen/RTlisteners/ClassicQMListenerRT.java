package it.garlevan.app.queuemetrics.callListen.RTlisteners;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pluggable RT listener - Reimplements the default QueueMetrics CLASSIC
 * call-listening features as a RT module
 */
public class ClassicQMListenerRT extends PluggableRTListener {

    protected static final Logger jLogger = LoggerFactory.getLogger(ClassicQMListenerRT.class);
    

    public ClassicQMListenerRT() {
        super();
        log("$Id: ClassicQMListenerRT.java,v 1.8 2015/01/07 10:40:46 marcos Exp $");
    }


    /**
     * This method returns true - thus declaring that we
     * use the classic popup.
     * @return
     */
    @Override
    public boolean isListenerNeedingExtensionPopup() {
        return true;
    }


    /**
     * Returns false - no handling of popups client-side, just normal
     * popup-message message.
     * @return 
     */
    @Override
    public boolean isListenerOpeningURLOnTermination() {
        return false;
    }
    
    /**
     * Initialize the required variables to display the call trunk on the
     * popup page. This method is called before the STATE 1 and the popup
     * page display.
     */
    @Override
    public void init() {
        String stAgentCode = getStAgentCode();
        // Every read goes through this one agents table, whose column 0 holds the agent code and
        // is matched ignoring case; a missing agent gives empty strings, not an error.
        LTable lt = oC.getLt("DATI_agenti");
        oC.putS("POPUP_agentName", decodeAgenti(lt, stAgentCode,1));
        oC.putS("POPUP_agentExt", decodeAgenti(lt, stAgentCode,4));

        // This looks the agent up among the callback agents. The extension in column 3 is passed
        // to the monitor call as the call code.
        String logExt = FA.decodificaDaLTable(stAgentCode, oC.getLt("REALTIME_callbackAgents"), 1, 3, false);
        oC.putS("POPUP_agentLogExt", logExt);

        // init always resets the popup to the plain state, so a message or error from an earlier
        // run does not carry over into the form.
        setPopupNoMessage();
    }

    /**
     * Execute the requested listen.
     */
    @Override
    public void listenToCall() {

        //   definizione e reperimento di variabili di lavoro
        String stAgentCode   = getStAgentCode();
        // These lookups match column 5 of REALTIME_calls exactly, case included, unlike
        // decodeAgenti. With no match they return "-NOTFOUND-", which is then sent on as a real
        // value.
        String cidName       = getCallerId(oC,stAgentCode);
        String queueName     = getQueueName(oC,stAgentCode);
        String queueUrl      = getQueueUrl(oC,stAgentCode);
        String stPhone1      = oC.getS("POPUP_extension");
        String stAgentNumber = oC.getS("POPUP_agentExt");
        String stCallCode    = oC.getS("POPUP_agentLogExt");

        // Get the UNQID as well
        String uniqueID = getUnqId(oC, stAgentCode);
        
        
        // verifica inserimento numero di telefono dell'agente    
        stPhone1 = U.subst(stPhone1, " ", "");
        stPhone1 = U.subst(stPhone1, "-", "");
        stPhone1 = U.subst(stPhone1, "/", "");
        stPhone1 = U.subst(stPhone1, "_", "");

        // An empty spy mode falls back to SPY. Any other value must match an enum constant name
        // exactly, otherwise valueOf throws IllegalArgumentException, which the catch blocks below
        // do not handle.
        String sigleSpy  = oC.getS("POPUP_spyMode");
        PBXConsole.SpyMode t = PBXConsole.SpyMode.SPY;
        if (sigleSpy.length() > 0) {
            t= PBXConsole.SpyMode.valueOf(sigleSpy);
        }
        
        // The check is on length after stripping, not on digits; letters are passed on to the PBX
        // unchanged.
        if (stPhone1.length() < 2) {
            setPopupError("The extension number must be at least two digit long");
        } else {
            try {
                // Attiva il listening
                PBXConsole pc = PlatformFactory.getPbxConsole(
                        obU, props, conn, PlatformFactory.Page.REALTIME);
                // Inbound and outbound take the same arguments in the same order; only the method
                // on the console differs.
                if (isBoInbound()) {
                    pc.inboundMonitor(
                            t, new PExtension(stCallCode),
                            new PServer(getStServer()),
                            new PAgentCode(stAgentCode),
                            new PExtension(stPhone1),
                            new PExtension(stAgentNumber),
                            new PUnqId(cidName),
                            new PQueue(queueName), 
                            queueUrl,
                            new PUnqId(uniqueID));
                } else {
                    pc.outboundMonitor(
                            t, new PExtension(stCallCode),
                            new PServer(getStServer()),
                            new PAgentCode(stAgentCode),
                            new PExtension(stPhone1),
                            new PExtension(stAgentNumber),
                            new PUnqId(cidName),
                            new PQueue(queueName), 
                            queueUrl,
                            new PUnqId(uniqueID));                    
                }

                // Success means only that the console call returned. It does not confirm that the
                // extension actually rang.
                setPopupMessage("The extension you requested was dialed. You should receive the call in a few seconds.");

            } catch (TechException e) {
                log(U.stringifyException(e));
                setPopupError("Errors occurred trying to perform action.");
            } catch (UserException e) {
                log(U.stringifyException(e));
                setPopupError("Errors occurred trying to perform action.");
            }
        }
    }

    /**
     * Get the value in the given column of the agents table
     * for the row matching the agent code
     * @param t
     * @param stAgentCode
     * @param col
     * @return
     */
    private String decodeAgenti(LTable t, String stAgentCode, int col) {

        // This returns the first row whose agent code matches, ignoring case.
        for(int i=0; i<t.numRows(); i++) {
            String s = t.getS(i, 0);
            if (s.equalsIgnoreCase(stAgentCode)) {
                return t.getS(i, col);
            }
        }
        return "";
    }

    /**
     * Get the CallerID from the REALTIME calls
     * @param context
     * @param stAgentCode
     * @return
     */
    private String getCallerId(LContext context, String stAgentCode) {
        return getRTtableData(context, stAgentCode,5,6);
    }

    /**
     * Get the Unique ID from the REALTIME calls
     * @param context
     * @param stAgentCode
     * @return
     */
    private String getUnqId(LContext context, String stAgentCode) {
        return getRTtableData(context, stAgentCode,5,1);
    }

    /**
     * Get the queue name from the REALTIME calls
     * @param context
     * @param stAgentCode
     * @return
     */
    private String getQueueName(LContext context, String stAgentCode) {
        return getRTtableData(context, stAgentCode,5,0);
    }

    /**
     * Get the queue URL from the REALTIME calls
     * @param context
     * @param stAgentCode
     * @return
     */
    private String getQueueUrl(LContext context, String stAgentCode) {
        return getRTtableData(context, stAgentCode,5,10);
    }


    /**
     * Extract data from the execution context
     * @param context
     * @param stAgentCode
     * @param baseCol
     * @param retCol
     * @return
     */
    private String getRTtableData(LContext context, String stAgentCode, int baseCol, int retCol) {
        LTable t = context.getLt("REALTIME_calls");
        // This is the sentinel returned when no row matches; callers pass it on as it is.
        String s = "-NOTFOUND-";
        // The loop does not break, so when several calls belong to one agent the last matching row
        // wins. Callers that read different columns therefore all read from that same row.
        for(int i=0; i<t.numRows(); i++) {
            if (t.getS(i,baseCol).equals(stAgentCode)) {
                s = t.getS(i,retCol);
            }
        }
        return s;
    }

}
