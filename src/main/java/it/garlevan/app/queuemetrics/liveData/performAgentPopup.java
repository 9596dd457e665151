/*
 * Runs the agent action chosen in the realtime popup (login, logout, pause, unpause, queue add or
 * remove, call outcome, custom dial, text message) on a PBX console from PlatformFactory, and
 * writes the result status back into the session context. The Init variants load configuration
 * flags into the instance fields. The session-based Init also builds the table that
 * getUserActionInfo reads to decide which inputs each action code shows. doPerformAction reloads
 * the flags itself before dispatching on the POPUP_func code. Agent codes and extensions are
 * checked against optional configured regular expressions. Any ActionPopupException becomes its
 * own status code, and TechException or UserException becomes "KO".
 */
package it.garlevan.app.queuemetrics.liveData;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.POutcome;
import it.garlevan.app.queuemetrics.liveData.actions.PPause;
import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.app.queuemetrics.liveData.actions.PQueueTranslator;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * User actions popup
 * 
 */
public class performAgentPopup extends basePerformActionPopup implements TpfProcessorInterface {
	
	
	/*
	 * Info about what to show in the user popup
	 */
	public static class UserActionInfo 
	{
		/**
		 * Parameters are positional, eight booleans followed by four strings, so swapping two
		 * booleans compiles fine but changes which inputs a popup shows; for example, the "C"
		 * entry below passes true for queueList, onlyOutboundQueues and extensionToDial.
		 */
		public UserActionInfo(boolean agentCodeRequired, boolean reasonRequired, boolean extension,	boolean callStatus, boolean queueList, boolean onlyOutboundQueues, boolean extensionToDial, boolean textMessageRequired,
				String buttonCaption, String callId, String outputMsg, String boxTitle)
		{
			this.agentCodeRequired = agentCodeRequired;
			this.reasonRequired = reasonRequired;
			this.extension = extension;
			this.callStatus = callStatus;
			this.queueList = queueList;
			this.onlyOutboundQueues=onlyOutboundQueues;
			this.extensionToDial =extensionToDial;
			this.textMessageRequired = textMessageRequired;
			this.buttonCaption = buttonCaption;
			this.callId = callId;
			this.outputMsg=outputMsg;
			this.boxTitle = boxTitle;
		}
		
		/**
		 * These initializers are always overwritten, because the only constructor assigns every
		 * field.
		 */
		public boolean agentCodeRequired = false;
		public boolean reasonRequired = false;
		public boolean extension = false;
		public boolean callStatus = false;
		public boolean queueList = false;
		public boolean onlyOutboundQueues = false;
		public boolean extensionToDial = false;
		public boolean textMessageRequired = false;
		public String  buttonCaption = "";
		public String  callId = "";
		public String  outputMsg = "";
		public String  boxTitle = "";
	};
	
	/*
	 * Details
	 */
	private HashMap<String, UserActionInfo> userActionInfoByCode = null;
	/**
	 * Configuration flags, set by loadDefaultsAndInitHashMaps from properties; each defaults to
	 * false or empty when its key is absent.
	 */
	private boolean hotdeskEnabled = false;
	private boolean pausecoderequired = false;
	private boolean assertExtensionNotInUse = false;
	private boolean agentsPausedOnLogin = false;
	private String pauseCodeOnLogin = "";

    /**
     * Returns null for an unknown code, and throws NullPointerException unless Init(HttpSession,
     * ServletContext) has already built the map.
     */
    public UserActionInfo getUserActionInfo(String key) {
        return userActionInfoByCode.get(key);
    }

	/**
	 * Loads only the configuration flags; the popup table stays null after this variant.
	 */
	public void Init(LProperties props) throws TechException {
            loadDefaultsAndInitHashMaps(props);
	}
	
    public void Init(ServletContext context) throws TechException {
        loadDefaultsAndInitHashMaps(FA.props(context));
    }

    /**
     * Flags must be loaded first, because the table built next copies hotdeskEnabled into the P,
     * U, A and R entries.
     */
    public void Init(HttpSession session, ServletContext context) throws TechException {
        loadDefaultsAndInitHashMaps(FA.props(context));
        initializePopupRelatedFields(session);
    }

    private void loadDefaultsAndInitHashMaps(LProperties props) throws TechException {
		hotdeskEnabled =  Props.isHotdesking(props);
		pausecoderequired = props.getB("default.pausecoderequired", false);
		assertExtensionNotInUse = props.getB("realtime.assertExtensionNotInUse",false); 
		agentsPausedOnLogin = props.getB("realtime.agentPausedOnLogin",false);
		pauseCodeOnLogin = props.getS("realtime.autopauseCodeLogin","");
	}

