package ch.garlevan.app.queuemetrics.synchronizer.comparator;

import ch.garlevan.app.queuemetrics.synchronizer.actions.SAction;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SActionSet;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SAgentAction;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SAgentOnQueueAction;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SPbxAction;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SQueueAction;
import ch.garlevan.app.queuemetrics.synchronizer.actions.STenantAction;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgent;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgentOnQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SPbx;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.STenant;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the lists of create, delete and update actions that turn one configuration into the
 * other. Both configurations are changed in place: tenants are merged, and agent user fields may
 * be filled in.
 */
public class SyncComparator {

	// Comparator mode is used to pilot the test
	public enum Mode {
		/**
		 * Each numVal matches the constant's declared position, from 0 to 14. Keep that order if
		 * new modes are added.
		 */
		CR_UPD_DEL_USR (0),	// create + update + delete + with automatic user creation
		CR_UPD_DEL (1), 	// create + upd + delete no user change
		CR_DEL_USR (2), 	// create + delete + create users
		CR_UPD_USR (3), 	// create + upd + create users
		CR_UPD(4), 			// create + update
		CREATEONLY_USR(5),	// create + create users
		CR_DEL (6), 		// create + delete
		CREATEONLY(7),		// only create - useless?
		DEL_UPD_USR(8), 	// upd + delete + create users
		DEL_UPD(9), 		// upd + delete
		DELETEONLY_USR(10),	// delete only + create users
		DELETEONLY(11),		// delete only
		UPDATEONLY_USR(12),	// updates + create users
		UPDATEONLY(13),		// update only
		NONE (14); 			// nothing?
		
		private final int numVal;

	    Mode(int numVal) {
	        this.numVal = numVal;
	    }

	    public int getNumVal() {
	        return numVal;
	    }		
	}
	
	/**
	 * Shared logger, used to report lookup failures without stopping the comparison.
	 */
	final static Logger logger = LoggerFactory.getLogger(SyncComparator.class);

	/**
	 * Shared by every call and never reset, so action ids keep growing for the life of the class
	 * across all compare() calls.
	 */
	private static int actionCount = 0;
	
	@SuppressWarnings("unchecked")
	public static SActionSet compare(Connection conn,
									 SConfiguration configurationQM,
									 SConfiguration configurationX,
									 Mode mode,
									 LProperties props) {
		
		// Returned in every case, even when the mode or the inputs make the comparison a no-op.
		SActionSet actionSet = new SActionSet();		
		
		// If that's not running any kind of comparison, we return an empty set of actions
		if (mode == Mode.NONE) return actionSet;
		
			
		// Otherwise, if any of the two sets of input is null, we have nothing to do
		if (configurationQM == null || configurationX == null) return actionSet;
		
		// Perform configurations normalization by putting all agents and queues under the same (invisible) tenant.
		tenantNormalization(configurationQM);
		// Normalization must run before addUserInfo and the comparisons. Afterwards each side
		// holds exactly one tenant with an empty id, so tenant-level create or delete actions are
		// not produced in practice.
		tenantNormalization(configurationX);
		
		// If we reach this point, we actually have a test mode and configurations to compare.
		// If the mode is one of the "withUsers", we populate fields for user creation.

		if ( mode == Mode.CREATEONLY_USR ||
			 mode == Mode.CR_UPD_USR ||
			 mode == Mode.CR_DEL_USR ||
			 mode == Mode.CR_UPD_DEL_USR ||
			 mode == Mode.DELETEONLY_USR ||
			 mode == Mode.DEL_UPD_USR ||
			 mode == Mode.UPDATEONLY_USR	) {
			
			// When the property is missing or empty, addUserInfo falls back to a random password
			// for each agent.
			String def_pass = props.getS("synchronizer.default_password","");
			// Default user class, given only to agents whose class is empty.
			String def_class = "4";
							
			// let's loop through the SAgents and try to find out if the user "agent_id" 
			// exists within QueueMetrics
			addUserInfo(conn, configurationQM, def_class, def_pass);
			// Both sides are flagged, because delete compares them in reverse order and reads the
			// agents from configurationX.
			addUserInfo(conn, configurationX, def_class, def_pass);
		}
		
		// we have nothing to do if neither of the modes apply
		if (mode == Mode.CREATEONLY || 
			mode == Mode.CR_UPD ||
			mode == Mode.CR_DEL || 
			mode == Mode.CR_UPD_DEL ||
			
			mode == Mode.CREATEONLY_USR || 
			mode == Mode.CR_UPD_USR ||
			mode == Mode.CR_DEL_USR || 
			mode == Mode.CR_UPD_DEL_USR ) {
			
			// Only items present in configurationX but absent from configurationQM are reported
			// here.
			List<SAction> createActions = compareForCreate(conn, configurationQM, configurationX);
			actionSet.setCreateInstructions(createActions);
		}
		
		if ( mode == Mode.DELETEONLY ||
			 mode == Mode.CR_DEL ||
			 mode == Mode.DEL_UPD ||
			 mode == Mode.CR_UPD_DEL ||
			 
			 mode == Mode.DELETEONLY_USR ||
			 mode == Mode.CR_DEL_USR ||
			 mode == Mode.DEL_UPD_USR ||
			 mode == Mode.CR_UPD_DEL_USR ) {
			
			// Items present in configurationQM but absent from configurationX become delete
			// actions.
			List<SAction> deleteActions = compareForDelete(conn, configurationQM, configurationX);
			actionSet.setDeleteInstructions(deleteActions);
		}
		
		if ( mode == Mode.UPDATEONLY ||
			 mode == Mode.CR_UPD ||
			 mode == Mode.DEL_UPD ||
			 mode == Mode.CR_UPD_DEL ||
			 
			 mode == Mode.UPDATEONLY_USR ||
			 mode == Mode.CR_UPD_USR ||
			 mode == Mode.DEL_UPD_USR ||
			 mode == Mode.CR_UPD_DEL_USR ) {
			
			// Only items found on both sides are checked, and the action carries the
			// configurationX version.
			List<SAction> updateActions = compareForUpdate(conn, configurationQM, configurationX);
			actionSet.setUpdateInstructions(updateActions);
		}
		
		// That's it.
		return actionSet;
	}
	
