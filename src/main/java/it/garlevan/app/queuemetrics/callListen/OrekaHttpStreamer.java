package it.garlevan.app.queuemetrics.callListen;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Usage:
 * 
 *  1) setta tpf_orekaSourceUrl con l'indirizzo VERO del documento / file da streammare
 *  2) imposta orekaWebBaseUrl con il base url del nodo Oreka che serve la chiamata
 *  3) imposta authQmUser  (l'utente da usare per autenticare le richieste di streaming)
 *  4) imposta authQmPasswd (la pass dell'utente)
 *       Puoi lasciare vuoto "authQmUser" se preferisci NON autenticare le richieste.
 *       In tal caso, verra' utilizzato il JSESSION_UID della richiesta corrente.
 *       Questo risulta comodo se intendi integrare questo meccanismo all'interno di un'altra webapp che possiede
 *       una logica di autenticazione distribuita su cookie.
 *       Ricordarsi di usare questo plugin in background del plugin principale che controlla
 *       l'accesso alle chiamate QM
 *  5) lancia questo plugin.
 */


public class OrekaHttpStreamer
{
	public static final Logger           logger = LoggerFactory.getLogger(OrekaHttpStreamer.class);
	
	public String sourceUrl = "";   // source of audio call file for Oreka
	
	public String   authQmUser   = "Admin";   // if empty, the plugin will use the JSESSION_UID of the parent screen
	public String   authQmPasswd = "Admin";
	public String   orekaWebBaseUrl = "http://orkweb-host.example:8080/orkweb";
	public String   defaultMime = "audio/x-wav";
	
	/**
	 * Reused by every transfer of this instance and overwritten after each one, so one instance
	 * should run only one transfer at a time.
	 */
	private byte[] buf = new byte[1024];
	/**
	 * Filled by doAuth from the Set-Cookie header of the login response; streamFile reads the
	 * session id out of it.
	 */
	private String cookies = "";

	
	
	
	
	
	
	/**
	 * Streams the file with the parameters configured
	 * 
	 * @param oHttpRes an holder where to write the stream as response 
	 * @return total bytes streamed for the response
	 * @throws TechException
	 */
	public int streamFile(HttpServletResponse oHttpRes) throws TechException
    {
    	ServletOutputStream oOut = null;
    	
		try {
			oOut = oHttpRes.getOutputStream();
		} catch (IOException e) {
			throw new TechException("No output stream");
		}
    	
    	// Connect to the real http server
		String sSessionId = getSessionIdFromCookie(cookies);
    	// The placeholder in sourceUrl is replaced with the session id from the login cookie, so
    	// doAuth must run before this.
    	URLConnection oUrlConn = getUrlConnection(sourceUrl.replace("myOrekaSessionIdPlaceholder", sSessionId), cookies);
    	// Read the real mime type off the http headers from remote server
    	String sRealMime = oUrlConn.getContentType();
    	// Set to default mime if we have nothing from the remote server
    	if (sRealMime == null) sRealMime = defaultMime;
    	// Set the correct MIME type for this resource
    	oHttpRes.setContentType(sRealMime);
        
    	// The servlet output stream is closed by the copy, so nothing more can be written to the
    	// response afterwards.
    	return streamUrlConnToOutput(oUrlConn, oOut);
    }
    
    
	private String getSessionIdFromCookie(String sCookies)
    {
		// Needs a ';' and at least one more character after the value: "JSESSIONID=A1B2;
		// Path=/orkweb" yields "A1B2", but "JSESSIONID=A1B2" alone yields "".
		Pattern oPtn = Pattern.compile("^.*JSESSIONID=(.+?);.+", Pattern.CASE_INSENSITIVE);
    	Matcher oMatcher = oPtn.matcher(sCookies);
    	if (oMatcher.matches())
    	{
    		return oMatcher.group(1);
    	}
    	else return "";
    }
	
	
	/** Checks if we have to do an authentication. Does everything to authenticate.
	 * After this is run, all instance vars concerning authentication are correctly inited.
	 * 
	 */
	public void doAuth() throws TechException
	{
		// An empty authQmUser skips the login, and cookies keeps whatever value it already had.
		if (authQmUser.length() > 0)
    	{
        	// AUTHENTICATE the user
        	String sUrl = orekaWebBaseUrl+"/app?username="+authQmUser+"&password="+authQmPasswd;
        	// Only the username is logged; the password part of the URL is left out.
        	logger.info("Will try authentication on {}", orekaWebBaseUrl+"/app?username="+authQmUser);
        	
        	URLConnection oUrlConn2 = getUrlConnection(sUrl, "");
	    	oUrlConn2.getHeaderFields();
	    	cookies = oUrlConn2.getHeaderField("Set-Cookie");
	    	if (cookies == null)
	    	{
	    		throw new TechException("No cookie set on Oreka auth request. Terminating.");
	    	}
	    	
	    	// Verifica se l'autenticazione e' corretta
	        OutputStream stringStreamer = new OutputStream()
	        {
	    	      private StringBuilder string = new StringBuilder();
	    	      @Override public void write(int b) throws IOException
	    	      {
	    	        this.string.append((char) b );
	    	      }

	    	      @Override
	    	      public String toString() {
		    	      return this.string.toString();
		    	    }
	    	};
	        
	    	// Reads the whole login reply and closes stringStreamer; the check below matches
	    	// regardless of case.
	    	streamUrlConnToOutput(oUrlConn2, stringStreamer);
	        if (stringStreamer.toString().toLowerCase().contains("invalid login"))
	        {
	        	throw new TechException("Invalid login - Cannot authenticate on OrkWeb!");
	        }
    	}
	}

