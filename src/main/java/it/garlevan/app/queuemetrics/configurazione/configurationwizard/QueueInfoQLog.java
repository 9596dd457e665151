/*
 * Builds the queue list from a queue log file named by source, read through QueueLogAutoConf. Each
 * queue name becomes a QueueInfo on server "QueueLog", with each member found for that queue added
 * to its member list.
 */
package it.garlevan.app.queuemetrics.configurazione.configurationwizard;

import it.garlevan.app.queuemetrics.asterisk.logs.QueueLogAutoConf;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.Iterator;
import java.util.Set;

/**
 * Reads Queues from QueueLog format
 */
public class QueueInfoQLog extends QueuesInfoBase {

	@Override
	public int ReadInfo(String source) throws TechException {
		QueueLogAutoConf qconf=new QueueLogAutoConf();
		qconf.loadData(source);
		Set ts=qconf.getQueueNames();
		// A null name set returns 0 without touching the queues array.
		if (ts==null) {return 0;}
		this.queues=new QueueInfo[ts.size()];
		int ff=0;
		Iterator it=ts.iterator();
		while (it.hasNext()) {
			String q=(String)it.next();
			QueueInfo qi=new QueueInfo();				
			qi.setFullName(q);
			qi.addServer("QueueLog");
			this.queues[ff]=qi;
			ff++;
			
			Set ts2=qconf.getQueueMembers(q);
			// A queue with no member set is still kept, just with an empty member list.
			if (ts2==null) {continue;}
			Iterator it2=ts2.iterator();
			while (it2.hasNext()) {
				String s=(String)it2.next();
				// Penalty 0 for all members puts them all in the MEMBER group once spill-offs are
				// generated.
				qi.addMember(s,0,"QueueLog");
			}
		}
		return this.queues.length;
	}

}
