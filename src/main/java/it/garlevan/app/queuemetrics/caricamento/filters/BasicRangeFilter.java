package it.garlevan.app.queuemetrics.caricamento.filters;

import it.garlevan.tpf.common.containers.LTable;

/**
 * Questo filtro controlla che i valori delle colonne colOK/KO/IVR passate all'atto
 * della costruzione siano all'interno di un range espresso da due valori: un valore minimo
 * ed uno massimo, estremi inclusi. Per disattivare l'estremo minimo occorre passare 0,  
 * per disattivare l'estremo massimo occorre passare 0
 */
public class BasicRangeFilter extends BasicCallFilter {

	int min = -1;
	int max = -1;
	int colOK = -1;
	int colKO = -1;
	/**
	 * No setup method assigns colIVR, so it stays -1 and filterIvr keeps every row.
	 */
	int colIVR = -1;
	
	public BasicRangeFilter setupRangeFilter(int min, int max, int colOK, int colKO) {
		// Se entrambi zero, non ha senso
		if (min == 0 && max == 0) {
			// The values are still stored; with min=max=0 only rows whose value is exactly 0 would
			// pass.
			invalidate();
		}
		
		// Se solo il massimo e' zero, lo trasformiamo in uno enorme
		if (min != 0 && max == 0) {
			// Example: min=30, max=0 becomes the range 30..2147483647, so only the lower bound
			// applies.
			max = Integer.MAX_VALUE;
		}
		
		this.min = min;
		this.max = max;
		
		this.colKO = colKO;
		this.colOK = colOK;
		
		return this;
	}
	
	public boolean filterOk(LTable log, int numlog) {
		return filterRange(log,numlog,this.colOK);
	}

	public boolean filterKo(LTable log, int numlog) {
		return filterRange(log,numlog,this.colKO);
	}
	
	public boolean filterIvr(LTable log, int numlog) {
		return filterRange(log,numlog,this.colIVR);
	}
	
	private boolean filterRange(LTable log, int numlog, int col) {
		if (col == -1) {
			return true;
		} else if (col == -2) {
			return false;
		} else {
			int wait = log.getI(numlog, col);
		
			if (wait >= min && wait <= max) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	
	public String getFilterParams() {
		// Example: min=10, max=MAX_VALUE renders "&gt;= 10"; min=10, max=60 renders "&gt;= 10&lt;=
		// 60", with no separator.
		return (min != 0 ? "&gt;= "+min : "") + (max != Integer.MAX_VALUE? "&lt;= "+max : "");
	}
	
}
