/*
 * Builds the agent list from queue log data held in a database, loaded through QueueLogDbAutoConf
 * configured with the inherited props. Each agent code found becomes one AgentInfo tagged with
 * server "QueueLog", replacing any list read before.
 */
package it.garlevan.app.queuemetrics.configurazione.configurationwizard;

import it.garlevan.app.queuemetrics.asterisk.logs.QueueLogDbAutoConf;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Set;

/**
 * Reads Agent information from DatabaseQueueLog format
 */
public class AgentInfoDbQLog extends AgentsInfoBase {

	@Override
	public int ReadDbInfo(Connection cn) throws TechException {
		QueueLogDbAutoConf qconf=QueueLogDbAutoConf.build(props);
		qconf.loadData(cn);
		Set s=qconf.getAgents();
		// A null agent set gives a zero-length array, not null, so getAgents still returns an
		// array and the method returns 0.
		this.agents=new AgentInfo[(s==null)?0:s.size()];
		if (s!=null) {
			int ff=0;
			Iterator it=s.iterator();
			while (it.hasNext()) {
				String ag=(String)it.next();
				AgentInfo ai=new AgentInfo();				
				ai.setCode(ag);
				// The code keeps its prefix while the full name loses every "Agent/", e.g.
				// "Agent/101" gives full name "101".
				ai.setFullName(ag.replace("Agent/",""));
				ai.setServer("QueueLog");
				this.agents[ff]=ai;
				ff++;
			}
		}
		return this.agents.length;
	}

}
