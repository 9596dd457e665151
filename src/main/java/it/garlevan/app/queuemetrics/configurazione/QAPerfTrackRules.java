/*
 * Loads, checks, saves and deletes the performance-tracking rules of a rule group, and lists the
 * rule groups a user may see. Each rule is one LTable row, and its columns are addressed through
 * the RULE_*_COL indexes. Loading fills the target-name column with a localized label found
 * through the parallel ruleTypes and ruleIntNameLabels arrays. The expected order is to load a set
 * (or the empty template), edit it, call validateRuleSetDefinition, which may change rows in
 * place, and then call saveRuleSetDefinition, which writes ids and optilock values back into the
 * same table. The constructor's connection and user serve every instance method except save, which
 * uses the connection it is given.
 */
package it.garlevan.app.queuemetrics.configurazione;

import it.garlevan.app.queuemetrics.caricamento.QA.perftracker.PTKRuleAlgExpression;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;

public class QAPerfTrackRules {
	
	/**
	 * ID of the rule
	 */
	public static final int RULE_ID_COL = 0;
	
	/**
	 * Target of the rule
	 */
	public static final int RULE_TYPE_COL = 1;
	
	/**
	 * Whether the rule applies to the averaged value
	 */
	public static final int RULE_AVERAGED_COL = 2;

	/**
	 * Localized name of the rule target
	 */	
	public static final int RULE_TARGETNAME_COL = 3;
	
	/**
	 * Determines if the row is enabled
	 */
	public static final int RULE_ENABLED_COL = 4;
	
	/**
	 * Yellow rule definition
	 */
	public static final int RULE_YELLOW_DEF_COL = 5;
	
	/**
	 * Yellow rule score definition
	 */
	public static final int RULE_YELLOW_SCORE_COL = 6;
	
	/**
	 * Red rule definition
	 */
	public static final int RULE_RED_DEF_COL = 7;
	
	
	/**
	 * Red rule score definition
	 */
	public static final int RULE_RED_SCORE_COL = 8;
	
	/**
	 * Optilock column
	 */
	public static final int RULE_OPTILOCK_COL = 9;
	
	
	/**
	 * Target codes stored in the rule_target column; incoming values are compared against them
	 * ignoring case.
	 */
	public static final String RULE_TYPE_UNKNOWN="unknown";
	public static final String RULE_TYPE_SPH="sph";
	public static final String RULE_TYPE_QCPH="qcph";
	public static final String RULE_TYPE_CPH="cph";
	public static final String RULE_TYPE_SALES="sales";
	public static final String RULE_TYPE_QC="qc";
	public static final String RULE_TYPE_CONT="cont";
	public static final String RULE_TYPE_NCALLS="ncalls";
	public static final String RULE_TYPE_CLENGTH="calllength";
	public static final String RULE_TYPE_FORMS="forms";
	public static final String RULE_TYPE_AVGSCORE="avgscore";
	public static final String RULE_TYPE_FLUNKED="flunked";
	public static final String RULE_TYPE_CONV="convs";
	public static final String RULE_TYPE_QCONV="qconvs";

	
	/**
	 * Parallel to ruleIntNameLabels: entry i here takes the label at entry i there, so a new
	 * target needs an entry at the same position in both arrays.
	 */
	private final String ruleTypes[] = { 
			RULE_TYPE_SPH,
			RULE_TYPE_QCPH,
			RULE_TYPE_CPH,
			RULE_TYPE_SALES,
			RULE_TYPE_QC,
			RULE_TYPE_CONT,
			RULE_TYPE_NCALLS,
			RULE_TYPE_CLENGTH,
			RULE_TYPE_FORMS,
			RULE_TYPE_AVGSCORE,
			RULE_TYPE_FLUNKED,
			RULE_TYPE_CONV,
			RULE_TYPE_QCONV
	};

	/**
	 * Keys passed to the LDecoder to get the localized name of each target.
	 */
	private final String ruleIntNameLabels[] = { 
			"qa_perftrack_tgt_sph",
			"qa_perftrack_tgt_qcph",
			"qa_perftrack_tgt_cph",
			"qa_perftrack_tgt_sales",
			"qa_perftrack_tgt_qc",
			"qa_perftrack_tgt_cont",
			"qa_perftrack_tgt_ncalls",
			"qa_perftrack_tgt_clength",
			"qa_perftrack_tgt_forms",
			"qa_perftrack_tgt_avgscore",
			"qa_perftrack_tgt_flunked",
			"qa_perftrack_tgt_conv",
			"qa_perftrack_tgt_qconv"
	};

