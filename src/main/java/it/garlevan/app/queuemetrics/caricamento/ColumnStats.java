/*
 * Accumulates sum, count, minimum, maximum and average of one integer column over LTable rows,
 * optionally skipping zero cells.
 */
package it.garlevan.app.queuemetrics.caricamento;

import it.garlevan.tpf.common.containers.LTable;

public class ColumnStats {
	boolean skipZeros = false;
	int  sum = 0;
	/**
	 * Sentinel meaning "nothing counted"; getMin reports 0 while min still holds it.
	 */
	int  min = 99999999;
	int  max = 0;
	int  num = 0;
	
	public ColumnStats() {
		
	}
	
	public void setSkipZeroes(boolean isSkipZeros) {
		this.skipZeros = isSkipZeros;
	}
	
	public void process(LTable lt, int col) {
		for (int i=0; i<lt.numRows(); ++i) {
			int s = lt.getI(i, col);
			if (s==0 && skipZeros) continue;
			sum+=s; 
			num++;
			if (s>max) max = s;
			if (s<min) min = s;
		}
	}
	
	public int getMin() {
		if (min == 99999999) return 0;
		return min;
	}
	
	public int getMax() {
		return max;
	}
	
	public int getSum() {
		return sum;
	}
	
	public int getNum() {
		return num;
	}
	
	public float getAvg() {
		// With a sum of 7 over 2 values this gives 3.5; with no values it gives 0.
		if (num > 0 ) return ((float)sum / num);
		return 0;
	}
}
