package it.garlevan.app.queuemetrics._tpf_staging;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;

/**
 * Abstract processor for all HTMX functions
 */
public abstract class HtmxVerb implements TpfProcessorInterface {
   
   /**
    * Returns the destination name that doRun stores in the context.
    */
   public abstract String process() throws TechException, UserException;
   
   public abstract Logger currLogger();
   
   /**
    * Keys the user must hold to run this verb.
    * An empty array means no key is checked.
    */
   public String[] securityKeys() {
      // By default any logged-in user holding the USER key may run the verb.
      return new String[] {"USER"};
   }
   
   /**
    * State of the current request, so that it
    * need not be passed around as parameters
    */
   public HttpServletRequest request;
   public ServletContext context;
   public Connection conn;
   public HttpSession session;
   public LContext oC;
   public LDecoder oDec;
   public LUser oU;
   
   
   /**
    * Request state is kept in fields, so one instance must not serve concurrent requests.
    */
   @Override
   public void doRun(HttpServletRequest request, ServletContext context, Connection conn) throws UserException, OptiLockException, TechException {
      this.request=request;
      this.context=context;
      this.conn=conn;
      
      this.session=request.getSession();
      this.oC=(LContext)session.getAttribute("TPF_CONTESTO");
      this.oDec=(LDecoder)session.getAttribute("TPF_DECODER");
      this.oU=(LUser)session.getAttribute("TPF_USER");
      
      String dest;
            
      try {
         // The session check runs inside the try, so access errors also reach the HTMX error page.
         assertSession();
         dest=process();
      } catch(Throwable e) {
         // An exception has been raised
         currLogger().error("Error processing request",e);
                  
         // Only fragment requests get the inline error page; other requests rethrow the exception
         // to the caller.
         if (Htmx.isHtmxFrag(request)) {
            // Puts it in the attributes, so that the error page can show it
            Htmx.put(request,"error",meaningfulError(e));
            Htmx.put(request,"full_error",U.stringifyException(e));
            dest="ERROR";
         } else {
            throw e;
         }   
      }   
      
      // If no context is in the session, this throws a NullPointerException.
      oC.putS("SYS_DESTINAZIONE",dest);
      // Clears references so that request objects are not retained after the call, but only on
      // paths that reach this line.
      wipe();
   }
   
   public void assertSession() throws TechException {
      // Without a user in the session, the security keys cannot be checked.
      if (oU==null) {
         currLogger().error("No session active. Aborting request.");
         throw new TechException("Access Error");
      } 
      
      // All keys are required; the first one missing aborts the request.
      for(String k:securityKeys()) {
         if (!oU.hasKey(k)) {
            currLogger().error("User {} does not hold key {}- Aborting request.",oU.getLogin(),k);
            throw new TechException("Access Error");
         }
      }
   }
   
   /**
    * Determines the error message to be shown on the screen
    */
   private String meaningfulError(Throwable e) {
      String m=e.getMessage();    
      // Falls back to the exception's class and message when getMessage is empty.
      if (Str.isEmpty(m)) {
         m=e.toString();
      }      
      if (Str.isEmpty(m)) {
         m="Unknown error. See system log.";
      }
      
      return m;
   }
   
   /** Answers XPAR */   
   public String reqParam() {
      return oC.getS("TPF_XPAR1");
   }
   
   /**
    * Returns the properties of the apps, read from context 
    */
   public LProperties props() throws TechException {
      return FA.props(context);
   }
   
   private void wipe() {
      request=null;
      context=null;
      conn=null;
      
      session=null;
      oC=null;
      oDec=null;
      oU=null;
   }
   

}
