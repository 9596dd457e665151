/*
 * Translates report parameters between their context variable names and short URL names, using the
 * fixed ITEMS table as the only allowed set. An instance collects item/value pairs through the add
 * and remove methods, then encodeShort or encodeLong turns them into a sorted query string. Static
 * helpers go the other way: splitQuery and importInContext, or loadReportParmsInContext for
 * servlet parameters, write values into an LContext. assertVariablesHaveSaneValues then checks
 * those context values against lookup tables. Items compare by contextVar and shortName only, so
 * adding the same item twice replaces its value.
 */
package it.garlevan.app.queuemetrics.caricamento.dynPage;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.UserException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Dymanic items that can be passed to reports using the Direct Link.
 */
public class DirectLinkCoder {
	
	// predefined verb to invoke direct link
	public static final String VERB_DIRECT_REPORT = "../reports_realtime_throwaway.do?";

	//
	// Stuff that can be customized
	//
	protected static final Item[] ITEMS = {
		Item.buildN("CODA_input", "q").isSet().inTable("DATI_code", 2).checkUnless("CTXT_IS_XMLRPC_QUERY"),
		Item.build("CODA_queuesIn", "queues").isSet().checkIfDefined("CTXT_IS_XMLRPC_QUERY"),
		Item.buildN("CODA_qmreport", "report").inTable("DATI_dynpages_qmreports", 0),
		Item.build("CODA_dtInizio", "dtS"),	
		Item.build("CODA_dtFine", "dtE"),		
		Item.build("CODA_dtPeriod", "dtP"),
		Item.build("CODA_F_agenteFiltro", "agent").inTable("DATI_agenti", 0).ignoreIfXmlRpc(),
		Item.buildN("CODA_F_idLocation", "idLocation").inTable("DATI_locations_selectable", 0),
		Item.buildN("CODA_F_supervision", "supervision"),
		Item.buildN("CODA_F_idAgentGroup", "idAgentGroup").inTable("DATI_agentgroups_selectable", 0),
		Item.build("CODA_F_outcome", "outcome").inTable("DATI_call_status_selectable", 0),
		Item.build("CODA_F_calltags", "calltags").inTable("DATI_call_tags_selectable", 0).allowsNegativeSelection(),
		Item.build("CODA_F_features", "features").inTable("DATI_call_features_selectable", 0).allowsNegativeSelection(),
		Item.build("CODA_F_atomicQueueFilter", "atomicQueueFilter"),
		Item.build("CODA_F_server", "server").inTable("DATI_servers_selectable", 0),
		Item.build("CODA_F_disconnection", "disconnection").inTable("DATI_cause_sconnessione_selectable", 0),
		Item.build("CODA_F_asteriskid", "asteriskid"),
		Item.build("CODA_F_caller", "caller"),
		Item.build("CODA_F_dnis", "dnis"),
		Item.build("CODA_F_ivr", "ivr"),
		Item.buildN("CODA_F_wait_min", "wait_min"),
		Item.buildN("CODA_F_calldur_min", "calldur_min"),
		Item.buildN("CODA_F_enterpos_min", "enterpos_min"),
		Item.buildN("CODA_F_attempts_min", "attempts_min"),
		Item.buildN("CODA_F_wait_max", "wait_max"),
		Item.buildN("CODA_F_calldur_max", "calldur_max"),
		Item.buildN("CODA_F_enterpos_max", "enterpos_max"),
		Item.buildN("CODA_F_attempts_max", "attempts_max"),
		Item.build("CODA_F_noncont_days", "noncont_days"),
		Item.build("CODA_F_noncont_r1_from", "noncont_r1_from"),
		Item.build("CODA_F_noncont_r2_from", "noncont_r2_from"),
		Item.build("CODA_F_noncont_r1_to", "noncont_r1_to"),
		Item.build("CODA_F_noncont_r2_to", "noncont_r2_to"),
		Item.build("CODA_F_callskills", "callskills"),
		Item.build("CODA_F_shortcall_wait", "short_wait"),
		Item.build("CODA_F_shortcall_talk", "short_talk"),
		Item.build("CODA_F_shortcall_attempt", "short_att"),
	};


