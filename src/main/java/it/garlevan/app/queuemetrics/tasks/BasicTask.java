/*
 * Abstract base for the task types stored in the qm_tasks table. It holds the shared fields
 * (recipients, status, process ids, message, validity window, notes, optimistic lock counter) and
 * writes them with saveTask. Jackson picks the concrete subclass from the typeString property
 * using the listed names, and it skips oDec, the decoder MeetingTask uses to format dates. Each
 * subclass maps its own payload onto three data slots through getData and setData, which saveTask
 * writes to data1 to data3. sendToUser and sendToGroup set the recipient and dates and then save,
 * so a new task gets its id at that moment.
 */
package it.garlevan.app.queuemetrics.tasks;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.Date;

@JsonIgnoreProperties(value = { "oDec" })
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "typeString")
@JsonSubTypes({ @JsonSubTypes.Type(value = NotesTask.class, name = "Notes"),
        @JsonSubTypes.Type(value = QATask.class, name = "QA"),
        @JsonSubTypes.Type(value = TrainingTask.class, name = "Training"),
        @JsonSubTypes.Type(value = MeetingTask.class, name = "Meeting"),
        @JsonSubTypes.Type(value = FlagTask.class, name = "Flag"),
        @JsonSubTypes.Type(value = RecallTask.class, name = "Recall"),
        @JsonSubTypes.Type(value = TodoTask.class, name = "Todo"),
        @JsonSubTypes.Type(value = UnknownTask.class, name = "Unknown")
})


public abstract class BasicTask {
    // Not serialized. It must be set with setoDec before calling MeetingTask's getMessage or
    // getMessageForIcon, since both call getoDec().k.
    private LDecoder oDec = null;

    public LDecoder getoDec() {
        return oDec;
    }

    public BasicTask setoDec(LDecoder oDec) {
        this.oDec = oDec;
        return this;
    }

    // Values written to task_status. A new task starts as STATUS_TBD, and the three KO codes
    // separate the disputed, refused and rejected outcomes.
    public static final int STATUS_TBD = 0;
    public static final int STATUS_OK = 1;
    public static final int STATUS_KO_DISPUTED = 2;
    public static final int STATUS_KO_REFUSED = 3;
    public static final int STATUS_KO_REJECTED = 4;
    // Written to task_type on every save.
    abstract public int getTypeId();
    // Flag, Meeting and Notes return the same name they are registered under in JsonSubTypes,
    // which is the value of the typeString property.
    abstract public String getTypeString();
    abstract public String getIconName();

    // Zero means not stored yet: saveTask inserts while this is 0 and updates by this id
    // afterwards.
    private int taskId = 0;
    private int userFrom = 0;
    private int userTo = 0;
    private int classTo = 0;
    private int taskStatus = STATUS_TBD;
    private int relatedTo = 0;
    private int references = 0;

    private String callId = "";
    private String processId = "";
    private String processFamily = "";
    private String message = "";

    // Getters and setters copy these dates, so a caller cannot change them through a shared
    // reference. saveTask formats them as yyyy-MM-dd HH:mm:ss. createdOn is not written by
    // saveTask.
    private java.util.Date validFrom = null;
    private java.util.Date expiresOn = null;
    private java.util.Date processedOn = null;
    private java.util.Date createdOn = null;

    private String notes = "";

    // The lock value read with the row. saveTask passes it to SQL.updateSql together with the
    // #OPTILOCK# marker.
    private int optilock = 0;

    // Action names offered for each outcome, where an empty string means the action is not
    // offered. By default the four outcomes all use qm_task_process and there is no detail view.
    public static class validActions {
        public String acceptedAction = "qm_task_process";
        public String disputedAction = "qm_task_process";
        public String refusedAction = "qm_task_process";
        public String rejectedAction = "qm_task_process";
        public String viewDetailAction = "";
        /**
         * Package-private helper that turns every action off, including the detail view.
         */
        void resetAllActionsToNone() {
            acceptedAction = "";
            disputedAction = "";
            refusedAction = "";
            rejectedAction = "";
            viewDetailAction = "";
        }
    }
    public validActions actions = new validActions();

