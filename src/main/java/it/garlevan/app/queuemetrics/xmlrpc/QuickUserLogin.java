package it.garlevan.app.queuemetrics.xmlrpc;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

/**
 * <p>Helper class, consisting of methods for handling XML-RPC login</p>
 * 
 */
public class QuickUserLogin {

	private LUser user=null;
	
	/**
	 * This holds the result of the most recent call. user is assigned only on success, so a later
	 * failed call leaves an earlier user in place.
	 */
	private String loginError="";
	
	/**
	 * Perform a login; returns true if ok, false otherwise. In case of failure,
	 * the error message is returned by getLoginError()
	 * @throws TechException 
	 */	
	public boolean login(Connection conn,LProperties qmProps, String user,String password) throws TechException {
		// Null and empty values are both rejected before FA.logOn is reached.
		if (user==null || user.isEmpty()) {
			loginError="Missing login name";
			return false;
		}
		
		if (password==null || password.isEmpty()) {
			loginError="Missing password";
			return false;
		}
		
		try {
			this.user=FA.logOn(conn,qmProps,user,password);
			loginError="";
		}
		catch (LogonException e) {
			// Logon failures from FA.logOn become false, and the message is kept for
			// getLoginError.
			loginError=e.toString();
			return false;
		}
		catch (TechException e) {
			loginError=e.toString();
			return false;
		}
		return true;
	}
	
	/**
	 * Queries the database for user presence. 
	 */
	protected LTable queryDatabase(Connection conn,String user,String password) throws TechException {
		// Only users with abilitato = 1 are matched, together with the keys of their class.
		LTable ltUser=SqlCache.selectLt_2m(conn,
			"SELECT U.login, U.chiavi_utente, C.chiavi, U.user_id"+
			" FROM arch_users U, arch_classes C"+
			" WHERE U.classe = C.id_classe"+
			" AND U.login = "+SQL.qq(user)+
			" AND U.password = "+SQL.qq(password)+
			" AND U.abilitato = 1 ");
		
		return ltUser; 		
	}
	
	/**
	 * Perform a login that requires a certain set of keys; returns true if ok, false otherwise. In case of failure,
	 * the error message is returned by getLoginError()
	 * @throws TechException 
	 */	
	public boolean loginWithKeys(Connection conn,LProperties qmProps,String user, String password, String[] rkeys) throws TechException {
		if (!login(conn,qmProps,user,password)) {
			return false;
		}

		// Here we know we're logged in
		// Check keys
		if (rkeys==null) return true;
		
		for (String k : rkeys) {
			// Empty entries are skipped. The first key the user lacks stops the check.
			if (k.length()>0 && !this.user.hasKey(k)) {
				loginError="User '"+user+"' does not hold "+" key '"+k+"'";
				return false;
			}
		}
		
		// If sucessful
		return true;
	}

	
	/**
	 * Perform a login that requires a certain set of keys; throws an exception 
	 * with the reason if any
	 * @throws TechException if not logged in, with the reason why
	 */	
	public void assertLogin(Connection conn,LProperties qmProps,String user, String password, String[] rkeys) throws TechException {
		if (!loginWithKeys(conn,qmProps,user,password,rkeys)) {
			// This turns the boolean result into an exception that carries loginError.
			throw new TechException(loginError);
		}
		else {
			// all ok
			return;
		}
	}

	/** returns this Login's error, if any (otherwise returns an empty string)*/ 
	public String getLoginError() {
		return loginError;
	}
	

	/** returns the logged in user, if login was successful */ 
	public LUser getLUser() {
		return user;
	}
	
}
