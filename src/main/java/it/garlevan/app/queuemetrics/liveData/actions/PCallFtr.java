/*
 * Holds a call feature code and optional free text. It renders them either as a readable
 * "FTR:id/text" label or as a qlog "id|text" pair.
 */
package it.garlevan.app.queuemetrics.liveData.actions;

import it.garlevan.tpf.Str;

public class PCallFtr {

	private String id;
	private String freeText;
	
	public PCallFtr(String id, String freeText) {
		this.id = Str.s(id);											
		this.freeText = Str.s(freeText);
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setFreeText(String freeText) {
		this.freeText = freeText;
	}

	public String getFreeText() {
		return freeText;
	}
	
	@Override
	public String toString() {
		if (freeText.isEmpty()) return Str.str("FTR:",id);
		return Str.str("FTR:",id,"/",freeText);
	}

	/**
	 * The check uses the qlog-safe text, not the raw field, so the bare id is returned whenever
	 * the safe text comes out empty.
	 */
	public String toCodeAndMessage() { 
		String ftr = getQlogSafeFreeText();
		if (ftr.isEmpty()) return getId();		
		return Str.str(getId(),"|",ftr);
	}

	public String getQlogSafeFreeText() {
		return StringContainer.makeQlogSafeValue(getFreeText());
	}
}
