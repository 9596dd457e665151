package it.garlevan.app.queuemetrics.caricamento.filteredPopup;

import it.garlevan.app.queuemetrics.caricamento.filters.CallFilter;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The popup cache stores the last few filtered popup data from a table, with a
 * special "recipe", where a recipe is the set of associated parameters for a call
 * (like list of keys to use).
 *
 * Each table can be used for various callNum filters but the raw UCD data
 * are shared.
 */
public class PopupCache implements Serializable {
	public static final int CACHE_SIZE = 10;

	// Cached objects in memory
	ArrayList cachedObjects = new ArrayList(CACHE_SIZE + 1);

	// If true, last fetched record was from a cache
	public boolean cachedResult = true;

	/**
	 * Get the last page (go to last page of data)
	 */
	public LTable getLastPage(String popup, String recipe, LTable ok, LTable ko, LTable ivr, LContext cfg, LUser ru,
			LDecoder td) {
		return getLastPage(getDataFromCache(popup, recipe, ok, ko, ivr, cfg, ru, td));
	}

	/**
	 * Get the last page (go to last page of data)
	 */
	public LTable getLastPage(PopupCacheEntry pce) {
		// With no data this asks for page -1, which fetchPage clamps to 0.
		return fetchPage(pce, getNPages(pce.data.numRows(), pce.popupDef.n_rows) - 1);
	}

	/**
	 * Relative page fetch
	 */
	public LTable getRelPage(String popup, String recipe, int pos, LTable ok, LTable ko, LTable ivr, LContext cfg,
			LUser ru, LDecoder td) {
		return getRelPage(getDataFromCache(popup, recipe, ok, ko, ivr, cfg, ru, td), pos);
	}

	/**
	 * Relative page fetch
	 */
	public LTable getRelPage(PopupCacheEntry pce, int pos) {
		return fetchPage(pce, pce.lastPage + pos);
	}

	/**
	 * Absolute page fetch
	 */
	public LTable getView(String popup, String recipe, int pos, LTable ok, LTable ko, LTable ivr, LContext cfg,
			LUser ru, LDecoder td) {
		return getView(getDataFromCache(popup, recipe, ok, ko, ivr, cfg, ru, td), pos);
	}

	/**
	 * Absolute page fetch
	 */
	public LTable getView(PopupCacheEntry pce, int pos) {
		return fetchPage(pce, pos);
	}

	/**
	 * Internal page fetch
	 */
	private LTable fetchPage(PopupCacheEntry pce, int pos) {
		LTable okRes = pce.data;
		int maxRows = pce.popupDef.n_rows;
		int nPages = 0;
		int pageN;

		nPages = getNPages(okRes.numRows(), maxRows);

		pageN = pos;
		// Out-of-range requests are clamped, e.g. page 7 of a 3-page table becomes page 2. With no
		// rows nPages is 0, so the page stays as asked and the copy loop adds nothing.
		if (pageN < 0) {
			pageN = 0;
		} else if ((pageN >= nPages) && (nPages > 0)) {
			pageN = nPages - 1;
		}

		// Storing the clamped page makes a later relative fetch move from the page actually shown.
		pce.lastPage = pageN;

		LTable newTable = new LTable();

		int baseP = pageN * maxRows;
		for (int i = baseP; ((i < baseP + maxRows) && (i < okRes.numRows())); i++) {
			newTable.addLtRow(okRes, i);
		}

		newTable.setPaginaCorrente(pageN);
		newTable.setNRighePerPagina(maxRows);
		newTable.setNRigheTotaliQuery(okRes.numRows());

		return newTable;
	}

	/**
	 * Get total pages
	 */
	private int getNPages(int nRows, int maxRows) {
		int nPages = 0;

		// Ceiling division, e.g. 25 rows at 10 per page gives 2 + 1 = 3 pages; a zero n_rows would
		// throw ArithmeticException.
		nPages = (nRows / maxRows) + ((nRows % maxRows) > 0 ? 1 : 0);
		return nPages;
	}

	/**
	 * Setup the raw data reference, retrieving the data from cache if possible.
	 * Filters haven't to be materialized on every page fetch, so we must work on
	 * cached data. Also, the result is not duplicated between different pages and
	 * different callNum column.
	 */
	public PopupCacheEntry getDataFromCache(String popup, String recipeArg, LTable ok, LTable ko, LTable ivr,
			LContext cfg, LUser ru, LDecoder td) {
		PopupCacheEntry p;

		p = fetchCached(popup, recipeArg);
		if (p == null) {
			cachedResult = false;
			p = filterResults(popup, recipeArg, ok, ko, ivr, cfg, ru, td);
			if (cachedObjects.size() > CACHE_SIZE) {
				// Only the first entry past CACHE_SIZE is dropped per miss, because removing
				// shifts the list while i still advances; since each miss adds one entry, the list
				// settles at CACHE_SIZE + 1 entries.
				for (int i = CACHE_SIZE; i < cachedObjects.size(); i++) {
					cachedObjects.remove(i);
				}
			}
			// Newest entries go to the head, so the tail holds the least recently used ones and is
			// what gets trimmed.
			cachedObjects.add(0, p);
		} else {
			cachedResult = true;
		}

		return p;
	}

