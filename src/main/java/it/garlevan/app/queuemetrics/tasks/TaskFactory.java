package it.garlevan.app.queuemetrics.tasks;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * General purpose class to manage the entire set of basic tasks.
 * 
 * Task types are listed in the TASK_TYPE_* constants.
 */
public class TaskFactory {
    
	private final static Logger logger = LoggerFactory.getLogger(TaskFactory.class);
    
    public static final int TASK_TYPE_NOTES = 100;
    public static final int TASK_TYPE_QA = 101;
    public static final int TASK_TYPE_TRAINING = 102;
    public static final int TASK_TYPE_MEETING = 103;
    public static final int TASK_TYPE_FLAG = 104;
    public static final int TASK_TYPE_RECALL = 105;
    public static final int TASK_TYPE_TODO = 106;
    
    public static final int TASK_LIST_COLUMN_ID = 0;
    public static final int TASK_LIST_COLUMN_NAME = 1;
    public static final int TASK_LIST_COLUMN_ICON = 2;
    
    public static class TaskFinder {
    	private Class myClass;
    	private int dbId;
    	

    	public TaskFinder setClasse(Class myClass) {
			this.myClass = myClass;
			return this;
		}

		public TaskFinder setId(int id) {
			this.dbId = id;
			return this;
		}
		
		
		/**
		 * Sample instances are created only to read their class and type id, so each task class
		 * needs a no-argument constructor.
		 */
		public TaskFinder setup(BasicTask t) {
			setClasse(t.getClass());
			setId(t.getTypeId());
			return this;
		}


		public int getId() {
			return dbId;
		}

		public Class getClasse() {
			return myClass;
		}
		
    }
    
    /**
     * buildTask searches this table by type id, so each task class must appear once with its own
     * TASK_TYPE_* id; the order also sets the row order in getTaskListInReadableFormat.
     */
    private static final TaskFinder TASKS[] = {
    	new TaskFinder().setup(new NotesTask()),
    	new TaskFinder().setup(new QATask()),
    	new TaskFinder().setup(new TrainingTask()),
    	new TaskFinder().setup(new MeetingTask()),
    	new TaskFinder().setup(new FlagTask()),        
        new TaskFinder().setup(new RecallTask()), 
    	new TaskFinder().setup(new TodoTask()),
    };
    

