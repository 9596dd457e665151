package it.garlevan.app.queuemetrics.asterisk.logs.analyzers;

import it.garlevan.app.queuemetrics.asterisk.logs.QlogVerb;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern.Interner;
import it.garlevan.tpf.U;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Single Queue log row
 *
 */
public class RigaLog {
	private static final Logger logger=LoggerFactory.getLogger(RigaLog.class);
	
	private int ora=0;
	private String channel="";
	private String queue="";
	private String agent="";
	
	private QlogVerb verb=QlogVerb.UNKNOWN;
	
	private String par1="";
	private String par2="";
	private String par3="";
	private String par4="";
	private String par5="";
	
	private String hotdeskingAt=null;
	
	private RigaLog() {
	}
	
	public String dump() {
		// The timestamp is in seconds; the cast to long before multiplying by 1000 keeps values
		// past about 2.1 million seconds from overflowing int.
		return "H: [" + getOra() + "] (" + new Date((long) getOra() *1000 ).toString() +") C:'" + getChannel() + "' Q:'" + getQueue() + "' A:'" + getAgent() + "/" + getHotdeskingAt() +"' V:'" + getVerb().toDatabaseValue() + "' P1:'" + getPar1() + "' P2:'" + getPar2() + "' P3:'" + getPar3() + "' P4: '" + getPar4() + "' P5: '" + getPar5() + "'";
	}
	
	public String toString() {
		return dump();
	}
	
	/**
	 * Copies every field, including the hotdesking agent; the strings and verb are shared with the
	 * copy, which is fine because no public setter changes them.
	 */
	public RigaLog cloneObj() {
		RigaLog tmp=new RigaLog();
		
		tmp.setOra(getOra());
		tmp.setChannel(getChannel());
		tmp.setQueue(getQueue());
		tmp.setAgent(getAgent());
		tmp.setHotdeskingAt(getHotdeskingAt());
		
		tmp.setVerb(getVerb());
		
		tmp.setPar1(getPar1());
		tmp.setPar2(getPar2());
		tmp.setPar3(getPar3());
		tmp.setPar4(getPar4());
		tmp.setPar5(getPar5());
		
		return tmp;
	}


	/**
	 * @return Returns the ora.
	 */
	public int getOra() {
		return ora;
	}

	/**
	 * @param ora The ora to set.
	 */
	private void setOra(int ora) {
		this.ora = ora;
	}

	/**
	 * @return Returns the channel.
	 */
	public String getChannel() {
		return channel;
	}

	/**
	 * @param channel The channel to set.
	 */
	private void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * @return Returns the queue.
	 */
	public String getQueue() {
		return queue;
	}

	/**
	 * @param queue The queue to set.
	 */
	private void setQueue(String queue) {
		this.queue = queue;
	}

	/**
	 * @return Returns the agent.
	 */
	public String getAgent() {
		return agent;
	}

	/**
	 * @param agent The agent to set.
	 */
	private void setAgent(String agent) {
		this.agent = agent;
	}

	/**
	 * @return the hotdesking agent
	 */
	public String getHotdeskingAt() {
		return hotdeskingAt;
	}

   /**
    * 
    * @param _hotdeskingAt the hotdesking agent
    */
	private void setHotdeskingAt(String _hotdeskingAt) {
		this.hotdeskingAt = _hotdeskingAt;
	}
		

	/**
	 * @return Returns the verb.
	 */
	public QlogVerb getVerb() {
		return verb;
	}

	/**
	 * @param verb The verb to set.
	 */
	private void setVerb(String _verb) {
		// An unrecognised verb text becomes UNKNOWN; only text that is not the UNKNOWN database
		// value itself is logged as an error.
		this.verb=QlogVerb.buildFromDb(_verb);
		if(this.verb==QlogVerb.UNKNOWN && 
			!(QlogVerb.UNKNOWN.toDatabaseValue().equals(_verb))) {
			logger.error("Unknown verb: '" + _verb + "'");
		}
	}

	/**
	 * @param verb The verb to set.
	 */
	private void setVerb(QlogVerb _verb) {
		this.verb = _verb;
	}

	/**
	 * @return Returns the par1.
	 */
	public String getPar1() {
		return par1;
	}

	/**
	 * @param par1 The par1 to set.
	 */
	private void setPar1(String par1) {
		this.par1 = par1;
	}

	/**
	 * @return Returns the par2.
	 */
	public String getPar2() {
		return par2;
	}

	/**
	 * @param par2 The par2 to set.
	 */
	private void setPar2(String par2) {
		this.par2 = par2;
	}

	/**
	 * @return Returns the par3.
	 */
	public String getPar3() {
		return par3;
	}

	/**
	 * @param par3 The par3 to set.
	 */
	private void setPar3(String par3) {
		this.par3 = par3;
	}

	/**
	 * @return Returns the par4.
	 */
	public String getPar4() {
		return par4;
	}

	/**
	 * @param par4 The par4 to set.
	 */
	private void setPar4(String par4) {
		this.par4 = par4;
	}

	/**
	 * @return Returns the par5.
	 */
	public String getPar5() {
		return par5;
	}

	/**
	 * @param par5 The par5 to set.
	 */
	private void setPar5(String par5) {
		this.par5 = par5;
	}
	
