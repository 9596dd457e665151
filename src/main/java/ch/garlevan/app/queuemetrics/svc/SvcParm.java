package ch.garlevan.app.queuemetrics.svc;

/** These are common service parameters that are re-used all across the system */
public class SvcParm {

    // Common parameters that will be used for all phones, queues, 
    // servers, etc. in service calls.

    // queue this refers to 
    public static final String QUEUE = "q";
    // phone number to call, if any
    public static final String NUMBER = "n";
    // Server port... leave empty to auto-chip one if the remote server is unique
    public static final String SERVER = "s";
    // agent code, if not the current user
    public static final String AGENTCODE = "a";
    // current extension for the focuse phone/agent server pair
    public static final String CURRENT_EXT = "x";
    // current queue the agent is to join 
    public static final String QJOIN = "qj";
    // current queue the agent is to leave
    public static final String QLEAVE = "ql";

    // Carried on parameters
    // Unique ID for the call where parameters pertain to
    public static final String UNIQUEID = "u";
    // Pause code to set up when pause the agent
    public static final String PAUSECODE = "p";
    // flag: if set to "1", pauses the agent
    public static final String DOPAUSE = "pc";
    // outcome code set on the call
    public static final String OUTCOME_CODE = "o";
    // feature code called upon
    public static final String FEATURE_CODE = "fc";
    // action to build the feature code
    public static final String FEATURE_ACTION = "fa";
    // content for a TEXT feature
    public static final String FEATURE_FREETEXT = "ftxt";
    // extension to transfer to
    public static final String EXT_TO_DIAL = "etd";
    // free text field for comments
    public static final String COMMENTS = "c";
    // campaign to apply
    public static final String CAMPAIGNID = "camp";
    // recall timestamp, in Epoch time
    public static final String RECALL_TIMESTAMP = "rects";
    // active polling data, JSON object
    public static final String ACTIVEPOLLING_JSON = "ap";
    // user preference key
    public static final String USER_PREFERENCE_KEY = "upk";
    // user preference value
    public static final String USER_PREFERENCE_VAL = "upv";
    
    // report ID, for drilldowns
    public static final String REPORT_ID  = "reportId";
    
    // wallboard ID for per agent views
    public static final String WALLBOARD_ID = "wallboardId";
}
