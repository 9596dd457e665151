package ch.garlevan.app.queuemetrics.svc.homepage;

import ch.garlevan.app.queuemetrics.JvmProps;
import ch.garlevan.app.queuemetrics.Keys;
import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.homepage.InfoBox;
import ch.garlevan.app.queuemetrics.homepage.InfoBoxFactory;
import ch.garlevan.app.queuemetrics.homepage.InfoBoxGenerator;
import ch.garlevan.app.queuemetrics.homepage.InfoBoxType;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.preferences.PreferencePersister;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * getInfoBoxesFor service
 * 
 *
 */
public class GetInfoBoxesFor extends JsonSvcV2_InSessionSvc<GetInfoBoxesForInput> {

	/** logger instance */
	Logger logger = LoggerFactory.getLogger(GetInfoBoxesFor.class);

	
	//////////////////////////////////////////////////////////////////////
	//	Security abstract methods
	//////////////////////////////////////////////////////////////////////
	
	public String[] withSecurityKeys() {
		// No security keys are declared; each infobox is instead filtered by
		// isInfoBoxAvailableToUser.
		return new String [] {};
	}


	//////////////////////////////////////////////////////////////////////
	//	InfoBox-specific data
	//////////////////////////////////////////////////////////////////////
	InfoBoxFactory infoBoxFactory = new InfoBoxFactory();
	HttpServletRequest request;
	
	
	//////////////////////////////////////////////////////////////////////
	//	Needed implementations methods
	//////////////////////////////////////////////////////////////////////

	public void setRequest(HttpServletRequest req) throws TpfException {
		this.request = req;
		doLoadFromJsonParm(req, "parameters", GetInfoBoxesForInput.class);
	}

	/**
	 * Dispatches on location. Any value other than the three names yields OK with an empty list. A
	 * null location throws inside the try and becomes an ERROR reply.
	 */
	public Object processRequest() throws TechException {
		
		GetInfoBoxesForInput input = getInput();
		String location = input.location;
		String query = input.query;
		
		/** Stores the list of infoboxes that was requested. */
		ArrayList<InfoBox> infoBoxesForLocation = new ArrayList<InfoBox>();

		try {
			// Take only the infoboxes for the given location 
			if(location.equals("INFOBOX_GRID")) {
				infoBoxesForLocation = getInfoBoxesForGrid(query);
			} else if(location.equals("INFOBOX_SELECTOR")) {
				infoBoxesForLocation = getAvailableInfoBoxes(query);
			} else if(location.equals("ADMIN_MENU")) {
				infoBoxesForLocation = getAdminInfoBoxes(query);			
			}
		} catch (TechException te) {
			
			getInfoBoxesForResponse tmpResponse = new getInfoBoxesForResponse();
			// On failure the try's assignment never completed, so the reply carries the empty
			// list.
			tmpResponse.infoBoxes = infoBoxesForLocation;
			
			QmErrorTracker.notifyError(te, getLContext()); // Notify QmErrorTracker that an error occurred
			// The error text is the exception's toString() and its message, separated by a blank
			// line.
			tmpResponse.setup(OutputReply.Status.ERROR, 0, te.toString()+"\n\n"+te.getMessage());
			
			return tmpResponse;

	    }
		catch (Exception e) {
		
			getInfoBoxesForResponse tmpResponse = new getInfoBoxesForResponse();
			tmpResponse.infoBoxes = infoBoxesForLocation;
			
			QmErrorTracker.notifyError(e, getLContext()); // Notify QmErrorTracker that an error occurred
			// Unexpected exceptions get a fixed message; details go only to QmErrorTracker.
			tmpResponse.setup(OutputReply.Status.ERROR, 0, "Unexpected Server Error while retrieving InfoBoxes.");
			
			return tmpResponse;	  
		}
		
		getInfoBoxesForResponse tmpResponse = new getInfoBoxesForResponse();
		tmpResponse.infoBoxes = infoBoxesForLocation;
		
		tmpResponse.setup(OutputReply.Status.OK, 0);
		
		return tmpResponse;
	}
	
	
	
	///////////////////////////////////////////////////////
	// InfoBox methods
	///////////////////////////////////////////////////////
	