	//
	// Struttura dati helper
	//
	public static class Item {
		public String contextVar = "";		// la variabile di contesto (es: CODA_input)
		public String shortName = "";		// il nome da usare in URL/JSON (es: "q")
		public boolean typeNum = false;		// qualificatore che indica se il tipo sia numerico
		public String storedInLtable = "";	// se contenuto in un LTable del contesto, il nome
		public int ltableColumn = 0;		// op: colonna in cui verificare se contenuto ($ ind)
		/**
		 * Only a value of exactly "-" gets this treatment, and only for text items with a table.
		 */
		public boolean negativeSelectionValid = false;	// if rebus = '-' is valid
		/**
		 * Items with this false have their contextVar passed to eliminaPrefisso by
		 * cleanInvalidRtElements.
		 */
		public boolean validInRt = true;	// qualif. che indica se il parm sia valido per RT
		/**
		 * Empty means the item is checked whatever the context holds, unless ignoreIfXmlRpc
		 * excludes it.
		 */
		public String validIfLbl = "";		// se != "", la var. deve esser valida solo se...
		public boolean validUnless = false;	// ...definita/non definita
		/**
		 * Enforced only by assertVariablesHaveSaneValues, which reads the context value, not
		 * elemsSet.
		 */
		public boolean isSet = false;		// An empty value raises an error
		/**
		 * When true, shouldWeCare skips every check for the item once CTXT_IS_XMLRPC_QUERY is
		 * defined.
		 */
		public boolean ignoreIfXmlRpc = false;

		/**
		 * Items are built only through these factories, so every field not set here keeps its
		 * declared default, such as validInRt true and an empty validIfLbl.
		 */
		public static Item build(String var, String alias) {
			Item x = new Item();
			x.contextVar = var;
			x.shortName = alias;
			return x;
		}

		/**
		 * Numeric items are emitted or read only when U.cint of the value is above zero, and their
		 * table check compares values with getI.
		 */
		public static Item buildN(String var, String alias) {
			Item x = build(var, alias);
			x.typeNum = true;
			return x;
		}

		/**
		 * The column is the index scanned in every row of the named table by elemExists.
		 */
		public Item inTable(String table, int column) {
			storedInLtable = table;
			ltableColumn = column;
			return this;
		}

		public Item allowsNegativeSelection() {
			negativeSelectionValid = true;
			return this;
		}

		public Item noRT() {
			validInRt = false;
			return this;
		}

		/**
		 * checkIfDefined and checkUnless write the same two fields, so the last call on an item
		 * wins.
		 */
		public Item checkIfDefined(String checkVar) {
			validIfLbl = checkVar;
			validUnless = false;
			return this;
		}

		public Item checkUnless(String checkVar) {
			validIfLbl = checkVar;
			validUnless = true;
			return this;
		}

		public Item isSet() {
			isSet = true;
			return this;
		}

		public Item ignoreIfXmlRpc() {
			ignoreIfXmlRpc = true;
			return this;
		}

		@Override
		public int hashCode() {
			// Only the two names feed the hash, matching equals, so flags never affect lookups in
			// elemsSet.
			int hash = 7;
			hash = 67 * hash + objects_hashCode(this.contextVar);
			hash = 67 * hash + objects_hashCode(this.shortName);
			return hash;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			final Item other = (Item) obj;
			if ( ! objects_equals(this.contextVar, other.contextVar)) {
				return false;
			}
			if ( ! objects_equals(this.shortName, other.shortName)) {
				return false;
			}
			return true;
		}

		@Override
		public String toString() {
			// For example "q:CODA_input".
			return shortName + ":" + contextVar;
		}

		/**
		 * Numeric "0" or a negative result gives false; text "  " trims to empty and gives false,
		 * so encode_either drops that pair.
		 */
		private boolean shouldAdd(String val) {
			boolean ok = false;
			if (typeNum) {
				ok = ( U.cint(val) > 0);
			} else {
				ok = (val.trim().length() > 0);
			}
			return ok;
		}
	}

