/*
 * Backs the paged editor for skill records in the skills table, keyed by skill_id. doRun sets up
 * the session environment and lets the superclass process the verb. That processing calls
 * PTSelectListSql to build the listing and PTValidateRecord to check an edited record.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ptSkills extends CacheAwarePagedTransactor implements TpfProcessorInterface {

	public ptSkills() {
		super();
		// 30 rows per page; TABSKILLS prefixes the field names read in PTValidateRecord, such as
		// TABSKILLS_sk_code.
		PTSetup(KA.TABELLA_SKILLS, "TABSKILLS", "skill_id", "skills", 30, SORTINGS);

	}

	@Override
	public void doRun(HttpServletRequest request, ServletContext ctx, Connection conn) throws UserException,
			OptiLockException, TechException {
		HttpSession sess = request.getSession();
		LContext lc = (LContext) sess.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) sess.getAttribute("TPF_DECODER");
		PTSetEnvironment(lc, conn, (LUser) sess.getAttribute("TPF_USER"), dec, FA.props(ctx));

		PTProcessVerb();

	}
	
	@Override
	public EditorLoggingInfo getLoggingConfiguration() {
		return EditorLoggingInfo.build(4211, 
				4212, "TABSKILLS_sk_descr");
	}
	
	@Override
	public List<String> requiredSecurityKeys() {
		return Str.iListOf("USR_SKILLS");
	}

	@Override
	public void PTSelectListSql(String mode, String filter) throws TechException {

		final String fields = "skill_id, sk_code, sk_descr, sk_sort_weight, key_visible";
		String sortBy = "ORDER BY sk_code ASC";

		// A search needs the WithQuery mode and a non-empty filter, and the text is matched
		// anywhere in the code, description, sort weight or key_visible, so '10' also finds weight
		// 100.
		if (mode.equalsIgnoreCase("WithQuery") && filter.length() > 0) {
			final String fil = SQL.quoteString(filter);
			
			PTSetPagedQuery("Restriction: " + filter, fields,
					" FROM skills  "
							+ " WHERE ( sk_code like '%" + fil + "%' "
							+ " OR sk_descr like '%" + fil + "%' "
							+ " OR sk_sort_weight like '%" + fil + "%' "
							+ " OR key_visible like '%" + fil + "%' "
							+ ")", sortBy);
		} else {
			PTSetPagedQuery("", fields, "FROM skills  ", sortBy);
		}

	}

	@Override
	public void PTCloneThisRecord(int recNo) throws TechException,
			UserException {
		// The copy's sk_descr goes through fixNewRecordName; this method leaves sk_code, the field
		// checked for duplicates, unchanged.
		fixNewRecordName("sk_descr");
	}

	@Override
	public void PTRecordJustCloned(int oldRec, int newRec) throws TechException {

	}

	/**
	 * Each row holds a sort key, the ascending clause and the descending clause.
	 */
	public static final String[][] SORTINGS = {
		{"by_code", "ORDER BY sk_code ASC", "ORDER BY sk_code DESC" },
		{"by_descr", "ORDER BY sk_descr ASC", "ORDER BY sk_descr DESC" },
		{"by_weight", "ORDER BY sk_sort_weight ASC", "ORDER BY sk_sort_weight DESC" },
	};

	@Override
	public void PTValidateRecord() throws TechException, UserException {

		final String sk_code = pt_oC.getS("TABSKILLS_sk_code").trim();
		final String sk_descr = pt_oC.getS("TABSKILLS_sk_descr").trim();
		final int sortWeight =  pt_oC.getI("TABSKILLS_sk_sort_weight");
		final int skillId = pt_oC.getI("TABSKILLS_skill_id");

		// Check for required and valid data
		if (sk_code.length() == 0) {
			throw new UserException("Invalid code");
		}
		if (sk_descr.length() == 0) {
			throw new UserException("Invalid description");
		}
		

		// Verify if skill code is already present
		if (isFieldValueAlreadyPresent(skillId, "sk_code", sk_code)) {
			throw new UserException("The skill code you entered is already present.");
		}
		
		// The range is inclusive: 0 and 9999 pass, while -1 and 10000 are rejected.
		if (sortWeight < 0  || sortWeight > 9999) {
			throw new UserException("The sort weight you entered must be between 0 and 9999");
		}


		// Only after every check passes is the code written back trimmed and lower-cased, e.g. '
		// Sales ' becomes 'sales'.
		pt_oC.putS("TABSKILLS_sk_code", sk_code.toLowerCase().trim());
	}
	


}
