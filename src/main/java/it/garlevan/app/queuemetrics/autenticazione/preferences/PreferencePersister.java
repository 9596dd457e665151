/*
 * Reads preference rows stored at config, class and user level from user_prefs, caches the raw
 * table in the request context, and publishes the winning value of each preference into the
 * context under a label. Loading runs loadPrefs, then collapsePrefs, then getContextLabel. Saving
 * runs the other way in syncPrefs, which compares context values with the user-level rows and
 * turns differences into deletes, updates or inserts. The cache is shared through two context
 * keys, LBL_PREFSLOADED and LBL_PREFSDATA, and counts as present only once the flag reads 1.
 */
package it.garlevan.app.queuemetrics.autenticazione.preferences;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Persister per le Preferenze dell'utente. Il loader porta le preferenze utenti in TPFContesto
 * di modo che possano essere usate dalle varie pagine (con dei default sane)
 *
 */
public class PreferencePersister {
	
	/**
	 * Maps each preference that syncPrefs can write back to its context label. Names not listed
	 * here are still loaded, but they get a '--unknownprefs--' label and are never written back.
	 */
	private static final List<PreferenceItem> arPersistivePrefs = Arrays.asList(
			PreferenceItem.build("default.hourly_slot", "CODA_hourly_slot"),
			PreferenceItem.build("sla.max_initial_delay", "CODA_sla_initial_max"),
			PreferenceItem.build("sla.initial_interval", "CODA_sla_initial_int"),
			PreferenceItem.build("sla.max_monitored_delay", "CODA_sla_max"),
			PreferenceItem.build("sla.interval", "CODA_sla_int"),
			PreferenceItem.build("default.qa_visible_groups", "QAE_VisibleGroups")
			);
	
	/**
	 * Set to 1 by saveStoredPrefs; getStoredPrefs returns the cached table only when it reads 1.
	 */
	public static final String LBL_PREFSLOADED = "PREFERENCEPERSISTER_loaded";
	public static final String LBL_PREFSDATA = "PREFERENCEPERSISTER_data";
	
	public static void initPrefsToContext(Connection dbc, LUser u, LContext x ) 
		throws TechException {
		initPrefsToContext(dbc, u, x, Collections.emptyList());
	}
	
	/**
	 * Loads at most once per context: if a cached table is already present, nothing is reread or
	 * republished. The excluded list holds context labels such as CODA_hourly_slot, not property
	 * names, because it is matched after getContextLabel.
	 */
	public static void initPrefsToContext(Connection dbc, LUser u, LContext x, List<String> excluded ) 
		throws TechException {
		PreferencePersister pp = new PreferencePersister();
		if (pp.haveStoredPrefs(x) == false) {
			pp.loadPrefsToContext(dbc, u, x, excluded);
		}
	}
	
	/**
	 * Writes back only default.hourly_slot, taken from its context label CODA_hourly_slot.
	 */
	public static void persistPreferencesForReports(Connection dbc, LUser u, LContext x ) 
			throws TechException, OptiLockException {
		PreferencePersister pp = new PreferencePersister();
		pp.syncPrefs(dbc, u, x, new String[]{ "default.hourly_slot" });
	}
	
	public static void persistPreferencesForQAVisibilityGroups(Connection dbc, LUser u, LContext x ) 
			throws TechException, OptiLockException {
		PreferencePersister pp = new PreferencePersister();
		pp.syncPrefs(dbc, u, x, new String[]{ "default.qa_visible_groups" });
	}
	
	/**
	 * Removes only the user-level rows; the cached table stored in x is left as is, so the context
	 * keeps the old values until it is reloaded.
	 */
	public void resetAllUserPreferences(Connection dbc, LUser u, LContext x) throws TechException {
		PreferencePersister pp = new PreferencePersister();
		pp.dropAllPrefsForUser(dbc, u);
	}

