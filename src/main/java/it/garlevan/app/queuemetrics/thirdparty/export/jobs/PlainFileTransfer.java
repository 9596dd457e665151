/*
 * Exports the recordings of each call as files in the output directory. ExportJob.run calls
 * processFile once per loaded call. processFile asks the audio listener for the call's recording
 * URLs and downloads each file under a name derived from the manifest's call count. It then adds
 * one manifest entry per call with the saved names and any errors. Download progress comes from
 * the counters kept by the base class, while the manifest is rendered only once the job has
 * terminated.
 */
package it.garlevan.app.queuemetrics.thirdparty.export.jobs;

import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.callListen.AudioRecordingSecurityCheck;
import it.garlevan.app.queuemetrics.callListen.listeners.OrekaBase;
import it.garlevan.app.queuemetrics.thirdparty.export.CallInfo;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job which downloads the recordings of each call into the output
 * directory and records them in the manifest.
 */
public class PlainFileTransfer extends ExportJob {

	private String statusDescription = "";
	private static final Logger logger = LoggerFactory.getLogger(PlainFileTransfer.class);
	
	/**
	 * The base class uses this as the SQL LIMIT, so each round exports at most 10 calls.
	 */
	public int getNItemsPerCycle() {
		return 10;
	}

	/**
	 * Return the current status of downloads, from 0 to 100
	 * @return
	 */
	public int getStatoAvanzamentoDownloads() {
		int perc = 0;
		
		// A job with no files reports complete, which also avoids dividing by zero.
		if (this.numOfFilesInJob == 0) return 100;
		// Example: 3 exported of 8 gives 3.0/8*100 = 37.5, truncated to 37.
		perc = (int) ((this.numOfFilesExported * 1.0F) / (this.numOfFilesInJob) * 100F);
		
		return perc;
	}

	/**
	 * Return the current status of manifest, from 0 to 100
	 * @return
	 */
	public int getStatoAvanzamentoManifest() throws TechException {
		
		try {
			if (manifestTool==null)
				throw new IOException("Invalid manifest tool in the context");

			// Rendering happens only after terminateJob set jobTerminated, and the rendered text
			// becomes the status description; an IOException replaces it with an error message.
			if (jobTerminated) {
				statusDescription = manifestTool.updateHeader().renderManifest();
			}
		}
		catch (IOException e) {
			statusDescription = "Error generating manifest file: " + e.getMessage();
		} 
		
		// No partial value is reported: only 0 or 100.
		return (jobTerminated||numOfFilesInJob==0)?100:0;
	}

	/**
	 * Return a (short) string description of the job status
	 * @return
	 */
	public String getStatusDescription() {
		if (this.numOfFilesInJob == 0) {
			return "No files in this job";
		}
		else
			return this.statusDescription;
	}

	
	/**
	 * Without a listener or manifest tool the call is skipped and gets no manifest entry.
	 */
	public void processFile(CallInfo curCall, String param1, String param2, String param3) throws TechException
	{
		if (audioListener == null)
			return;
		if (manifestTool == null)
			return;
		
		// The same listener serves every call of the round, so it is reset before being pointed at
		// this call.
		audioListener.reset();
		audioListener.setCallId(new QMUId(curCall.server,curCall.uniqueId), curCall.timeStart, curCall.queue, curCall.agent, !curCall.isOutbound);
			
		boolean hasAudio = audioListener.isCallPresent();
		ArrayList fileList = new ArrayList();
		ArrayList errorList = new ArrayList();
		
		logger.info(audioListener.getLoggerOutput());
				
		if (hasAudio) {
			LTable t = audioListener.getFQCallUrls();
			String fn;
			String localName;
			boolean aVid = false;
			boolean aVid2 = false;
			String url;
			
			// Columns are file name, URL and a kind where 1 marks a real-video file (its URL
			// rewritten) and 2 a second video kind; the flags are OR'd, so the manifest records
			// whether any file had them.
			for (int n=0;n<t.numRows();n++) {
					fn = t.getS(n,0);
					url = t.getS(n,1);
					boolean isRealVideo = (t.getI(n,2)==1);
					boolean isRealVideo2 = (t.getI(n,2)==2);
					aVid |= isRealVideo;
					aVid2 |= isRealVideo2;
					
					if (isRealVideo) 
						url = getRealVideoUrl(url);
					
					localName = generateLocalFileName(n, fn);
					// A failed download is only logged, because downloadFile has already added its
					// message to errorList, and the loop goes on with the remaining files.
					try {
						localName = retrieveFile(localName, fn, url,errorList);
						fileList.add(localName);
					} catch (TechException e) {
						logger.error(U.stringifyException(e));
					}
			}
			
			manifestTool.addCallInfo(t.numRows(), curCall, aVid,aVid2,U.join(fileList,","),U.join(errorList,","));
		}
		else {
			errorList.add("No files found for this call");
			// A call without audio still gets a manifest entry, with zero files and the error
			// text.
			manifestTool.addCallInfo(0, curCall, false, false, "",U.join(errorList,","));
		}
	}