	/**
	 * Not implemented: always returns an empty string.
	 */
	public String getViewHtml(String popup, String recipeArg, int pageNum, LTable ok, LTable ko) {

		return "";
	}

	/**
	 * Find a cached item given name and recipe
	 */
	public PopupCacheEntry fetchCached(String popup, String recipeArg) {
		int i;
		PopupCacheEntry p;

		for (i = 0; i < cachedObjects.size(); i++) {
			p = (PopupCacheEntry) cachedObjects.get(i);
			// Matching ignores case on both popup name and recipe, so recipes differing only by
			// case share one entry.
			if (p.popup.equalsIgnoreCase(popup) && (p.recipe.equalsIgnoreCase(recipeArg))) {
				p.lastAccess = System.currentTimeMillis();
				// Moving the hit to index 0 keeps the list in most-recently-used order, which the
				// trimming in getDataFromCache depends on.
				cachedObjects.remove(i); // move to head
				cachedObjects.add(0, p);
				return p;
			}
		}

		return null;
	}

	/**
	 * If not cached, compose a result
	 */
	private PopupCacheEntry filterResults(String popup, String recipeArg, LTable ok, LTable ko, LTable ivr, LContext cfg, LUser ru,
			LDecoder td) {
		CallListPopup pce = KnownPopups.findPopupByName(popup);
		LTable okRes = filterData(pce, recipeArg, ok, ko, ivr, cfg, ru, td);
		PopupCacheEntry p = new PopupCacheEntry();

		p.popup = popup;
		p.recipe = recipeArg;
		p.data = okRes;

		// The entry gets its own copy of the definition and its columns, so the columns one user
		// chooses leave the shared definition as it is.
		p.popupDef = CallListPopup.builder(pce.publicName, pce.title, pce.n_rows);
		p.popupDef.fromTable = pce.fromTable;
		p.popupDef.filters = pce.filters;
		for (CallListPopup.ColumnInfo ci : pce.columns) {
			p.popupDef.addColumn(ci.colName, ci.colDescr, ci.visible);
		}
		p.columns.addAll(p.popupDef.columns);
		p.lastPage = 0;

		p.lastAccess = System.currentTimeMillis();

		return p;
	}

	/**
	 * Run the filter for the popup and the context
	 */
	private LTable filterData(CallListPopup pce, String recipeArg, LTable ok, LTable ko, LTable ivr, LContext cfg, LUser ru,
			LDecoder td) {
		LContext ctx = getContextFromRules(pce, recipeArg);
		CallFilter cf = new CallFilter();
		LTable okRes = null;

		// Synthetize filter output
		cf.setup(ctx, cfg, ru, td);

		// Only one source table is filtered, chosen by the popup kind; the other two are ignored.
		if (pce.isForCallsOk()) {
			okRes = cf.filterOK(ok);
		} else if (pce.isForCallsKo()) {
			okRes = cf.filterKO(ko);
		} else {
			okRes = cf.filterIVR(ivr);
		}

		return okRes;
	}

	/**
	 * Expand filters into a context
	 */
	private LContext getContextFromRules(CallListPopup pce, String recipeArg) {
		LContext ctx = new LContext();
		RecipeExpander re = new RecipeExpander(recipeArg);

		for (int i = 0; i < pce.filters.size(); i++) {
			CallListPopup.FilterRule fr = pce.filters.get(i);
			ctx.putS(fr.name, re.expand(fr.parm));
		}

		return ctx;
	}

	/**
	 * Store the columns to be shown
	 */
	public void setOpenColumns(String popup, String recipeArg, String cols) {
		ArrayList a = U.split(cols, "|");
		// Works only on an entry already in the cache; an unknown popup and recipe leaves p null
		// and nothing is changed.
		PopupCacheEntry p = fetchCached(popup, recipeArg);
		if (p == null) {
			return;
		}
		// Changes this entry's own copy of the popup definition.
		p.popupDef.showColumns(a);
	}

	/**
	 * Holds a single cache entry of data, with access data
	 */
	public static class PopupCacheEntry implements Serializable {
		String popup = "";
		String recipe = "";
		LTable data = null;
		ArrayList columns = new ArrayList();
		CallListPopup popupDef = null;
		int lastPage = 0;
		long lastAccess = 0;
	}

	/**
	 * Expand recipe to better filters
	 *
	 * A key is in the form "%n" where n is the position of the string in the recipe. If
	 * n is too big, an empty string is returned instead.
	 */
	public static class RecipeExpander {

		ArrayList rec = null;

		public RecipeExpander(String recipeArg) {
			rec = U.split(recipeArg, ",");
		}

		public String expand(String str) {
			// Stripping every "%" and reading the rest as a number checks the index, e.g. "%3"
			// with a two-item recipe yields an empty string.
			if (U.cint(U.subst(str, "%", "")) >= rec.size()) {
				return "";
			} else {
				// Substitution starts from %0, so with ten or more items "%1" is replaced before
				// "%10" and leaves a trailing "0".
				for (int i = 0; i < rec.size(); i++) {
					str = U.subst(str, "%" + i, (String) rec.get(i));
				}
				return str;
			}
		}
	}
}
