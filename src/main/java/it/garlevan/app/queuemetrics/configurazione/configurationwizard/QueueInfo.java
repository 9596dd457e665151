package it.garlevan.app.queuemetrics.configurazione.configurationwizard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Holds explanatory information on a Queue
 */
public class QueueInfo {
	
	/**
	 * Flags used to address the different member lists
	 */
	public final static int MEMBER=0; 
	public final static int SPILLOFF1=1;
	public final static int SPILLOFF2=2;
	/**
	 * Number of member lists, used as the exclusive upper bound for list indexes.
	 */
	public final static int SPILLOFFNUMBER=3; 
	
	/**
	 * Internal value used to signal invalid optilock
	 */
	private static final int INVALIDOPTILOCK=-1;
	
	/**
	 * All the members for that queue. This is a temporary thing, which is used to store
	 * all the members found for import. Each member is defined by its code and the
	 * original penalty defined in the configuration file. 
	 */
	private static class MemberInfo {
		private String memberCode;
		private int penalty=0;
		private String server="";
		private boolean toBeAdded = true;
		public MemberInfo(String mc, int p, String s) {
			this.memberCode = mc;
			this.penalty = p;
			this.server = s;
		}
		public String getMemberCode() {return this.memberCode;}
		public int getPenalty() {return this.penalty;}
		public String getServer() {return this.server;}
		
		public void markToBeRemoved() {
			this.toBeAdded = false;
		}
		public boolean getToBeAdded() {return this.toBeAdded;}
	}
	
	/**
	 * Memeber list as defined in the configuration file. Members are here with
	 * themselves and their penalties. Members can appear more than once if they slipped back and forth
	 * between different penalty levels
	 */
	private ArrayList fullMemberList = new ArrayList();
	
	/**
	 * TreeSets grouping members in the same configuration as they are written at
	 * the very end. Each one of these treesets stores a strings array
	 */
	private TreeSet[] membersAndSpills=null;
	
	/**
	 * List of members and spilloffs as previously stored, one list per member group
	 */
	private ArrayList[] oldmembersAndSpill=null;
	
	/**
	 * Extended description of the queue
	 */
	private String fullName="";
	
	/**
	 * Wrap-up time for the Queue
	 */
	private String wrapUpTime="0";
	
	/**
	 * Server where this queue is defined
	 */
	private String server="";
	
	/**
	 * Original OPTILOCK value for that queue
	 */
	private int optilock=INVALIDOPTILOCK;
	
	/**
	 * Flag telling if this queue should be updated
	 */
	private boolean toBeAdded= false;
	
	/**
	 * Creates the empty lists of stored members and spilloffs
	 */
	public QueueInfo() {
		// Only the stored lists are created here; membersAndSpills stays null until
		// generateSpillOffs runs, so getMemberList returns "" before that.
		oldmembersAndSpill = new ArrayList[3];
		oldmembersAndSpill[MEMBER]=new ArrayList();
		oldmembersAndSpill[SPILLOFF1]=new ArrayList();
		oldmembersAndSpill[SPILLOFF2]=new ArrayList();
	}
	
	/**
	 * Returns the fullname for the queue
	 * @return FULLNAME field from DISTRIB.queues
	 */
	public String getFullName() {
		return this.fullName;
	}
	
	/**
	 * Sets the fullname for the queue
	 * @param fn New fullname
	 */
	public void setFullName(String fn) {
		this.fullName=fn;
	}
	
	/**
	 * Returns the default wrapuptime for the queue
	 * @return WRAPUPTIME field from DISTRIB.queues
	 */
	public String getWrapUpTime() {
		return this.wrapUpTime;
	}
	
	/**
	 * Sets the default wrap-up time for the queue
	 * @param wt Wrap-up time (NNNNN or NNNNN/NNNNN)
	 */
	public void setWrapUpTime(String wt) {
		this.wrapUpTime=wt;
	}
	
	/**
	 * Returns the name of the server where this queue is defined
	 * @return SERVER from DISTRIB.queues
	 */
	public String getServer() {
		return this.server;
	}
	/**
	 * Sets the name of the server where this queue is defined or if more than one
	 * sets "Various"
	 * @param ss
	 */
	public void addServer(String ss) {
		// A second server, even one equal to the first, turns the value into "Various".
		if (this.server.length()!=0) {
			this.server="Various";
		} else {
			this.server=ss;
		}
	}
	
	/**
	 * Sets the OptiLock value for the update of this queue
	 * @param ol
	 */
	public void setOptiLock (int ol) {
		this.optilock=ol;
	}
	/**
	 * Returns the OptiLock value for the update of this queue
	 * @return OPTILOCK from DISTRIB.queues
	 */
	public int getOptiLock () {
		return this.optilock;
	}
	
	/**
	 * Sets a members list for the queue ("|" separated). These are used
	 * to detect spilloffs
	 * @param m string list ("|" separated), "" for empty
	 * @param index List index
	 */
	public void setStoredMemberList(String m,int index) {
		// Negative indexes are not checked and would throw.
		if ((index>=SPILLOFFNUMBER)
			||(this.oldmembersAndSpill==null)
			||(this.oldmembersAndSpill[index]==null)) {return;}
		// Blank items are dropped, so "" and "a||b" give zero and two members.
		String[] m1 = m.split("\\|");
		for (int i=0;i<m1.length;i++) {
			String ff=m1[i].trim();
			if (ff.length()==0) {continue;}
			this.oldmembersAndSpill[index].add(ff);
		}
	}
	