    public static BasicTask buildTask(int typeId) {
    	for (TaskFinder finder:TASKS) {
    		if (finder.getId() == typeId) {
            	Class c = finder.getClasse();

                BasicTask rW = null;

        		try {
    				// If instantiation fails, an UnknownTask is returned so callers still receive
    				// a usable object rather than an exception.
    				rW = (BasicTask) U.newInstance(c);
    			} catch (TechException e) {
    				logger.error(U.stringifyException(e));
    				rW = new UnknownTask();
    			}
                
                // Initializes the valid actions for the given instance
                rW.initValidActions();
                return rW;
    		}
    	}
    	// Unknown type ids give an UnknownTask instead of null.
    	return new UnknownTask();
    }

    
    /**
     * Load a specific task and builds a TrainingTask object reading
     * information from the latest CBT Version.
     * 
     * @param cbtName
     * @param c
     * @param oUser
     * @return
     * @throws TechException 
     * @throws OptiLockException 
     */
    public static BasicTask buildCBTTask(String cbtName, Connection c, LUser oUser, boolean autodecy) throws TechException, OptiLockException {
        // A CBT name that is not found gives an UnknownTask, which callers must be ready for.
        CBTDao cDao = CBTPersister.loadByName(cbtName, c, oUser);
        
        if(cDao == null) return new UnknownTask();
        
        // Build the task
        BasicTask oTask = TaskFactory.buildTask(TaskFactory.TASK_TYPE_TRAINING);
        
        ((TrainingTask) oTask).fromCBTDao(cDao);
        
        // Do not increase tracking if we're preparing a Task
        // for just displaying without shipping it
        if(autodecy) {
            // Increase the tracking
            cDao.incTrack();
            // The usage counter is saved only when autodecy is true, so building a task just to
            // display it leaves the count unchanged.
            CBTPersister.saveCBT(cDao, c, oUser);
        }
        
        // ..and return
        return oTask;
    }
    
    
    /**
     * 
     * Loads all QA tasks, without reading their call id.
     * 
     * @param c
     * @param oDec
     * @param oUser
     * @return
     * @throws TechException 
     */
    public static BasicTask[] loadQATaskForUdate161S7(Connection c, LDecoder oDec, LUser oUser) throws TechException {
        // Builds our list    
        LTable tDys = SQL.selectLt(c,
                "SELECT task_id, to_user, to_class, task_type, "
                + "       task_status, related_to, refers_to, message, "
                + "       data1, data2, data3, notes, valid_from, "
                + "       expires_on, processed_on, "
                + "       sys_dt_creazione, sys_user_creazione, "
                + "       sys_dt_modifica, sys_user_modifica, sys_optilock, "
                + "       pID, pFamily "
                + "  FROM qm_tasks "
                + " WHERE task_type = " + TASK_TYPE_QA);

        // Make space for all the tasks
        BasicTask []tskList = new BasicTask[tDys.numRows()];

        // Loads everything.
        for(int ubic = 0; ubic < tDys.numRows(); ++ubic) {
            // The task type is forced to 101 by the query, so every result is a QATask; call_id is
            // not selected and is left unset.
            BasicTask t=buildTask(tDys.getI(ubic, 3));
            // Columns 17 and 18, the modification fields, are read but never applied.
            t.setTaskId(tDys.getI(ubic, 0))
                    .setoDec(oDec)
                    .setUserTo(tDys.getI(ubic, 1))
                    .setClassTo(tDys.getI(ubic, 2))
                    .setTaskStatus(tDys.getI(ubic, 4))
                    .setRelatedTo(tDys.getI(ubic, 5))
                    .setReferences(tDys.getI(ubic, 6))
                    .setMessage(tDys.getS(ubic, 7))
                    .setData(0, tDys.getS(ubic, 8))
                    .setData(1, tDys.getS(ubic, 9))
                    .setData(2, tDys.getS(ubic, 10))
                    .setNotes(tDys.getS(ubic, 11))
                    .setValidFrom(mk(tDys.getS(ubic, 12)))
                    .setExpiresOn(mk(tDys.getS(ubic, 13)))
                    .setProcessedOn(mk(tDys.getS(ubic, 14)))
                    .setCreatedOn(mk(tDys.getS(ubic, 15)))
                    .setUserFrom(tDys.getI(ubic, 16))
                    .setOptilock(tDys.getI(ubic, 19))
                    .setProcessId(tDys.getS(ubic, 20))
                    .setProcessFamily(tDys.getS(ubic, 21));
            
            // Updates user info only if LUser instance is present.
            if(oUser != null) {
                t.updateUserInformation(oUser);
            }    
            tskList[ubic] = t;
        }

        // ..and done
        return tskList;
    }
    
    
    /**
     * General purpose function to load a bunch of generic tasks, based
     * on the specified where clause
     * @param c
     * @param oDec
     * @param oUser
     * @param where
     * @return
     * @throws TechException 
     */
    public static BasicTask[] loadTasks(Connection c, LDecoder oDec, LUser oUser, String where) throws TechException {
        // Builds our list    
        LTable tDys = SQL.selectLt(c,
                "SELECT task_id, to_user, to_class, task_type, "
                + "       task_status, related_to, refers_to, message, "
                + "       data1, data2, data3, notes, valid_from, "
                + "       expires_on, processed_on, "
                + "       sys_dt_creazione, sys_user_creazione, "
                + "       sys_dt_modifica, sys_user_modifica, sys_optilock, "
                + "       pID, pFamily, call_id "
                + "  FROM qm_tasks "
                + " WHERE " + where);

        // Make space for all the tasks
        BasicTask []tskList = new BasicTask[tDys.numRows()];

        // Loads everything.
        for(int ubic = 0; ubic < tDys.numRows(); ++ubic) {
            // The where text is placed into the SQL as is, so callers must pass a complete and
            // properly quoted condition.
            BasicTask t=buildTask(tDys.getI(ubic, 3));
            t.setTaskId(tDys.getI(ubic, 0))
                    .setoDec(oDec)
                    .setUserTo(tDys.getI(ubic, 1))
                    .setClassTo(tDys.getI(ubic, 2))
                    .setTaskStatus(tDys.getI(ubic, 4))
                    .setRelatedTo(tDys.getI(ubic, 5))
                    .setReferences(tDys.getI(ubic, 6))
                    .setMessage(tDys.getS(ubic, 7))
                    .setData(0, tDys.getS(ubic, 8))
                    .setData(1, tDys.getS(ubic, 9))
                    .setData(2, tDys.getS(ubic, 10))
                    .setNotes(tDys.getS(ubic, 11))
                    .setValidFrom(mk(tDys.getS(ubic, 12)))
                    .setExpiresOn(mk(tDys.getS(ubic, 13)))
                    .setProcessedOn(mk(tDys.getS(ubic, 14)))
                    .setCreatedOn(mk(tDys.getS(ubic, 15)))
                    .setUserFrom(tDys.getI(ubic, 16))
                    .setOptilock(tDys.getI(ubic, 19))
                    .setProcessId(tDys.getS(ubic, 20))
                    .setProcessFamily(tDys.getS(ubic, 21))
                    .setCallId(tDys.getS(ubic, 22));
            // Updates user info only if LUser instance is present.
            if(oUser != null) {
                t.updateUserInformation(oUser);
            }
            tskList[ubic] = t;
        }

        // ..and done
        return tskList;
    }