	private static int objects_hashCode(Object x) {
		// A null field hashes as 1 rather than throwing.
		return (x == null ? 1 : x.hashCode());
	}

	/**
	 * Null-tolerant equality: two nulls match, one null never matches.
	 */
	private static boolean objects_equals(Object a, Object b) {
		if (a == null && b == null) {
			return true;
		}
		if (a == null && b != null) {
			return false;
		}
		if (a != null && b == null) {
			return false;
		}
		return a.equals(b);
	}

	//
	// Internal state
	//
	Map<Item, String> elemsSet = new HashMap<Item, String>();

	//
	// Public API
	//

	public DirectLinkCoder addItemByName(String shortName, String value) {
		// Lookup ignores case; an unknown name throws IllegalArgumentException and leaves elemsSet
		// unchanged.
		addElement(shortName, fetchItemByName(shortName), value);
		return this;
	}

	public DirectLinkCoder addItemByCode(String code, String value) {
		addElement(code, fetchItemByCode(code), value);
		return this;
	}

	/**
	 * The value comes from the context under the same code, so the code must be a contextVar
	 * listed in ITEMS.
	 */
	public DirectLinkCoder addContextItem(LContext ctx, String code) {
		addItemByCode(code, ctx.getS(code));
		return this;
	}

	public DirectLinkCoder removeItemByCode(String code) {
		// Throws for an unknown code even if nothing was ever added under it.
		removeElement(code, fetchItemByCode(code));
		return this;
	}

	/**
	 * Build a query string with full long names
	 */
	public String encodeLong(String phpScriptName) {
		return encode_either(phpScriptName, false);
	}

	/**
	 * Build a query string with short names 
	 */
	public String encodeShort(String phpScriptName) {
		return encode_either(phpScriptName, true);
	}


	/**
	 * elemsSet is a HashMap, so pairs are gathered in no set order and then sorted, making the
	 * output repeatable. Example: with q set to "300" and dtS set to "", encodeShort("x?") returns
	 * "x?q=300", since the blank dtS fails shouldAdd.
	 */
	private String encode_either(String phpScriptName, boolean shorts) {

		// Build list of <key> <val> URL encoded
		List<String> kvPairs = new ArrayList<String>();

		for (Map.Entry<Item, String> e : elemsSet.entrySet()) {
			final Item k = e.getKey();
			final String name = (shorts ? k.shortName : k.contextVar);
			final String v = e.getValue();
			if (k.shouldAdd(v)) {
				kvPairs.add(name + "=" + Str.urlencode(v));
			}
		}

		// Sorting is on the whole "name=value" string with String order, so uppercase names come
		// before lowercase ones.
		Collections.sort(kvPairs);

		StringBuilder sb = new StringBuilder();

		// No separator is added here, so the caller's name must end with "?" as VERB_DIRECT_REPORT
		// does.
		sb.append(phpScriptName);

		for (int ix = 0; ix < kvPairs.size(); ix++) {
			if (ix > 0) {
				sb.append("&");
			}
			sb.append(kvPairs.get(ix));
		}

		return sb.toString();
	}

	/**
	 * importInContext
	 */
	public static int importInContext(LContext ctx, String query) {
		// Keys are matched to shortName ignoring case and stored under contextVar; unknown keys
		// are skipped and not counted. Values are written as decoded, with no numeric or emptiness
		// filter.
		Map<String, String> m = splitQuery(query);
		int howmany = 0;

		DirectLinkCoder dlc = new DirectLinkCoder();

		for (Map.Entry<String, String> entry : m.entrySet()) {
			final String key = entry.getKey();
			final String value = entry.getValue();
			Item it = dlc.fetchItemByName(key);
			if (it != null) {
				ctx.putS(it.contextVar, value);
				howmany++;
			}
		}

		return howmany;
	}

