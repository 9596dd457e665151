/*
 * A plain data holder for one call, filled all at once by the constructor and then read through
 * its public fields. Every value is kept as a string except timeStart, which is an int, and the
 * two flags, which are booleans. The defaults are empty strings, 0 and false.
 */
package it.garlevan.app.queuemetrics.thirdparty.export;

public class CallInfo
{
    public String callId = "";
    public String uniqueId = "";
    public String queue = "";
    public int timeStart = 0;
    public String agent = "";
    public String caller = "";
    public String server = "";
    public String waitTime = "";
    public String talkTime = "";
    public String callStatus = "";
    public String queuePos = "";
    public String disconnection = "";
    public String attempts = "";
    public String stints = "";
    public String ivr    = "";
    public String dnis   = "";
    public  boolean qaInfoPresent = false;
    public  boolean isOutbound = false;
    
/**
 * Copies each argument into the field at the same position. Most parameters are Strings, so two
 * swapped arguments still compile and land in the wrong fields.
 */
public CallInfo(    String ac_call_id 
          , String ac_ast_uniqueid 
          , String ac_ast_queue  
          , int    ac_ast_timestart  
          , String ac_ast_agent       
          , String ac_ast_caller 
          , String ac_ast_server  
          , String ac_ast_waittime 
          , String ac_ast_talktime 
          , String ac_ast_callstatus         
          , String ac_ast_queuepos    
          , String ac_ast_disconnection    
          , String ac_ast_attempts     
          , String ac_ast_stints   
          , String  ac_ast_ivr
          , String  ac_ast_dnis
          , boolean qaInfoPresent
        , boolean isOutbound
)
{
        callId = ac_call_id ;
        uniqueId = ac_ast_uniqueid ;
        queue = ac_ast_queue  ;
         timeStart = ac_ast_timestart;
        agent = ac_ast_agent ;
        caller = ac_ast_caller;
        server = ac_ast_server  ;
        waitTime = ac_ast_waittime ;
        talkTime = ac_ast_talktime;
        callStatus = ac_ast_callstatus ;
        queuePos = ac_ast_queuepos    ;
        disconnection = ac_ast_disconnection   ;
        attempts = ac_ast_attempts    ;
        stints = ac_ast_stints  ;
        ivr = ac_ast_ivr;
        dnis = ac_ast_dnis;
        this.qaInfoPresent  = qaInfoPresent;
        this.isOutbound = isOutbound;
}
}
