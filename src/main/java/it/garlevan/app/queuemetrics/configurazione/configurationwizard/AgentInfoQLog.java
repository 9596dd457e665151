/*
 * Builds the agent list from a queue log file named by source, read through QueueLogAutoConf. Each
 * agent found becomes one AgentInfo tagged with server "QueueLog", replacing any list read before.
 */
package it.garlevan.app.queuemetrics.configurazione.configurationwizard;

import it.garlevan.app.queuemetrics.asterisk.logs.QueueLogAutoConf;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * Reads Agent information from QueueLog format
 */
public class AgentInfoQLog extends AgentsInfoBase {

	@Override
	public int ReadInfo(String source) throws TechException {
		QueueLogAutoConf qconf=new QueueLogAutoConf();
		qconf.loadData(source);
		TreeSet ts=qconf.getAgents();
		// A null set gives an empty array, so the method returns 0 and getAgents still returns an
		// array.
		this.agents=new AgentInfo[(ts==null)?0:ts.size()];
		if (ts!=null) {
			int ff=0;
			Iterator it=ts.iterator();
			while (it.hasNext()) {
				String ag=(String)it.next();
				AgentInfo ai=new AgentInfo();				
				ai.setCode(ag);
				// The full name is the raw code, prefix included, unlike the database reader.
				ai.setFullName(ag);
				ai.setServer("QueueLog");
				this.agents[ff]=ai;
				ff++;
			}
		}
		return this.agents.length;
	}

}
