package it.garlevan.app.queuemetrics.caricamento.filters;

import it.garlevan.tpf.common.containers.LTable;

/**
 * Filter on the disconnection status of the call
 */
public class DisconnectionFilter extends BasicCallFilter {

	/**
	 * Column -2 rejects every row for that table, -1 accepts every row; setup activates only the
	 * chosen table's column.
	 */
	int colOK=-2;
	int colKO=-2;
	String table="";
	String needle="";
	
	public DisconnectionFilter setupDisconnectionFilter(String val,int aColOK,int aColKO) {
		// Input must be exactly two characters: table letter then outcome code, e.g. "Oa" filters
		// the OK table for "a"; any other length invalidates the filter.
		if (val.length()==2) {
			String _table=val.substring(0,1);
			this.needle=val.substring(1,2).toLowerCase();
		
			// Any first letter other than O or o selects the KO table.
			if (_table.equalsIgnoreCase("O")) {
				this.table="OK";
				this.colKO=-2;
				this.colOK=aColOK;
			} else {
				this.table="KO";
				this.colKO=aColKO;
				this.colOK=-2;
			}
		} else {
			this.invalidate();
		}
		return this;
	}
	
	public boolean filterOk(LTable lt, int iRowNum) {
		return filterString(lt, iRowNum, colOK);
	}
	
	public boolean filterKo(LTable lt, int iRowNum) {
		return filterString(lt, iRowNum, colKO);
	}
		
	private boolean filterString(LTable lt, int iRowNum,int col) {
		if (col==-1) {
			// Ignore, so return TRUE
			return true;
		} else if (col==-2) {
			return false;
		}
		if (needle.length()==0) {
			// if the texts is empty, no filter is applied and all
			// values will pass the filter
			return true;
		} else {
			// Default behaviour, filter with texts
			String ss=lt.getS(iRowNum,col);
			return (ss.equalsIgnoreCase(needle));
		}
	}
	
	public String getFilterParams() {
		return table+" = "+needle;
	}
}
