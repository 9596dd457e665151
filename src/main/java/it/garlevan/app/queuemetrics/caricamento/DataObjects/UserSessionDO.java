/*
 * Serves a SmartTable built from an LTable that oC fetches by id. The id is the block name after
 * the "lt/" prefix; dispatch parses parms but routes only on the name.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.caricamento.dynPage.BlockParms;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;

/** Reads LTable data kept in the user session */
public class UserSessionDO extends BasicDO {
	public static final String THIS_DO = ("UserSessionDO");


	public static final String READ_LT = "lt/";


	@Override
	public SmartTable dispatch(String which, String parms) throws TechException {

		BlockParms.build(parms);

		if (which.startsWith(UserSessionDO.READ_LT)) {
			// For "lt/abc", parmAfter yields "abc"; "lt/" alone gives an empty id.
			return readLTable(parmAfter(UserSessionDO.READ_LT, which));

		} else {
			throw new TechException("Class " + "UserSessionDO: unknown graph '" + which + "'");
		}
	}

	private String parmAfter(String prefix, String which) {
		return (which.startsWith(prefix) ? which.substring(prefix.length()) : "");
	}


	// ========================================================================================
	private SmartTable readLTable(String id) {
		LTable lt = oC.getLt(id);
		SmartTable res = new SmartTable(id, lt);
		// Adds one column per LTable column, by position, as COL_0, COL_1 and so on, each with an
		// empty label.
		for (int i=0; i<lt.nCols(); i++) {
			res.addColumn("COL_" + i, i, "", new DangerouslySetHTMLDecor());
		}
		return res;
	}
}
