/*
 * String container named "EXT" that can also return its id with any channel prefix stripped.
 */
package it.garlevan.app.queuemetrics.liveData.actions;

public class PExtension extends StringContainer {

	@Override
	public String getContainerName() {
		return "EXT";
	}

	public PExtension(String id) {
		super(id);
	}

	public String asCode() { return getChannelNumber(getId()); }
	
	public static String getChannelNumber(String channel) {		
    	int slashPos = channel.indexOf("/");
    	// A slash at index 0 or 1 is kept. So "SIP/200" gives "200", but "/200" stays unchanged.
    	if (slashPos > 1) channel = channel.substring(slashPos + 1);
    	return channel;
    }
}
