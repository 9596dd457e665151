/*
 * Builds manager actions as text. Static factories create an action, append ordered key/value
 * parameters and channel variables, and assign an action id; for single-reply actions they also
 * clear the completion event. toString then renders the action for sending, and waitForStopWord
 * tells the reader when the reply is over. Factories that leave the completion event alone keep
 * the value inherited from the parent class.
 */
package it.garlevan.app.queuemetrics.asterisk.manager;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;

public class MgrAction extends GenericPbxCommand {

   public final String EOL="\r\n";
   /**
    * Column 0 holds the key and column 1 the value. Each add writes at row numRows(), so rows stay
    * in insertion order and a repeated key is sent twice.
    */
   public LTable ltParms=new LTable();
   public LTable ltVars=new LTable();

   public MgrAction() {
      super();
   }
   
   public void addParm(String s,String s1) {
      int r=ltParms.numRows();
      ltParms.putS(r,0, s);
      ltParms.putS(r,1, s1);
   }
   
   /**
    * Booleans become "on" or "off"; QueueAdd and QueuePause format theirs as "true" or "false"
    * instead.
    */
   public void addParm(String s,boolean b) {
      addParm(s, b?"on":"off");   
   }
   public void addVar(String s, String s1) {
      int r=ltVars.numRows();
      ltVars.putS(r, 0,s);
      ltVars.putS(r, 1,s1);
   }

   /**
    * Renders "Action:", then "ActionID:" only when an id is set, then each parameter as "Key:
    * value", then each variable as "Variable: name=value", all ending in CRLF. The final empty
    * line marks the end of the action. For example, Hangup("SIP/1") gives "Action: Hangup", the
    * ActionID line when set, "Channel: SIP/1" and the blank line.
    */
   public String toString() {
      StringBuffer sb=new StringBuffer();
      
      sb.append("Action: ").append(stAction).append(EOL);
      if (stAID.length()>0) sb.append("ActionID: ").append(stAID).append(EOL);
      for (int r=0;r<ltParms.numRows();r++) {
         sb.append(ltParms.getS(r, 0)).append(": ").append(ltParms.getS(r,1)).append(EOL);
      }
      for (int r=0;r<ltVars.numRows();r++) {
         sb.append("Variable: ").append(ltVars.getS(r, 0)).append("=").append(ltVars.getS(r,1)).append(EOL);          
      }
      sb.append(EOL);
      return sb.toString();
      
   }
   
   /**
    * An empty completion event means the reply ends at its first blank line; otherwise reading
    * waits until "Event: " plus that name appears.
    */
   public String waitForStopWord() {
      return getActionComplete().isEmpty()?(EOL+EOL):("Event: "+getActionComplete());
   }
   

   /**
    * Events goes out as "on" or "off" through the boolean addParm.
    */
   public static MgrAction Login(String user, String password, boolean wantevents) {
      MgrAction q = new MgrAction();
      q.setAction("Login");
      q.addParm("Username", user);
      q.addParm("Secret", password);
      q.addParm("Events", wantevents);
      q.setActionId();
      q.setActionComplete("");
      return q;
   }
   
   /**
    * Writes a line to the Asterisk queue_log through the manager.
    * The message is made of obj1..obj4 joined by "|".
    * If sourceobject is empty, a random unique id is generated.
    * 
    * @param sourceobject
    * @param destobject
    * @param agentinterface
    * @param eventname
    * @param obj1
    * @param obj2
    * @param obj3
    * @param obj4
    * @return
    */
   public static MgrAction QueueLog(String sourceobject, String destobject, String agentinterface, String eventname,
         String obj1,String obj2,String obj3,String obj4) {
      // Fields are kept by position, so empty ones still leave their separators. With obj1 "a",
      // obj2 "b" and the rest empty, the message is "a|b||".
      String stM=Str.str(obj1,"|",obj2,"|",obj3,"|",obj4);
      if (sourceobject.isEmpty()) sourceobject="x."+U.randomInt(1,900000000);
      MgrAction q = new MgrAction();
      q.setAction("QueueLog");
      
      q.addParm("Queue", destobject);
      q.addParm("Event", eventname);
      q.addParm("Uniqueid", sourceobject);
      q.addParm("Interface", agentinterface);
      q.addParm("Message", stM);

      q.setActionId();
      q.setActionComplete("");

      return q;
   }
   public static MgrAction Hangup(String channel) {
      MgrAction q=new MgrAction();
      q.setAction("Hangup");
      q.addParm("Channel",channel);
      q.setActionId();
      q.setActionComplete("");
      return q;
   }
   
   public static MgrAction LogOff() {
      MgrAction q=new MgrAction();
      q.setAction("Logoff");
      q.setActionComplete("");
      q.setActionId();
      
      return q;
   }
   
   /**
    * Place a call from channel either to an application (when one is given)
    * or to the extension & context, with a fixed timeout
    * 
    * @param channel
    * @param exten
    * @param context
    * @param application
    * @param data
    * @return
    */
   public static MgrAction Originate(String channel, String exten, String context, String application, String data) {
      MgrAction q=new MgrAction();
      q.setAction("Originate");
      q.setActionComplete("");
      q.addParm("Channel",channel);
      // An empty application selects the dialplan branch, and only that branch sends Priority 1
      // and a Timeout of 30000. application must not be null here, since length() is called on it.
      if (application.length()>0) {
         q.addParm("Application", application);
         q.addParm("Data", data);
      } else {
         q.addParm("Exten",exten);
         q.addParm("Context",context);
         q.addParm("Priority", "1");
         q.addParm("Timeout","30000");
      }
      q.setActionId();
      return q;
   }
   