	/** Launches authentication AND actually streams the content of a resource
	 * from RSS/Oreka/QueueMetrics/whatever you like.
	 * 
	 * After this is run, all instance vars concerning authentication are correctly inited.
	 * 
	 * 
	 * SECURITY
	 * --------
	 * 
	 * If the request does not pass the recording security check, the user must
	 * have the needed grant and the file must be in the list of files allowed
	 * in the current popup; otherwise the streaming is refused.
	 * 
	 * @param sReason the reason of the request, used for the security check
	 */
	public void doAuthAndStream(HttpServletRequest oReq, String sReason, HttpServletResponse oRes, LContext oCtx, LUser oUser)
	{
	    int iBytes = 0;
	    String sTmp = sReason+" for request #"+oReq.hashCode()+" to IP: "+Web.getRealRemoteIp(oReq);
	    logger.info("Streaming "+sTmp);
	    long lTimeStart = System.currentTimeMillis();
	    try  {
	    	// User grants are checked only when the recording security check does not pass.
	    	if (!AudioRecordingSecurityCheck.passes(oReq, sReason))
	    	{
	    		// We're not called from an open phone call or from the main screen
	    		// => we must check for user grants
	    		checkUserGrants(oCtx, oUser);
	    	}
	    	// Login comes first because streamFile takes the session id from the cookie it sets.
	    	doAuth();
	        iBytes = streamFile(oRes);
	    } catch (TechException e) {
	    	logger.error("TechException ", e);
	    	try {
				oRes.sendError(500, e.toString());
			} catch (IOException e1) {
				logger.error("Too bad! Error writing response!", e1);
			}
	    }
	    
	    long lTimeFinish = System.currentTimeMillis();
	    logger.info("Finished streaming "+sTmp+" - Transferred "+iBytes+"b - Took "+(lTimeFinish-lTimeStart)+"ms");
	}
	
    /** Downloads a precisely specified URL, no master/slave, no authentication.
     * 
     * @param oRes
     * @param sUrl 
     */
    public void streamUrl(HttpServletResponse oRes, String sUrl)
	{
	    int iBytes = 0;
	    String sTmp = " URL: "+sUrl;
	    logger.info("Streaming "+sTmp);
	    long lTimeStart = System.currentTimeMillis();
	    try  {
	    	URLConnection oUrlConn2 = getUrlConnection(sUrl, "");
	    	// TODO MAYBE: Read the real mime type off the http headers from remote server
	    	// TODO MAYBE: Set to default mime if we have nothing from the remote server
	    	
	        iBytes = streamUrlConnToOutput(oUrlConn2, oRes.getOutputStream());
	    } catch (Throwable e) {
	    	logger.error("Exception in streamOrekaPlayer", e);
	    	try {
				oRes.sendError(500, e.toString());
			} catch (IOException e1) {
				logger.error("Too bad! Error writing response!", e1);
			}
	    }
	    long lTimeFinish = System.currentTimeMillis();
	    logger.info("Finished streaming "+sTmp+" - Transferred "+iBytes+"b - Took "+(lTimeFinish-lTimeStart)+"ms");
	}
    
    /** Given a context, it checks if the current user is allowed to access
     * this audio file. User needs CALLMONITOR grant and the file to be open in the
     * context of the current popup.
     * 
     */
    public void checkUserGrants(LContext oCtx, LUser oUser) throws TechException
    {
    	// Checks run in order: session first, then the CALLMONITOR grant, then the file list.
    	if (oUser == null || oCtx == null)
    	{
			throw new TechException("Your user session seems to have expired");
		}
		else
		{
			if (!oUser.hasKey("CALLMONITOR"))
			{
				throw new TechException("Illegal file access: user is missing the correct grant");
			}
			else
			{
				// sourceUrl must appear inside column 1 of a row in the popup's
				// POPUP_FILES_ltList.
				if (!isFileAllowed(sourceUrl, oCtx.getLt("POPUP_FILES_ltList")))
				{
					throw new TechException("Illegal file access: the file is not in the list of allowed files.");
				}
			}
		}
    }
    