    /**
     * General purpose function to load a bunch of generic tasks, based
     * on the specified list of task ids
     * @param c
     * @param oDec
     * @param oUser
     * @param taskIds
     * @return
     * @throws TechException 
     */
    public static BasicTask[] loadTasks(Connection c, LDecoder oDec, LUser oUser, List taskIds) throws TechException {
        // Do we have at least 1 entry?
        if(taskIds.isEmpty()) return new BasicTask[]{};
        // Construct the WHERE clause (fortunately we have a list of ints)
        StringBuilder nums = new StringBuilder();
        // The list must hold Integer values; any other element type fails the cast. Ids are joined
        // with ", ", so [3, 8] gives "task_id IN ( 3, 8 )".
        for(int ubic = 0; ubic < taskIds.size(); ++ubic) {
            Integer val = (Integer) taskIds.get(ubic);
            if(ubic > 0) nums.append(", ");
            nums.append(val.toString());
        }
        // Calls the real thing and returns results
        return loadTasks(c, oDec, oUser, " task_id IN ( " + nums.toString() + " )");
    }
    
    private static Date mk(String v) {
        // Dates are parsed in the database text format "yyyy-MM-dd HH:mm:ss".
        return U.stringToDate(v, "yyyy-MM-dd HH:mm:ss");
    }
    
    /**
     * Loads all elements of a given task
     * @param c
     * @param oDec
     * @param oUser
     * @param taskId
     * @return
     * @throws TechException 
     */
    public static BasicTask loadTask(Connection c, LDecoder oDec, LUser oUser, int taskId) throws TechException {
        // Builds our list    
        BasicTask[] lst = loadTasks(c, oDec, oUser, " task_id = " + taskId); 
        // Do we have something?  
        if(lst.length != 1) throw new TechException("Could not instantiate task#" + taskId);
        // ..and done
        return lst[0];
    }
    
    /**
     * Loads all elements of a given callId
     * @param c
     * @param oDec
     * @param oUser
     * @param callId
     * @return 
     * @throws TechException 
     */
    public static List<BasicTask> loadTasksById(Connection c, LDecoder oDec, LUser oUser, String callId) throws TechException {
        List<BasicTask> rW = new ArrayList<BasicTask>();
        if(!callId.isEmpty()) {
            // The call id is quoted through SQL.qq. An empty call id skips the query and returns
            // an empty list.
            BasicTask[] lst = loadTasks(c, oDec, oUser, " call_id = " + SQL.qq(callId));
            if(lst != null) {
                rW.addAll(Arrays.asList(lst));
            }
        }
        // ..and done
        return rW;
    }
    
    
    /**
     * Returns the number of tasks that the given user needs to complete.
     * 
     * @param c
     * @param userId
     * @return
     * @throws TechException
     */
    public static int getNumberOfTasksToBeCompleted(Connection c, int userId) throws TechException {
        String where = getSqlClauseTasksToBeCompleted(userId);
        
        String sql = "SELECT COUNT(*) "
                + "  FROM qm_tasks "
                + " WHERE " + where;
        
        return SQL.selectInt(c, sql);
    }