    // Stamps processedOn with the current time. It then either inserts a new row and keeps the id
    // returned by the insert, or updates the row matching taskId. Strings go through
    // SQL.quoteString, and the #...# markers are passed on to the SQL helpers along with oU. It
    // returns the task id in both cases.
    public int saveTask( Connection oConn, LUser oU ) throws TechException, OptiLockException {

        processedOn = new java.util.Date();

        // Example: a fresh task with taskId 0 is inserted. If the insert yields 57, taskId becomes
        // 57 and the next save updates row 57.
        if ( taskId == 0 ) {
            taskId = U.cint( SQL.insertSql(oConn,
                    "INSERT INTO `qm_tasks` (to_user, to_class, task_type, task_status, " +
                                  "pID, pFamily, " +
                                  "related_to, refers_to, call_id, message, " +
                                  "data1, data2, data3, notes, " +
                                  "valid_from, expires_on, processed_on, " +
                                  "#INS_COLS#) " +
                          "VALUES(" + userTo + "," + classTo + "," + getTypeId() + "," + taskStatus + "," +
                                  "'" + SQL.quoteString( processId ) + "','" + SQL.quoteString( processFamily ) + "'," +
                                  relatedTo + "," + references + ",'" + SQL.quoteString( callId ) + "','" + SQL.quoteString( message ) + "'," +
                                  "'" + SQL.quoteString( getData( 0 ) ) + "','" + SQL.quoteString( getData( 1 ) ) + "','" + SQL.quoteString( getData( 2 ) ) + "','" + SQL.quoteString( notes ) + "'," +
                                  "'" + U.gtData( "yyyy-MM-dd HH:mm:ss", validFrom ) + "','" + U.gtData( "yyyy-MM-dd HH:mm:ss", expiresOn ) + "','" + U.gtData( "yyyy-MM-dd HH:mm:ss", processedOn ) + "', " +
                                    "#INS_VALS#)", oU ) );
        } else {
            // Numbers are written as quoted strings here, unlike in the insert. The #OPTILOCK#
            // marker in the WHERE clause is paired with the current optilock value, which is
            // passed as the last argument.
            SQL.updateSql( oConn,"UPDATE `qm_tasks` " +
                      "      SET to_user = '" + userTo + "'," +
                      "          to_class = '" + classTo + "'," +
                      "          task_type = '" + getTypeId() + "'," +
                      "          task_status = '" + taskStatus + "'," +
                      "          pID = '" + SQL.quoteString( processId ) + "'," +
                       "          pFamily = '" + SQL.quoteString( processFamily ) + "'," +
                      "          related_to = '" + relatedTo + "'," +
                      "          refers_to = '" + references + "'," +
                      "          call_id = '" + SQL.quoteString( callId ) + "'," +
                      "          message = '" + SQL.quoteString( message ) + "'," +
                      "          data1 = '" + SQL.quoteString( getData( 0 ) ) + "'," +
                      "          data2 = '" + SQL.quoteString( getData( 1 ) ) + "'," +
                      "          data3 = '" + SQL.quoteString( getData( 2 ) ) + "'," +
                      "          notes = '" + SQL.quoteString( notes ) + "'," +
                      "          valid_from = '" + U.gtData( "yyyy-MM-dd HH:mm:ss" , validFrom ) + "'," +
                      "          expires_on = '" + U.gtData( "yyyy-MM-dd HH:mm:ss" , expiresOn ) + "'," +
                      "          processed_on = '" + U.gtData( "yyyy-MM-dd HH:mm:ss" , processedOn ) + "'," +
                      "          #UPD_FIELDS# " +
                      "    WHERE task_id = " + taskId + " AND #OPTILOCK#", oU, Integer.toString( getOptilock() ) );
        }

        return taskId;
    }

    // Public views of the three payload slots. What each slot holds is decided by the subclass.
    public String getData1() { return getData(0); }
    public String getData2() { return getData(1); }
    public String getData3() { return getData(2); }
    public BasicTask setData1( String s ) {
        return( setData( 0, s ) );
    }
    public BasicTask setData2( String s ) {
        return( setData( 1, s ) );
    }
    public BasicTask setData3( String s ) {
        return( setData( 2, s ) );
    }
    // n is 0, 1 or 2, for data1, data2 and data3 respectively.
    abstract protected String getData( int n );
    abstract protected BasicTask setData(int n, String value );

    // Turns an empty string into "-", so a blank value is stored as a dash. Any other value is
    // returned unchanged.
    protected String sanitizeNullString( String value ) {
        if ( value.length() == 0 ) return "-";
        else return value;
    }

    // Lets each subclass adjust the defaults in actions, for example by clearing one of them.
    abstract public void initValidActions();
    public validActions getValidActions() {
        // actions is public and may have been set to null, in which case fresh defaults are
        // created.
        if ( actions == null ) actions = new validActions();
        return actions;
    }
    protected void setValidActions( validActions oV ) {
        actions = oV;
    }
    // FlagTask, MeetingTask and NotesTask all leave this empty.
    abstract protected void updateUserInformation( LUser oU );