	public static Map<String, String> splitQuery(String query) {
		try {
			Map<String, String> query_pairs = new LinkedHashMap<String, String>();
			// A pair without "=" is dropped, and "a=" yields an empty value. On repeated keys the
			// last value wins, kept at the position of the first.
			String[] pairs = query.split("&");

			for (String pair : pairs) {
				int idx = pair.indexOf("=");
				if (idx > -1) {
					query_pairs.put(
							URLDecoder.decode( pair.substring(0, idx), "UTF-8" ),
							URLDecoder.decode( pair.substring(idx + 1), "UTF-8")
					);
				}
			}

			return query_pairs;
		} catch (UnsupportedEncodingException uee) {
			// Java requires every runtime to support UTF-8, so this only satisfies the checked
			// exception.
			throw new IllegalArgumentException(U.stringifyException(uee));
		}
	}

	//
	// Private methods
	//

	private void addElement(String shortName, Item it, String value) {
		// The check runs before the map is touched, so a failed add leaves elemsSet unchanged.
		it = assertItemExists(shortName, it);
		elemsSet.put(it, value);
	}

	private void removeElement(String shortName, Item it) {
		it = assertItemExists(shortName, it);
		elemsSet.remove(it);
	}

	private Item assertItemExists(String shortName, Item it) {
		if (it == null) {
			throw new IllegalArgumentException("Item not allowed: '" + shortName + "'");
		}
		return it;
	}

	private Item fetchItemByName(String shortName) {
		// Linear scan of ITEMS returning the first case-insensitive match, or null when nothing
		// matches.
		for (Item it : ITEMS) {
			if (it.shortName.equalsIgnoreCase(shortName)) {
				return it;
			}
		}
		return null;
	}

	private Item fetchItemByCode(String shortName) {
		for (Item it : ITEMS) {
			if (it.contextVar.equalsIgnoreCase(shortName)) {
				return it;
			}
		}
		return null;
	}


	/**
	 * Like shouldAdd but without trimming: a text value of "  " is kept here. Keys with no
	 * matching item are dropped, and output keys are contextVar names.
	 */
	public Map<String, String> readFrom(Map<String, String> mSrc) {
		Map<String, String> mOut = new HashMap<String, String>();

		for(Map.Entry<String, String> entry :  mSrc.entrySet()) {
			final String key = entry.getKey();
			final String value = entry.getValue();
			final Item it = fetchItemByName(key);
			
			if (it != null) {
				if (it.typeNum) {
					if (U.cint(value) > 0) {
						mOut.put(it.contextVar, value);
					}
				} else {
					if (value.length() > 0) {
						mOut.put(it.contextVar, value);
					}
				}
			}
		}

		return mOut;
	}

	/**
	 * Load report parameters from the HTTP request, into the LContext variables.
	 *
	 * @param r the HTTP servlet request
	 * @param lcntx the context to write stuff to
	 */
	public static void loadReportParmsInContext(HttpServletRequest r, LContext lcntx) {
		DirectLinkCoder dlc = new DirectLinkCoder();

		// Delete everything
		for (Item it : ITEMS) {
			// Clearing every known variable first stops values from an earlier request surviving
			// when this request omits them.
			lcntx.remove(it.contextVar);
		}

	
		// Flatten the map and populate the context...
		for(Map.Entry<String, String> entry:  dlc.readFrom(flatten(r.getParameterMap())).entrySet()) { 
			lcntx.putS(entry.getKey(), entry.getValue());
		}
	}


	/**
	 * Flattens the keys of a parameter map into a map of strings.
	 *
	 * @param pm parameter map from a request, in the form Map(String,String[])
	 * @return the Map(String, String)
	 */
	private static Map<String, String> flatten(Map<String, String[]> pm) {
		// A multi-valued parameter is reduced to its first value through parmString.
		Map mRet = new HashMap<String, String>();
		for(Map.Entry<String, String[]> entry : pm.entrySet()) {
			final String key =  entry.getKey();
			final String[] value = entry.getValue();
			mRet.put(
				key,
				parmString(value)
			);
		}
		return mRet;
	}

	/**
	 * Converts the null/empty string[] to a non null string.
	 *
	 * @param pp the parameter values
	 * @return the first value, or "" if missing
	 */
	private static String parmString(String[] pp) {
		// A missing or empty array, or a null first element, becomes "", which readFrom then
		// discards.
		if (pp == null) {
			return "";
		}
		if (pp.length == 0 || pp[0] == null) {
			return "";
		}
		return pp[0];
	}