    /**
     * Returns the list of tasks that the given user needs to complete.
     * 
     * @param c
     * @param oDec
     * @param oUser
     * @param userId
     * @return
     * @throws TechException
     */
    public static BasicTask[] getTasksToBeCompleted(Connection c, LDecoder oDec, LUser oUser, int userId) throws TechException {
        String where = getSqlClauseTasksToBeCompleted(userId);
        
        return loadTasks(c, oDec, oUser, where);
    }
    
    /**
     * Defines where clause for tasks that the given user needs to complete.
     * 
     * @param userId
     * @return
     */
    public static String getSqlClauseTasksToBeCompleted(int userId) {
        // Status 0 is the open state counted by getNumberOfTasksToBeCompleted and listed by
        // getTasksToBeCompleted.
        String where = " to_user = " + userId + " " +
        		"AND task_status =  0";
        
        return where;
    }
    
    /**
     * Updates on-the-fly URL for any TRAINING task still awaiting completion with a specific URL
     * 
     * @param c
     * @param u
     * @throws TechException
     */
    public static void updateURLsForOpenTrainingTasks(Connection c, LDecoder dec, LUser u, String URLWhere, String URLTo) throws TechException, OptiLockException {
        // Check input data
        if(URLWhere.isEmpty() || URLTo.isEmpty() || URLWhere.compareToIgnoreCase(URLTo) == 0) return;
        // Loads all open TASK Training items
        BasicTask [] tt = TaskFactory.loadTasks(c, dec, null, getSqlClauseTrainingTasksToBeCompleted());
        // Walk thru them and replace the URL
        for(BasicTask it : tt) {
            // The cast holds because the where clause selects only training tasks.
            TrainingTask tr = (TrainingTask) it;
            // Do we need to apply this on-the-fly?
            if(!tr.isTrainingById() && tr.getUrl().compareToIgnoreCase(URLWhere) == 0) {
                tr.setUrl(URLTo);
                tr.saveTask(c, u);
            }
        }
    }
    
    /**
     * Defines where clause for training tasks which user needs to complete.
     * 
     * @return
     */
    public static String getSqlClauseTrainingTasksToBeCompleted() {
        String where = " task_type = " + TaskFactory.TASK_TYPE_TRAINING + " " +
                "AND task_status = 0";
        
        return where;
    }

    
    /**
     * returns an LTable with the list of supported tasks in a readable format
     * 
     * @return
     */
    public static LTable getTaskListInReadableFormat(boolean addEmpty) {
        LTable rc = new LTable();
        if(addEmpty) {
            // The optional placeholder row takes id 0 and comes before all real task types.
            rc.putI(0, TASK_LIST_COLUMN_ID, 0);
            rc.putS(0, TASK_LIST_COLUMN_NAME, "-");
            rc.putS(0, TASK_LIST_COLUMN_ICON, "");
        }
        
        for(TaskFinder a : TASKS) {
            Class c = a.getClasse();

            try {
                BasicTask t = (BasicTask) U.newInstance(c);
                
                final String typeString = t.getTypeString();
                final int typeId = t.getTypeId();
                final String iconName = t.getIconName();
                
                int nxt = rc.numRows();
                rc.putI(nxt, TASK_LIST_COLUMN_ID, typeId);
                rc.putS(nxt, TASK_LIST_COLUMN_NAME, typeString);
                rc.putS(nxt, TASK_LIST_COLUMN_ICON, iconName);
            } catch (TechException e) {
                logger.error(U.stringifyException(e));
            }
        }
        
        return rc;
    }
    
}
