/*
 * Builds the queue list from queue log data held in a database, read through QueueLogDbAutoConf.
 * Each queue name becomes one QueueInfo on server "QueueLog", and the members found for it are
 * added to its full member list.
 */
package it.garlevan.app.queuemetrics.configurazione.configurationwizard;

import it.garlevan.app.queuemetrics.asterisk.logs.QueueLogDbAutoConf;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Set;

/**
 * Reads Queues from QueueLog format
 */
public class QueueInfoDbQLog extends QueuesInfoBase {

	@Override
	public int ReadDbInfo(Connection cn) throws TechException {
		QueueLogDbAutoConf qconf=QueueLogDbAutoConf.build(props);
		qconf.loadData(cn);
		Set ts=qconf.getQueueNames();
		// With no queue names the method returns 0 and leaves any earlier queues array untouched.
		if (ts==null) {return 0;}
		this.queues=new QueueInfo[ts.size()];
		int ff=0;
		Iterator it=ts.iterator();
		while (it.hasNext()) {
			String q=(String)it.next();
			QueueInfo qi=new QueueInfo();				
			qi.setFullName(q);
			// On a new QueueInfo the server is empty, so addServer stores "QueueLog" rather than
			// "Various".
			qi.addServer("QueueLog");
			this.queues[ff]=qi;
			ff++;
			
			Set ts2=qconf.getQueueMembers(q);
			if (ts2==null) {continue;}
			Iterator it2=ts2.iterator();
			while (it2.hasNext()) {
				String s=(String)it2.next();
				// Every member gets penalty 0, so generateSpillOffs sees only one penalty and puts
				// them all in the MEMBER group.
				qi.addMember(s,0,"QueueLog");
			}
		}
		return this.queues.length;
	}

}
