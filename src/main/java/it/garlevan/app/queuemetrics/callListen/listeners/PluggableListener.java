/*
 * Base for pluggable sources of call recordings. Subclasses supply the recording table through
 * _getCallUrls and _isCallPresent. getCallUrls then post-processes that table: it can route URLs
 * through the media proxy and it flags the rows an HTML5 player can play. The static factory reads
 * a class name from the "audio.server" property, creates an instance and injects user, properties,
 * URLs, connection and client IP, then calls init; any failure yields an ErrorDummyListener
 * instead. Static helpers render a recording table as an HTML list with play links and handle the
 * ".crypt" suffix of encrypted files.
 */
package it.garlevan.app.queuemetrics.callListen.listeners;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.callListen.BasePluggableListener;
import it.garlevan.app.queuemetrics.smartTableDecorators.markers.MarkerHtml5PlayerDecor;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PluggableListener extends BasePluggableListener
{
	private static final Logger rLogger = LoggerFactory.getLogger(PluggableListener.class);
	
	public PluggableListener()
	{
		log("$Id: PluggableListener.java,v 1.14 2015/02/08 11:25:33 devuser Exp $");
	}
	
	
	// Column indexes of the recordings table
	
	
	public static final int RECORDINGS_name = 0;
	public static final int RECORDINGS_url = 1;
	public static final int RECORDINGS_type = 2;
	public static final int RECORDINGS_player = 3;
	/**
	 * Written by getCallUrls as 1 or 0; displayListOfFiles draws an HTML5 play link only when this
	 * is 1 and the row has no player URL.
	 */
	public static final int RECORDINGS_useHtml5 = 4;
	/**
	 * Filled by RecordingsTracker.addMediaProxyInPlace with the URL a row had before it was
	 * replaced by a proxy link.
	 */
	public static final int RECORDINGS_original_url = 5;
	
	/**
	 * Values of the RECORDINGS_type column; only AUDIO rows can be flagged for HTML5 playback.
	 */
	public static final int RECORDINGS_TYPE_AUDIO = 0;
	public static final int RECORDINGS_TYPE_VIDEO = 1;
	public static final int RECORDINGS_TYPE_IM = 2;
	
	
	
	public static final String EXTENSION_MP3 = ".mp3";
	public static final String EXTENSION_WAV = ".wav";
	/**
	 * endsWith is case-sensitive, so getCallUrls does not flag names ending in ".WAV" or ".gsm"
	 * for HTML5 playback.
	 */
	public static final String EXTENSION_GSM1 = ".WAV";
	public static final String EXTENSION_GSM2 = ".gsm";
	public static final String EXTENSION_OGG = ".ogg";
	public static final String EXTENSION_M4A = ".m4a";
	
	/**
	 * Suffix of encrypted recordings; removeCryptExtension strips it and the display helpers turn
	 * it into an icon.
	 */
	public static final String CRYPT_EXTENSION = ".crypt";
	
	
	
	// MUST INHERIT
	/** Are we available? */
	abstract public boolean _isCallPresent() throws TechException;
	
	/** Returns a LTable with: Pretty name of file<br>
	 * Url to play the file<br>
	 * Type of file - 0=audio, 1=video, 2=im
	 */
	abstract public LTable _getCallUrls() throws TechException; 	
	
	
	
	
	// OVERRIDE ONLY IF YOU EXTEND THE PLUGB
	
	/** Override this [optionally] if you define a derived class */
	public boolean isCallPresent() throws TechException { return _isCallPresent(); }
	
	/** Override this [optionally] if you define a derived class */
	public LTable getCallUrls()  throws TechException  { 
		// The table from the subclass is modified in place and that same object is returned.
		LTable lt = _getCallUrls();
		boolean doHtml5Playback = props.getB( "audio.html5player", false );
		boolean doMediaProxy = props.getB( "mediaproxy.enabled", false );	
		
		if( doMediaProxy ) {
			// Link lifetime in seconds, used as the INTERVAL SECOND of the record_links insert;
			// the default is 1000.
			int linkValidTime = U.cint( props.getS( "mediaproxy.linkvalidity", "1000") );
			RecordingsTracker.addMediaProxyInPlace(conn, lt, baseUrl, obU, clientIp, linkValidTime );
		}
			
		for( int i=0; i<lt.numRows(); i++ )
		{
			// Every row gets the flag written, 0 when HTML5 playback is off, so the column is set
			// for all rows.
			int usable = 0;
			if( doHtml5Playback )
			{
				String recName = lt.getS( i,  RECORDINGS_name );
				// Example: a type 0 row named "q1-agent.mp3" gets 1, while the same name with type
				// 1, or a type 0 "q1.gsm", gets 0.
				if( lt.getI(i,  RECORDINGS_type ) == RECORDINGS_TYPE_AUDIO  && ( 
						recName.endsWith( EXTENSION_MP3 ) || 
						recName.endsWith( EXTENSION_WAV ) ||
						recName.endsWith( EXTENSION_OGG ) ||
						recName.endsWith( EXTENSION_M4A ) ))
					usable = 1;
			}
			lt.putI( i, RECORDINGS_useHtml5, usable );
		}
		
		return lt; 
	}
	/** Override this [optionally] if you define a derived class */
	public LTable getFQCallUrls()  throws TechException  { return getCallUrls(); }

  /** Override for optional initialization and cleanup*/
  public void reset() {}
  public void init() {}
  public void close() {}

	
	
	
	/** ListFile
	  *  @param directoryName to be listed
	  */
	public ArrayList listFiles (String directoryName, String extension)
	{		
	  // Recursively collects the full path strings of regular files whose lower-cased path
	  // contains extension anywhere, not only at the end; an empty extension matches nothing.
	  ArrayList fileList = new ArrayList();	  
	  
	  
	  File directory = new File (directoryName);
	 
	  // get all the files from a directory	  	    
	  File[] fList = directory.listFiles();
	  
	  // listFiles gives null when the path is not a directory or cannot be read, and an empty list
	  // is returned then.
	  if (fList == null)
	  	return fileList;
	  
	  for (int i = 0; i < fList.length; i++) {
	      File file = fList[i];
	        
	      String fileName = file.toString();
	        
	      if (file.isFile()) 
	      {
	      	if( extension.length() > 0 && fileName.toLowerCase().indexOf( extension ) > -1 )
	      		fileList.add (fileName);
	      }
	      else if (file.isDirectory()) 
	      {
	      	// Subdirectories are walked depth-first, and their matches are appended after entries
	      	// found earlier.
	      	fileList.addAll( listFiles( fileName, extension) );          	
	      }	      
	  }
	  
	  
	  return fileList;
   }
	 
   public String bonificaNomeFile( String orig )
   {
   	return rewriteFilename( orig );
   }	

   private String rewriteFilename( String name )
   {			
   	// remove path - linux version
   	String tmp = U.subst( name, "\\", "/" );
   	// Backslashes become slashes only to find the last separator; each replacement keeps the
   	// length, so p is valid in the original string. Example: "C:\rec\a.wav" gives "a.wav".
   	int p = tmp.lastIndexOf( "/" );
   	if( p > -1 )
   		name = name.substring( p+1 );
		
   	return name;
   }
   
   private String rewriteEncrypted( String name )
   {
   	// Change icon if file is encrypted
   	if( name.endsWith( CRYPT_EXTENSION))
   		name = name.substring(0, name.lastIndexOf( CRYPT_EXTENSION) ) + " <div class='iconCrypt'></div>";
   	
   	return name;
   }
	
   
   
   public static PluggableListener pluggableListenerFactory( LProperties props, LUser usr, String baseUrl, String baseWebapp, Connection conn, String clientIp )
   {
   	// Defaults to the LocalFiles implementation when audio.server is unset.
   	String className = props.getS( "audio.server", "it.garlevan.app.queuemetrics.callListen.listeners.LocalFiles" );
   	PluggableListener x = null;
   	
   	rLogger.warn( "Creating listener for class {}", className );
   	try
   	{
   		// init runs only after all setters, so it can use the injected user, properties, URLs,
   		// connection and IP.
   		x = (PluggableListener )U.newInstance( className );
   		x.log( "Created audio listener: " + className );
   		x.setUser( usr );
   		x.setProperties( props );
   		x.setBaseUrl( baseUrl);
   		x.setBaseWebapp( baseWebapp );
   		x.setConnectionTpf(conn);
   		x.setClientIp( clientIp );
   		x.init();
   	}
   	catch( Throwable t )
   	{
   		// Catching Throwable means a missing class, a failed cast or a failing init still returns
   		// a listener object rather than null.
   		x = new ErrorDummyListener();
   		x.log( "Error instantiating: " + className );
   		x.log( U.stringifyException( t ) );
   		rLogger.error( "Error in listener", t );
   	}
   	
   	return x;
   }

   
   public static PluggableListener pluggableListenerFactory( LProperties props, LUser usr, HttpServletRequest R, Connection conn )
   {
   	
   	// Both the base URL and the base webapp are set to the public base URL with a trailing slash.
   	String baseUrl = FA.getPublicQmBaseUrlWithSlash(R, props );
		return pluggableListenerFactory(props, usr, baseUrl, baseUrl, conn, Web.getRealRemoteIp( R ) );   	
   }   

   public static boolean isEncryptedFilename( String name )
   {
   	return name.endsWith( CRYPT_EXTENSION );
   }

   public static String removeCryptExtension( String name )
   {
   	// Only a trailing ".crypt" is removed, so "a.crypt.wav" is unchanged.
   	if( name.endsWith( CRYPT_EXTENSION ))
    		name = name.substring(0, name.lastIndexOf( CRYPT_EXTENSION  )  );
   	return name;
   }
   
   public static String displayCryptExtensionAsIconIfPresent( String name )
   {
   	// Example: "call.wav.crypt" becomes "call.wav <img class='iconCrypt' />".
   	if( isEncryptedFilename ( name ))
    		name = removeCryptExtension( name ) + " <img class='iconCrypt' />";
   	return name;
   }   
      
   public static String displayListOfFiles( LTable lt, String context )
   {
   	StringBuilder sb = new StringBuilder();
   	for( int i=0; i<lt.numRows(); i++ )
   	{
   		String name = lt.getS( i, RECORDINGS_name );
   		String url = lt.getS( i, RECORDINGS_url );
   		String player = lt.getS( i, RECORDINGS_player );
   		int type = lt.getI( i, RECORDINGS_type );
   		int useHTML5 = lt.getI( i, RECORDINGS_useHtml5 );
   		
   		// Change icon if file is encrypted
   		String displayName = displayCryptExtensionAsIconIfPresent( escapeHtml( name ) );
   		// The unescaped name, with icon markup if encrypted, is what the JS player call receives
   		// after attribute encoding; displayName is the HTML-escaped form used as link text.
   		name = displayCryptExtensionAsIconIfPresent( name );
   				
   		String playerLink = "";
   		// An explicit player URL takes precedence over HTML5. In HTML5 mode, only the "calldetail"
   		// and "qapopup" contexts get a play link, and any other context gets none.
   		if( player.length() > 0 )
   		{
   			playerLink = "&nbsp; <a garlevan-icon=\"play\" href=\""+escapeHtml( player ) +"\" target=\"_new\"></a>";
   		}   		
   		else if( useHTML5 == 1 ){
   			if( context.equalsIgnoreCase( "calldetail")){
				playerLink = "&nbsp; <a garlevan-icon=\"play\" href=\"javascript:startPlayer('"+MarkerHtml5PlayerDecor.seTextToJsAttr.process(name) +"', '"+MarkerHtml5PlayerDecor.seTextToJsAttr.process(url)+"', " + 0 + " );\"></a>";
   			}else if( context.equalsIgnoreCase( "qapopup")){
   				playerLink = "&nbsp; <a garlevan-icon=\"play\" href=\"javascript:startPlayerAJX('"+MarkerHtml5PlayerDecor.seTextToJsAttr.process(name) +"', '"+MarkerHtml5PlayerDecor.seTextToJsAttr.process(url)+"', " + 0 + " );\"></a>";
   			}
   		}
   		
   		// Each row becomes one line: a link to the URL opened in the "au" window, the display
   		// name, then the optional play link.
   		sb.append( "- <a href=\"" ).append( escapeHtml( url ) ).append( "\" target=\"au\">" ).append( displayName ).append( "</a> " ).append( playerLink ).append( " <br/>");
   	}
   	
   	return sb.toString();
   }

   private static String escapeHtml( String s )
   {
   	// Null becomes an empty string; "&" is replaced first so the entities produced by later
   	// replacements are not escaped again.
   	if( s == null )
   		return "";
   	return s.replace( "&", "&amp;" )
   	        .replace( "<", "&lt;" )
   	        .replace( ">", "&gt;" )
   	        .replace( "\"", "&quot;" )
   	        .replace( "'", "&#39;" );
   }
   
   /** Just a shortcut. Retrieves the file list table from context and renders it as HTML */
   public static String displayListOfFilesInPopup( LContext c, String context )   
   {   	
   	// The table is read from the context under the key "POPUP_FILES_ltList".
   	return displayListOfFiles( c.getLt( "POPUP_FILES_ltList" ), context );
   }
}