	/**
	 * Set only by the constructor and used by every query except the one in saveRuleSetDefinition.
	 */
	private Connection conn=null;
	private LUser oU=null;

	
	public QAPerfTrackRules(Connection _conn, LUser _u) {
		conn=_conn;
		oU=_u;
	}
	
	public LTable getRulesList() throws TechException, UserException {
		LTable o = new LTable();
		
		// Column 2 holds the visibility key that the loop below checks against the user.
		String sql = "SELECT `id_rulegroup`, `rule_name`, `visibility_key` FROM `qa_perftrack_rulegroups`";
		
		LTable lt = SQL.selectLt(conn, sql);
		// Keep only the items for which the user holds the visibility_key
		for (int i=0; i<lt.numRows(); i++) {
			// Rows whose key the user lacks are skipped, so the result can be empty even when
			// groups exist.
			if ( oU.hasKey( lt.getS(i,2) ) )
				o.addLtRow( lt, i );
		}

		return o;
	}
	
	public LTable loadRuleSetDefinition( int _id, LDecoder D ) throws TechException {
		
		// The literal 0 reserves the RULE_TARGETNAME_COL slot so that the columns line up with the
		// RULE_*_COL indexes. Zero scores come back as empty strings, so an unset score shows
		// blank, and averaged rows sort first.
		String sql="SELECT `id_rule`, `rule_target`, `averaged`, 0, `enabled`, `y_rule`, IF(y_score!=0, y_score, ''), `r_rule`, "+
					"IF(r_score!=0, r_score, ''), `sys_optilock` FROM qa_perftrack_rules WHERE `id_rulegroup`="+_id+
					" ORDER BY `averaged` DESC, `rule_target` ASC";
		
		LTable lt= SQL.selectLt(conn, sql);
		
		// Convert into the local strings
		for (int i=0; i<lt.numRows(); i++) {
			// Example: target "calllength" with averaged=1 becomes the decoded
			// "qa_perftrack_tgt_clength" text followed by a space and the decoded
			// "qa_perftrack_averaged" text.
			lt.putS(i,RULE_TARGETNAME_COL,
					D.k( getRuleTargeIntName( lt.getS(i, RULE_TYPE_COL) ) ) +
					(lt.getI(i, RULE_AVERAGED_COL)== 0? "" : " "+ D.k("qa_perftrack_averaged") ) );
		}
		
		// A group with no rules gets the template of disabled rows, which carry no id, so a later
		// save inserts them.
		if ( lt.numRows() == 0 )
			lt = createEmptyRuleSet( D );
		
		return lt;
	}

	public LTable loadRuleDefinition( int _idRule, LDecoder D ) throws TechException {
		
		// Same query as loadRuleSetDefinition, but for one rule id. An unknown id gives an empty
		// table, with no template fallback.
		String sql="SELECT `id_rule`, `rule_target`, `averaged`, 0, `enabled`, `y_rule`, IF(y_score!=0, y_score, ''), `r_rule`, "+
					"IF(r_score!=0, r_score, ''), `sys_optilock` FROM qa_perftrack_rules WHERE `id_rule`="+_idRule+
					" ORDER BY `averaged` DESC, `rule_target` ASC";
		
		LTable lt= SQL.selectLt(conn, sql);
		
		// Convert into the local strings
		for (int i=0; i<lt.numRows(); i++) {
			lt.putS(i,RULE_TARGETNAME_COL,
					D.k( getRuleTargeIntName( lt.getS(i, RULE_TYPE_COL) ) ) +
					(lt.getI(i, RULE_AVERAGED_COL)== 0? "" : " "+ D.k("qa_perftrack_averaged") ) );
		}
		
		return lt;
	}


	
	
