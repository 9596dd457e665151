package it.garlevan.app.queuemetrics.configurazione.configurationwizard;

/**
 * Stores informations on a single agent read from User or Agents configuration file
 */
public class AgentInfo {
	/**
	 * Internal value used to signal invalid optilocks
	 */
	private static final int INVALIDOPTILOCK=-1;
	
	private String code="";
	private String password="";
	private String fullName="";
	private String server="";
	/**
	 * Both optilocks start at -1, meaning no existing row, until an import sets them.
	 */
	private int agentOptilock=-1;
	private int userOptilock=-1;
	private boolean toBeAddedAsUser=false;
	private boolean toBeAddedAsAgent=false;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code=code;
	}
	
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName=fullName;
	}
	
	public String getPassword() {
		// An empty password falls back to the agent code, so callers always get a non-empty value
		// when the code is set; use isPasswordSet to tell the two cases apart.
		return (password.length() !=0) ? password : code;
	}
	public void setPassword(String password) {
		this.password=password;
	}
	public boolean isPasswordSet() {
		return (password.length() !=0);
	}
	
	/**
	 * Returns the name of the server where this user is specified
	 * @return SERVER from DISTRIB.agents
	 */
	public String getServer() {
		return server;
	}
	/**
	 * Sets the name of the server where this user is specified
	 * @param server
	 */
	public void setServer(String server) {
		this.server=server;
	}
	
	/*
	 * Methods used for import
	 */
	
	/**
	 * Sets the OptiLock value for the update of this agent in the agents table
	 * @param al
	 */
	public void setAgentOptiLock (int al) {
		this.agentOptilock=al;
	}
	/**
	 * Sets the OptiLock value for the update of this agent in the users table
	 * @param ul
	 */
	public void setUserOptiLock (int ul) {
		this.userOptilock=ul;
	}
	/**
	 * Returns the OptiLock value for the update of this agent in the agents table
	 * @return OPTILOCK from DISTRIB.agents for this agent, -1 if the agent does not exists
	 */
	public int getAgentOptiLock () {
		return this.agentOptilock;
	}
	/**
	 * Returns the OptiLock value for the update of this agent in the users table
	 * @return OPTILOCK from DISTRIB.users for this agent, -1 if the agent does not exists
	 */
	public int getUserOptiLock () {
		return this.userOptilock;
	}
	
	/**
	 * Marks users to be added to table
	 */
	public boolean getToBeAddedAsAgent() {
		return this.toBeAddedAsAgent;
	}
	public void setToBeAddedAsAgent(boolean must) {
		this.toBeAddedAsAgent = must;
	}
	public boolean getToBeAddedAsUser() {
		return this.toBeAddedAsUser;
	}
	public void setToBeAddedAsUser(boolean must) {
		this.toBeAddedAsUser = must;
	}
	
	/**
	 * Flags used during import
	 */
	public boolean getUpdateAsAgent () {
		// Update only when the agent is flagged and an existing row was found; an optilock of -1
		// means no row, so the agent must be inserted instead.
		return ((this.toBeAddedAsAgent) && (this.agentOptilock != INVALIDOPTILOCK));
	}
	public boolean getUpdateAsUser () {
		// Same rule for the users table: flagged and with a valid optilock, otherwise it is an
		// insert or nothing.
		return ((this.toBeAddedAsUser) && (this.userOptilock != INVALIDOPTILOCK));
	}
}