	/**
	 * Marks each agent whose login is not yet a user and fills in any missing class and password.
	 * Agents that already exist are left untouched.
	 */
	private static void addUserInfo(Connection conn, SConfiguration config, String def_class, String def_pass) {
		
		List <SAgent> allAgents = new ArrayList<SAgent>();
		
		SAgent curAgent = null;
		
		String pass = "";
		
		
		for (int i = 0; i < config.getTenants().size(); i++) {
			allAgents = config.getTenants().get(i).getAgents();
			
			for (int j = 0; j < allAgents.size(); j++) {
				curAgent = allAgents.get(j);
				// The database lookup is done once per agent. A failed lookup counts as existing,
				// so no user is created for that agent.
				curAgent.setUserToBeCreated(!isUserExisting(conn,curAgent));
				if (curAgent.isUserToBeCreated()) {
					// We need to set the class - use default one if none is set
					if (curAgent.getUser_class().equals("")) {
						// An empty class is replaced with def_class. A class that is already set
						// is kept.
						curAgent.setUser_class(def_class);
					}
					
					// If we have no password, generate it with properties, and as a fallback 
					// for an empty one generate it on the fly
					if (curAgent.getUser_password().equals("")) {
						// A non-empty configured password takes priority. Otherwise a 40-character
						// random string is used, so each such agent gets a different password.
						if (!def_pass.equals(""))
							curAgent.setUser_password(def_pass);
						else
							curAgent.setUser_password(U.getRandomString(40));			
					}
				}
			}
		}
	}
	
	
	/**
	 * True when at least one arch_users row has the agent id as its login. It also returns true
	 * when the query fails.
	 */
	public static boolean isUserExisting(Connection conn,SAgent curAgent) {
		boolean ret = false;
		
		// The agent id is quoted with SQL.qq before it is put into the statement.
		String sSQL = "SELECT count(*) from arch_users where login=" + SQL.qq(curAgent.getAgent_id())
					+ " OR login=" + SQL.qq(curAgent.getAgent_id()) + ";" ;
		
		Integer iI = 0;
		
		try {
			iI = SQL.selectInt(conn,sSQL);
			if (iI > 0) ret = true;
		} catch (TechException e) {
			logger.error("SQL exception when checking if the user exists/n " + e.toString());
			// if we find an exception at this stage, there's no point in having all hell break
			// loose. let's just set ret to true, and get the problem further on to fix :)
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * True when a queue with this name already exists in code_possibili. It also returns true when
	 * the query fails, so no create action is issued in that case.
	 */
	public static boolean isQueueExisting(Connection conn,SQueue curQueue) {
		boolean ret = false;
		
		String sSQL = "SELECT count(*) from code_possibili where nome_coda=" + SQL.qq(curQueue.getQueue_name()) + ";";
		
		Integer iI = 0;
		
		try {
			iI = SQL.selectInt(conn,sSQL);
			if (iI > 0) ret = true;
		} catch (TechException e) {
			logger.error("SQL exception when checking if the user exists/n " + e.toString());
			// if we find an exception at this stage, there's no point in having all hell break
			// loose. let's just set ret to true, and get the problem further on to fix :)
			ret = true;
		}
		
		return ret;
	}
	
	
	/**
	 * Finds what must be added, comparing new (X) against existing (QM).
	 */
	private static List<SAction> compareForCreate(Connection conn, SConfiguration configQM, SConfiguration configX) {
		return configurationCompare(conn, configQM, configX,SAction.Mode.CREATE);
		
	}

	/**
	 * The arguments are swapped on purpose. Items found only in QM are the ones that no longer
	 * belong.
	 */
	private static List<SAction> compareForDelete(Connection conn, SConfiguration configQM, SConfiguration configX) {
		// delete is identical to create, but the parameters are reversed: we ask
		// if something that is present on (AsQueueX but not on QM) to be created
		// is in reality something that needs to be deleted.
		return configurationCompare(conn, configX, configQM,SAction.Mode.DELETE);
	}
	
	private static List<SAction> compareForUpdate(Connection conn, SConfiguration configQM, SConfiguration configX) {
		return configurationCompare(conn, configQM, configX,SAction.Mode.UPDATE);
	}
	
	
	/**
	 * Walks only the items of configNew. Items found only in configExisting never appear in this
	 * call, which is why delete swaps the arguments. Matching uses contains and indexOf, so it
	 * relies on each type's equals. In UPDATE mode, items that are missing produce nothing.
	 */
	private static List<SAction>configurationCompare(Connection conn, SConfiguration configExisting, SConfiguration configNew, SAction.Mode myMode) {
		ArrayList<SAction> ret = new ArrayList<SAction>();
		
		// PBX Comparison
		for (SPbx elPbx : configNew.getPbx()) {
			if (configExisting.getPbx().contains(elPbx) == false) {
				// Oops. This pbx does not exist. It needs to be created or deleted.
				if (myMode == SAction.Mode.DELETE) {
					ret.add(deletePbx(elPbx));
				} else if (myMode == SAction.Mode.CREATE) {
					ret.add(createPbx(elPbx));
				}
				
			} else {
				// The entry found in configExisting may still differ in fields that equals
				// ignores. isDifferentFrom checks those fields.
				int iPos = configExisting.getPbx().indexOf(elPbx);
				SPbx currentPbx = configExisting.getPbx().get(iPos);

				// Now that we have the two pbx we can compare them to find out 
				// if they're different. If they are, we need to trigger an update.
				if (myMode == SAction.Mode.UPDATE && elPbx.isDifferentFrom(currentPbx)) {
					// The update carries the new definition, not the existing one.
					ret.add(updatePbx(elPbx));
				}
				
					
				// Runs in every mode, so nested differences are also collected for matched items.
				ret.addAll(pbxCompare(currentPbx,elPbx, myMode));
			}
		}

		// Tenant Comparison
		for (STenant elTenant : configNew.getTenants()) {
			if (configExisting.getTenants().contains(elTenant) == false) {
				// Oops. This tenant does not exist. It needs to be created or deleted.
				if (myMode == SAction.Mode.DELETE) {
					ret.add(deleteTenant(elTenant));
				} else if (myMode == SAction.Mode.CREATE) {
					ret.add(createTenant(elTenant));
				}
			} else {
				// After normalization both sides have one tenant, so this branch is the usual
				// path.
				int iPos = configExisting.getTenants().indexOf(elTenant);
				STenant currentTenant = configExisting.getTenants().get(iPos);
					
				// no UPDATE on Tenant, not applicable
				ret.addAll(tenantCompare(conn,currentTenant, elTenant, myMode));
			}
		}
			
		return ret;
	}
	
	/**
	 * Returns an empty list, so a matched pbx adds nothing below the pbx level.
	 */
	private static List<SAction>pbxCompare(SPbx existingPbx, SPbx newPbx, SAction.Mode myMode) {
		ArrayList<SAction> ret = new ArrayList<SAction>();
		
		return ret;
	}

	/**
	 * Compares agents and then queues of two matched tenants using the same contains, update and
	 * descend pattern as configurationCompare.
	 */
	private static List<SAction> tenantCompare(Connection conn, STenant existingTenant, STenant newTenant, SAction.Mode myMode) {
		ArrayList<SAction> ret = new ArrayList<SAction>();
		
		
		// Agents compare
		for (SAgent elAgent : newTenant.getAgents()) {
			if (existingTenant.getAgents().contains(elAgent) == false) {
				// Oops. This agent does not exist. It needs to be created or deleted.
				if (myMode == SAction.Mode.DELETE) {
					ret.add(deleteAgent(elAgent));
				} else if (myMode == SAction.Mode.CREATE) {
					ret.add(createAgent(elAgent));
				}
			} else {
				int iPos = existingTenant.getAgents().indexOf(elAgent);
				SAgent currentAgent = existingTenant.getAgents().get(iPos);

				// We need to check if the agents are different from those 
				// on the Queue metrics server and if the user needs to trigger a mode
				if (myMode == SAction.Mode.UPDATE && elAgent.isDifferentFrom(currentAgent)) {
					ret.add(updateAgent(elAgent));
				}
				
				// Currently adds nothing, because agentCompare always returns an empty list.
				ret.addAll(agentCompare(currentAgent,elAgent, myMode));
			}
		}
		
		// Queues compare
		for (SQueue elQueue : newTenant.getQueues()) {
			if (existingTenant.getQueues().contains(elQueue) == false) {
				// Oops. This queue does not exist. It needs to be created or deleted.
				if (myMode == SAction.Mode.DELETE) {
					ret.add(deleteQueue(elQueue));
				} else if (myMode == SAction.Mode.CREATE) {
					// We check queues other than with the configuration connection.
					// just in case the user is running FullSync on the same SQL instance
					if (isQueueExisting(conn,elQueue) == false) {
						ret.add(createQueue(elQueue));
					}
				}
			} else {
				int iPos = existingTenant.getQueues().indexOf(elQueue);
				SQueue currentQueue = existingTenant.getQueues().get(iPos);
				
				// A queue that differs triggers an update
				if (myMode == SAction.Mode.UPDATE && elQueue.isDifferentFrom(currentQueue)) {
					ret.add(updateQueue(elQueue));
				}
				
				// Membership changes on a matched queue are found by queueCompare.
				ret.addAll(queueCompare(currentQueue,elQueue, myMode));
			}
		}
		
		return ret;

	}
	
	private static List<SAction>agentCompare(SAgent existingAgent, SAgent newAgent, SAction.Mode myMode) {
		ArrayList<SAction> ret = new ArrayList<SAction>();
		
		return ret;
	}


	
	/**
	 * For a matched queue, compares the known agents. The result depends on SAgentOnQueue.equals
	 * and isDifferentFrom.
	 */
	private static List<SAction>queueCompare(SQueue existingQueue, SQueue newQueue, SAction.Mode myMode) {
		ArrayList<SAction> ret = new ArrayList<SAction>();
		

		// what can vary on a queue is the list of known agents.
		
		for (SAgentOnQueue elAg : newQueue.getKnown_agents()) {
			if (existingQueue.getKnown_agents().contains(elAg) == false) {
				// Oops. This agent on queue does not exist. It needs to be created or deleted.
				if (myMode == SAction.Mode.DELETE) {
					ret.add(deleteAgentOnQueue(elAg));
				} else if (myMode == SAction.Mode.CREATE) {
					ret.add(createAgentOnQueue(elAg));
				}
			} else {
				int iPos = existingQueue.getKnown_agents().indexOf(elAg);
				SAgentOnQueue currenAgentOnQueue = existingQueue.getKnown_agents().get(iPos);
				
				if (myMode == SAction.Mode.UPDATE && elAg.isDifferentFrom(currenAgentOnQueue)) {
					ret.add(updateAgentOnQueue(elAg));
				}
				
				// This would make sense if there was some deep structure, but maybe it's unnecessary
				ret.addAll(agentOnQueueCompare(currenAgentOnQueue,elAg, myMode));
			}
		}

		return ret;
	}

	/**
	 * Always returns an empty list.
	 */
	private static List<SAction>agentOnQueueCompare(SAgentOnQueue existingAgentOnQueue, SAgentOnQueue newAgentOnQueue, SAction.Mode myMode) {
		ArrayList<SAction> ret = new ArrayList<SAction>();
		
		return ret;
	}

	

	/**
	 * Create and delete pbx actions get an empty child list. Tenants are not nested under them.
	 */
	private static SPbxAction createPbx(SPbx pbxDef) {
		SPbxAction ret = new SPbxAction(pbxDef,SAction.Mode.CREATE);
		ret.setUniqueId(getActionUniqueId());
		ret.setChildren(new ArrayList<SAction>());
		return ret;
	}

	private static SPbxAction deletePbx(SPbx pbxDef) {
		SPbxAction ret = new SPbxAction(pbxDef,SAction.Mode.DELETE);
		ret.setUniqueId(getActionUniqueId());
		ret.setChildren(new ArrayList<SAction>());
		return ret;
	}
	
	/**
	 * Update actions never have setChildren called.
	 */
	private static SPbxAction updatePbx(SPbx pbxDef) {
		SPbxAction ret = new SPbxAction(pbxDef,SAction.Mode.UPDATE);
		ret.setUniqueId(getActionUniqueId());
		return ret;
	}

	/**
	 * A new tenant brings create actions for all of its agents and queues as children. These
	 * children each use up an id from the same counter.
	 */
	private static STenantAction createTenant(STenant tenantDef) {
		STenantAction ret = new STenantAction(tenantDef, SAction.Mode.CREATE);
		ret.setUniqueId(getActionUniqueId());
		List <SAction> myChildren = new ArrayList <SAction>();
		
		for (SAgent curAgent : tenantDef.getAgents()) {
			myChildren.add(createAgent(curAgent));
		}
		for (SQueue curQueue : tenantDef.getQueues()) {
			// Each child queue also nests a create action for every agent listed on that queue.
			myChildren.add(createQueue(curQueue));
		}
		ret.setChildren(myChildren);
		
		return ret;
	}

	/**
	 * Mirrors createTenant, with every child marked for deletion.
	 */
	private static STenantAction deleteTenant(STenant tenantDef) {
		STenantAction ret = new STenantAction(tenantDef, SAction.Mode.DELETE);
		ret.setUniqueId(getActionUniqueId());
		List <SAction> myChildren = new ArrayList <SAction>();
		
		for (SAgent curAgent : tenantDef.getAgents()) {
			myChildren.add(deleteAgent(curAgent));
		}
		for (SQueue curQueue : tenantDef.getQueues()) {
			myChildren.add(deleteQueue(curQueue));
		}
		ret.setChildren(myChildren);
		return ret;
	}

	private static SAgentAction createAgent (SAgent agentDef) {
		SAgentAction ret = new SAgentAction(agentDef, SAction.Mode.CREATE);
		ret.setUniqueId(getActionUniqueId());
		return ret;
	}

	private static SAgentAction deleteAgent(SAgent agentDef) {
		SAgentAction ret = new SAgentAction(agentDef, SAction.Mode.DELETE);
		ret.setUniqueId(getActionUniqueId());
		return ret;
	}

	private static SAgentAction updateAgent(SAgent agentDef) {
		SAgentAction ret = new SAgentAction(agentDef, SAction.Mode.UPDATE);
		ret.setUniqueId(getActionUniqueId());
		return ret;
	}


	/**
	 * The agent-on-queue children are created together with the queue, so they are not also
	 * reported by queueCompare.
	 */
	private static SQueueAction createQueue(SQueue queueDef) {
		SQueueAction ret = new SQueueAction(queueDef, SAction.Mode.CREATE);
		ret.setUniqueId(getActionUniqueId());
		List<SAction> myChildren = new ArrayList <SAction>();
		for (SAgentOnQueue curAOQ: queueDef.getKnown_agents()) {
			myChildren.add(createAgentOnQueue(curAOQ));
		}		
		ret.setChildren(myChildren);
		return ret;
	}

	/**
	 * The child order follows known_agents.
	 */
	private static SQueueAction deleteQueue(SQueue queueDef) {
		SQueueAction ret = new SQueueAction(queueDef, SAction.Mode.DELETE);
		ret.setUniqueId(getActionUniqueId());
		List<SAction> myChildren = new ArrayList <SAction>();
		for (SAgentOnQueue curAOQ: queueDef.getKnown_agents()) {
			myChildren.add(deleteAgentOnQueue(curAOQ));
		}
		ret.setChildren(myChildren);
		return ret;
	}

	private static SQueueAction updateQueue(SQueue queueDef) {
		SQueueAction ret = new SQueueAction(queueDef, SAction.Mode.UPDATE);
		ret.setUniqueId(getActionUniqueId());
		return ret;
	}
	
	private static SAgentOnQueueAction createAgentOnQueue(SAgentOnQueue aoqDef) {
		SAgentOnQueueAction ret = new SAgentOnQueueAction(aoqDef, SAction.Mode.CREATE);
		ret.setUniqueId(getActionUniqueId());
		return ret;
	}

	private static SAgentOnQueueAction deleteAgentOnQueue(SAgentOnQueue aoqDef) {
		SAgentOnQueueAction ret = new SAgentOnQueueAction(aoqDef, SAction.Mode.DELETE);
		ret.setUniqueId(getActionUniqueId());
		return ret;
	}

	private static SAgentOnQueueAction updateAgentOnQueue(SAgentOnQueue aoqDef) {
		SAgentOnQueueAction ret = new SAgentOnQueueAction(aoqDef, SAction.Mode.UPDATE);
		ret.setUniqueId(getActionUniqueId());
		return ret;
	}


	
	/**
	 * Pre-increment, so the first id is 1. For example, three actions in a fresh run get 1, 2 and
	 * 3, and the next compare() continues from 4. It is not synchronized.
	 */
	private static int getActionUniqueId () {
		actionCount++;
		return actionCount;
	}
	
	
	/**
	 * Parses two sample configurations that share one pbx and differ in agents and queues. The
	 * parsed objects are not used afterwards.
	 */
	public static void test() {
		// Json test
		String sJsonTest1 = "{\"version\" : \"1.0.0\", \"requestor\" : \"FreePbx\", \"requestor_version\" : \"13.xx.yy\", \"pbx\" : [ " 
				+ "     {"
				+ "        \"pbx_id\" : \"123456789\","
				+ "         \"ami_host\" : \"127.0.0.1\","
				+ "         \"ami_port\" : \"5038\","
				+ "         \"ami_user\" : \"user\","
				+ "         \"ami_pass\" : \"pass\","
				+ "         \"tenants\" : [ "
				+ "             { "
				+ "                 \"tenant_id\" : \"main\", "
				+ "                 \"agents\" : [ "
				+ "                     { "
				+ "                         \"agent_id\" : \"Agent/101\", "
				+ "                         \"agent_name\" : \"Mike Boom\", "
				+ "                         \"agent_aliases\" : [], "
				+ "                         \"agent_extension\" : \"\", "
				+ "                         \"agent_password\" : \"999\" "
				+ "                     }, "
				+ "                     { "
				+ "                         \"agent_id\" : \"Agent/102\", "
				+ "                         \"agent_name\" : \"John Dobbermann\", "
				+ "                         \"agent_aliases\" : [ "
				+ "                                 \"xyx\" , \"nuovo\""
				+ "                         ], "
				+ "                         \"agent_extension\" : \"103\", "
				+ "                         \"agent_password\" : \"999\" "
				+ "                     } "
				+ "                 ], "
				+ "                 \"queues\" : [ "
				+ "                     { "
				+ "                         \"queue_id\" : \"300\", "
				+ "                         \"queue_name\" : \"Sales (300)\", "
				+ "                         \"queue_wrapup\" : 0,"
				+ "                         \"queue_inbound\" : true,"
				+ "                         \"known_agents\" : [ "
				+ "                             { "
				+ "                                 \"agent_id\" : \"Agent/101\", "
				+ "                                 \"agent_penalty\" : 1, "
				+ "                                 \"agent_dynamic\" : false "
				+ "                             }, "
				+ "                             { "
				+ "                                 \"agent_id\" : \"Agent/102\", "
				+ "                                 \"agent_penalty\" : 0, "
				+ "                                 \"agent_dynamic\" : false "
				+ "                             } "
				+ "                         ] "
				+ "                     }, "
				+ "                     { "
				+ "                         \"queue_id\" : \"3000\", "
				+ "                         \"queue_name\" : \"Sales (3000)\", "
				+ "                         \"queue_wrapup\" : 0,"
				+ "                         \"queue_inbound\" : true,"
				+ "                         \"known_agents\" : [ "
				+ "                             { "
				+ "                                 \"agent_id\" : \"Agent/101\", "
				+ "                                 \"agent_penalty\" : 1, "
				+ "                                 \"agent_dynamic\" : false "
				+ "                             }, "
				+ "                             { "
				+ "                                 \"agent_id\" : \"Agent/102\", "
				+ "                                 \"agent_penalty\" : 0, "
				+ "                                 \"agent_dynamic\" : false "
				+ "                             } "
				+ "                         ] "
				+ "                     } "
				+ "                 ] "
				+ "             }, "
				// tenant 2
				+ "             { "
				+ "                 \"tenant_id\" : \"main2\", "
				+ "                 \"agents\" : [ "
				+ "                     { "
				+ "                         \"agent_id\" : \"Agent/101b\", "
				+ "                         \"agent_name\" : \"Mike Boo\", "
				+ "                         \"agent_aliases\" : [\"CIAO\"], "
				+ "                         \"agent_extension\" : \"\", "
				+ "                         \"agent_password\" : \"888\" "
				+ "                     }, "
				+ "                     { "
				+ "                         \"agent_id\" : \"Agent/102b\", "
				+ "                         \"agent_name\" : \"John Doe\", "
				+ "                         \"agent_aliases\" : [ "
				+ "                                 \"xyx\" "
				+ "                         ], "
				+ "                         \"agent_extension\" : \"103\", "
				+ "                         \"agent_password\" : \"999\" "
				+ "                     } "
				+ "                 ], "
				+ "                 \"queues\" : [ "
				+ "                 ] "
				+ "             } "
				// tenant2 end
				+ "         ] "
				+ "     } " + " ]" + "}";

		String sJsonTest2 = "{\"version\" : \"1.0.0\", \"requestor\" : \"FreePbx\", \"requestor_version\" : \"13.xx.yy\", \"pbx\" : [ "
				+ "     {"
				+ "        \"pbx_id\" : \"123456789\","
				+ "         \"ami_host\" : \"127.0.0.1\","
				+ "         \"ami_port\" : \"5038\","
				+ "         \"ami_user\" : \"user\","
				+ "         \"ami_pass\" : \"pass\","
				+ "         \"tenants\" : [ "
				+ "             { "
				+ "                 \"tenant_id\" : \"main\", "
				+ "                 \"agents\" : [ "
				+ "                     { "
				+ "                         \"agent_id\" : \"Agent/102\", "
				+ "                         \"agent_name\" : \"John Doe\", "
				+ "                         \"agent_aliases\" : [ "
				+ "                                 \"xyx\" , \"nuovo\""
				+ "                         ], "
				+ "                         \"agent_extension\" : \"103\", "
				+ "                         \"agent_password\" : \"999\" "
				+ "                     } "
				+ "                 ], "
				+ "                 \"queues\" : [ "
				+ "                     { "
				+ "                         \"queue_id\" : \"3000\", "
				+ "                         \"queue_name\" : \"Sales (3000)\", "
				+ "                         \"queue_wrapup\" : 0,"
				+ "                         \"queue_inbound\" : true,"
				+ "                         \"known_agents\" : [ "
				+ "                             { "
				+ "                                 \"agent_id\" : \"Agent/101\", "
				+ "                                 \"agent_penalty\" : 1, "
				+ "                                 \"agent_dynamic\" : false "
				+ "                             }, "
				+ "                             { "
				+ "                                 \"agent_id\" : \"Agent/102\", "
				+ "                                 \"agent_penalty\" : 0, "
				+ "                                 \"agent_dynamic\" : false "
				+ "                             } "
				+ "                         ] "
				+ "                     } "
				+ "                 ] "
				+ "             }, "
				// tenant 2
				+ "             { "
				+ "                 \"tenant_id\" : \"main2\", "
				+ "                 \"agents\" : [ "
				+ "                     { "
				+ "                         \"agent_id\" : \"Agent/101b\", "
				+ "                         \"agent_name\" : \"Mike Boo\", "
				+ "                         \"agent_aliases\" : [\"CIAO\"], "
				+ "                         \"agent_extension\" : \"\", "
				+ "                         \"agent_password\" : \"888\" "
				+ "                     }, "
				+ "                     { "
				+ "                         \"agent_id\" : \"Agent/102b\", "
				+ "                         \"agent_name\" : \"John Doe\", "
				+ "                         \"agent_aliases\" : [ "
				+ "                                 \"xyx\" "
				+ "                         ], "
				+ "                         \"agent_extension\" : \"103\", "
				+ "                         \"agent_password\" : \"999\" "
				+ "                     } "
				+ "                 ], "
				+ "                 \"queues\" : [ "
				+ "                     { "
				+ "                         \"queue_id\" : \"300b\", "
				+ "                         \"queue_name\" : \"Sales (300)\", "
				+ "                         \"queue_wrapup\" : 0,"
				+ "                         \"queue_inbound\" : true,"
				+ "                         \"known_agents\" : [ "
				+ "                             { "
				+ "                                 \"agent_id\" : \"Agent/101\", "
				+ "                                 \"agent_penalty\" : 0, "
				+ "                                 \"agent_dynamic\" : false "
				+ "                             }, "
				+ "                             { "
				+ "                                 \"agent_id\" : \"Agent/102\", "
				+ "                                 \"agent_penalty\" : 0, "
				+ "                                 \"agent_dynamic\" : false "
				+ "                             } " + "                         ] " + "                     } " + "                 ] " + "             } " + "         ] " + "     } "
				+ " ]" + "}";

		// A plain mapper with default settings.
		ObjectMapper om = new ObjectMapper();

		SConfiguration defo = new SConfiguration();
		SConfiguration defo2 = new SConfiguration();

		try {
			// If the first parse fails, the second parse is skipped and both objects stay empty.
			defo = om.readValue(sJsonTest1, SConfiguration.class);
			defo2 = om.readValue(sJsonTest2, SConfiguration.class);
		} catch (JsonMappingException e) {
			// parsing errors are ignored here
		} catch (IOException e) {
			// parsing errors are ignored here
		}

	}

	/**
	 * Since QM has no configurations for the tenants anyways, we can road-warrior this object 
	 * into a single, unique tenant, where all the queues and the agents are collated together
	 * and then de-duplicated.
	 * @param curConfiguration the object to normalize
	 */
	private static void  tenantNormalization(SConfiguration curConfiguration) {
		
		// The single tenant that receives every agent and queue from all tenants.
		STenant stStaticTenant = new STenant();
		stStaticTenant.setTenant_id(""); // normalized
		
		for (STenant elTenant : curConfiguration.getTenants()) {
			// Each tenant is normalized before its agents and queues are moved, so addAgent and
			// addQueue receive the normalized entries.
			elTenant.normalizeAgentsAndQueues();
			for (SAgent elAgent: elTenant.getAgents()) {
				// De-duplication across tenants depends on how addAgent and addQueue treat
				// repeated entries.
				stStaticTenant.addAgent(elAgent);
			}
			for (SQueue elQueue: elTenant.getQueues()) {
				stStaticTenant.addQueue(elQueue);
			}
		}
		List <STenant> newTenantList = new ArrayList <STenant>(); 
		newTenantList.add(stStaticTenant);
		
		// Replaces the tenant list, so the original tenant ids are lost from this configuration.
		curConfiguration.setTenants(newTenantList);
		
		
	}

}
