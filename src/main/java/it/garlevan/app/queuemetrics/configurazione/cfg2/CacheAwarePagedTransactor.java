package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.db.PagedTransactor;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;

/**
 * This class links one of the PT* calls to the SqlCache function in order to
 * ensure that whenever something changes, the cache gets reset, in order to
 * display the values onto the agent/queue lists without the need to restart
 * the server manually or for the cache to expire.
 * 
 */
public class CacheAwarePagedTransactor extends PagedTransactor {
	/**
	 * When something is (re)set, invalidate the cache 
	 */
	@Override
	public void PTInvalidateSqlCaches() throws TechException {
		// make sure the agent/queue names
		// are regenerated on the next run
		// (as something was changed inside
		// the agent/queue editor)
		SqlCache.getInstance().reset();
	}

	@Override
	public void PTSysLog(String label, int RecID)
		throws TechException {
		
		EditorLoggingInfo conf = getLoggingConfiguration();

		// Editors that return no logging configuration write nothing to the syslog.
		if (conf == null) return;
		
		SysLog syslog = getSysLog();		
		int eventCode = conf.syslogCodeForNonMutationAction;
		
		// Mutating actions use their own event code. Everything else uses the non-mutation code.
		if(isMutatingSyslogAction(label)){
			// Mutating action
			eventCode = conf.syslogCodeForMutatingAction;
		}
		
		// An event code of 0 (the default) disables logging for that kind of action.
		if( eventCode > 0 )	{
			// normalized syslog call
			String contextLabel = pt_oC.getS(conf.syslogContextlabel);
			// getSysLog never returns null as written, so this check is only defensive.
			if( syslog!=null ){
				syslog.logPtEditorAction(
						pt_conn,
						eventCode,
						label, //legacy outcome
						RecID, //objectId
						contextLabel //objectType
						);
			}
		}
	}

	private SysLog getSysLog() {
		SysLog sl = null;
		// If building a user-bound SysLog fails, a plain instance is used instead, so logging does
		// not abort the editor action.
		try {
			sl = SysLog.build(pt_oU, null, null);
		} catch (TechException e) {
			sl = new SysLog();
		}
		return sl;
	}

	
	/**
	 * {@inheritDoc}<p>
	 * This method performs an extra check on the configured 
	 * "requiredSecurityKeys()", that are matched against 
	 * the current user's key set.
	 * 
	 * @see #requiredSecurityKeys
	 */
	@Override
	public void PTSetEnvironment(LContext conCtx, Connection conConn,
			LUser conUser, LDecoder conDec, LProperties conPro) {
		// The environment must be set first, because the key check reads pt_oU, which is filled in
		// by super.
		super.PTSetEnvironment(conCtx, conConn, conUser, conDec, conPro);
		assertAllKeysArePresent(requiredSecurityKeys());
	}
	
	/**
	 * This method lets subclasses of this class override the specified method
	 * and return a list of those (one or more) keys that need to be present 
	 * (or what lets a user access the specific editor) for it to work properly.
	 *  
	 * @return the list of required security keys
	 */
	public List<String> requiredSecurityKeys(){
		return Collections.emptyList();
	}

	
	private void assertAllKeysArePresent(List<String> requiredSecurityKeys2) {
		// A missing user, or any missing required key, aborts setup with an unchecked exception.
		if(pt_oU == null){
			throw new IllegalStateException("User profile object appears to be 'null'. Aborting.");
		}
		
		for (String key : requiredSecurityKeys2) {
			if(!pt_oU.hasKey(key)){
				throw new IllegalStateException("User must hold key '"+key+"' in order to run this editor.");
			}
		}
	}

	/**
	 * Internal config class used by the (overall) 
	 * PagedTransactor's 
	 * 
	 * @see #PTSysLog
	 * @see #getLoggingConfiguration
	 */
	public static class EditorLoggingInfo {
		/**
		 * A zero code means "do not log" (see PTSysLog).
		 */
		public int syslogCodeForNonMutationAction = 0;
		public int syslogCodeForMutatingAction = 0;
		public String syslogContextlabel = "";
		
		public static EditorLoggingInfo build(
				int syslogCodeForNonMutationAction,
				int syslogCodeForMutatingAction, 
				String syslogContextlabel
				){
			
			EditorLoggingInfo li = new EditorLoggingInfo();
			
			li.syslogContextlabel = syslogContextlabel;
			li.syslogCodeForMutatingAction = syslogCodeForMutatingAction;
			li.syslogCodeForNonMutationAction = syslogCodeForNonMutationAction;
			
			return li;
		}
	}
	
	/**
	 * Classes extending this transactor must override this method in order
	 * to return the required logging information (used by the 
	 * PTSyslog() override to take place only if this method returns *non null*
	 * values).
	 *
	 * @return the logging configuration info used 
	 */
	public EditorLoggingInfo getLoggingConfiguration(){
		// the default transactor does not serve anything to return here.
		return null;
	}

}
