package it.garlevan.app.queuemetrics.callListen;

import ch.garlevan.app.queuemetrics.JvmProps;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.callListen.listeners.PluggableListener;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetch a file from disk and pass it to the browser
 */
public class streamCall implements TpfProcessorInterface {

	private final static Logger logger = LoggerFactory.getLogger( streamCall.class );
	
	public streamCall() {
	}

	
	@Override
	public void doRun(HttpServletRequest request, ServletContext servletContext, Connection conn) throws UserException, OptiLockException, TechException {
		
		HttpSession sessione = request.getSession();
	    LContext context = (LContext) sessione.getAttribute( "TPF_CONTESTO" );
        LDecoder decoder = (LDecoder) sessione.getAttribute( "TPF_DECODER" );
        LUser iam = (LUser) sessione.getAttribute( "TPF_USER" );
		
	    String filePath = context.getS( "TPF_XPAR1" );
	    LProperties psp = FA.props( servletContext );
	    
		try {
			
			// Grants are checked before anything touches the disk. Any failure throws, and the
			// catch below turns it into a plain-text reply, so nothing is set for the file output.
			String filename = assertUserHasGrants( filePath, request, iam, servletContext, context );
			
			// Find mime type
			String ext = getFileExtension( filePath );
			String mime = getMimeType( ext );

			U.log( request, servletContext, "File '" + filename + "' - Mime: '" + mime+ "'" );
			// This runs only after the grant check, so a missing or unreadable file is reported
			// only to users who got past it.
			if( !isDiskFileOk( filePath ) ) {
				throw new TechException( "Unreadable or missing file: '" + filename + "'" );
			}

			// Data has been validated! Should be ok now!
			String filter = "";
			if( PluggableListener.isEncryptedFilename( filePath )) {
				// Need to remove extension!
				filename = PluggableListener.removeCryptExtension( filename );
				// Should decrypt it via execution filter			
				filter = psp.getS("audio.decrypt", "");
				// An encrypted file cannot be served without a configured audio.decrypt filter; an
				// empty setting aborts the request.
				if( filter.length() == 0 ) {
					throw new TechException("Missing audio.decrypt filter.");
				} else {
					// Reached only when a decrypt filter will actually be used for this file.
					JvmProps.assertExecCmds();
				}
			}

			// Store values (the output generator will provide those files)
			context.putS( "SYS_FILE_PRINT", filePath );
			// The name without its path; for encrypted files it no longer has the crypt suffix.
			context.putS( "SYS_FILE_PRINT_FILENAME", filename );
			context.putS( "SYS_MIME_TYPE", mime );
			// An empty string here means no filter is applied.
			context.putS( "SYS_FILE_PRINT_FILTER", filter );

			
		} catch( Exception ee) {
			// Every exception, including a denied grant, ends here. The error text becomes a UTF-8
			// plain-text body instead of the file.
			logger.error( "Cannot stream: " + filePath + ":" + U.stringifyException( ee ));
			context.putS( "SYS_DIRECT_PRINT", U.stringifyException( ee ));
			context.putS( "SYS_MIME_TYPE", "text/plain" );
			context.putS( "SYS_ENCODING", "UTF-8" );
		}		
	}

	
	
	///////////////////////////////////////////////////////////////////////////////////
	/** Checks the request to see if it looks OK.
	 * It throws an exception if the user is doing something wrong.
	 * @param filePath
	 * @param request
	 * @param iam
	 * @param servletContext
	 * @param context
	 * @return the file name, without its path
	 * @throws TechException
	 */
	public static String assertUserHasGrants( String filePath, HttpServletRequest request, LUser iam, ServletContext servletContext, LContext context ) throws TechException {
		
		if( filePath.length() == 0 ) {
			throw new TechException("Illegal file access: missing file name");
			
		} else {
			// Do we really have full listen or record permissions??
			String filename = getFileName( filePath );
			// Users with the full grant skip both the CALLMONITOR key check and the allowed-file
			// list.
			Boolean hasFullGrant = AudioRecordingSecurityCheck.passes( request, filename );
			if( !hasFullGrant ) {
				// No full permissions - must have the correct listener key
				if( !iam.hasKey( "CALLMONITOR")) {
					throw new TechException("Illegal file access: user is missing the correct grant");
				
				} else {
					// Must check the files that are inside the VM
					U.log( request, servletContext, "Effettuo streaming '" + filePath + "'" );
					// Without the full grant, the exact path must appear in the POPUP_files_ltList
					// table.
					if( !isFileAllowed( filePath, context.getLt( "POPUP_FILES_ltList" )) ) {
						throw new TechException("Illegal file access: the file is not in the list of allowed files.");
					}
				}
			}
			return filename;
		}
	}
	
	
	
