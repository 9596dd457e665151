package ch.garlevan.app.queuemetrics;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Facility class to reference application modes and configuration from JVM properties
 */
public class JvmProps {
	
	// "JVM property that marks Standalone mode (Tomcat running QueueMetrics as a library)" 
	 static final String STANDALONE = "qm.burrito";
	 /**
	  * Holds the Standalone Connector settings as comma-separated key=value pairs, parsed by
	  * getStandaloneConnectorSettings.
	  */
	 static final String STANDALONE_CONNECTOR = "qm.burrito.connector";
		
	 /**
	  * Only static accessors are offered, so the class is never instantiated.
	  */
	 private JvmProps() {}
	 
	 
		/** Flag to enable "Teams" edition */
		public static boolean isTeamsMode() {
			// Any positive integer enables the mode, so "2" counts as on here, while the ==1 flags
			// below accept only "1". A missing property falls back to "0", which means off.
			return 
				U.cint(System.getProperty("qm.teams", "0")) > 0;
		}
		
		/** Flag to define the limit of daily emails */
		public static int emailQuota() {
			// Returns 0 when the property is unset. Callers must decide what a zero quota means.
			return
				U.cint(System.getProperty("qm.emailDailyQuota", "0"));
		}
		
		/** Flag to show an empty license page on Live */
		public static boolean qmLiveNolicense() {
			// Only the exact value 1 enables this; "2" or "true" leave it off.
			return
				U.cint(System.getProperty("qm.live.nolicense", "0")) == 1;
		}
	
	  /** 
	   * Read the name of the Live instance associated with this servlet 
	   * (empty string if not an Live instance, see the 'isQmlInstance' method) 
	   */
	  public static String qmlInstanceName() {
		  // An empty default is used instead of null, so isQmlInstance can test this value without
		  // a null check.
		  String s = System.getProperty("qm.client", "");
		  return s;
	  }
	  
	  /** Is this an Live instance? */
	  public static boolean isQmlInstance() {
		  // Any non-empty client name marks this as a Live instance.
		  return Str.some(qmlInstanceName());
	  }

	/**
	 * Expiration date display toggle
	 */
	public static boolean showLiveExpire() {
		return
			U.cint(System.getProperty("qm.show.expiry.date", "0")) == 1;
	}

		
	/**
	 * Retrieve hidden screens from JVM property "qm.hideprops"
	 * @return a list of the hidden properties
	 */
	public static List<String> qmHiddenProps() {
		// An unset property gives an immutable empty list rather than null, so callers must not
		// add to the result.
		String s = System.getProperty("qm.hideprops");
		return (s!=null) ?
			Str.split(s, "|") : 
			Collections.emptyList();
	}

	/** 
	 * Must we allow executing commands (JVM property qm.execCmds)? 
	 */
	public static boolean isExecCmdsAllowed() {
		// Only exactly 1 allows command execution; any other value or an absent property refuses
		// it.
		return
			U.cint(System.getProperty(EXEC_CMDS, "0")) == 1;
	}
	/**
	 * The name is declared after its first use; static initialisation order does not matter here
	 * because the field is a compile-time constant.
	 */
	static final String EXEC_CMDS = "qm.execCmds";
	
	/**
	 * Throws if it's not allowed to do so
	 * @throws TechException
	 */
	public static void assertExecCmds() throws TechException {
		// Callers run this check before executing a command, so a missing or non-1 property stops
		// them with a TechException.
		if (!isExecCmdsAllowed()) {
			throw new TechException("You must set JVM property -Dqm.execCmds=1 to allow this function");
		}
	}


	/**
	 * We're in standalone mode if JvmProps.STANDALONE is set
	 */
	public static boolean isStandaloneMode() {
		// Reads the same property that setStandaloneMode writes, so this turns true once
		// setStandaloneMode has run in this JVM.
		return U.cint(System.getProperty(STANDALONE, "0")) == 1;
	}
	
	/**
	 * Sets the standalone mode flag
	 */
	public static void setStandaloneMode() {
		// Writes a JVM-wide system property, visible to every later caller in the same process.
		System.setProperty(STANDALONE, "1");
	}


	/**
	 * Sets the user agent to the QueueMetrics version
	 */
	public static void setQmVersionInUserAgent() {
		// Also a JVM-wide system property; the version string is fixed at build time.
		System.setProperty("tpf.useragent","QueueMetrics" + "/" + "26.10.3" + "-" + "11 - 2026.10.26-11:01 - fae44d41751@rel_26_10_m");
	}


	/**
	 * Settings for the Standalone Connector
	 */
	public static Map<String, String> getStandaloneConnectorSettings() {
		// An empty default is used when the property is unset, so the parser receives "" rather
		// than null. Example: "a=1,b=2" gives the pairs a->1 and b->2.
		String sCon = System.getProperty(STANDALONE_CONNECTOR, "");
		return Str.splitAttributes(sCon, '=', ',');
	}

}