	/**
	 * Example: with 4 calls in the manifest, file index 1 named "rec.wav.crypt" loses ".crypt" and
	 * becomes "rec-5-1.wav"; a name without a dot, such as "call", becomes "call-5" at index 0.
	 */
	private String generateLocalFileName(int nFile, String fn)
	{
		String ln  = "";
		String suf = "" + (manifestTool.getNumOfCalls() + 1);
		
		if (nFile > 0) 
			suf += "-" + nFile;
		
		if (this.getFileExtension(fn).compareToIgnoreCase("crypt") == 0) 
			fn = fn.substring(0, fn.length() - 6);

		if (fn.length() == 0) {
			ln = "MissingFileName-" + suf;
		}
		else {
			if ((fn.length() - this.getFileExtension(fn).length() - 1) > 0)
				ln = fn.substring(0, fn.length() - this.getFileExtension(fn).length() - 1) + "-" + suf + "." + this.getFileExtension(fn);
			else
				ln = fn + "-" + suf;
		}
		
		return ln;
	}
	
	/**
	 * Retrieves a single file from its URL, identifying the request
	 * with a security token built from the file name, and returns
	 * the local name it was saved under.
	 */
	
	protected String retrieveFile(String localName,String fn, String u, ArrayList errors) throws TechException
	{
		
		// The token built from the file name is sent as the User-Agent header of the request.
		String t = AudioRecordingSecurityCheck.build(fn);
		
		String f = downloadFile(u,t,localName,errors);
				
		return f;
	}
	
	protected String downloadFile(String u, String userAgent, String localName, ArrayList errors)
		throws TechException
	{
		InputStream in = null;
		OutputStream out = null;
		
		try {
			int len;
			URLConnection c;
			c = URI.create(u).toURL().openConnection();
			
			c.addRequestProperty("User-Agent", userAgent);
			c.connect();
		
			// If the Content-type mentions mpeg, ".mp3" is appended unless the name already ends
			// with it, so the returned name can differ from the one passed in.
			String t = c.getHeaderField("Content-type");
			in = c.getInputStream();
	
			// Ensure the downloaded MPEGs are named as such
			
			if ( !localName.toLowerCase().endsWith(".mp3") && t.toLowerCase().indexOf("mpeg") != -1)
				localName = localName + ".mp3";
			
			String outName = this.outDir + "/" + localName;
			out = new BufferedOutputStream(new FileOutputStream(outName));
			byte[] buf = new byte[1024];
			while ((len = in.read(buf)) != -1)
				out.write(buf,0,len);
		}
		catch (Throwable e) {
			// The error is recorded in the caller's list before throwing, so it reaches the
			// manifest even though processFile swallows the exception.
			errors.add("Error retrieving " + localName);
			throw new TechException(U.stringifyException(e));
		} 
		
		finally {
		
			// Both streams are closed on success and on failure, and errors while closing are
			// ignored.
			if (in != null)
				try { in.close(); } catch(IOException e) {}

				if (out != null)
					try { out.close(); } catch(IOException e) {}
		}
		
		return localName;
	}
	
	
	/**
	 * Returns the lowercased text after the last dot, or the whole string lowercased when there is
	 * no dot.
	 */
	private String getFileExtension(String s)
	{
		return s.substring(s.lastIndexOf(".")+1).toLowerCase();
	}
	
	
	private String getRealVideoUrl(String s)
	{
		Object o;
		
		// Oreka implementation check
		o = OrekaBase.extractVideoUrl(s);
		// A null result from the extractor leaves the URL unchanged.
		if (o!=null) return (String)o;
		
		return s;
	}
}