	/**
	 * Gets the infoboxes that are to be displayed in the grid.
	 * @param query - contains the query string
	 * @return infoBoxesForGrid 
	 * @throws TechException
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<InfoBox> getInfoBoxesForGrid(String query) throws TechException {
		ArrayList<InfoBox> infoBoxesForGrid = new ArrayList<InfoBox>(); 		

		//Get the PreferencePersister instance
		PreferencePersister pp=new PreferencePersister();
		//Load the preferences of the user
		LTable prefs = pp.loadPrefs(getConnection(), getUser());
		
		boolean exists = false;
		String ibs = "";
		
		//Check if the list of infoboxes has been saved before
		for (int i = 0; i < prefs.numRows(); i++)
		{
			// Column 2 holds the preference name and column 3 its value. The loop does not stop at
			// a match, so the last matching row wins.
			if ( prefs.getS(i, 2).equals("homepage.infoboxes"))
			{
				//Get the list of infoboxes as selected by user
				ibs = prefs.getS(i, 3);
				exists = true;
			}
		}
		
		String [] tokens = new String[0];
		
		if(exists) {
			// The saved list is comma-separated: "a,,b" gives three tokens, and the empty one is
			// skipped below. A saved empty string gives the single token "", and so an empty grid
			// rather than the defaults.
			tokens = ibs.split(",");  //if they exist, assign tokens to their values
		} else {
			tokens = InfoBoxFactory.getDefaultInfoBoxes();   //else assign tokens to the default values
		}
		
		for(String t : tokens) {
			// decode runs even for empty tokens; the length check below only keeps them from being
			// rendered.
			InfoBoxType ibt = InfoBoxType.decode(t);
			
			// Add the infoboxes to the grid if the user has permission to see them
			if(t.length() > 0 && isInfoBoxAvailableToUser(ibt, getUser(), getLContext(), getProps())) {
				infoBoxesForGrid.add(generateInfoBox(ibt, query));
			}
		}
		
		return infoBoxesForGrid;
	}
	
	/**
	 * Get available infoboxes in the Home Screen
	 * @param query - contains the query string
	 * @return availableInfoBoxes
	 * @throws TechException
	 */
	private ArrayList<InfoBox> getAvailableInfoBoxes(String query) throws TechException {
		// Lists every type the user may see, in this fixed order, regardless of the saved grid.
		ArrayList<InfoBox> availableInfoBoxes = new ArrayList<InfoBox>(); 		
		
		LUser tu = getUser();
		LContext lContext = getLContext();
		LProperties props = getProps();
		// Add the infoboxes to the list if the user has permission to see them
		if(isInfoBoxAvailableToUser(InfoBoxType.WALLBOARDS, tu, lContext, props)) {
			availableInfoBoxes.add(generateInfoBox(InfoBoxType.WALLBOARDS, query));
		}
		
		if(isInfoBoxAvailableToUser(InfoBoxType.REALTIME, tu, lContext, props)) {
			availableInfoBoxes.add(generateInfoBox(InfoBoxType.REALTIME, query));
		}

		if(isInfoBoxAvailableToUser(InfoBoxType.ICON, tu, lContext, props)) {
			availableInfoBoxes.add(generateInfoBox(InfoBoxType.ICON, query));
		}
		
		if(isInfoBoxAvailableToUser(InfoBoxType.REPORTS, tu, lContext, props)) {
			availableInfoBoxes.add(generateInfoBox(InfoBoxType.REPORTS, query));
		}	
		
		if(isInfoBoxAvailableToUser(InfoBoxType.QA, tu, lContext, props)) {
			availableInfoBoxes.add(generateInfoBox(InfoBoxType.QA, query));
		}					
		
		if(isInfoBoxAvailableToUser(InfoBoxType.TRANSCRIPTION, tu, lContext, props)) {
			availableInfoBoxes.add(generateInfoBox(InfoBoxType.TRANSCRIPTION, query));
		}
		
		if(isInfoBoxAvailableToUser(InfoBoxType.PAYROLL, tu, lContext, props)) {
			availableInfoBoxes.add(generateInfoBox(InfoBoxType.PAYROLL, query));
		}
		
		if(isInfoBoxAvailableToUser(InfoBoxType.SYNCHRONIZER, tu, lContext, props)) {
			availableInfoBoxes.add(generateInfoBox(InfoBoxType.SYNCHRONIZER, query));
		}
		
		if(isInfoBoxAvailableToUser(InfoBoxType.SSAR, tu, lContext, props)) {
			availableInfoBoxes.add(generateInfoBox(InfoBoxType.SSAR, query));
		}		
		
		if(isInfoBoxAvailableToUser(InfoBoxType.NEWS, tu, lContext, props)) {
			availableInfoBoxes.add(generateInfoBox(InfoBoxType.NEWS, query));
		}
		
		return availableInfoBoxes;
	}
	
