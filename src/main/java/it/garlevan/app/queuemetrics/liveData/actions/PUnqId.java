package it.garlevan.app.queuemetrics.liveData.actions;

import it.garlevan.tpf.Str;

public class PUnqId extends StringContainer {

	public static final String UNITRACKER_PREFIX=":";

	public static final String WOMBAT_PREFIX="wbt.";

	public PUnqId(String id) {
		super(id);
	}

	@Override
	public String getContainerName() {
		return "U";
	}

	/**
	 * Get the ID, the same as StringContainer (Unitracker prefix included).
	 * @return Unique ID
	 */
	@Override
	public String getId() {
		// The value is returned with any ":" prefix kept, as it was given.
		return super.getId();
	}

	/**
	 * Check if this is a UniqueId coming from Unitracker
	 * @return True if it is
	 */
	public boolean isUnitrackerCall() { 
		return super.getId().startsWith(UNITRACKER_PREFIX);
	}

    /**
     * Check if this is a wombat/synthetic uniqueid
     */
    public boolean isWombatSyntheticCall() {
        return super.getId().startsWith(WOMBAT_PREFIX);
    }
	
	/**
	 * Unique ID as per physical table notation
	 * @return Unique ID
	 */
	public String getPhysicalUniqueId() { 
		if (isUnitrackerCall()) {
			// Strips the Unitracker ":" prefix, so ":123.4" becomes "123.4".
			return Str.ensureDoesntStartWith(super.getId(), UNITRACKER_PREFIX);
		} 
		return super.getId();
	}
	
	/**
	 * Get the "physical" id of a given id. Basically, strips the ":"
	 * @param input QMAMI Id
	 * @return DB Id
	 */
	public static String asPhysicalUid(String input) {
		// A throwaway PUnqId is built only to apply the prefix rule.
		return new PUnqId(input).getPhysicalUniqueId();		
	}
	
}
