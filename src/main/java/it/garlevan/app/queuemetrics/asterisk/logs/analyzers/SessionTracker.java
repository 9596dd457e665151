package it.garlevan.app.queuemetrics.asterisk.logs.analyzers;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtAgents;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtLiveAgents;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentPause;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.PauseTracker;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.Pauses;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tracks agent sessions
 *
 */
public class SessionTracker {
	/**
	 * Keyed by agent; at most one open session per agent.
	 */
	Map<String, AgentSession>hmAperte=new HashMap<>(); // Open sessions
	List<AgentSession>arStoriche=new ArrayList<>(); // Sessioni chiuse
	
	PauseTracker pt=new PauseTracker();
	
	/**
	 * Scratch reference reused by many methods; its value is only meaningful right after it is
	 * assigned.
	 */
	AgentSession as=null;
	
	/**
	 * Upper bound in seconds for a duration taken from a logoff line: 60*60*24*30 = 2,592,000.
	 */
	static final int MAX_SESSION=60*60*24*30; // 30 days
	
	private StringFilter agentiAmmessi=null;
	private String serverId="";
	private boolean boResetPauseWhenLogOn = false;
	
	public void setAgentiAmmessi(StringFilter s) {
		// A null filter becomes a "none" filter, which passes every agent.
		if( s == null) s = StringFilter.emptyWithNone();
		agentiAmmessi=s;
	}
		
	public void setServerId(String id) {
		this.serverId=id;
	}
	
	public void setAlwaysUnpausedOnLogon(boolean b) {
		this.boResetPauseWhenLogOn=b;
	}
	
//	===============================================================
//					MAIN VERBS 
//	===============================================================
	
	/**
	 * Events that activate a login on a session
	 */
	public void loginSimple(RigaLog r) {
		this.login(r.getOra(),AgentSession.StartType.NORMAL, r.getAgent(), null, null);
	}
	
	/**
	 * Events that activate a login on a session
	 * param1 here is the callback extension
	 */
	public void loginCallBack(RigaLog r) {
		this.login(r.getOra(),AgentSession.StartType.NORMAL, r.getAgent(), r.getPar1(), null);
	}
	
	/**
	 * Events that activate a login on a session, joining the queue of the event
	 */
	public void loginMember(RigaLog r) {
		this.login(r.getOra(),AgentSession.StartType.NORMAL, r.getAgent(), null, r.getQueue());
		
		// With the reset option on, a member login marked PAUSED in par2 starts the session
		// paused.
		if (this.boResetPauseWhenLogOn == true)
		{
			if (r.getPar2().equalsIgnoreCase("PAUSED"))
			{
				this.pause(r.getOra(), r.getAgent(), null);
			}
		}
	}
	
	/**
	 * Events that activate a login on a session and called also by explicit events
	 */
	public void loginImplicit(RigaLog r) {
		loginImplicit(r,r.getOra());
	}
	
	/**
	 * tstOreligione is the time the triggering call entered; it is used to look for a closed
	 * session that already covers the call.
	 */
	public void loginImplicit(RigaLog r,int tstOreligione) {
		this.loginIfNecessary(r.getOra(),AgentSession.StartType.IMPLICIT, r.getAgent(), r.getHotdeskingAt(), r.getQueue(),tstOreligione);
	}
	
	
	/**
	 * Same as above, for a different usage: the agent is proved logged on because of
	 * an unanswered call
	 */
	public void loginImplicitRingNoAnswer(RigaLog r,int tstOreligione) {
		// Skip when no valid timestamp is given
		if(tstOreligione<=1000) return;
		
		String _a =r.getAgent();
		if (!BasicCall.agentNeedsImplicitLogin(_a)) return;
		this.loginIfNecessary(tstOreligione,AgentSession.StartType.RINGNOANSWER, _a, r.getHotdeskingAt(), r.getQueue(),tstOreligione);
	}
	
