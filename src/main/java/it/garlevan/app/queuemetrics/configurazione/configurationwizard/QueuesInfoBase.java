package it.garlevan.app.queuemetrics.configurazione.configurationwizard;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

public abstract class QueuesInfoBase {
	/**
	 * Configuration properties for objects
	 */
	protected LProperties props=null;
	/**
	 * Queues informations, array of collected informations
	 */
	protected QueueInfo[] queues;
	
	/**
	 * Specifies informations from configuration
	 */
	public void setConfiguration(LProperties p) {
		this.props=p;
	}
	
	/**
	 * Dummy implementation, overridden by readers working on a source string
	 * @param source file name
	 * @return Number of queues found
	 * @throws TechException 
	 */
	public int ReadInfo(String source) throws TechException {
		// Returns 0 and leaves queues null for readers that only work on a database connection.
		return 0;
	}
	
	
	/**
	 * Reads data from a database connection (QueueLog format)
	 * @param cn
	 * @return Number of queues found
	 * @throws TechException
	 */
	public int ReadDbInfo(Connection cn) throws TechException {
		// Returns 0 and leaves queues null for readers that only work on a source string.
		return 0;
	}
	
	/**
	 * Returns the array of QueuesInfo objects
	 * @return Array of QueuesInfo objects, null if not collected
	 */
	public QueueInfo[] getQueues() {
		// Null until a ReadInfo or ReadDbInfo override has run.
		return this.queues;
	}

}
