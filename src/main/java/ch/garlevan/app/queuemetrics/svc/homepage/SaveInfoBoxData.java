/*
 * Stores the homepage infobox layout sent by the client as the user's homepage.infoboxes
 * preference. setRequest decodes the "parameters" field into SaveInfoBoxDataInput, and
 * processRequest writes its infoBoxData through PreferencePersister.quickUpdateUserPreference,
 * reporting OK or ERROR in a saveInfoBoxDataResponse. GetInfoBoxesFor reads the same preference
 * back and splits it on commas into infobox type codes.
 */
package ch.garlevan.app.queuemetrics.svc.homepage;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.autenticazione.preferences.PreferencePersister;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import javax.servlet.http.HttpServletRequest;

/**
 * SaveInfoBoxData service
 * 
 *
 */
public class SaveInfoBoxData extends JsonSvcV2_InSessionSvc<SaveInfoBoxDataInput> {

	//////////////////////////////////////////////////////////////////////
	//	Security abstract methods
	//////////////////////////////////////////////////////////////////////
	public String[] withSecurityKeys() {
		// Returns no keys, so unlike ContextSetValues no REALTIME key is demanded here.
		return new String [] {};
	}


	//////////////////////////////////////////////////////////////////////
	//	Needed implementations methods
	//////////////////////////////////////////////////////////////////////

	public void setRequest(HttpServletRequest req) throws TpfException {
		doLoadFromJsonParm(req, "parameters", SaveInfoBoxDataInput.class);
	}

	public Object processRequest() throws TechException {
		
		// The string is saved as given; for example "X,Y," later splits into the two tokens X and
		// Y, since split drops the trailing empty token.
		String infoBoxData = getInput().infoBoxData;
		
		// Any exception from the update is turned into an ERROR reply with a fixed message, so the
		// caller gets a reply object instead of an exception.
		try {
			new PreferencePersister().quickUpdateUserPreference(getConnection(), getUser(), "homepage.infoboxes", infoBoxData);
		} catch (Exception e) {
			saveInfoBoxDataResponse tmpResponse = new saveInfoBoxDataResponse();
			tmpResponse.setup(OutputReply.Status.ERROR, 0, "Unexpected Server Error when saving InfoBox data.");
			
			return tmpResponse;	   
		}
		
		saveInfoBoxDataResponse tmpResponse = new saveInfoBoxDataResponse();
		tmpResponse.setup(OutputReply.Status.OK, 0, "InfoBox data saved.");
		
		return tmpResponse;	   
	}
	
}