	/**
	 * Events that activate a login on a session
	 * param1 here is the extension
	 */
	public void loginMember2(RigaLog r) {
		String par = r.getPar1();
		this.login(r.getOra(),AgentSession.StartType.NORMAL, r.getAgent(), par, r.getQueue());
	}
	
	
	/**
	 * Events that activate a logoff on a session
	 * @param r the logoff event
	 */
	public void logoffSimple(RigaLog r) {
		this.logoff(r.getOra(), r.getAgent(), r.getPar2(), null, null, null);
	}
	
	
	/**
	 * Events that activate a logoff on a session
	 * @param r the logoff event
	 */
	public void logoffCallBack(RigaLog r) {
		this.logoff(r.getOra(), r.getAgent(), r.getPar2(), r.getPar3(), r.getPar1(), null);
	}
	
	
	public void logoffMember(RigaLog r) {
		this.logoff(r.getOra(), r.getAgent(), null, null, null, r.getQueue());
	}
	
	
	public void pauseAll(RigaLog r) {
		this.pause(r.getOra(), r.getAgent(), null);

		// Par1 carries the pause reason code
		if(r.getPar1().length()>0) {
			setPauseReason(r.getOra(), r.getAgent(), r.getPar1());
		}
	}
	
	public void unpauseAll(RigaLog r) {
		this.unpause(r.getOra(), r.getAgent(), null); 
	}
	
	
	//--------------------- Trackers for closing sessions -------------------------------------
	
	/**
	 * Close all the hanging sessions
	 * @param line
	 * @param boForce
	 */
	public void closeAllSessions(RigaLog line,boolean boForce) {
		closeSessions(line.getOra(),boForce);
	}
	
	
	//------------------- Trackers for pause descriptions ----------------
	
	public void pauseReason(RigaLog r) {
		// Link the pause code with the last session in place for the agent
		setPauseReason(r.getOra(),r.getAgent(),r.getPar1());
	}
	

	
//	=====================================================================
//	                         Return the log
//	=====================================================================
	/**
	 * @return the log of agent sessions
	 */
	public LTable getAgenti() {
		LtAgents x=new LtAgents();
		x.setArrayListIf(arStoriche,new EFAgentSession());
		return x;
	}
	
	
	
	/**
	 * @return a list of sessions not ended
	 */
	public LTable getAgentiLoggatiViaCallback() {
		LtLiveAgents x=new LtLiveAgents();
		x.setHashMapIf(hmAperte,new EFAgentSession());
		x.sort(1,true);
		
		return x;
	}
	
	
//	=====================================================================
//	                   Trackers for session management
//	=====================================================================
		
	private void login(int tst, AgentSession.StartType startType, String agent,String extension,String queue) {
		// If an agent changes extensions, we need to close the previous sessions first
		// This piece of code looks for all the agents riding on a particular extensions,
		// and close them except the one we are taking on
		if(extension!=null && !extension.isEmpty()) {
			// Agents are collected first and logged off afterwards, because logoff removes entries
			// from hmAperte while it is being iterated.
			List <String>deLogati=new ArrayList<>();
			for(AgentSession as:hmAperte.values()) {
				if(extension.equals(as.getExtension())) {
					if(!agent.equalsIgnoreCase(as.getAgent())) {
						deLogati.add(as.getAgent());
					}
				}
			}
			for(String sDeLogati:deLogati) {
				this.logoff(tst, sDeLogati, "", "", "",null);
			}
		}
		
		
		
		// A second login for an open agent only adds the queue; start time, extension and pauses
		// stay as they were.
		if(!hmAperte.containsKey(agent)) {
			as=new AgentSession();
			as.setTstStart(tst);
			as.setAgent(agent);
			as.setExtension(extension);
			as.setCauseStart(startType);
			as.setServerId(serverId);
			
			// If we are to change the pause state on LOGIN,
			//	we clear the pauses as well
			if(!this.boResetPauseWhenLogOn) {
				as.setPauses(
							this.getPauses(agent, tst, true)
							);
			} else {
				as.setPauses(null);
			}
			as.joinQueue(queue, tst);
			hmAperte.put(agent,as);
		} else {
			as=hmAperte.get(agent);
			as.joinQueue(queue, tst);
		}
	}
	