	//---------------------------------------------------------------------
	public static RigaLog build(String riga) {
		// The whole row is lowercased before splitting, so every field, agent and queue names
		// included, is stored in lower case.
		riga=riga.toLowerCase();
						
		ArrayList ar=split(riga,"|");
		// Missing trailing fields become empty strings; for example "100|c|q" yields ora 100,
		// channel "c", queue "q" and empty agent, verb and params.
		return build(U.cint(arGet(ar,0)),
					 arGet(ar,1),
					 arGet(ar,2),
					 arGet(ar,3),
					 arGet(ar,4),
					 arGet(ar,5),
					 arGet(ar,6),
					 arGet(ar,7),
					 arGet(ar,8),
					 arGet(ar,9));
	}
	
	private static String arGet(ArrayList l,int pos) {
		// Positions past the end of the split list read as empty rather than throwing.
		if(pos>=l.size()) return "";
		return (String) l.get(pos);
	}
	
	
	/**
	 * Splits from the right, so empty fields are kept and each field is trimmed; for example
	 * "a||b" splits to ["a", "", "b"].
	 */
	public static ArrayList split(String s,String tok) {
		String t=s;
		String tmp="";
		int pos=0;
		
		ArrayList ar=new ArrayList();
		int n=0;
		
		// Prepend the separator so that the first field is collected as well
		if(t.indexOf(tok)!=0) t=tok + t;
		
		// Each pass cuts off the last field and inserts it at the front, so the list keeps the
		// left-to-right field order.
		while((pos=t.lastIndexOf(tok))>-1) {
			tmp=t.substring(pos+tok.length()).trim();
			t=t.substring(0,pos);
			ar.add(0,tmp);
		}
		return ar;
	}
	
	/**
	 * Builds a new RigaLog from scratch
	 * @param _ora
	 * @param _channel
	 * @param _queue
	 * @param _agent
	 * @param _verb
	 * @param _par1
	 * @param _par2
	 * @param _par3
	 * @param _par4
	 * @param _par5
	 * @return
	 */
	public static RigaLog build(int _ora,String _channel,String _queue,String _agent,String _verb, String _par1, String _par2, String _par3, String _par4, String _par5) {
		// A plain row has an empty hotdesking agent, not null; only cloneObj can carry a null
		// value over.
		return buildHd(_ora, _channel, _queue, _agent, "", _verb, _par1, _par2, _par3, _par4, _par5);
	}
	
	public static RigaLog buildHd(int _ora,String _channel,String _queue, String _agent,String _hdAgent,String _verb, String _par1, String _par2, String _par3, String _par4, String _par5) {
		RigaLog tmp=new RigaLog();
		
		tmp.setOra(_ora);
		tmp.setChannel(_channel);
		tmp.setQueue(_queue);
		tmp.setAgent(_agent);
		tmp.setHotdeskingAt(_hdAgent);
		tmp.setVerb(_verb);
		tmp.setPar1(_par1);
		tmp.setPar2(_par2);
		tmp.setPar3(_par3);
		tmp.setPar4(_par4);
		tmp.setPar5(_par5);
		
		return tmp;
	}

	
	/**
	 * Builds a new RigaLog from scratch, interning the strings
	 */
	public static RigaLog buildI(int _ora,String _channel,String _queue,String _agent,String _verb,String _par1,String _par2,String _par3,String _par4,String _par5) {
		return build(_ora, optIntern(_channel), optIntern(_queue), optIntern(_agent), optIntern(_verb), optIntern(_par1), optIntern(_par2), optIntern(_par3), optIntern(_par4), optIntern(_par5));
	}
	
	/**
	 * Just wrapper for the interner
	 * @param s
	 * @return
	 */
	private static String optIntern(String s) {
		return Interner.intern(s);
	}

	/**
	 * Returns a clone of the current object, changing agent. Does interning.
	 */
	public RigaLog rewriteAgent(String agent) {
		// Interns the new agent before cloning, so the copy holds the shared string instance.
		return this.rewriteAgentAlreadyInterned(optIntern(agent));
	}
	
	/**
	 * Returns a clone of the current object, changing agent. Does not interning.
	 */
	public RigaLog rewriteAgentAlreadyInterned(String agent) {
		RigaLog r=cloneObj();
		r.setAgent(agent);
		return r;
	}

	/**
	 * Returns a clone of the current object, changing PAR1. Does interning.
	 */
	public RigaLog rewriteParm1(String parm) {
		return rewriteParm1AlreadyInterned(optIntern(parm));
	}
	
	/**
	 * Returns a clone of the current object, changing PAR1.
	 */
	public RigaLog rewriteParm1AlreadyInterned(String val) {
		RigaLog r=cloneObj();
		r.setPar1(val);
		return r;
	}

	/**
	 * Returns a clone of the current object, changing ORA.
	 */
	public RigaLog rewriteOra(int ora) {
		RigaLog r=cloneObj();
		r.setOra(ora);
		return r;
	}

	/**
	 * Returns a clone of the current object, changing Channel.
	 */
	public RigaLog rewriteChannel(String channel) {
		RigaLog r=cloneObj();
		r.setChannel(channel);
		return r;
	}
	
	/**
	 * Returns a clone of the current object, changing Hot-desks agent.
	 */
	public RigaLog hotdeskAgent(String hotdeskAgent) {
		// The original agent moves into hotdeskingAt and the interned hotdesk agent becomes the
		// row agent.
		RigaLog r = cloneObj();
		r.setAgent(optIntern(hotdeskAgent));
		r.setHotdeskingAt(agent);
		
		return r;
	}
	
	
}
