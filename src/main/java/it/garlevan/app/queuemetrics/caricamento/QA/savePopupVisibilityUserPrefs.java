package it.garlevan.app.queuemetrics.caricamento.QA;

import it.garlevan.app.queuemetrics.autenticazione.preferences.PreferencePersister;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class savePopupVisibilityUserPrefs implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest request, ServletContext application, Connection con) throws UserException, OptiLockException, TechException {
		HttpSession ses = request.getSession();
		
		// Reference local variables for convenience
		LContext cx = (LContext) ses.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) ses.getAttribute("TPF_DECODER");
		LUser usr =(LUser) ses.getAttribute("TPF_USER");
		
		/* Save what are the visible groups for the popup */
		if ( checkVisibilityGroupParameterString(cx) ) {
			PreferencePersister.persistPreferencesForQAVisibilityGroups(con, usr, cx);
		}
		
	}
	
	
	/**
	 * Only a string of exactly four characters, each Y or N in either case, is accepted; anything
	 * else means the preferences are not saved.
	 */
	private boolean checkVisibilityGroupParameterString(LContext cx) {
		/* Visible groups will be a string containing Y/N values, 1 character each, 
		 * for a total of 4 characters.
		 */
		String visibleGroups = cx.getS("QAE_VisibleGroups");
		
		// The isEmpty test is implied by the length check; an empty value simply fails.
		if( !visibleGroups.isEmpty() && visibleGroups.length() == 4){

			// Return true only if all chars are 'Y' or 'N', false otherwise
			visibleGroups = visibleGroups.toUpperCase();
			for(int i = 0; i < 4; i++){
				if(visibleGroups.charAt(i) != 'N' && visibleGroups.charAt(i) != 'Y'){
					return false;
				}
			}
			
			return true;
		}else{
			// Invalid parameter
			return false;
		}
	}

	
}
