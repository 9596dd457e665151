package it.garlevan.app.queuemetrics.liveData.actions;

public class PAgentCode extends StringContainer {

	@Override
	public String getContainerName() {
		return "AG";
	}

	public PAgentCode(String id) {
		super(id);
	}

	/**
	 * The agent id with any channel prefix (up to the "/") removed.
	 * @return Agent code
	 */
	public String asCode() { 
		// Same stripping rule as PExtension.getChannelNumber.
		return PExtension.getChannelNumber(getId());
	}
	
}