    // Addresses the task to user u and saves it at once. loggedInfo is not used here, but it is
    // passed on to overrides such as MeetingTask's.
    public BasicTask sendToUser( int u, java.util.Date validFrom, java.util.Date expiresOn, Connection conn, LUser oU,  String loggedInfo ) throws TechException, OptiLockException {
        // A null date becomes new Date(0), the epoch, before being stored. FlagTask, MeetingTask
        // and NotesTask replace nulls with their own defaults before reaching this point.
        if ( validFrom == null ) validFrom = new java.util.Date( 0 );
        if ( expiresOn == null ) expiresOn = new java.util.Date( 0 );

        this.userTo = u;
        this.validFrom = validFrom;
        this.expiresOn = expiresOn;
        saveTask( conn, oU );
        return this;
    }

    // Works like sendToUser but sets classTo, the target group. userTo keeps whatever value it
    // already had.
    public BasicTask sendToGroup( int g, java.util.Date validFrom, java.util.Date expiresOn, Connection conn, LUser oU ) throws TechException, OptiLockException {
        if ( validFrom == null ) validFrom = new java.util.Date( 0 );
        if ( expiresOn == null ) expiresOn = new java.util.Date( 0 );

        this.classTo = g;
        this.validFrom = validFrom;
        this.expiresOn = expiresOn;
        saveTask( conn, oU );
        return this;
    }

    // A hook that does nothing here and just returns this.
    public BasicTask notifyTaskStatus( Connection Conn, LContext oLC, LUser oU ) throws TechException, OptiLockException {
        return this;
    }

    public int getTaskId() {
        return taskId;
    }

    public BasicTask setTaskId(int taskId) {
        this.taskId = taskId;
        return this;
    }

    public int getUserTo() {
        return userTo;
    }

    public BasicTask setUserTo(int userTo) {
        this.userTo = userTo;
        return this;
    }

    public int getClassTo() {
        return classTo;
    }

    public BasicTask setClassTo(int classTo) {
        this.classTo = classTo;
        return this;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public BasicTask setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
        return this;
    }

    public int getRelatedTo() {
        return relatedTo;
    }

    public BasicTask setRelatedTo(int relatedTo) {
        this.relatedTo = relatedTo;
        return this;
    }

    public int getReferences() {
        return references;
    }

    public BasicTask setReferences(int references) {
        this.references = references;
        return this;
    }

    public String getMessage() {
        return message;
    }

    // Text shown next to the task icon. MeetingTask appends the meeting date to it.
    public String getMessageForIcon() {
        return message;
    }

    public BasicTask setMessage(String message) {
        this.message = message;
        return this;
    }

    public Date getValidFrom() {
        return copyDate(this.validFrom);
    }

    public BasicTask setValidFrom(Date validFrom) {
        this.validFrom = copyDate(validFrom);
        return this;
    }

    public Date getExpiresOn() {
        return copyDate(this.expiresOn);
    }

    public BasicTask setExpiresOn(Date expiresOn) {
        this.expiresOn = copyDate(expiresOn);
        return this;
    }

    public int getUserFrom() {
        return userFrom;
    }

    public BasicTask setUserFrom(int userFrom) {
        this.userFrom = userFrom;
        return this;
    }

    public Date getProcessedOn() {
        return copyDate(this.processedOn);
    }

    public BasicTask setProcessedOn(Date processedOn) {
        this.processedOn = copyDate(processedOn);
        return this;
    }

    public Date getCreatedOn() {
        return copyDate(this.createdOn);
    }

    public BasicTask setCreatedOn(Date createdOn) {
        this.createdOn = copyDate(createdOn);
        return this;
    }

    public BasicTask setNotes( String notes ) {
        this.notes = notes;
        return this;
    }

    public BasicTask setCallId( final String callId ) {
        this.callId = callId;
        return this;
    }

    // A null set through setCallId is read back as an empty string.
    public String getCallId( ) {
        if ( callId != null )
            return callId;
        else
            return "";
    }

    public BasicTask setProcessId( String pID ) {
        this.processId = pID;
        return this;
    }

    public String getProcessId() {
        return processId;
    }

    public BasicTask setProcessFamily( String pFamily ) {
        this.processFamily = pFamily;
        return this;
    }

    public String getProcessFamily() {
        return processFamily;
    }

    public String getNotes() {
        return notes;
    }

    public int getOptilock() {
        return optilock;
    }

    public BasicTask setOptilock(int optilock) {
        this.optilock = optilock;
        return this;
    }

    public abstract String getTitle();

    // Null stays null; otherwise it returns a new Date with the same millisecond value.
    private java.util.Date copyDate( java.util.Date src ) {
        return src == null ? null : new java.util.Date( src.getTime() );
    }
}
