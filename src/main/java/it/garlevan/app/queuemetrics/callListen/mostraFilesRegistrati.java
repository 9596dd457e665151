/*
 * Reads the monitored-calls directory from the application properties and publishes it into the
 * request context as FILE_calldir. The class also holds two private helpers. One formats a Unix
 * timestamp given in seconds. The other walks a directory tree and collects the paths of files
 * whose path contains a given substring.
 */
package it.garlevan.app.queuemetrics.callListen;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * List the files recorded
 */
public class mostraFilesRegistrati implements TpfProcessorInterface {
	
	@Override
	public void doRun( HttpServletRequest request, ServletContext cs, Connection qmDb ) throws UserException, OptiLockException, TechException {
		HttpSession session = request.getSession();
		LContext rCont  = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder decod  = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser miou      = (LUser) session.getAttribute("TPF_USER");
		
		// Leggi le proprietà
		LProperties props = FA.props(cs);
		// The empty-string default means FILE_calldir is set even when the property is missing.
		String sCallDir = props.getS("default.monitored_calls", "");
		
		StringBuffer res = new StringBuffer();
		
		rCont.putS("FILE_calldir", sCallDir );
	}
	
	private String dataOra( String qmUnixtime ) {
		long tst = U.clng(qmUnixtime);
		GregorianCalendar gc = new GregorianCalendar();
		// The input is in seconds, so it is scaled to milliseconds; for example "60" becomes 60000
		// ms, one minute after the epoch in the default time zone.
		gc.setTimeInMillis( tst * 1000);
		return U.gtData("dd/MM/yyyy - HH:mm:ss", gc.getTime() );
	}
	
	/**
	 * Returns a list of all files in a tree with a specific name pattern
	 */
	private ArrayList listFiles( String idir, String spec ) {
		
		ArrayList ret = new ArrayList();
		File dir = new File(idir);
		File[] files = dir.listFiles();
		// File.listFiles returns null when the path is not a directory or cannot be read, so a
		// missing folder yields an empty list rather than an exception.
		if (files == null) {
			return ret;
		}
		
		for ( int i = 0; i < files.length; i++ ) {
			File file = files[i];
			String fname = file.toString();
			
			if (file.isFile() ) {
				// This is a plain substring test on the whole path, not a pattern, so spec "wav"
				// also matches "/rec/wav/a.txt" through its folder name.
				if (fname.indexOf(spec) > -1) {
					ret.add(fname);
				}
			} else if (file.isDirectory()) {
				// Subdirectories are searched recursively, depth-first. Their matches are appended
				// in the order File.listFiles returns entries, which is not guaranteed to be
				// sorted.
				ret.addAll( listFiles(fname, spec) );
			}
		}
		
		return ret;
		
	}
	
}