	/**
	 * Carica tutte le preferenze dell'utente corrente
	 */
	public LTable loadPrefs( Connection dbc, LUser u ) throws TechException {
		
		int uid = u.getNumericUserId();
		
		// Selects every config-level row, the class-level rows for the user's class and the
		// user-level rows for this user id. Columns 0-5 (type, identifier, name, value, id,
		// optilock) are read by position in collapsePrefs and fetchAgentDefault, so their order
		// must not change. Sorting by entity_type ascending puts config rows before class and user
		// rows.
		LTable prefs = SQL.selectLt(dbc,
				"SELECT entity_type, entity_identifier, preference, value, pref_id, sys_optilock " +
				" FROM user_prefs " +
				" WHERE " +
				"( entity_type = '"+PreferenceItem.LEVEL_CONFIG_PROPERTIES+"' ) " + 
				"    OR ( entity_type = '"+PreferenceItem.LEVEL_CLASS_PROPERTIES+"' AND " +
				"         entity_identifier = '"+U.cint(u.getIdClasse())+"') " +
				"    OR ( entity_type = '"+PreferenceItem.LEVEL_USER_PROPERTIES+"' AND " +
				"         entity_identifier = '"+uid+"') " +
				" ORDER BY entity_type ASC, sys_user_creazione DESC, preference ASC, sys_dt_creazione DESC, sys_dt_modifica DESC"
				);
		
		return prefs;
	}
	
	/**
	 * In base alle proprietà presenti in LT, rimuove dalla lista quelle che essendo definite
	 * anche in livello più basso, non andrebbero considerate
	 */
	public LTable collapsePrefs( LTable lt ) {
		// Output columns are name, value, level, id and optilock, with one row per distinct name,
		// located by find on column 0.
		LTable t = new LTable();
		for (int i = 0; i < lt.numRows(); i++) {
			int level = lt.getI(i, 0);
			String prefName = lt.getS(i, 2);
			String prefVal = lt.getS(i, 3);
			int prefID = lt.getI(i, 4);
			String prefOpti = lt.getS(i, 5);
			
			// A name not yet seen gets the next free row index, so it is appended.
			int targetRow = t.find(0, prefName);
			if (targetRow == -1) targetRow = t.numRows();
			
			int targetLevel = t.getI(targetRow, 2);
			
			// A strictly greater level wins, so a higher level overrides, and among rows of the
			// same level the first in query order is kept. Example: config hourly_slot=60 followed
			// by user hourly_slot=15 leaves one row with value 15 and level 30.
			if (level>targetLevel) { 
				t.putS(targetRow, 0, prefName);
				t.putS(targetRow, 1, prefVal);
				t.putI(targetRow, 2, level);
				t.putI(targetRow, 3, prefID);
				t.putS(targetRow, 4, prefOpti);
			}
		}
		return t;
	}
	
	/**
	 * Carica le preferenze dell'utente corrente direttamente in TPFContesto
	 */
	public void loadPrefsToContext( Connection dbc, LUser u, LContext dest  ) throws TechException {
		loadPrefsToContext(dbc, u, dest, Collections.emptyList() );
	}
	
	public void loadPrefsToContext( Connection dbc, LUser u, LContext dest, List<String> excluded  ) throws TechException {
		// Uses the context cache when present; only a fresh database read is stored back, so the
		// raw uncollapsed table is what gets cached.
		LTable cache = getStoredPrefs( dest );
		if (cache == null) {
			cache = loadPrefs(dbc, u);
			saveStoredPrefs(dest, cache);
		}
		
		{ // Collassamento
			// Collapsing builds a new table, so the cached raw rows keep every level and
			// identifier for later use by syncPrefs.
			LTable t = collapsePrefs(cache);
			cache = t;
		}
		
		for (int i = 0; i < cache.numRows(); i++) {
			String prefName = getContextLabel(cache.getS(i, 0));
			// Exclusion compares the context label, so an unlisted name is matched as
			// '--unknownprefs--' followed by the name.
			if (excluded.contains(prefName) == false) {
				dest.putS(prefName, cache.getS(i, 1));
			}
		}
	}
	
	/**
	 * Dato il nome della proprietà, recupera il valore equivalente da inserire in TPFContesto
	 */
	private String getContextLabel( String keyName ) {
		
		for (int i = 0; i < arPersistivePrefs.size(); i++) {
			PreferenceItem item = arPersistivePrefs.get(i);
			// The match ignores case, and the first listed entry wins.
			if (keyName.equalsIgnoreCase(item.props_name)) {
				return item.context_name;
			}
		}
		
		return "--unknownprefs--"+keyName;
	}
	