	/**
	 * Returns the part after the last '/', '\' or ':'. With none of them, the index is -1 + 1 = 0
	 * and the whole path comes back.
	 */
	private static String getFileName( String filePath ) {
		// Fetch the absolute filename
		int slashPos = filePath.lastIndexOf( "/" );
		int backSlashPos = filePath.lastIndexOf( "\\" );
		// A colon counts as a separator too, so a drive prefix is dropped. For "C:\rec\a.wav" the
		// positions are -1, 6 and 1; the highest is 6, giving "a.wav".
		int noDevicePos = filePath.lastIndexOf( ":" );
		
		// Take the maximum
		slashPos = slashPos > backSlashPos ? slashPos : backSlashPos;
		slashPos = slashPos > noDevicePos  ? slashPos : noDevicePos;
		
		// In the end
		return filePath.substring( slashPos + 1 );
	}
	
	
	
	private String getFileExtension( String filePath ) {
		// The crypt suffix is removed first, so the MIME type follows the extension left
		// underneath it.
		filePath = PluggableListener.removeCryptExtension( filePath );
		// With no dot, lastIndexOf gives -1 and the whole name is used. The result is lowercased,
		// so "a.WAV" yields "wav".
		return filePath.substring( filePath.lastIndexOf(".") +1 ).toLowerCase();
	}
	
	
	
