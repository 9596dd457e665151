package it.garlevan.app.queuemetrics.configurazione.configurationwizard;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

public class SourceInfo {
	/**
	 * @uml.property  name="agentsInfo"
	 * @uml.associationEnd  
	 */
	private AgentsInfoBase agentsInfo;
	/**
	 * @uml.property  name="queuesInfo"
	 * @uml.associationEnd  
	 */
	private QueuesInfoBase queuesInfo;
	
	/**
	 * @return  the agentsInfo
	 * @uml.property  name="agentsInfo"
	 */
	public AgentsInfoBase getAgentsInfo() {
		return agentsInfo;
	}
	/**
	 * @return  the queuesInfo
	 * @uml.property  name="queuesInfo"
	 */
	public QueuesInfoBase getQueuesInfo() {
		return queuesInfo;
	}
	

	/**
	 * Initializes objects with a configuration source.
	 * This source depends on the type:
	 * "file:agents.conf,queues.conf,users.conf" read from files
	 * "quef:file" read from a QueueLog file
	 * @param s
	 * @param p
	 * @return True if any queue was found
	 * @throws TechException 
	 */
	public boolean InitReader(String s, LProperties p) throws TechException {
		String[] ss = s.split(",");
		// split never yields an empty array for a non-empty string, so this only rejects odd
		// input.
		if (ss.length==0) {throw new TechException("Invalid source string specified");}
		for (int i=0;i<ss.length;i++) {
			ss[i]=ss[i].trim();
		}
		
		String currAgentStr="";
		String currQueueStr="";
		
		if (s.startsWith("file:")) {
			// Init sequence requires at least 3 filenames here
			if (ss.length<3) {
				throw new TechException("When file: is specified as "+
						"source string, I'm expecting to have at least "+
						"an agent, a queue and a user configuration file "+
						"specified");
			}
			this.agentsInfo=new AgentInfoLocalFile();
			this.queuesInfo=new QueueInfoLocalFile();
			
			// Drops "file:" and joins agents.conf with users.conf, the third name, for
			// AgentInfoLocalFile.
			currAgentStr=ss[0].substring(5)+","+ss[2];
			currQueueStr=ss[1];
		} else if (s.startsWith("quef:")) {
			this.agentsInfo=new AgentInfoQLog();
			this.queuesInfo=new QueueInfoQLog();
			currAgentStr=s.substring(5);
			// For quef: the whole rest, commas included, is one log file used for both agents and
			// queues.
			currQueueStr=s.substring(5);
		}
		
		int agcount=0;
		// An unknown prefix leaves both readers null, and the method returns false.
		if (this.agentsInfo!=null) {
			this.agentsInfo.setConfiguration(p);
			this.agentsInfo.ReadInfo(currAgentStr);
		}
		int qcount=0;
		if (this.queuesInfo!=null) {
			this.queuesInfo.setConfiguration(p);
			qcount=this.queuesInfo.ReadInfo(currQueueStr);
		}
		// Only the queue count decides the result; finding no agents does not make this false.
		return qcount!=0;
	}
	
	/**
	 * Initializes objects with a database schema. This schema is ALWAYS queuelog.
	 * @param cn DB connection
	 * @param p
	 * @return True if any queue was found
	 * @throws TechException 
	 */
	public boolean InitDbReader(Connection cn, LProperties p) throws TechException {
		this.agentsInfo=new AgentInfoDbQLog();
		this.queuesInfo=new QueueInfoDbQLog();
		
		int agcount=0;
		if (this.agentsInfo!=null) {
			this.agentsInfo.setConfiguration(p);
			this.agentsInfo.ReadDbInfo(cn);
		}
		int qcount=0;
		if (this.queuesInfo!=null) {
			this.queuesInfo.setConfiguration(p);
			qcount=this.queuesInfo.ReadDbInfo(cn);
		}
		// As with file sources, only the queue count decides the result.
		return qcount!=0;
	}
	
}