	/**
	 * Marks this queue as to be updated
	 * @return True|false
	 */
	public boolean getToBeAdded() {
		return this.toBeAdded;
	}
	public void setToBeAdded(boolean mustbe) {
		this.toBeAdded=mustbe;
	}
	
	/**
	 * Internal procedure used to generate three members lists and their spill-offs. The algoritm is:
	 * - Gather old members and spilloffs and create tree sets to hold them
	 * - Collect the distinct penalties of all the members stored in the queue.
	 * - Per each penalty, in ascending order, assign its members to the next group
	 *   (the third group takes all the remaining penalties). Members added to a group
	 *   are removed from the other groups. Members marked for removal are skipped.
	 */
	public void generateSpillOffs() {
		// Rebuilt from scratch on each call, starting from the stored lists.
		this.membersAndSpills=new TreeSet[3];
		this.membersAndSpills[MEMBER]=new TreeSet();
		this.membersAndSpills[SPILLOFF1]=new TreeSet();
		this.membersAndSpills[SPILLOFF2]=new TreeSet();
		
		// Gather old members
		for (int k=0;k<3;k++) {
			for (int q=0;q<this.oldmembersAndSpill[k].size();q++) {
				String om=(String)this.oldmembersAndSpill[k].get(q);
				this.membersAndSpills[k].add(om);
			}
		}
		
		// Gather configuration
		TreeSet <Integer> penValues=new TreeSet();
		for (int i = 0; i < this.fullMemberList.size(); i++) {
			MemberInfo mi=(MemberInfo)this.fullMemberList.get(i);
			penValues.add(mi.getPenalty());
		}
		// With no configured members, the stored lists are kept unchanged.
		if (penValues.size()==0) {return;}
		
		// Now load all up
		int q=0;
		Iterator it=penValues.iterator();
		while (it.hasNext()) {
			int actPen = ((Integer) it.next()).intValue();
			for( int dd=0; dd<this.fullMemberList.size();dd++) {
				MemberInfo mi = (MemberInfo)this.fullMemberList.get(dd);
				if (!mi.getToBeAdded()) {continue;}
				
				if (mi.getPenalty()==actPen) {
					String memberName=mi.getMemberCode();
					// A member already in the current group keeps its place in the other groups
					// too.
					if (!this.membersAndSpills[q].contains(memberName)) {
						this.membersAndSpills[q].add(memberName);
						// The two other groups are reached by modular offsets so a member ends up
						// in only one group.
						this.membersAndSpills[(q+1)%3].remove(memberName);
						this.membersAndSpills[(q+2)%3].remove(memberName);
					}
				}
			}
			// Groups advance per distinct penalty and stop at the third. Example: penalties
			// 0,5,10,20 go to MEMBER, SPILLOFF1, SPILLOFF2, SPILLOFF2.
			q=(q==2) ? q : q+1;
		}
	}
	
	/**
	 * Retrieves a member list by its number
	 * @param index
	 * @return A "|" separated string (Ex. SIP/500-240f62c0|SIP/501-22895210|SIP/502-20095330)
	 */
	public String getMemberList(int index) {
		// Returns "" for an invalid index or before generateSpillOffs has run.
		if ((index>=SPILLOFFNUMBER)
				||(this.membersAndSpills==null)
				||(this.membersAndSpills[index]==null)) {return "";}
		
		StringBuffer ret=new StringBuffer();
		// Load the list
		Iterator it=this.membersAndSpills[index].iterator();
		while (it.hasNext()) {
			ret.append(((String) it.next())+"|");
		}
		String result="";
		if (ret.length()!=0) {
			// Drops the trailing "|"; members come out in sorted order because a TreeSet is used.
			result=ret.substring(0,ret.length()-1);
		}
		return result;
	}
	
	/**
	 * Adds a new member to the member list. 
	 * @param code Code of the agent
	 * @param penalty original penalty as assigned
	 * @param server Source server where the member is coming from
	 */
	public void addMember(String code, int penalty, String server) {
		this.fullMemberList.add(new MemberInfo(code,penalty,server));
	}
	
	/**
	 * Tells the full amount of members defined for this queue. These are diferent members
	 * positions, which could be farther of being distinct members numbers.
	 * @return Number of members (and positions) defined for this queue
	 */
	public int getFullMemberNum() {
		return this.fullMemberList.size();
	}
	
	/**
	 * Returns the code for the member at a given position. 
	 * @param position from 0 to size of the member list
	 * @return Full code of the agent
	 */
	public String getMemberCode(int position) {
		// Negative positions are not checked and would throw.
		if (position>=this.fullMemberList.size()) {return "";}
		return ((MemberInfo)this.fullMemberList.get(position)).getMemberCode();
	}
	/**
	 * Returns the original server for the member at a given position. 
	 * @param position from 0 to size of the member list
	 * @return Server original (default) for this member
	 */
	public String getMemberServer(int position) {
		if (position>=this.fullMemberList.size()) {return "";}
		return ((MemberInfo)this.fullMemberList.get(position)).getServer();
	}
	
	/**
	 * Flags a member for removal from the arrays
	 * @param position
	 */
	public void MarkMemberToBeRemoved(int position) {
		// Out-of-range positions are ignored; negative ones are not checked and would throw.
		if (position>=this.fullMemberList.size()) {return ;}
		((MemberInfo)this.fullMemberList.get(position)).markToBeRemoved();
	}
	
	/**
	 * Flag for real update to be done
	 */
	public boolean getUpdate () {
		// A real update needs both the flag and an existing row's optilock; -1 means the queue is
		// new.
		return ((this.toBeAdded) && (this.optilock != INVALIDOPTILOCK));
	}
}
