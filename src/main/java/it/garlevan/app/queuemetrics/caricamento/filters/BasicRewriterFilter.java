/*
 * Adapts the row-based BasicCallFilter hooks to typed call objects: each of the four filter
 * methods looks the row up through BasicLtEmulator.fetchRow, casts it to the type that hook
 * expects and returns the verdict of the matching abstract rewrite method. Subclasses therefore
 * must implement all four rewrite methods, and the table passed in must be a BasicLtEmulator for
 * any row to be kept.
 */
package it.garlevan.app.queuemetrics.caricamento.filters;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.BasicLtEmulator;
import it.garlevan.tpf.common.containers.LTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe per modellare un filtro che passa ogni riga, sotto forma dell'oggetto
 * chiamata corrispondente, a un metodo di riscrittura da implementare.
 * Se la riga non e' del tipo atteso, la chiamata viene scartata.
 */
public abstract class BasicRewriterFilter extends BasicCallFilter {
	/**
	 * One logger shared by every subclass instance; casting errors from all four hooks are
	 * reported through it.
	 */
	static final Logger logger = LoggerFactory.getLogger( BasicRewriterFilter.class );
	
	@Override
	public boolean filterKo(LTable log, int numlog) {
		LostCall c = null;
		
		try {
			// Both casts sit inside the try, so a table that is not a BasicLtEmulator also ends in
			// the catch and discards the row instead of throwing.
			c = (LostCall) ((BasicLtEmulator)log).fetchRow(numlog);
			return rewriteKo(c);
		} catch (ClassCastException e) {
			logger.error("Wrong type of call",e);
			return false;
		}
	}

	@Override
	public boolean filterOk(LTable log, int numlog) {
		TakenCall c = null;
		
		try {
			c = (TakenCall) ((BasicLtEmulator)log).fetchRow(numlog);
			return rewriteOk(c);
		} catch (ClassCastException e) {
			logger.error("Wrong type of call",e);
			return false;
		}
	}
	
	
	@Override
	public boolean filterIvr(LTable log, int numlog) {
		InfoRecord c = null;
		
		try {
			c = (InfoRecord) ((BasicLtEmulator)log).fetchRow(numlog);
			return rewriteIvr(c);
		} catch (ClassCastException e) {
			logger.error("Wrong type of call",e);
			return false;
		}
	}
	
	@Override
	public boolean filterRt(LTable log, int numlog) {
		BasicCall c = null;
		
		try {
			c = (BasicCall) ((BasicLtEmulator)log).fetchRow(numlog);
			// The rewriteRt result is returned unchanged as the keep (true) or discard (false)
			// verdict.
			return rewriteRt(c);
		} catch (ClassCastException e) {
			logger.error("Wrong type of call",e);
			return false;
		}		
	}
	
	// - Altri metodi da sovrascrivere per arrivare all'oggetto Call corretto -

	public abstract boolean rewriteOk(TakenCall curLog);
	
	public abstract boolean rewriteKo(LostCall curLog);
	
	public abstract boolean rewriteIvr(InfoRecord curLog);
	
	public abstract boolean rewriteRt(BasicCall curLog);
}