	/**
	 * Returns the MIME type given a file extension
	 * @param extension
	 * @return the MIME type, or "unk/unk" if unknown
	 */
	private String getMimeType( String extension ) {
		// Audio formats
		if( extension.equals("wav") )     { return "audio/wav"; }
		// These audio checks are case-sensitive, but the extension arrives already lowercased from
		// getFileExtension.
		if( extension.equals("mp3") )     { return "audio/mpeg"; }
		if( extension.equals("gsm") )     { return "audio/GSM"; }
		if( extension.equals("g729") )    { return "audio/G729"; }
		if( extension.equals("wav49") )   { return "audio/wav"; }
		if( extension.equals("ogg") )     { return "audio/ogg "; }
		if( extension.equals("alaw") )    { return "audio/basic"; }
		if( extension.equals("al") )      { return "audio/basic"; }
		if( extension.equals("g726-16") ) { return "audio/G726-16"; }
		if( extension.equals("g726-24") ) { return "audio/G726-24"; }
		if( extension.equals("g726-32") ) { return "audio/G726-32"; }
		if( extension.equals("g726-40") ) { return "audio/G726-40"; }
		if( extension.equals("g723") )    { return "audio/G723"; }
		if( extension.equals("g723sfd") ) { return "audio/G723"; }
		if( extension.equals("WAV") )     { return "audio/wav"; }
		if( extension.equals("ilbc") )    { return "audio/iLBC"; }
		if( extension.equals("vox") )     { return "audio/voxware"; }
		if( extension.equals("au") )      { return "audio/x-au"; }
		if( extension.equals("pcm") )     { return "application/x-pcm"; }
		if( extension.equals("ulaw") )    { return "application/x-pcm"; }
		if( extension.equals("ul") )      { return "application/x-pcm"; }
		if( extension.equals("mu") )      { return "application/x-pcm"; }

		// Other formats
		if( extension.equalsIgnoreCase("pdf") )  { return "application/pdf"; }
		if( extension.equalsIgnoreCase("zip") )  { return "application/zip"; }
		if( extension.equalsIgnoreCase("gif") )  { return "image/gif"; }
		if( extension.equalsIgnoreCase("jpeg") ) { return "image/jpeg"; }
		if( extension.equalsIgnoreCase("jpg") )  { return "image/jpeg"; }
		if( extension.equalsIgnoreCase("png") )  { return "image/png"; }
		if( extension.equalsIgnoreCase("mp4") )  { return "audio/mp4"; }
		if( extension.equalsIgnoreCase("tiff") ) { return "image/tiff"; }
		if( extension.equalsIgnoreCase("htm") )  { return "text/html"; }
		if( extension.equalsIgnoreCase("html") ) { return "text/html"; }
		if( extension.equalsIgnoreCase("txt") )  { return "text/plain"; }
		if( extension.equalsIgnoreCase("mpg") )  { return "video/mpeg"; }
		if( extension.equalsIgnoreCase("avi") )  { return "video/x-msvideo"; }

		// MS Office (also Open Office)
		if( extension.equalsIgnoreCase("odt") )  { return "application/vnd.oasis.opendocument.text"; }
		if( extension.equalsIgnoreCase("ods") )  { return "application/vnd.oasis.opendocument.spreadsheet"; }
		if( extension.equalsIgnoreCase("odp") )  { return "application/vnd.oasis.opendocument.presentation"; }
		if( extension.equalsIgnoreCase("odg") )  { return "application/vnd.oasis.opendocument.graphics"; }

		if( extension.equalsIgnoreCase("xls") )  { return "application/vnd.ms-excel"; }
		if( extension.equalsIgnoreCase("xlsx") ) { return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"; }

		if( extension.equalsIgnoreCase("ppt") )  { return "application/vnd.ms-powerpoint"; }
		if( extension.equalsIgnoreCase("pptx") ) { return "application/vnd.openxmlformats-officedocument.presentationml.presentation"; }

		if( extension.equalsIgnoreCase("doc") )  { return "application/msword"; }
		if( extension.equalsIgnoreCase("docx") ) { return "application/vnd.openxmlformats-officedocument.wordprocessingml.document"; }

		// Video
		if( extension.equalsIgnoreCase("qt") )   { return "video/quicktime"; }
		if( extension.equalsIgnoreCase("mov") )  { return "video/quicktime"; }

		// Desktop
		if( extension.equalsIgnoreCase("vnc") )  { return "application/vnc"; }

		// Win media
		if( extension.equalsIgnoreCase("wmv") )  { return "video/x-ms-wmv"; }

		// Return a safe answer
		return "unk/unk";
	}

	
	
	/**
	 * True only if the file can be opened and its first bytes read; any exception is logged and
	 * gives false.
	 */
	private boolean isDiskFileOk( String filePath ) {
		// Can we find its length and read the first bytes?
		File file = null;
		boolean fileOk = true;
		long size = 0;
		try {
			file = new File( filePath );
			size = file.length();
			// File.length() does not fail on a missing file, so opening the stream and reading is
			// what proves the file is readable.
			try( FileInputStream fis = new FileInputStream( file ) ) {
				try( BufferedInputStream bis = new BufferedInputStream( fis )) {
					byte[] dummy = new byte [10];
					// The byte count is not checked, so an empty file still passes; only open or
					// read errors make it fail.
					bis.read(dummy, 0, dummy.length );
				}
			}
		} catch( Exception e ) {
			logger.error( "Error:  isDiskFileOk: '" + filePath + "'" );
			logger.error( U.stringifyException( e ));
			fileOk = false;
		}
		return fileOk;
	}

	
	
	/** Is the requested file in the list of files?
	 * @param filePath
	 * @param ltFiles
	 * @return true if the file is listed in column 1 or 5
	 */
	private static boolean isFileAllowed( String filePath, LTable ltFiles ) {
		
		// List of files to be checked against
		List<String> files = new ArrayList<>();
		// Matching is by exact string equality. The path is accepted as it is or as the query part
		// of either stream page, e.g. "qm_popup_streamAudio.do?/rec/a.wav".
		files.add( filePath );
		files.add( "qm_popup_streamAudio.do?"           + filePath );
		files.add( "qm_popup_streamAudio_enswitch.do?"  + filePath );
		
		logger.info( "======== is FileAllowed");
		for( int i=0; i<files.size(); i++ ) {
			logger.info( files.get( i ));
		}
		
		logger.info( ltFiles.dump("ltFiles" ));
		
		// Column 1 is scanned for every row before column 5. Each cell is tried raw, then
		// URL-decoded. An empty table allows nothing.
		for( int i=0; i<ltFiles.numRows(); i++ ) {
			String v1 = ltFiles.getS(i, 1 );
			if( files.contains( v1 )) {
				// Allowed.
				return true;
			} else {
				// Must urldecode
				v1 = Str.urldecode( v1 );
				if( files.contains( v1 )) {
					// allowed
					return true;
				}
			}
		}
		for( int i=0; i<ltFiles.numRows(); i++ ) {
			String v5 = ltFiles.getS(i, 5 );
			if( files.contains( v5 )) {
				// Allowed.
				return true;
			} else {
				// Must urldecode
				v5 = Str.urldecode( v5 );
				if( files.contains( v5 )) {
					// allowed
					return true;
				}
			}
		}
		// If here, not allowed!
		return false;
	}
}
