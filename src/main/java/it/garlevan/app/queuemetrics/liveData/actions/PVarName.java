package it.garlevan.app.queuemetrics.liveData.actions;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.QmVariable;

public class PVarName extends StringContainer {
	
	public static final String BLANK_VARIABLE="?";
	
	@Override
	public String getContainerName() {
		return "VAR";
	}

	public PVarName(String id) {
		super(id);
	}

	public PVarName(QmVariable qmVar) {
		// The variable is keyed by its qlogValue.
		super(qmVar.qlogValue);
	}
	
	public static PVarName build(String id) { 
		return new PVarName(id);
	}

	/**
	 * Ensures that variable has a code
	 * @return The qlog-safe value, or BLANK_VARIABLE if it is empty
	 */
	@Override
	public String getQlogSafeValue() {
		String s=super.getQlogSafeValue();
		// An empty name is written as "?" so that the field is never blank.
		if (s.isEmpty()) {
			return BLANK_VARIABLE;
		} 
		return s;
	}

}