	/**
	 * Quick Update di un solo valore a livello di singolo utente
	 */
	public void quickUpdateUserPreference( Connection dbc, LUser u, String keyName, String keyValue  ) throws TechException, OptiLockException {
		
		// Only props_name of this item is used below; the value travels in the PrefVal.
		PreferenceItem pi = PreferenceItem.build(keyName, keyValue, PreferenceItem.LEVEL_USER_PROPERTIES);
		
		List<PrefVal> arInsert = new ArrayList<PrefVal>();
		List<PrefVal> arDelete = new ArrayList<PrefVal>();

		// The user-level row is deleted first and then reinserted with id 0, so insertItems takes
		// the INSERT path. An empty value therefore just removes the user override and lets the
		// class or config value show through. The context cache is not refreshed here.
		arDelete.add(PrefVal.build(pi.props_name));
		if (keyValue.isEmpty() == false) {
			arInsert.add(PrefVal.build(pi.props_name, keyValue, 0, "") );
		}
		deleteItems(dbc, u, arDelete);
		insertItems(dbc, u, arInsert);
	}
	
	/**
	 * Salva a livello di singolo utente le preferenze elencate
	 */
	public void syncPrefs( Connection dbc, LUser u, LContext rqc, String[] limaterProps ) throws TechException, OptiLockException {
		List<PrefVal> arInsert = new ArrayList<PrefVal>();
		List<PrefVal> arDelete = new ArrayList<PrefVal>();
		
		// A freshly read table is used only for comparison and is not stored unless something
		// changes.
		LTable cache = getStoredPrefs(rqc);
		if (cache == null) {
			cache = loadPrefs(dbc, u);
		}

		for (int i = 0; i < arPersistivePrefs.size(); i++) {
			PreferenceItem pi = arPersistivePrefs.get(i);
			
			// Only entries named in limaterProps are handled, compared ignoring case; the other
			// entries of arPersistivePrefs are skipped.
			if (arrayContains(limaterProps, pi.props_name) == false) {
				continue;
			}
			
			String capturedValue = rqc.getS(pi.context_name);
			// A non-empty context value is saved only when it differs, ignoring case, from the
			// current user-level value. Example: context '15' with no user row gives a PrefVal
			// with id 0 and value '', so an INSERT is queued. An empty context value queues
			// removal of the user row.
			if (capturedValue.length() > 0) {
				// Verifico se esiste la preferenza a livello di utente
				PrefVal pv = fetchAgentDefault(cache, pi.props_name, u.getNumericUserId());
				if (capturedValue.equalsIgnoreCase(pv.value) == false) {
					// Carrying pv.id and pv.opti lets insertItems update the existing row under
					// its optimistic lock instead of inserting a new one.
					arInsert.add(PrefVal.build(pi.props_name, capturedValue, pv.id, pv.opti) );
				}
			} else {
				arDelete.add(PrefVal.build(pi.props_name));
			}
		}

		// Deletes run before inserts, in the same order as quickUpdateUserPreference.
		deleteItems(dbc, u, arDelete);
		insertItems(dbc, u, arInsert);

		// The cache is reloaded and stored only when a change was written, which keeps the context
		// in step with the database.
		if (arDelete.size()+arInsert.size()>0) {
			saveStoredPrefs( rqc, loadPrefs(dbc, u));
		}
	}
	
	private boolean arrayContains( String[] ar, String value ) {
		for (String e : ar) {
			if (value.equalsIgnoreCase(e)) return true;
		}
		return false;
	}
	
	/**
	 * Recupero il valore relativo all'utente specifico
	 */
	private PrefVal fetchAgentDefault( LTable lt, String propName, int userId ) {
		// Looks only at user-level rows whose identifier equals userId, reading columns in the
		// loadPrefs layout.
		for (int i = 0; i < lt.numRows(); i++) {
			if (lt.getI(i, 0) == PreferenceItem.LEVEL_USER_PROPERTIES) {
				if (lt.getS(i, 2).equalsIgnoreCase(propName)) {
					if (lt.getI(i, 1) == userId) {
						return PrefVal.build(propName, lt.getS(i, 3), lt.getI(i, 4), lt.getS(i, 5));
					}
				}
			}
		}
		// With no match, returns an empty value with id 0, which makes insertItems insert instead
		// of update.
		return PrefVal.build(propName, "", 0, "");
	}
	