    /**
     * Needs the TPF_DECODER and TPF_CONTESTO session attributes; captions and titles are
     * translated through the decoder once, at this call.
     */
    private void initializePopupRelatedFields(HttpSession session) throws TechException {
        LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
        LContext context = (LContext) session.getAttribute("TPF_CONTESTO");
        
        // A new map replaces any earlier one, so calling this again rebuilds every entry with the
        // current flags.
        userActionInfoByCode = new HashMap<String, UserActionInfo>();
        
        userActionInfoByCode.put("L", new UserActionInfo(true,  false, true,  false,  false,false,false,false, decoder.k("pgag_popup_run"), "", "", decoder.k("pgag_popup_logon")));
        userActionInfoByCode.put("X", new UserActionInfo(true,  false, false, false,  false,false,false,false, decoder.k("pgag_popup_run"), "", "", decoder.k("pgag_popup_logoff")));
        // Pause is the only entry that asks for a reason; like U, A and R, it shows the extension
        // field only when hotdesking is enabled.
        userActionInfoByCode.put("P", new UserActionInfo(true,   true, hotdeskEnabled,  false,  false,false,false,false, decoder.k("pgag_popup_run"), "", "", decoder.k("pgag_popup_pause")));
        userActionInfoByCode.put("U", new UserActionInfo(true,  false, hotdeskEnabled,  false,  false,false,false,false, decoder.k("pgag_popup_run"), "", "", decoder.k("pgag_popup_unpause")));
        userActionInfoByCode.put("A", new UserActionInfo(true,  false, hotdeskEnabled,  false,   true,false,false,false, decoder.k("pgag_popup_run"), "", "", decoder.k("pgag_popup_addmember")));
        userActionInfoByCode.put("R", new UserActionInfo(true,  false, hotdeskEnabled,  false,   true,false,false,false, decoder.k("pgag_popup_run"), "", "", decoder.k("pgag_popup_removemember")));
        // The call id is read from POPUP_callid when the table is built, not when the action runs.
        userActionInfoByCode.put("E", new UserActionInfo(false, false, false,   true,  false, false,false,false,decoder.k("pgag_popup_run"), context.getS("POPUP_callid"), "", decoder.k("pgag_popup_callstatus")));
        // Custom dial asks for an extension, a queue limited to outbound queues, and a number to
        // dial, but no agent code.
        userActionInfoByCode.put("C", new UserActionInfo(false, false, true,   false,  true,  true,true ,false, decoder.k("pgag_popup_run"), "", "", decoder.k("pgag_popup_customdial")));
        userActionInfoByCode.put("T", new UserActionInfo(true,  false, true ,   false,  false, false, false, true,decoder.k("pgag_popup_run"), "", "", decoder.k("pgag_popup_sendtextmessage")));
	}


    /**
     * Runs the agent action requested by the popup
     */
    @Override
    public void doRun(HttpServletRequest req, ServletContext sc, Connection conn)
            throws UserException, OptiLockException, TechException {

        HttpSession ses = req.getSession();

        LContext context = (LContext) ses.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder) ses.getAttribute("TPF_DECODER");
        LUser user = (LUser) ses.getAttribute("TPF_USER");
        LProperties props = FA.props(sc);
        
