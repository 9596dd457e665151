/*
 * Builds a JSON status report for a health request. It holds either memory figures with optional
 * JMX values, or, when mode is "thread", a thread listing. JMX values and threads are included
 * only when the JMXTOKEN request parameter equals the qm.jmx.token system property. The collection
 * time is measured around either branch before the object is serialised with FA.toJson, and any
 * failure returns the exception text instead.
 */
package it.garlevan.app.queuemetrics.xmlrpc;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.JmxReader;
import it.garlevan.tpf.common.debug.DebugTools;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates the system status response
 * 
 */
public class SystemUp {
	
	private static final Logger logger = LoggerFactory.getLogger(SystemUp.class);

	public static String getResponse(HttpServletRequest request) {
		String response="KO";
		
		try {
			String tok=Web.get(request, "JMXTOKEN");
			// An unset or empty property makes validToken false for every request, so the
			// protected data stays off until the property is configured.
			String tokMasterPwd=System.getProperty("qm.jmx.token","");
			boolean validToken=tokMasterPwd.length()>0 && tokMasterPwd.equals(tok);
			
			// Any mode other than "thread" in any letter case, including a missing parameter,
			// selects the JMX report.
			String mode=Web.get(request, "mode", "jmx");

			SystemUpJsonBase resp=null;			

			long jmxStart=System.currentTimeMillis();

			if (mode.equalsIgnoreCase("thread")) {
				resp=getThreads(validToken);
			} else {
				resp=getJmxResponse(request,validToken);			
			}

			long jmxEnd=System.currentTimeMillis();
			resp.jmxCollectionTime=jmxEnd-jmxStart;

			response=FA.toJson(resp);

		}
		catch (Throwable t) {
			// On error the body is the stringified exception, not a JSON object.
			response=U.stringifyException(t);
		}
		
		return(response);		
	}
	
	public static class SystemUpJsonBase {
		public String state="";
		/**
		 * Set when the response object is created, so it reflects the time of the request.
		 */
		public String generatedOn=new Date().toString();
		public String version="26.10.3 / 11 - 2026.10.26-11:01 - fae44d41751@rel_26_10_m";
		public long jmxCollectionTime=0L;
	}
	
	/**
	 * JMX read
	 */
	public static class SystemUpJson extends SystemUpJsonBase {
		public int ramFreeMb=0;
		public int ramTotalMb=0;
		public int ramMaxMb=0;
		
		public Map<String,String> jmx=new HashMap<>();		
	}


	/**
	 * Thread info
	 */
	public static class SystemUpThreads extends SystemUpJsonBase {
		public List<DebugTools.LThreadInfo> ownThreads=Collections.emptyList();
		/**
		 * Counts all threads before filtering, so it can exceed the size of ownThreads; without a
		 * valid token both stay empty or zero.
		 */
		public int nThreads=0;
	}

	
	
	
	/**
	 * Builds the JMX response
	 */
	public static SystemUpJsonBase getJmxResponse(HttpServletRequest request, boolean validToken) throws TechException {
		Runtime r=Runtime.getRuntime();
		
		SystemUpJson resp=new SystemUpJson();
		resp.ramFreeMb=inMegs(r.freeMemory());
		resp.ramMaxMb=inMegs(r.maxMemory()); 
		resp.ramTotalMb=inMegs(r.totalMemory());
		resp.state="QMUP";
		
		// Try to add JMX properties
		if (validToken) {
			// Without a valid token jmx stays an empty map, while the memory figures are always
			// filled.
			resp.jmx=JmxReader.read(request.getServletContext(), "jmx.properties");
		}
		
		return(resp);
	}


	/**
	 * Builds the threads response
	 */
	public static SystemUpJsonBase getThreads(boolean validToken) {
		SystemUpThreads resp=new SystemUpThreads();
		
		resp.state="KO/NoValidToken";
		if (validToken) {
			resp.state="OK";

			List<DebugTools.LThreadInfo> l=DebugTools.allThreads();
			resp.nThreads=l.size();			
			
			resp.ownThreads=l.stream()
						.map(z-> z.trim("it.garlevan.", "ch.garlevan."))
						.filter(z -> !z.stackTrace.isEmpty())
						.collect(Collectors.toList());
			
		}
				
		return(resp);
	}

	private static int inMegs(long bytes) {
		// Integer division truncates, e.g. 1,572,864 bytes (1.5 MiB) gives 1.
		return (int)(bytes / (1024L * 1024L));
	}
	
}
