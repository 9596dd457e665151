package it.garlevan.app.queuemetrics.configurazione.configurationwizard;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

public abstract class AgentsInfoBase {
	/**
	 * Configuration properties for objects
	 */
	protected LProperties props=null;

	/**
	 * Agent informations, array of collected informations
	 */
	protected AgentInfo[] agents;
	
	/**
	 * Specifies informations from configuration
	 */
	public void setConfiguration(LProperties p) {
		this.props=p;
	}
	
	/**
	 * Dummy implementation, overridden by readers working on a source string
	 * @param source file name (or more a "," separated list)
	 * @return Number of agents found
	 * @throws TechException 
	 */
	public int ReadInfo(String source) throws TechException {
		// Returns 0 and leaves agents null for readers that only work on a database connection.
		return 0;
	}
	
	/**
	 * Reads data from a database connection (QueueLog format)
	 * @param cn
	 * @return Number of agents found
	 * @throws TechException
	 */
	public int ReadDbInfo(Connection cn) throws TechException {
		// Returns 0 and leaves agents null for readers that only work on a source string.
		return 0;
	}
	
	/**
	 * Returns the array of AgentInfo objects
	 * @return Array of AgentInfo objects, null if not collected
	 */
	public AgentInfo[] getAgents() {
		// Null until a ReadInfo or ReadDbInfo override has run.
		return this.agents;
	}
	
	/**
	 * Returns an AgentInfo instance for a specific agent (already collected) 
	 * @param name Agent code (Ex. 1234 or Agent/1234)
	 * @param server Server reference (Ex. QueueLog)
	 * @return AgentInfo, null if not found
	 */
	public AgentInfo getAgent(String name, String server) {
		if (this.agents==null) {return null;}
		
		// If required, "normalize" name
		if (name.startsWith("Agent/") || name.startsWith("agent/")) {
			// Both "Agent/" and "agent/" are 6 characters long; other case mixes are not stripped.
			name=name.substring(6);
		}
		
		// Find it
		for (int i=0;i<this.agents.length;i++) {
			AgentInfo ai=this.agents[i];
			String code=ai.getCode();
			if (code.startsWith("Agent/") || code.startsWith("agent/")) {code=code.substring(6);}
			// The match on code and server is case-sensitive; with duplicates the first one wins.
			if (code.equals(name) && ai.getServer().equals(server)) {
				return ai;
			}
		}
		
		return null;
	}

}