    private boolean isFileAllowed(String sFile, LTable ltFileList)
    {
    	// The file is looked for as given, URL-encoded once and URL-encoded twice, so it also
    	// matches inside proxied download links.
    	List singoliFileDaCercare = new ArrayList();
    	singoliFileDaCercare.add(sFile);
    	singoliFileDaCercare.add(Str.urlencode(sFile));
    	singoliFileDaCercare.add(Str.urlencode(Str.urlencode(sFile)));
    	
    	int i=0;
    	while (i < ltFileList.numRows())
		{
			String f = ltFileList.getS(i, 1);
			// Flatten-out proxied download URLs
			List oSingoliParms = singoliFileDaCercare;
			int b=0;
			while (b<oSingoliParms.size())
			{
				// Substring match ignoring case; the first matching row is enough.
				if (f.toLowerCase().contains(((String)oSingoliParms.get(b)).toLowerCase()))
				{
					return true;
				}
				b++;
			}
			i++;
		}
    	return false;
    }

    /**
     * Creates an http connection to the desired URL. The new drop-in replacement URL connection object is
     * setup and ready to be read through its {@link URLConnection#getInputStream() InputStream} or
     * its Content-Type queried.
     * @param sUrl
     * @param sCookie optional cookie to add to http request
     * @return
     * @throws TechException
     */
    private URLConnection getUrlConnection(String sUrl, String sCookie) throws TechException
    {
	    URL connectURL = null; 
	    try
        {
            // Only the MalformedURLException from toURL is caught; a syntax error from URI.create
            // propagates as IllegalArgumentException.
            connectURL = (URI.create(sUrl)).toURL();
        }
        catch(IOException e)
        {
            throw new TechException("cannot create URL for " + sUrl);
        }
        
        try
        {
            URLConnection oUrlConn = connectURL.openConnection();
            // An empty cookie sends no Cookie header at all.
            if(sCookie.length() > 0)
            {
            	// Take only first parm of cookie
            	if (sCookie.contains(";"))
            	{
            		// Keeps only name=value, so "JSESSIONID=A1B2; Path=/orkweb" is sent as
            		// "JSESSIONID=A1B2".
            		sCookie = sCookie.substring(0, sCookie.indexOf(";"));
            	}
            	oUrlConn.setRequestProperty("Cookie", sCookie);
            }
            
            oUrlConn.connect();
            return oUrlConn;  
          
        }
        catch(IOException io)
        {
            throw new TechException(U.stringifyException(io));
        }
    
    }
    
    /**
     * Reads data from the specified {@link URLConnection}'s {@link URLConnection#getInputStream() InputStream}
     * and outputs it to the specified {@link OutputStream}, which is then closed.
     * <p>Note that data in the {@link URLConnection}'s InputStream is binary, not charactor.</p>
     * 
     * @param oUrlConn the input side we will read from
     * @param oOut the output side we will write to
     * @return total amount of bytes transferred
     * @throws TechException
     */
    private int streamUrlConnToOutput(URLConnection oUrlConn, OutputStream oOut) throws TechException
    {
    	InputStream in = null;
	    int bytes_read = 0;
	    int tot = 0;
	    try {
	       in = oUrlConn.getInputStream();
	       // Copies at most 1024 bytes per read, the size of buf.
	       while((bytes_read = in.read(buf)) != -1)
	       {
	    	   oOut.write(buf, 0, bytes_read);
	    	   tot += bytes_read;
	       }
	       // Output is flushed and closed only after the whole input has been read.
	       oOut.flush();
	       oOut.close();
	   
	    } catch(Throwable e) {
	    	logger.error("Unable to stream resource: bytes read: " + bytes_read +" Exception: "+e.toString());  
	    } finally {
	    	
	       // we don't let the caller dirty caller's buffer
	       for(int i = 0; i < buf.length; i++) {
	    	   buf[i] = 'I';
	       }
	       
	       if(in != null) {
	    	 try {
	    		 in.close();
	    	 } catch(IOException ioe) {
	    		logger.error("Too bad! error in finally() ", ioe);
	    	 }
	       }
	       
	    }
	    logger.info("Bytes streamed: "+tot);
	    // An int count, so totals are exact only up to Integer.MAX_VALUE bytes.
	    return tot;
    }


}
