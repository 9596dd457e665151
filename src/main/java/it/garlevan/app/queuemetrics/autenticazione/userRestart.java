/*
 * Resets the saved search in the context, sets the user's hourly slot preference back to the
 * configured default.hourly_slot value, and then syncs the same preference from the context.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.preferences.PreferencePersister;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class userRestart implements TpfProcessorInterface {

	//--------------------------------------------------------------------------
	@Override
	public void doRun(HttpServletRequest request, ServletContext servletCtx, Connection dbc) 
	throws UserException, OptiLockException, TechException {

		HttpSession session = request.getSession();

		LContext x = (LContext) session.getAttribute("TPF_CONTESTO"); 
		LDecoder k = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser u = (LUser) session.getAttribute("TPF_USER");

		// Reset della ricerca
		SearchQuery.reset(x);
		
		PreferencePersister pp = new PreferencePersister();
		
		LProperties props = FA.props(servletCtx);

		
		// Replaces the user-level row with the configured value; if that property is empty, the
		// user row is just deleted and the class or config value applies.
		pp.quickUpdateUserPreference(dbc, u, "default.hourly_slot", props.getS("default.hourly_slot"));
		
		// syncPrefs then compares the context's CODA_hourly_slot with the cached user-level value,
		// writes it if different, and reloads the cache only when a change was made.
		pp.syncPrefs(dbc, u, x, new String[]{ "default.hourly_slot" });
	}
}