	private void insertItems( Connection dbc, LUser u, List<PrefVal> arList ) throws TechException, OptiLockException {
		if (arList.isEmpty()) return;
		
		for (int i = 0; i < arList.size(); i++) {
			PrefVal pv = arList.get(i);
			
			// An id > 0 means the row came from the database, so it is updated by pref_id and
			// name, with its optilock value pv.opti passed alongside the #OPTILOCK# placeholder.
			// Otherwise a new user-level row is inserted for the current user.
			if (pv.id > 0 ) {  
				SQL.updateSql(dbc, 
						"UPDATE user_prefs " +
						"   SET value = '"+SQL.quoteString(pv.value)+"', #UPD_FIELDS# " +
						" WHERE pref_id = "+pv.id+ 
						"   AND preference = '"+SQL.quoteString(pv.preference)+"' " +
						"   AND #OPTILOCK# ", u, pv.opti);
			} else {
				SQL.insertSql(dbc,
					"INSERT INTO user_prefs" +
					" ( entity_type, entity_identifier, preference, value, #INS_COLS#) " +
					" VALUES( " +
					"    '"+PreferenceItem.LEVEL_USER_PROPERTIES+"', " +
					"    '"+u.getNumericUserId()+"', " +
					"    '"+SQL.quoteString(pv.preference)+"', " +
					"    '"+SQL.quoteString(pv.value)+"', " +
					"    #INS_VALS#" +
					") " , u);
			}
		}
	}
	
	private void deleteItems( Connection dbc, LUser u, List<PrefVal> arList  ) throws TechException {

		// Returning early avoids building a DELETE with an empty WHERE clause.
		if (arList.isEmpty()) return;
		
		ArrayList<String> a = new ArrayList<String>();
		
		for (int i = 0; i < arList.size(); i++) {
			PrefVal pv = arList.get(i);
			
			// Each item adds one user-level clause, and the clauses are OR-joined into a single
			// DELETE, so n items cost one statement.
			a.add( " ( "+
					"entity_type = '"+PreferenceItem.LEVEL_USER_PROPERTIES+"' AND " +
					  " entity_identifier = '"+u.getNumericUserId()+"' AND " +
					  " preference = '"+SQL.quoteString(pv.preference)+"' " +
					") ");
		}
		String sql = "DELETE FROM user_prefs WHERE " + U.join(a," OR ");
		SQL.execSql(dbc,sql);
	}

	public void dropAllPrefsForUser(Connection dbc, LUser u) throws TechException {
		int uid = u.getNumericUserId();
		// A non-positive id deletes nothing; only user-level rows are removed, and class and
		// config rows stay.
		if ( uid > 0 ) {
			SQL.execSql(dbc,
					"DELETE FROM user_prefs " +
					" WHERE ( entity_type = '"+PreferenceItem.LEVEL_USER_PROPERTIES+"' AND " +
					       "         entity_identifier = '"+uid+"') ");
		}
	}

	public LTable getStoredPrefs( LContext rqc ) {
		if ( rqc.getI(LBL_PREFSLOADED) == 1 ) {
			return rqc.getLt(LBL_PREFSDATA);
		} else {
			return null;
		}
	}

	public boolean haveStoredPrefs( LContext rqc ) {
		LTable cache = getStoredPrefs(rqc);
		return cache != null;
	}

	public void saveStoredPrefs( LContext rqc, LTable prefs ) {
		// The data is stored before the flag is raised to 1.
		rqc.putLt(LBL_PREFSDATA, prefs);
		rqc.putI(LBL_PREFSLOADED, 1);
	}
	
	public static class PrefVal {
		/**
		 * The fields mirror one user_prefs row: name, value, pref_id (0 when not yet stored) and
		 * the optilock value.
		 */
		String preference = "";
		String value = "";
		int id = 0;
		String opti = "";
		
		public static PrefVal build( String preference ) {
			return build(preference, "", 0, "");
		}
		public static PrefVal build( String preference, String value, int id, String opti ) {
			PrefVal pv = new PrefVal();
			pv.preference = preference;
			pv.value = value;
			pv.id = id;
			pv.opti = opti;
			return pv;
		}
	}

}
