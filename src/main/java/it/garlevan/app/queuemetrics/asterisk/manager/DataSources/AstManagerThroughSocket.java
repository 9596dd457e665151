/*
 * Talks to a manager over a plain TCP socket. setSocketParms must run before openDataSource, which
 * connects, reads the greeting banner and classifies it into a data source type. sendCommand then
 * writes each command's text and polls for the reply until the command's stop word appears or the
 * read timeout expires. The reader and writer opened by openSocket are used by every later send
 * and read, and close releases them together with the socket. When verbose is on, each dialog is
 * logged with its counter number, its secret masked, and the time the read took.
 */
package it.garlevan.app.queuemetrics.asterisk.manager.DataSources;

import it.garlevan.app.queuemetrics.asterisk.manager.GenericPbxCommand;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AstManagerThroughSocket extends AstManagerDataSource {

	String stServer="";
	int inPort=0;
	
	public void setSocketParms(String vServer, int vPort) {
		stServer=vServer;
		inPort=vPort;
	}

	Socket sock=null;
	BufferedReader in=null;
	OutputStreamWriter out=null;
	String stUser="";
	String stPass="";
	/**
	 * Elapsed milliseconds of the last readSocketResponse call, read by sendCommand for its log.
	 */
	int msDialogoSocket=0; 
	int MAX_CONNECT_TIMEOUT=2000;
	/**
	 * Upper bound in ms for one response read; when it passes, whatever was read so far is
	 * returned, with no error.
	 */
	long MAX_TIMEOUT=3000;
	public final String CRLF="\r\n";
	
	private static final Logger logger = LoggerFactory.getLogger(AstManagerThroughSocket.class);
	
	
	public void openDataSource() throws TechException {
		openSocket(stServer,inPort);
		
	}

	public void close() throws IOException  { closeSocket(); }
	
	/**
	 * Any failure, including a send before openDataSource while the streams are still null, comes
	 * back as a TechException.
	 */
	public String sendCommand(GenericPbxCommand mact) throws TechException {
		try {
		String stResponse=null;
		
		if (verbose) {
			// the login secret is not written to the log
			String stLogged=mact.toString().replaceAll("(?m)^Secret: .*$", "Secret: ****");
			logger.info("# "+getDSInfo());
			logger.info("#     "+new Date().toString());
			// In this class the counter is only read here, so it advances only while verbose is
			// on.
			logger.info("#* "+mact.getAction()+"/#"+getNComando()+"\n\n"+stLogged+"\n\n#-\n\n");
		}
		sendSocketOutput(mact.toString());
		// The stop word comes from the command, so an action can wait for a completion event
		// instead of the first blank line.
		stResponse=readSocketResponse(mact.waitForStopWord());
		if (verbose) {
			logger.info(stResponse+"#--");
			logger.info("# Dialog took "+msDialogoSocket+"ms\n\n");
		}
		return stResponse;
		} catch (Exception e) { throw new TechException(U.stringifyException(e));}
	}
	
	public String getDSInfo( )  { 
		return "DS: AstManagerThroughSocket S:'"+stServer+"' P:'"+inPort+"'";
	}
	
   private void openSocket(String stServer, int inPort) throws TechException {
      try {
         // prima della richiesta di autenticazione
         sock = new Socket();

         // Open the socket connection - timeout will raise an exception
         InetSocketAddress sockaddr = new InetSocketAddress(InetAddress.getByName(stServer),inPort);
         sock.connect(sockaddr,MAX_CONNECT_TIMEOUT);

         in = new BufferedReader(new InputStreamReader(sock.getInputStream(),U.UTF8));
         out = new OutputStreamWriter(sock.getOutputStream(),U.UTF8);

         
         
         // The banner read ends at the first "Asterisk" or blank line, or after MAX_TIMEOUT.
         String stResponse=readSocketResponse("Asterisk", "\n\n");
         
         // Checks run in order and the first match wins: exact version prefixes first, then any
         // version starting with 5, then case-insensitive "proxy" and "callweaver", then
         // "auth/request". Anything else becomes DS_MGR_UNKNOWN, and the banner is logged as a
         // warning.
         if (stResponse.startsWith("Asterisk Call Manager/1.0")) {
               setDataSourceType(DS_MGR_10);
			}
			else if (stResponse.startsWith("Asterisk Call Manager/1.1")) 
				setDataSourceType(DS_MGR_11);
			else if (stResponse.startsWith("Asterisk Call Manager/1.2")) 
				setDataSourceType(DS_MGR_12);
                        else if (stResponse.startsWith("Asterisk Call Manager/1.3")) 
				setDataSourceType(DS_MGR_13);
                        else if (stResponse.startsWith("Asterisk Call Manager/1.4")) 
				setDataSourceType(DS_MGR_14);
                        else if (stResponse.startsWith("Asterisk Call Manager/2.0")) 
				setDataSourceType(DS_MGR_20);
                        else if (stResponse.startsWith("Asterisk Call Manager/2.1")) 
				setDataSourceType(DS_MGR_21);
                        else if (stResponse.startsWith("Asterisk Call Manager/2.2")) 
				setDataSourceType(DS_MGR_22);
                        else if (stResponse.startsWith("Asterisk Call Manager/2.3")) 
				setDataSourceType(DS_MGR_23);
                        else if (stResponse.startsWith("Asterisk Call Manager/2.4")) 
				setDataSourceType(DS_MGR_24);
                        else if (stResponse.startsWith("Asterisk Call Manager/2.5")) 
				setDataSourceType(DS_MGR_25);
                        else if (stResponse.startsWith("Asterisk Call Manager/2.6")) 
				setDataSourceType(DS_MGR_26);
                        else if (stResponse.startsWith("Asterisk Call Manager/2.7")) 
				setDataSourceType(DS_MGR_27);
                        else if (stResponse.startsWith("Asterisk Call Manager/2.8")) 
				setDataSourceType(DS_MGR_28);
                        else if (stResponse.startsWith("Asterisk Call Manager/2.9")) 
				setDataSourceType(DS_MGR_29);
			else if (stResponse.startsWith("Asterisk Call Manager/5")) 
				setDataSourceType(DS_MGR_5X);
			else if (stResponse.toLowerCase().contains("proxy"))
				setDataSourceType(DS_PROXY);
			else if (stResponse.toLowerCase().contains("callweaver"))
				setDataSourceType(DS_CALLWEAVER);
		else if (stResponse.contains("auth/request"))
				setDataSourceType(DS_FREESWITCH_ESL);
			else {
				setDataSourceType(DS_MGR_UNKNOWN);
	            logger.warn("Current ACM version: '{}'",stResponse);
			}
			
      } catch (Exception E) {
    	  // Connect failures, unknown hosts and stream errors all end here and are rethrown as
    	  // TechException, naming the target and the connect timeout.
    	  String stErr="Error TCP connecting to: "+stServer+":"+inPort+" timeout: "+MAX_CONNECT_TIMEOUT+"ms\n"+E.getMessage();
    	  logger.error("Could not open socket: {}",stErr,E);
    	  throw new TechException(stErr);
      }

   }
   
   // Chiude la connessione, comunque vada
   public void  closeSocket( ) {
      // Any exception is swallowed, so this never throws.
      try {
         if (in!=null) in.close();
         if (out!=null) out.close();
         if (sock!=null && sock.isConnected()) sock.close();
      } 
      catch (Exception e) {} 
   }
   
   // Provides a blocking read, till one of the stopwords is found in output
   // OR MORE THAN X mseconds passed
   private String readSocketResponse(String... stopwords) throws IOException{
	   long msTempoIniziale=System.currentTimeMillis();
	   StringBuffer sb=new StringBuffer();
	   boolean isDone=false;
	   // Each pass sleeps 20 ms, drains every character already buffered, then checks the whole
	   // text for any stop word. For example, a reply fully arrived after 45 ms is seen on the
	   // third pass, about 60 ms in.
	   while (!isDone && System.currentTimeMillis()-msTempoIniziale<MAX_TIMEOUT) {
		   sleep(20);
		   while (in.ready())
			   sb.append((char)in.read());
		   for (String s:stopwords) 
			   if (sb.toString().indexOf(s)>-1) isDone=true;
	   }
	   msDialogoSocket=(int)(System.currentTimeMillis()-msTempoIniziale);
	   
	   return sb.toString();
   }

    /**
     * Writes the text as UTF-8 and flushes at once, so the whole command is sent before the reply
     * is polled.
     */
    public void sendSocketOutput(String stText) throws IOException {
  			out.write(stText);
      out.flush();
    }
   
   
   private void sleep(int vMillis) {
	   try {Thread.sleep(vMillis);}catch(Exception e) {}	   
   }
   
	


   
}