        // Session objects are unwrapped here; the action logic itself lives in doPerformAction.
        doPerformAction(props, context, user, req, sc, conn);
    }

    /**
     * Performs the agent action selected in the popup and stores the outcome in the context.
     * 
     * @param props
     * @param context
     * @param user
     * @param req
     * @param sc
     * @param conn
     * @throws TechException
     */
    public void doPerformAction(
                LProperties props,
                LContext context,
                LUser user,
                HttpServletRequest req,
                ServletContext sc,
                Connection conn
            ) throws TechException {
        
        // Flags are re-read from the props passed in, so each run uses current settings even if no
        // Init was called.
        loadDefaultsAndInitHashMaps(props);
        
        boolean fromRealtime = context.getS("POPUP_from_adminrtpage").equalsIgnoreCase("1");
        String popupFunc = context.getS("POPUP_func");
        String server = "";
        
        // The server stays empty unless the context defines a cluster server.
        if (context.defined("CODA_AgentCluster_server"))
            server = context.getS("CODA_AgentCluster_server");

        PServer myS = new PServer(server);

        // The console is obtained outside the try block, so a TechException here leaves the method
        // without setting a popup response.
        PBXConsole con = PlatformFactory.getPbxConsole(user, props, conn, PlatformFactory.Page.REALTIME);

        try
        {
        	if (popupFunc.equalsIgnoreCase("E"))
            {
        		// The agent code is validated even though the call outcome is sent with only the
        		// call id and status.
        		checkAgentRegexp(context.getS("POPUP_agentcode"),props);
                con.callOutcome(myS, 
                        new PUnqId(context.getS("POPUP_callid")), 
                        new POutcome(context.getS("POPUP_callstatus"))
                        );

                
            }
            else if (popupFunc.equalsIgnoreCase("L"))
            {
            	checkAgentRegexp(context.getS("POPUP_agentcode"),props);
                con.login(
                		new PExtension(context.getS("POPUP_extension")), 
                		myS,
                		new PAgentCode(context.getS("POPUP_agentcode")));
            }
            else if (popupFunc.equalsIgnoreCase("X"))
            {
            	checkAgentRegexp(context.getS("POPUP_agentcode"),props);
            	con.logout(myS, 
            			new PAgentCode(context.getS("POPUP_agentcode"))
            			);
            }
            else if (popupFunc.equalsIgnoreCase("A") || popupFunc.equalsIgnoreCase("R"))
            {
                // Add or remove queue membership
                int selectedQueues = context.getI("POPUP_queuesel");
                // Column 3 of the selected row holds pipe-separated queue names, and columns 4 to
                // 6 hold priority, penalty and paused values in matching positions. For example,
                // queue names "q1|q2" with priorities "10|20" pair q1 with 10.
                LTable ltQueues = context.getLt("DATI_code_agent");
                
                // Array translation
                String[] aQueue     = ltQueues.getS(selectedQueues, 3).split("\\|");        // Queue names
                String[] aPriority  = ltQueues.getS(selectedQueues, 4).split("\\|");
                String[] aPenalty   = ltQueues.getS(selectedQueues, 5).split("\\|");
                String[] aPaused    = ltQueues.getS(selectedQueues, 6).split("\\|");
                
                checkAgentRegexp(context.getS("POPUP_agentcode"),props);
              
                // Live checks for extension in use and pause on login
                AgentLiveChecks alc = new AgentLiveChecks();
                
                // Live checks run only when adding and when either flag is set; otherwise alc is
                // never set up. Its results are read later only under those same conditions.
                if ((assertExtensionNotInUse || agentsPausedOnLogin)&&popupFunc.equalsIgnoreCase("A"))
                {
                	alc.setup(conn, req, sc);
                	
                    // Now try to check if EXT is in use via console
                    alc.setupAgent(context.getS("POPUP_agentcode"), context.getS("POPUP_extension"));
                    alc.runCalc(aQueue);
                }
                
                // The extension-in-use rejection applies only with hotdesking on; the
                // UserException thrown is caught below and reported as "KO".
                if (hotdeskEnabled)
                {
                	checkExtenRegexp(context.getS("POPUP_extension"),props);
                    if (assertExtensionNotInUse && popupFunc.equalsIgnoreCase("A")) {
                        if (alc.extensionInUse) {
                            throw new UserException("Extension in use");
                        }
                    }
                }

                // Builds one PQueue per queue name, with a priority translated from the label that
                // getPriorityLabel derives from index i of the three parallel arrays.
                List<PQueue> lst = new ArrayList<PQueue>(aQueue.length);
                for (int i = 0; i < aQueue.length; i++)
                {
                    String label = getPriorityLabel(i, aPriority, aPenalty, aPaused);
                    PQueue.QueuePenalty priority = PQueueTranslator.to(label);
                    lst.add(new PQueue( aQueue[i], priority ));
                }

                if (popupFunc.equalsIgnoreCase("A")) {
                	con.addMember(new PExtension(context.getS("POPUP_extension")), 
                			myS, 
                			new PAgentCode(context.getS("POPUP_agentcode")),
                			lst
                			);
                	
                	// After a successful add, the agent is paused with the configured login pause
                	// code when the live check decided this login should pause.
                	if (agentsPausedOnLogin && alc.willPauseThisLogin())
                	{
                		con.pause(new PExtension(context.getS("POPUP_extension")),
                				myS,
                				new PAgentCode(context.getS("POPUP_agentcode")),
                				new PPause(pauseCodeOnLogin));
                	}
                	
                	
                }
                else
                {
                	// Removal uses the same queue list as the add path, built from the selected
                	// row.
                	con.removeMember(new PExtension(context.getS("POPUP_extension")), 
                			myS, 
                			new PAgentCode(context.getS("POPUP_agentcode")),
                			lst
                			);
                }
            }
            else if (popupFunc.equalsIgnoreCase("P"))
            {
            	// A missing reason returns "PR" before any regexp check runs.
            	if (pausecoderequired && context.getS("POPUP_pause_reason").length() == 0)
            		throw new ActionPopupException("PR");
            	
            	checkAgentRegexp(context.getS("POPUP_agentcode"),props);
            	
            	if (hotdeskEnabled)
                	checkExtenRegexp(context.getS("POPUP_extension"),props);
            	
                con.pause(new PExtension(context.getS("POPUP_extension")), 
                        myS, 
                        new PAgentCode(context.getS("POPUP_agentcode")),
                        new PPause(context.getS("POPUP_pause_reason"))
                        );
                
            }
            else if (popupFunc.equalsIgnoreCase("U"))
            {
            	
            	checkAgentRegexp(context.getS("POPUP_agentcode"),props);
            	if (hotdeskEnabled)
                	checkExtenRegexp(context.getS("POPUP_extension"),props);
            	
                con.unpause(new PExtension(context.getS("POPUP_extension")), 
                        myS, 
                        new PAgentCode(context.getS("POPUP_agentcode")));
                
            }
            else if (popupFunc.equalsIgnoreCase("C"))
            {
            	// Custom dial operations
            	String extension = context.getS("POPUP_extension");
            	String extTo = context.getS("POPUP_extension_to_dial");
            	// The outbound queue name is read from column 3 of the selected row in the
            	// outbound queue table.
            	String queue = context.getLt("DATI_code_agent_outbound").getS(context.getI("POPUP_queuesel_outbound"),3);
            	
            	// All three values must be non-empty, otherwise the result is "KO"; this check
            	// comes before the regexp checks here, unlike in "T".
            	if (extTo.length() == 0 || queue.length() == 0 || extension.length() == 0)
            		throw new ActionPopupException("KO");
            	
            	checkAgentRegexp(context.getS("POPUP_agentcode"),props);
            	checkExtenRegexp(context.getS("POPUP_extension"),props);
            	
            	con.customDial(new PExtension(extension), 
            			myS, new PQueue(queue), 
            			new PExtension(extTo));
            	
            	
            }
            else if (popupFunc.equalsIgnoreCase("T"))
            {
            	// Send text message
            	String fromExt = context.getS("POPUP_extension");
            	String text = context.getS("POPUP_message_to_send");
            	
          
            	checkAgentRegexp(context.getS("POPUP_agentcode"),props);
            	checkExtenRegexp(context.getS("POPUP_extension"),props);
            	
            	if (text.length() == 0 || fromExt.length() == 0)
            		throw new ActionPopupException("KO");
            	
            	// The sending extension is passed both as the source and as the target extension.
            	con.sendText(new PExtension(fromExt), myS, new PExtension(fromExt), text);
            	
            }
            else
            {
            	// Nothing known. Internal error
            	logger.error("Unknown agent popup subverb: '" + popupFunc + "'");
    			// Unknown codes are logged and reported as "KO".
    			throw new ActionPopupException("KO");
            }
            
            // Reached only when the chosen action threw nothing.
            setPopupResponseOK(context);
        }
        catch (ActionPopupException exc)
        {
            // Validation codes come through unchanged, for example "WA", "WX", "RX", "PR" or "KO".
            setPopupResponse(context, exc.getStatusCode());
        }
        catch (TechException exc)
        {
            // Technical and user errors are logged and collapsed to "KO"; other runtime exceptions
            // are not caught here.
            logger.error("Errore login doPerformAction tech", exc);
            setPopupResponse(context, "KO");
        }
        catch (UserException exc)
        {
            logger.error("Errore login doPerformAction usr", exc);
            setPopupResponse(context, "KO");
        }
    } //doPerformAction
    
    
    
    /**
     * An empty pattern disables the check. The pattern is compiled case-insensitive on every call
     * and must match the whole input; for example, "[0-9]+" rejects "12a" with errorType. A
     * pattern that does not compile yields "RX" instead.
     */
    private void checkAgainstRegexp(String regexp, String errorType, String source) throws ActionPopupException
    {
    	if (regexp.length() == 0) return;
    	
    	Pattern p = null;
    	try
    	{
    		p = Pattern.compile(regexp, Pattern.CASE_INSENSITIVE);
    	}
    	catch (java.util.regex.PatternSyntaxException ex)
    	{
    		throw new ActionPopupException("RX");
    	}
    	
    	Matcher m = p.matcher(source);
    	if (!m.matches())
    		throw new ActionPopupException(errorType);
    }
    
    /**
     * Agent code failures are reported as "WA".
     */
    private void checkAgentRegexp(String ag, LProperties props) throws ActionPopupException
    {
    	checkAgainstRegexp(getAgentRegexp(props), "WA", ag);
    }
    
    /**
     * Extension failures are reported as "WX".
     */
    private void checkExtenRegexp(String ag, LProperties props) throws ActionPopupException
    {
    	checkAgainstRegexp(getExtensionRegexp(props), "WX", ag);
    }

    /**
     * With no realtime.agentRegexp set, the empty default turns agent code checking off.
     */
    private String getAgentRegexp(LProperties props)
    {
    	return props.getS("realtime.agentRegexp", "");
    }

    /**
     * With no realtime.extensionRegexp set, the empty default turns extension checking off.
     */
    private String getExtensionRegexp(LProperties props)
    {
    	return props.getS("realtime.extensionRegexp", "");
    }

}