	private void loginIfNecessary(int tst, AgentSession.StartType startType, String agent,String extension,String queue,int tstOreligione) {
		if(!hmAperte.containsKey(agent)) {
			// If in alreay riding a call from an older session, do not open a new one 
			if(existingSessionEndingBeforeCallEntered(agent, tstOreligione) !=null ) {
				// I got a orphan implicit agent! do not attempt to keep it 
				//  working. Probabilmente si è perso un login 
				
				
				return;
			}
			
			login(tst, startType,  agent,extension,queue);
		}
	}
	
	
	/**
	 * @param agent
	 * @param tstOreligione
	 * @return Get an existing session and check times...
	 */
	private AgentSession existingSessionEndingBeforeCallEntered(String agent,int tstOreligione) {
		AgentSession tmp=findRowByAgent(agent, tstOreligione);
		if(tmp==null) return null;
		
		// Does the session cover the given time?
		if(tmp.getTstStart()<tstOreligione &&
		    tmp.getTstEnd()>=tstOreligione) return tmp;
		return null;
	}
	
	
	private Pauses getPauses(String agent,int tst,boolean attacca) {
		AgentPause pausa=null;
		if(attacca) {
			pausa=pt.startingPause(agent,tst);
		} else {
			pausa=pt.closingPause(agent,tst);			
		}
		if(pausa!=null) {
			Pauses ps=new Pauses();
			ps.addPause(pausa);
			return ps;
		}
		return null;
	}
	
	
	private void logoff(int tst, String agent,String durataStart,String tipoChiusura,String extension,String queue) {
		if(hmAperte.containsKey(agent)) {
			as=hmAperte.get(agent);
			as.leaveQueue(queue, tst);
			// The session is closed only when it has left its last queue; until then it stays
			// open.
			if(as.nCodeAperte()==0) {
				hmAperte.remove(agent);
				as.setTstEnd(tst);			
				as.setReasonOff(tipoChiusura);

				// If the session had pauses, the pause must be closed as well
				if(as.getPauses()!=null) {
					as.getPauses().closePause(tst);
				}
				
				as.forceIntern();
				arStoriche.add(as);
			}
		} else {
			// What should I ever do...
			// Try to go by duration if down to the end we can and append it 
			//    to the sessions we track? this is a patch but may work...
			// duration may be void or null on queue member logoff
			int duration=U.cintFast(durataStart);
			if(duration>0 && duration<MAX_SESSION) {
				as=new AgentSession();
				as.setTstStart(tst-duration);
				as.setTstEnd(tst);
				as.setAgent(agent);
				// The extension is set to empty here and then overwritten just below by the given
				// extension.
				as.setExtension("");
				as.setCauseStart(AgentSession.StartType.LOGOFF);
				as.setReasonOff(tipoChiusura);
				as.setExtension(extension);
				as.setPauses(this.getPauses(agent, tst, false));				
				as.setServerId(serverId);
				as.forceIntern();
				
				arStoriche.add(as);
			}
		}
	}
	
	
	private void pause(int tst, String agent,String queue) {
		// Ok, first: pause is a pause
		if(queue!=null) return;

		// MePause: pause agent session as well
		if(hmAperte.containsKey(agent)) {
			as=hmAperte.get(agent);
			// Repeated pause events do not open a second pause on an already paused session.
			if(!as.isOnPause()) {
				as.addPause(tst);
			}
		}		
		pt.pauseOn(agent, tst);
	}
	
	
	private void unpause(int tst, String agent,String queue) {
		if(queue!=null) return;

		// MePause: pause agent session as well
		if(hmAperte.containsKey(agent)) {
			as=hmAperte.get(agent);
			as.endPause(tst);
		}
		pt.pauseOff(agent, tst);
	}
	
	
	public void closeSessions(int tst,boolean boForce) {
		Set<String> keys=hmAperte.keySet();
		// Keys are copied to an array because logoff removes entries from hmAperte while looping.
		Object [] arChiavi=keys.toArray();
		
		String agent=null;
		
		for(int i=0;i<arChiavi.length;i++) {
			agent=(String) arChiavi[i];
			if(boForce) {
				// The session has timed out!!
				unpause(tst, agent,null);
				logOffFromAllQueues(tst, agent);
			} else {			
				as=hmAperte.get(agent);
				
				// MePause. Close any pause
				unpause(tst, agent,null);
				
				// Callme sessions are not closed a the grace period, they persist
				// for all log, so they are forcely closed only in case of forced log close()
				if(!as.isCallback()) {
					logOffFromAllQueues(tst, agent);
				}
			}
		}
	}
	
	
	/**
	 * Log off an agent session from all the queues
	 */
	private void logOffFromAllQueues(int tst, String agent) {
		if(hmAperte.containsKey(agent)) {
			as=hmAperte.get(agent);
			
			// Now get the list of all the queues
			List qList=as.getAllQueues();
			
			as=null;			
			
			for(int u=0;u<qList.size();u++) {
				String queue=(String) qList.get(u);
				
				// "*ALL*" stands for the all-queues membership, which leaveQueue receives as a
				// null queue.
				if(queue.equals("*ALL*")) queue=null;
				
				this.logoff(tst, agent, null, "", "", queue);
			}
		} else {
			this.logoff(tst, agent, null, "", null, null);
		}		
	}
	
	
	
//	=====================================================================
//	                          Pause management
//	=====================================================================
	public void setPauseReason(int tst,String agent,String reason) {
		if(hmAperte.containsKey(agent)) {
			// The agent is still connected: just assign the reason and
			//  that's it
			as=hmAperte.get(agent);
			as.setPauseCode(reason);
		} else {
			// Maybe the agent has already logged out. Try again... look
			// into recent sessions
			
			// We search for half an hour back
			as=findRowByAgent(agent,tst-1800);
			
			if(as!=null) {
				as.setPauseCode(reason);
			}
		}
	}
	
	
	

//	=====================================================================
//	                         Search session list
//	=====================================================================
	