	/**
	 * Writes each row with the conn parameter rather than the field. newRecord forces every row to
	 * be inserted as a new rule under group id, whatever id it held. The same table is returned
	 * with its ids and optilock values updated.
	 */
	public LTable saveRuleSetDefinition(Connection conn, LTable rules, int id, boolean newRecord) throws TechException {
		
		for (int i=0; i<rules.numRows(); i++) {
			
			String rule_target = SQL.quoteString( rules.getS(i, RULE_TYPE_COL) );
			String averaged = SQL.quoteString( rules.getS(i, RULE_AVERAGED_COL) );
			String enabled = SQL.quoteString( rules.getS(i, RULE_ENABLED_COL) );
			String y_rule = SQL.quoteString( rules.getS(i, RULE_YELLOW_DEF_COL) );
			String y_score = SQL.quoteString( rules.getS(i, RULE_YELLOW_SCORE_COL) );
			String r_rule = SQL.quoteString( rules.getS(i, RULE_RED_DEF_COL) );
			String r_score = SQL.quoteString( rules.getS(i, RULE_RED_SCORE_COL) );
			// Left unquoted because it goes to updateSql as its own argument, for the #OPTILOCK#
			// condition.
			String optilock= rules.getS(i, RULE_OPTILOCK_COL);
			
			int id_rule = rules.getI(i, RULE_ID_COL);
			if (newRecord) id_rule=0;
			
			try {
				if ( id_rule == 0 ) {
					// The id returned by the insert is written back into the row, so a second save
					// of this table updates the rule instead of inserting it again.
					id_rule =U.cint(
						SQL.insertSql(conn, "INSERT INTO qa_perftrack_rules "+
								"(id_rule, id_rulegroup, rule_target, averaged, enabled, y_rule, y_score, r_rule, r_score, #INS_COLS#) "+
								"VALUES(NULL, '"+id+"','"+rule_target+"','"+averaged+"','"+enabled+"','"+y_rule+"','"+y_score+
								"','"+r_rule+"','"+r_score+"',#INS_VALS#)", oU));
					rules.putI(i, RULE_ID_COL, id_rule);
				} else {
					// The WHERE clause matches both the id and the #OPTILOCK# condition built from
					// the row's optilock value.
					SQL.updateSql(conn, 
							"UPDATE `qa_perftrack_rules` "+
							" SET id_rulegroup = '"+id+"',"+
							"      rule_target = '"+rule_target+"',"+
							"      averaged = '"+averaged+"',"+
							"      enabled = '"+enabled+"',"+
							"      y_rule = '"+y_rule+"',"+
							"      y_score = '"+y_score+"',"+
							"      r_rule = '"+r_rule+"',"+
							"      r_score = '"+r_score+"',"+
							"      #UPD_FIELDS# "+
							"     WHERE id_rule = "+id_rule+" AND #OPTILOCK#",oU, optilock);
				}
				
				// Reads sys_optilock back after the write, so the row holds the value now stored
				// for the next update's lock condition.
				String sql="SELECT sys_optilock FROM qa_perftrack_rules WHERE id_rule = "+id_rule;
				LTable lolock = SQL.selectLt(conn, sql);
				rules.putS(i, RULE_OPTILOCK_COL, lolock.getS(0,0));

				
			} catch (OptiLockException e) {
				// An optimistic-lock failure reaches the caller as a TechException with the same
				// message. Rows saved before it stay written.
				throw new TechException( e.getMessage() );
			}
			
		}

		
		return rules;
	}
	
	public void deleteRuleSetDefinition( int _id ) throws TechException {
		// Removes every rule of the group; the qa_perftrack_rulegroups row is not touched.
		String sql = "DELETE FROM `qa_perftrack_rules` WHERE `id_rulegroup` = "+_id;
		SQL.execSql(conn, sql);
	}

