/*
 * Models a training assignment that points either at a course by numeric id or at a URL, with
 * CourseId == -1 marking URL mode. setUrl, setId and fromCBTDao switch between the two modes.
 * getData and setData flatten the task into three string parameters (kind, URL-or-id, title) and
 * rebuild it in that order. getUrl fills the [u]/[U] placeholder with the login stored by
 * updateUserInformation, and that URL becomes the view-detail action. Sends default the validity
 * window to one week, and a user send also logs an event in the agent's history.
 */
package it.garlevan.app.queuemetrics.tasks;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.configurazione.AgentHistory;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.Date;

/**
 * Training task
 */
public class TrainingTask extends BasicTask {
    
    /**
     * Holds the course id in id mode and -1 in URL mode; between setData(0) and setData(1) it
     * briefly holds the kind flag instead.
     */
    private int CourseId = -1;
    private String CourseTitle = "";
    private String Url = "";
    /**
     * Login of the user set by updateUserInformation; while it is empty, getUrl leaves the
     * placeholders untouched.
     */
    private String AgentCode = "";
    private static final int TRAINING_UNSPECIFIED_ID = -1;
    private static final int TRAINING_BY_ID = 0;
    private static final int TRAINING_BY_URL = 1;

    
    
    @Override
    public void initValidActions() {
        getValidActions().disputedAction = "";
    }
    

    @Override
    public int getTypeId() {return TaskFactory.TASK_TYPE_TRAINING;}

    @Override
    public String getTypeString() {return "Training";}
    
    @Override
    public String getIconName() {
        return "/img/icons_silk/book.png";
    }
    
    @Override
    public String getTitle() {
        return "Training: "+(CourseTitle.length()>0?CourseTitle:" - ");
    }

    @Override
    protected String getData(int nPar) {
        String ret = "";
        switch (nPar) {
            // Example: a URL-mode task gives "1", its URL and its title; setData(0,"1") then makes
            // CourseId equal TRAINING_BY_URL, so setData(1, url) takes the URL branch.
            case 0: ret = ((CourseId == -1)?"1":"0"); break;
            case 1: ret = ((CourseId == -1)?sanitizeNullString(Url):""+CourseId); break;
            case 2: ret = sanitizeNullString(CourseTitle); break;
        }
        return ret;
    }

    @Override
    protected BasicTask setData (int nPar, String value) {
        switch(nPar) {
            case 0:
                // Stores the kind flag (0 by id, 1 by URL) that case 1 reads, so parameter 0 must
                // be applied before parameter 1.
                CourseId = U.cint(value);
                break;
            case 1:
                // parameter 0 holds the training kind; parameter 1 is then either a URL or a course id
                if (CourseId==TRAINING_BY_URL) {
                    CourseId = TRAINING_UNSPECIFIED_ID;
                    Url = value;
                    getValidActions().viewDetailAction = getUrl();
                } else {
                    CourseId = U.cint(value);
                    Url = "";
                }   
                break;
            case 2:
                CourseTitle = value;
                break;
        }        
        return this;
    }
    
    
    @Override
    public String getMessage() {
        String s = "";
        if (CourseId==TRAINING_UNSPECIFIED_ID) {
            s +="URL: "+getUrl()+"<br/>";
            // Skips the title when it equals the URL ignoring case, so a title copied from the URL
            // is not shown twice.
            if (CourseTitle.compareToIgnoreCase(Url)!=0) {
                s += CourseTitle+"<br/>";
            }
        } else {
            s +="Id: "+CourseId+"<br/>";
            s += CourseTitle+"<br/>";
        }
        
        return s+super.getMessage();
    }
    
    @Override
    public String getMessageForIcon() {
        if (CourseTitle.isEmpty()) {
            if (CourseId==TRAINING_UNSPECIFIED_ID) {
                return getUrl();
            } else {
                return "Id: "+CourseId;
            }
        } else {
            return CourseTitle;
        }
    }
    
    
    

    
    @Override
    public BasicTask sendToUser(int idUtenteA, Date dtStart, Date dtEnd, Connection conn, LUser user, String reason) throws TechException, OptiLockException {
        if (dtStart==null) dtStart = new Date();
        // 604800000 ms is 7 × 24 × 3600 × 1000, so a missing end date becomes one week after the
        // start.
        if (dtEnd==null) dtEnd = new Date(dtStart.getTime() + 604800000L);
        super.sendToUser(idUtenteA, dtStart, dtEnd, conn, user, reason);
        
        // get the agent id
        int agId = FA.fromUserIDToAgentId(conn, idUtenteA);
        // Reached only after super.sendToUser returns without an exception; the event links the
        // agent resolved from the target user to this task id and the reason.
        AgentHistory eh = new AgentHistory(conn, user);
        eh.addCBTEvent(agId, getTaskId(), reason);       
        
        return this;
    }
 
    @Override
    public BasicTask sendToGroup(int idGruppoA, Date dtStart, Date dtEnd, Connection conn, LUser user) throws TechException, OptiLockException {
        if (dtStart==null) dtStart = new Date();
        if (dtEnd==null) dtEnd = new Date(dtStart.getTime() + 604800000L);
        return super.sendToGroup(idGruppoA, dtStart, dtEnd, conn, user);
    }

      
    public TrainingTask setUrl (String url) {
        CourseId = -1;
        this.Url = url;
        return this;
    }
    
    public String getUrl() {
        String url ="";
        url = Url;
        if (!AgentCode.isEmpty()) {
            // Example: "course?agent=[u]" with login "a101" becomes "course?agent=a101".
            url = url.replace("[u]", AgentCode);
            url = url.replace("[U]", AgentCode);
        }
        return url; 
    };

    @Override
    protected void updateUserInformation(LUser user) {
        AgentCode = user.getLogin();
        // Recomputed here because setData may have published the URL before the login was known.
        getValidActions().viewDetailAction = getUrl();
    }
    
    public TrainingTask setId(int id) {
        Url = "";
        this.CourseId = id;
        return this;
    }
    
    public TrainingTask setTitle (String title) {
        this.CourseTitle = title;
        return this;
    }
    
    public boolean isTrainingById() {
        return (CourseId!=TRAINING_UNSPECIFIED_ID);
    }
    
    public TrainingTask fromCBTDao(CBTDao dao) {
        setTitle(dao.getDescription());
        // setUrl sets CourseId to -1, so a task built from a CBT record always ends in URL mode.
        setUrl(dao.getUrl());
        return this;
    }

    
}