   public static MgrAction Queues() {
      MgrAction q=new MgrAction();
      q.setAction("Queues");
      q.setActionId();
      // Among these factories, only Queues marks its reply as not parsable.
      q.setParsableResponse(false);
      return q;
   }
   
      /**
       * Like Agents, Status and ParkedCalls, this leaves the completion event as inherited from
       * the parent class.
       */
      public static MgrAction QueueStatus() {
         MgrAction q=new MgrAction();
         q.setAction("QueueStatus");
         q.setActionId();
         return q;
      }

   public static MgrAction Agents() {
      MgrAction q=new MgrAction();
      q.setAction("Agents");
      q.setActionId();
      return q;
   }
   
   public static MgrAction Status() {
      MgrAction q=new MgrAction();
      q.setAction("Status");
      q.setActionId();
      return q;
   }
    
   
   public static MgrAction GetVar(String channel, String variable) {
      MgrAction q=new MgrAction();      
      q.setAction("GetVar");
      // A null channel omits the Channel line entirely.
      if (channel!=null) q.addParm("Channel",channel);
      q.addParm("Variable",variable);
      q.setActionId();
      q.setActionComplete("");
      return q;
   }
   
   public static MgrAction GetConfig(String filename){
      MgrAction q=new MgrAction();      
      q.setAction("GetConfig");
      if (filename!=null) q.addParm("Filename",filename);
      q.setActionId();
      q.setActionComplete("");
      return q;
   }
   
   /**
    * Checks the extension state.
    * @param exten - if null, neither exten nor context are sent
    * @param context
    * @return
    */
   public static MgrAction ExtensionState(String exten, String context){
      MgrAction q=new MgrAction();      
      q.setAction("ExtensionState");
      
      if (exten!=null)  {
         q.addParm("Exten",exten);
         q.addParm("Context",context);
      }
      q.setActionId();
      q.setActionComplete("");
      return q;
   }
   
   public static MgrAction Transfer(String channel,String context,String exten,String priority){
      MgrAction q=new MgrAction();      
      // Sent as the manager's "Redirect" action; priority is passed through as given text.
      q.setAction("Redirect");
      q.addParm("Channel",channel);
      q.addParm("Context",context);
      q.addParm("Exten",exten);
      q.addParm("Priority",priority);
      q.setActionId();
      q.setActionComplete("");
      return q;
   }

   public static MgrAction ParkedCalls() {
      MgrAction q=new MgrAction();      
      q.setAction("ParkedCalls");
      q.setActionId();
      return q;
   }
   
   public static MgrAction QueueAdd(String queue,String memberInterface,String penalty,boolean paused,String stateInterface) {
      MgrAction q=new MgrAction();      
      q.setAction("QueueAdd");
      q.addParm("Queue",queue);
      q.addParm("Interface",memberInterface);
      q.addParm("Penalty",penalty);
      q.addParm("Paused", ""+paused);
      // MemberName and StateInterface are added together, and only for a non-empty stateInterface;
      // MemberName reuses the member interface.
      if (!Str.s(stateInterface).isEmpty()) {
         q.addParm("MemberName", memberInterface);
         q.addParm("StateInterface", stateInterface);   
      }
      q.setActionId();
      q.setActionComplete("");
      return q;
   }
   
   /**
    * A null queue leaves out the Queue line, so the pause names only the interface.
    */
   public static MgrAction QueuePauseAll(String memberInterface,boolean paused) {
      return QueuePause(null,memberInterface,paused);
   }
   
      public static MgrAction QueuePause(String queue,String memberInterface,boolean paused) {
         MgrAction q=new MgrAction();      
         q.setAction("QueuePause");
         if (queue!=null) q.addParm("Queue",queue);
         q.addParm("Interface",memberInterface);
         q.addParm("Paused", ""+paused);
         q.setActionId();
         q.setActionComplete("");
         return q;
      }
      
   
   public static MgrAction QueueRemove(String queue,String memberInterface) {
      MgrAction q=new MgrAction();      
      q.setAction("QueueRemove");
      q.addParm("Queue",queue);
      q.addParm("Interface",memberInterface);
      q.setActionId();
      q.setActionComplete("");
      return q;
   }
   
   
   
   public static MgrAction AgentCallbackLogin(String agent, String exten, String context, String wrapupTime) {
      MgrAction q=new MgrAction();      
      q.setAction("AgentCallBackLogin");
      q.addParm("Agent",agent);
      q.addParm("Exten",exten);
      q.addParm("Context",context);
      // AckCall is always sent as "true". No completion event is cleared here, so the inherited
      // value applies.
      q.addParm("AckCall","true");
      q.addParm("WrapupTime",wrapupTime);
      q.setActionId();
      
      return q;
   }
   
   public static MgrAction AgentLogoff(String agent) {
      MgrAction q=new MgrAction();      
      q.setAction("AgentLogoff");
      q.addParm("Agent", agent);
      q.setActionId();
      return q;
   }


   
   
   
   
}