	/**
	 * Gets the list of infoboxes that are to be displayed in the admin menu.
	 * 
	 * @param query - contains the query string
	 * @return adminInfoBoxes
	 * @throws TechException
	 */
	private ArrayList<InfoBox> getAdminInfoBoxes(String query) throws TechException {
		// Admin boxes are CONFIGURATION, SYSADMIN and DIAGNOSTICS, in that order, each only if
		// permitted.
		ArrayList<InfoBox> adminInfoBoxes = new ArrayList<InfoBox>(); 		
		
		LUser tu = getUser();
		LContext lContext = getLContext();
		LProperties props = getProps();	
		
		if(isInfoBoxAvailableToUser(InfoBoxType.CONFIGURATION, tu, lContext, props)) {
			adminInfoBoxes.add(generateInfoBox(InfoBoxType.CONFIGURATION, query));
		}
		
		if(isInfoBoxAvailableToUser(InfoBoxType.SYSADMIN, tu, lContext, props)) {
			adminInfoBoxes.add(generateInfoBox(InfoBoxType.SYSADMIN, query));
		}
		
		if(isInfoBoxAvailableToUser(InfoBoxType.DIAGNOSTICS, tu, lContext, props)) {
			adminInfoBoxes.add(generateInfoBox(InfoBoxType.DIAGNOSTICS, query));
		}
		
		return adminInfoBoxes;
	}

	
	/**
	 * Generates an infobox for the specified infobox type
	 * 
	 * @param infoBoxType - the type of infobox
	 * @param query - contains the query string
	 * @return InfoBox - the infobox instance
	 * @throws TechException 
	 */
	private InfoBox generateInfoBox(InfoBoxType infoBoxType, String query) throws TechException {
		// Each box's generator is set up with the current props, connection and the request stored
		// by setRequest.
		InfoBoxGenerator tmpInfoBoxGenerator = infoBoxFactory.getInfoBoxGenerator(infoBoxType);
		tmpInfoBoxGenerator.setup(getProps(), getConnection(), request);
		
		return tmpInfoBoxGenerator.createInfoBox(query);
	}

	
	/**
	 * Checks whether the user has enough permissions for the
	 * given infobox type.
	 * 
	 * @param infoBoxType - the type of infobox
	 * @param tu - the user
	 * @param contesto - the global context
	 * @param props - holds the global configurations
	 * @return true if the infobox is available to the user
	 */
	static boolean isInfoBoxAvailableToUser(InfoBoxType infoBoxType, LUser tu, LContext contesto, LProperties props) {
		
		// A null type throws NullPointerException here; types without a case return false.
		switch(infoBoxType) {
			case WALLBOARDS:
				if(tu.hasKey("REALTIME")) {
					return true;
				} return false;
			case REALTIME:
				// Unlike WALLBOARDS, the REALTIME box is hidden in Teams mode even when the user
				// holds the key.
				if(tu.hasKey("REALTIME") && !JvmProps.isTeamsMode()) {
					return true;
				} return false;
			case REPORTS:
				if(tu.hasKey("QUEUE_AN")) {
					return true;
				} return false;
			case QA:
				return Keys.canAccessQaFunctions(tu);
			case TRANSCRIPTION:
				return tu.hasKey("TRANS_SERVER");
			case PAYROLL:
				if(tu.hasKey("PAYROLL")) {
					return true;
				} return false;
			case SYNCHRONIZER:
				return Keys.canAccessSynchronizer(tu);
			case CONFIGURATION:
				return Keys.canAccessConfigMenu(tu);
			case SYSADMIN:
				return Keys.canAccessSysAdminMenu(tu);
			case DIAGNOSTICS:
				return Keys.canAccessDiagnostics(tu);
			case NEWS:
				// NEWS depends only on configuration, not on user keys; it is shown when the
				// property is unset.
				return props.getB("default.displayHomePageNews", true);
			case ICON:
				return tu.hasKey("AGENT");
			case SSAR:
				// SSAR is the only check that also uses the context.
				return FA.isSelfServiceReportingEnabled(tu, contesto);
			default:
				return false;
		}
	}

}