	/**
	 * loadFromContext
	 */
	public static DirectLinkCoder loadFromContext(LContext lc) {
		DirectLinkCoder dlc = new DirectLinkCoder();
		for (Item it : ITEMS) {
			String varname = it.contextVar;
			// Only variables the context defines are copied; blank or non-positive values stay in
			// elemsSet but are dropped when encoding.
			if (lc.defined(varname)) {
				dlc.addItemByCode(varname, lc.getS(varname));
			}
		}

		return dlc;
	}
	
	/**
	 * Thow UserException if something does not make sense
	 */
	public static void assertVariablesHaveSaneValues(LContext lc) throws UserException {
		// Per item: skip if shouldWeCare says so, then require a non-empty value when isSet, then
		// check table membership. A numeric value of zero or less, or an empty text value, skips
		// the lookup and passes.
		DirectLinkCoder dlc = new DirectLinkCoder();
		for (Item it : ITEMS) {
			if (!shouldWeCare(it, lc)) {
				continue;
			}
			if (it.isSet) {
				if (lc.getS(it.contextVar).length() == 0) {
					throw new UserException("Element '" + it.shortName + "' must be set.");
				}
			}

			if (it.storedInLtable.length() > 0) {
				LTable lt = lc.getLt(it.storedInLtable);
				boolean itemFound = true;
				if (it.typeNum) {

					int iValue = lc.getI(it.contextVar);
					if (iValue > 0) {
						itemFound = elemExists(lt, it.ltableColumn, iValue);
					}

				} else {

					String strValue = lc.getS(it.contextVar);
					if (strValue.length() > 0) {
						if (it.negativeSelectionValid) {
							// For example calltags set to "-" passes without looking at the table.
							if (strValue.compareTo("-") == 0) {
								// assume it's valid. Better check must be made @ run time
								itemFound = true;
							} else {
								itemFound = elemExists(lt, it.ltableColumn, strValue);
							}
						} else {
							itemFound = elemExists(lt, it.ltableColumn, strValue);
						}
					}
				}
				// The first failing item throws, so later items are not checked.
				if (!itemFound) {
					throw new UserException("Invalid value for element '" + it.shortName + "'."
						+ " Check if the user holds the correct visibility keys.");
				}
			}
		}
	}

	/**
	 * CODA_input uses checkUnless and CODA_queuesIn uses checkIfDefined on CTXT_IS_XMLRPC_QUERY,
	 * so exactly one of the two is checked for any request.
	 */
	private static boolean shouldWeCare(Item it, LContext lc) {
		if (!runsForXmlRpc(it, lc)) {
			return false;
		}

		if (it.validIfLbl.length() > 0) {
			boolean flag = lc.defined(it.validIfLbl);
			if (it.validUnless && !flag) {
				return true;
			}
			if (!it.validUnless && flag) {
				return true;
			}
			return false;
		} else {
			return true;
		}
	}

	private static boolean runsForXmlRpc(Item it, LContext lc) {
		boolean xmlrpc = lc.defined("CTXT_IS_XMLRPC_QUERY");

		// In ITEMS only the agent entry sets ignoreIfXmlRpc.
		if (it.ignoreIfXmlRpc && xmlrpc) {
			return false;
		}

		return true;
	}

	private static boolean elemExists(LTable lt, int column, int value) {
		for (int ix = 0; ix < lt.numRows(); ix++) {
			if (lt.getI(ix, column) == value) {
				return true;
			}
		}
		return false;
	}

	private static boolean elemExists(LTable lt, int column, String value) {
		for (int ix = 0; ix < lt.numRows(); ix++) {
			// Text matching ignores case, so "Agent" matches a row holding "agent".
			if (lt.getS(ix, column).equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Real-time mode
	 */
	public static void cleanInvalidRtElements(LContext lc) {
		DirectLinkCoder dlc = new DirectLinkCoder();

		for (Item it : ITEMS) {
			// Items keep validInRt true unless noRT was called on them when ITEMS was built.
			if (!it.validInRt) {
				lc.eliminaPrefisso(it.contextVar);
			}
		}
	}
}
