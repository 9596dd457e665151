/*
 * Describes one call-list popup: a name, a title, a row count, which of three call tables it
 * reads, an ordered list of columns with visibility flags and an ordered list of named filter
 * rules. An instance is built by chaining builder, one of the worksOnCalls methods, and optionally
 * addFilter and turnOnColumns or turnOffColumns, each of which returns this. Afterwards
 * showColumns can reset visibility, and listOfColumns exports the columns as a three-column table.
 * All fields are public and mutable, and the class and its nested types are Serializable.
 */
package it.garlevan.app.queuemetrics.caricamento.filteredPopup;

import it.garlevan.tpf.common.containers.LTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Descrizione del popup
 *
 */
public class CallListPopup  implements Serializable {
	// ----------------------------------------------------------------------
	public String publicName=""; // name del popup
	public String title="";
	/**
	 * Row count passed to builder; only builder sets it here.
	 */
	public int n_rows=0;
	//
	public int fromTable=1; // 1=ok, 2=ko, 3=ivr
	// 
	public ArrayList<ColumnInfo> columns=new ArrayList<ColumnInfo>();
	/**
	 * Filter rules in the order they were added; addFilter only appends, so two rules with the
	 * same name are both kept.
	 */
	public ArrayList<FilterRule> filters=new ArrayList<FilterRule>();
	// ----------------------------------------------------------------------
	static public class ColumnInfo implements Serializable{
		/**
		 * Key that showColumns, turnOnColumns and turnOffColumns match against to pick the column.
		 */
		public String colName="";
		/**
		 * Second label; listOfColumns falls back to colName when this is empty.
		 */
		public String colDescr="";
		public boolean visible=false;
	}
	// ----------------------------------------------------------------------
	static public class FilterRule implements Serializable{
		public String name="";
		public String parm="";
		@Override
		public String toString() {
			// Renders as name:'parm', e.g. CODA_F_outcome:'%0'.
			return this.name+":'"+this.parm+"'";
		}
	}
	// ----------------------------------------------------------------------
	static public CallListPopup builder(String pname, String ptitle, int rows) {
		CallListPopup q=new CallListPopup();
		q.publicName=pname;
		q.title=ptitle;
		q.n_rows=rows;
		return q;
	}
	// ----------------------------------------------------------------------
	public CallListPopup worksOnCallsOK() {
		// Each worksOnCalls method sets the table code and appends its columns; calling two of
		// them on one instance keeps both column sets but only the last table code.
		this.fromTable=1;
		//
		this.addColumn("OK_tstEnter", "cld_date",true);
		this.addColumn("OK_from", "cld_caller",true);
		this.addColumn("OK_queue", "cld_queue",true);
		this.addColumn("OK_ivrTime","cld_ivr_time",true);
		this.addColumn("OK_waitLen", "cld_wait",true);
		this.addColumn("OK_callLen", "cld_duration",true);
		this.addColumn("OK_oPos", "cld_opos",true);
		this.addColumn("OK_reason", "cld_disconnection",true);
		this.addColumn("OK_transfer", "cld_transfer_to",false);
		this.addColumn("OK_agent", "cld_handled_by",true);
		this.addColumn("OK_attempts", "cld_attempts",true);
		this.addColumn("OK_stcode", "cld_status_code",true);
		this.addColumn("OK_nStints", "cld_stints",true);
		this.addColumn("OK_serverId", "cld_server",true);
		this.addColumn("OK_callid", "cld_asterisk_call_id",false);
		this.addColumn("OK_mohEvts", "cld_asterisk_mohevts",false);
		this.addColumn("OK_mohDur", "cld_asterisk_mohdur",false);
		this.addColumn("OK_ivrWait", "cld_asterisk_ivrwait",false);
		this.addColumn("OK_ivr", "cld_asterisk_ivr",false);
		this.addColumn("OK_dnis", "cld_asterisk_dnis",false);
		this.addColumn("OK_url", "pgag_url",false);
		this.addColumn("OK_callTag", "cld_calltag",false);
		this.addColumn("OK_featuresNum", "cld_featuresnum",false);
		this.addColumn("OK_varsNum", "cld_variablesnum",false);
		this.addColumn("OK_features", "cld_features",true);
		this.addColumn("OK_variables", "cld_variables",true);
		return this;
	}
	// ----------------------------------------------------------------------
	public CallListPopup worksOnCallsKO() {
		this.fromTable=2;
		//
		this.addColumn("KO_tstEnter", "cld_date",true);
		this.addColumn("KO_agentOut", "cld_agent",true);
		this.addColumn("KO_from", "cld_caller",true);
		this.addColumn("KO_queue", "cld_queue",true);
		this.addColumn("KO_reason", "cld_disconnection",true);
		this.addColumn("KO_quePos", "cld_position",true);
		this.addColumn("KO_ivrTime", "cld_ivr_time",true);
		this.addColumn("KO_waitLen", "cld_wait",true);
		this.addColumn("KO_oPos", "cld_opos",true);
		this.addColumn("KO_attempts", "cld_attempts",true);
		this.addColumn("KO_stcode", "cld_status_code",true);
		this.addColumn("KO_keyPress", "cld_key",true);
		this.addColumn("KO_nStints", "cld_stints",true);
		this.addColumn("KO_serverId", "cld_server",true);
		this.addColumn("KO_callid", "cld_asterisk_call_id",false);
		this.addColumn("KO_ivrWait", "cld_asterisk_ivrwait",false);
		this.addColumn("KO_ivr", "cld_asterisk_ivr",false);
		this.addColumn("KO_dnis", "cld_asterisk_dnis",false);
		this.addColumn("KO_url", "pgag_url",false);
		this.addColumn("KO_callTag", "cld_calltag",false);
		this.addColumn("KO_featuresNum", "cld_featuresnum",false);
		this.addColumn("KO_varsNum", "cld_variablesnum",false);
		this.addColumn("KO_features", "cld_features",false);
		this.addColumn("KO_variables", "cld_variables",false);
		return this;
	}
	// ----------------------------------------------------------------------
	public CallListPopup worksOnCallsIVR() {
		this.fromTable=3;
		//
		this.addColumn("IR_tstEnter", "cld_date",true);
		this.addColumn("IR_from", "cld_caller",true);
		this.addColumn("IR_ivrTime", "cld_ivr_time",true);
		this.addColumn("IR_serverId", "cld_server",false);
		this.addColumn("IR_ivr", "cld_asterisk_ivr",true);
		this.addColumn("IR_dnis", "cld_asterisk_dnis",true);
		this.addColumn("IR_goal", "cld_goal",true);
		this.addColumn("IR_callid", "cld_asterisk_call_id",false);
		this.addColumn("IR_callTag", "cld_calltag",false);
		this.addColumn("IR_featuresNum", "cld_featuresnum",false);
		this.addColumn("IR_varsNum", "cld_variablesnum",false);
		this.addColumn("IR_features", "cld_features",false);
		this.addColumn("IR_variables", "cld_variables",false);
		return this;
	}
	// ----------------------------------------------------------------------
	/**
	 * Aggiunge la colonna
	 * @param pubnam
	 * @param locnam
	 * @param visible
	 * @return
	 */
	public CallListPopup addColumn(String pubnam, String locnam, boolean visible) {
		// Appends without checking for an existing colName, so a repeated name gives two entries
		// that the visibility methods then change together.
		ColumnInfo ci=new ColumnInfo();
		ci.colName=pubnam;
		ci.colDescr=locnam;
		ci.visible=visible;
		columns.add(ci);
		return this;
	}
	// ----------------------------------------------------------------------
	/**
	 * Visualizza le colonne richieste, spenge le altre
	 * @param q
	 */
	public void showColumns(ArrayList q) {
		for (int k=0; k<this.columns.size(); k++) {
			ColumnInfo ci=this.columns.get(k);
			// Every column is set, not only the listed ones: a column absent from q is hidden, so
			// an empty list hides all. Matching uses equals, so case must match exactly, unlike
			// popup lookup by name.
			ci.visible=q.contains(ci.colName);
		}
	}
	// ----------------------------------------------------------------------
	/**
	 * Accende le colonne indicate
	 * @param q
	 * @return this (method chaining builder)
	 */
	public CallListPopup turnOnColumns(ArrayList<String> q) {
		for (int k=0; k<this.columns.size(); k++) {
			ColumnInfo ci=this.columns.get(k);
			// Columns not named in q keep their current flag.
			if (q.contains(ci.colName)) {
				ci.visible=true;
			}
		}
		return this;
	}
	// ----------------------------------------------------------------------
	/**
	 * Spegne le colonne indicate
	 * @param q
	 * @return this (method chaining builder)
	 */
	public CallListPopup turnOffColumns(ArrayList<String> q) {
		for (int k=0; k<this.columns.size(); k++) {
			ColumnInfo ci=this.columns.get(k);
			// Mirror of turnOnColumns: only the listed columns change.
			if (q.contains(ci.colName)) {
				ci.visible=false;
			}
		}
		return this;
	}
	// ----------------------------------------------------------------------
	/**
	 * Ritorna la lista con <colname,displayname,visible>
	 * @return
	 */
	public LTable listOfColumns() {
		LTable ret=new LTable();
		//
		for (int k=0; k<this.columns.size(); k++) {
			ColumnInfo ci=this.columns.get(k);
			ret.putS(k,0,ci.colName);
			// Example: a column added as ("OK_from", "cld_caller", true) yields the row OK_from |
			// cld_caller | 1; with an empty description the second cell repeats OK_from.
			ret.putS(k,1,(ci.colDescr.length()>0)?ci.colDescr:ci.colName);
			// Visibility travels as the string "1" or "0"; the popup processor copies this cell
			// unchanged while translating only the label in cell 1.
			ret.putS(k,2,(ci.visible)?"1":"0");
		}
		//
		return ret;
	}
	// ----------------------------------------------------------------------
	/**
	 * Aggiunge un filtro
	 * @param filterName
	 * @param val
	 * @return
	 */
	public CallListPopup addFilter(String filterName, String val) {
		FilterRule fr=new FilterRule();
		fr.name=filterName;
		fr.parm=val;
		this.filters.add(fr);
		return this;
	}
	// ----------------------------------------------------------------------
	public boolean isForCallsOk() {
		// A popup built without any worksOnCalls call keeps fromTable at 1 and so reports as
		// reading the OK table.
		return this.fromTable==1;
	}
	public boolean isForCallsKo() {
		return this.fromTable==2;
	}
	public boolean isForCallsIvr() {
		return this.fromTable==3;
	}
	// ----------------------------------------------------------------------
}
