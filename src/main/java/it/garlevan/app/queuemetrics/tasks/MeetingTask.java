/*
 * A meeting task whose payload is a date, a duration and a title, kept in BasicTask's three data
 * slots. getMessage and getMessageForIcon format the date with the decoder's dateformat_complete
 * pattern, so setoDec must be called first. sendToUser saves the task and then records a meeting
 * event in the recipient agent's history, using the id that the save assigned.
 */
package it.garlevan.app.queuemetrics.tasks;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.configurazione.AgentHistory;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;

import java.sql.Connection;
import java.util.Date;

public class MeetingTask extends BasicTask {
    @Override
    public int getTypeId() {
        return TaskFactory.TASK_TYPE_MEETING;
    }
    @Override
    public String getTypeString() {
        return "Meeting";
    }
    @Override
    public String getIconName() {
        return "/img/icons_silk/group_go.png";
    }

    private String meetingTitle = "";
    private int meetingDuration = 0;
    /**
     * Defaults to the moment the object is created.
     */
    private java.util.Date meetingDate = new java.util.Date();

    @Override
    public String getTitle() {
        return "Meeting: " + ( (meetingTitle.length() > 0) ? meetingTitle : " - " );
    }

    /**
     * Slot 0 holds the date as yyyy-MM-dd HH:mm:ss, slot 1 the duration as a number, and slot 2
     * the title, with an empty title written as "-". Any other n gives an empty string.
     */
    protected String getData(int n) {
        String r = "";
        switch( n ) {
            case 0: r = U.gtData( "yyyy-MM-dd HH:mm:ss" , meetingDate ); break;
            case 1: r = "" + meetingDuration; break;
            case 2: r = sanitizeNullString( meetingTitle ); break;
        }
        return r;
    }

    /**
     * Reverses getData, and any other n is ignored. An empty title written as "-" comes back as
     * "-", not as an empty string.
     */
    protected BasicTask setData(int n, String value) {
        switch( n ) {
            case 0: meetingDate = U.stringToDate( value, "yyyy-MM-dd HH:mm:ss" ); break;
            case 1: meetingDuration = U.cint( value ); break;
            case 2: meetingTitle = value; break;
        }
        return this;
    }

    /**
     * Removes the dispute action and keeps the others at their defaults.
     */
    public void initValidActions() {
        getValidActions().disputedAction = "";
    }

    public String getMessage() {
        String base = super.getMessage();
        String r = base + "\nDate: " + U.gtData( getoDec().k( "dateformat_complete" ), meetingDate ) + "\n";
        // A zero duration is left out. Any other duration is formatted as hours, minutes and
        // seconds by DateTimeLocalizer.
        if ( meetingDuration != 0 ) {
            r = r + "<br/>Duration: " + new DateTimeLocalizer( getoDec() ).getHMSduration( meetingDuration );
        }
        return r;
    }

    protected void updateUserInformation(LUser oU) {
        // Di default, non fa niente ...
    }

    public String getMessageForIcon() {
        return super.getMessage() + "  " + U.gtData( getoDec().k( "dateformat_complete" ), meetingDate );
    }

    @Override
    public BasicTask sendToUser(int u, java.util.Date validFrom, java.util.Date expiresOn, Connection conn, LUser oU, String loggedInfo) throws TechException, OptiLockException {
        if ( validFrom == null ) validFrom = new java.util.Date();
        // Same one-week default as FlagTask: 604,800,000 ms after validFrom.
        if ( expiresOn == null ) expiresOn = new java.util.Date( validFrom.getTime() + (1000 * 3600 * 24 * 7) ); // Una settimana...

        // The save comes first so that getTaskId below returns the id of a newly inserted task
        // rather than 0.
        super.sendToUser(u, validFrom, expiresOn, conn, oU, loggedInfo);

        // Scrive all'agente che ha un nuovo meeting
        int agentId = FA.fromUserIDToAgentId( conn,u );
        // The event is recorded for the agent mapped from user u through FA.fromUserIDToAgentId,
        // and it carries loggedInfo.
        AgentHistory oAH = new AgentHistory( conn, oU );
        oAH.addMeetingEvent( agentId, this.getTaskId(), loggedInfo );

        return this;
    }

    public void setMeetingTitle(String meetingTitle) {
        this.meetingTitle = meetingTitle;
    }

    public void setMeetingDate(Date meetingDate) {
        this.meetingDate = meetingDate;
    }

    public void setMeetingDuration(int meetingDuration) {
        this.meetingDuration = meetingDuration;
    }
}