	// Search the session storage from the end for an agent
	private AgentSession findRowByAgent(String agent,int _tst) {
		for(int i=arStoriche.size()-1;i>=0;i--) {
			as=arStoriche.get(i);
			
			// arStoriche is searched from the end, and stops at the first session ending before
			// _tst; this relies on sessions being appended roughly in end-time order.
			if(as.getTstEnd()<_tst) return null;
			
			String ag=as.getAgent();
			if(ag!=null) {
				if(ag.equals(agent)) {
					return as;
				}
			}
		}
		return null;
	}

	
	
	/**
	 * The method will store information about the last call taken by the user, if linkable to an existing session.
	 * Calls impossible to link to existing sessions will be dropped.
	 * @param bca
	 */
	public void updateLastCallForAgent(BasicCall bca) {
		if(bca==null) return;
		
		String agent=bca.getAgent();
		
		if(hmAperte.containsKey(agent)) {
			hmAperte.get(agent).markLastCallInfo(bca);
		} else {
			if (bca instanceof TakenCall) {
				TakenCall tc=(TakenCall) bca;
				
				// Handle the case where an agent starts and immediately a call is exchanged
				if (tc.needsImplicitLogin() && !tc.isIncomplete()) {
					AgentSession session = this.existingSessionEndingBeforeCallEntered(agent, tc.getTstEnter());
					if (session != null) {
						// A closed session covering the call entry is stretched to the call end.
						session.setTstEnd(tc.getTstEnd());
					}
				}
			}
		}
	}
	

	//	When it is not set, *ALL* agents are emitted
	class EFAgentSession extends EntryFilter {
		/**
		 * Relies on agentiAmmessi being set; isPassThrough handles null, but accept does not.
		 */
		public boolean accept(Object o) {
			AgentSession as=(AgentSession) o;
			return 
				agentiAmmessi.isIncluded(as.getAgent());
		}
		
		public boolean isPassThrough() {
			if(agentiAmmessi!=null) {
				return agentiAmmessi.isPassThrough();
			}
			return true;
		}
	}
	
}