	/**
	 * Verify the rules are valid
	 */
	public boolean validateRuleSetDefinition( LTable lt ) {
		
		// Returns false at the first bad row; rows checked before it may already have been changed
		// in place.
		for (int i=0; i<lt.numRows(); i++) {
			String sto = lt.getS(i, RULE_TYPE_COL);
			if ( !checkRuleType( sto  ) ) 
				return false;
			
			String y_rule = lt.getS(i,RULE_YELLOW_DEF_COL);
			String y_score = lt.getS(i,RULE_YELLOW_SCORE_COL);
			String r_rule = lt.getS(i,RULE_RED_DEF_COL);
			String r_score = lt.getS(i,RULE_RED_SCORE_COL);
			
			if ( ( y_rule.length() != 0 && y_score.length()==0 ) ||
				 ( r_rule.length() != 0 && r_score.length()==0 ) )
			 {
				// A rule without a score is invalid
				return false;
			}
			
			// A score without a rule is cleared, not rejected: an empty y_rule with y_score "5"
			// leaves the yellow score blank. A row with no rules and no scores is disabled.
			if ( y_rule.length() == 0 && y_score.length() != 0 )
				lt.putS(i, RULE_YELLOW_SCORE_COL, "");
			if ( r_rule.length()==0 && r_score.length() != 0)
				lt.putS(i, RULE_RED_SCORE_COL, "");
			if ( y_rule.length() == 0 && y_score.length() == 0 &&
					r_rule.length()==0 && r_score.length() == 0 )
				lt.putI(i, RULE_ENABLED_COL, 0 );
			
			
			// Parse the rule
			try {
				// Both the yellow and the red rule are syntax-checked here.
				if ( y_rule.length() != 0)
					new PTKRuleAlgExpression().impostaEspr(y_rule,0 );
				if ( r_rule.length() != 0)
					new PTKRuleAlgExpression().impostaEspr(r_rule,0 );
			} catch (TechException e) {
				// One unparsable expression makes the whole set invalid.
				return false;
			}
			
		}

		
		return true;
	}
	
	private boolean checkRuleType(String sto) {
		boolean res = false;
		// Stops at the first match and ignores case, so "SPH" is accepted as "sph".
		for (int i=0; i<ruleTypes.length && !res; i++) {
			if ( sto.compareToIgnoreCase( ruleTypes[i] ) == 0 )
				res = true;
		}
		return res;
	}
	
	private String getRuleTargeIntName(String sto) {
		String intName = "";
		// An unmatched target leaves intName empty, and the caller passes that to the decoder.
		for (int i=0; i<ruleTypes.length && intName.length()==0; i++) {
			if ( sto.compareToIgnoreCase( ruleTypes[i] ) == 0 )
				intName = ruleIntNameLabels[i];
		}
		return intName;
	}
	

	/**
	 * Builds one averaged, disabled row for each of the 13 targets, plus a non-averaged row for
	 * calllength and avgscore: 15 rows, with the id and rule columns left unset.
	 */
	private LTable createEmptyRuleSet( LDecoder D ) {
		LTable t = new LTable();
		
		int rowCur=0;
		for( int i=0; i<ruleTypes.length; i++ ) {
			String sto = ruleTypes[i];
			
			t.putS(rowCur, RULE_TARGETNAME_COL, D.k( ruleIntNameLabels[i] )  + " "+ D.k("qa_perftrack_averaged") );
			t.putS(rowCur, RULE_TYPE_COL, sto);
			t.putI(rowCur, RULE_AVERAGED_COL, 1 );
			t.putI(rowCur, RULE_ENABLED_COL, 0 );

			if ( (sto.compareTo( RULE_TYPE_CLENGTH ) == 0 ) ||
				 (sto.compareTo( RULE_TYPE_AVGSCORE ) == 0 ) ) {
				// The extra row comes directly after the averaged row of the same target.
				rowCur++;
				t.putS(rowCur, RULE_TARGETNAME_COL, D.k( ruleIntNameLabels[i] ) );
				t.putS(rowCur, RULE_TYPE_COL, sto);
				t.putI(rowCur, RULE_AVERAGED_COL, 0 );
				t.putI(rowCur, RULE_ENABLED_COL, 0 );
			}
			
			rowCur++;
		}
		
		return t;
	}
	

	/**
	 * Static check that is true only for "avgscore" and "flunked", ignoring case; these are the
	 * values of RULE_TYPE_AVGSCORE and RULE_TYPE_FLUNKED.
	 */
	public static boolean getRuleIsQARelated(String ruleName) {
		boolean qaRel=false;
		 if ( (ruleName.compareToIgnoreCase("avgscore")==0) || 
			  (ruleName.compareToIgnoreCase("flunked")==0 ) )
		 {
			 qaRel=true;
		 }
		 return qaRel;
	}
}
