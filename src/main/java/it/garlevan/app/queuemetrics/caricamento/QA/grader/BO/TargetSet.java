/*
 * Keeps an ordered list of QA targets and runs two passes over a set of grader rows. Each pass
 * walks rows in the outer loop and every target in the inner loop: the first calls updateCounters
 * and the second addTargetHits.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.grader.BO;

import java.util.ArrayList;
import java.util.List;

public class TargetSet {
	
	List<QATarget> arTargets =new ArrayList<QATarget>();
	
	public void addTarget(QATarget t) {
		arTargets.add(t);
	}
	
	public QATarget getTarget(int i) {
		return arTargets.get(i);
	}
	
	/**
	 * Compares against each target's getTargetInfo ignoring case; the first match in insertion
	 * order wins and null means no match.
	 */
	public QATarget getTarget(String name) {
		for (int i=0; i<arTargets.size(); i++) {
			QATarget single = arTargets.get(i);
			
			if (name.equalsIgnoreCase(single.getTargetInfo())) {
				return (single);
			}
		}
		
		return (null);
	}
	
	public int numTargets() {
		return (arTargets.size());
	}
	
	/**
	 * Each row is offered to every target, so a target sees rows in the same order as grRows.
	 */
	public void runPhase1DataCollection(GraderRows grRows) {
		int nRows = grRows.numRows();
		
		for (int i=0; i<nRows; i++) {
			GraderRow r = grRows.getRow(i);
			for (int k=0; k<arTargets.size(); k++) {
				QATarget oneMeter = arTargets.get(k);
				oneMeter.updateCounters(r);
			}
		}
		
	}
	
	public void runPhase2TargetSetting(GraderRows grRows) {
		int nRows = grRows.numRows();
		
		for (int i=0; i<nRows; i++) {
			GraderRow r = grRows.getRow(i);
			for (int k=0; k<arTargets.size(); k++) {
				QATarget oneMeter = arTargets.get(k);
				oneMeter.addTargetHits(r);
			}
		}
		
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("TargetSet{");
		sb.append("arTargets=").append(arTargets);
		sb.append('}');
		return sb.toString();
	}
}
