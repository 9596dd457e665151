/*
 * Base for the sources that carry manager commands and return their raw text responses. A subclass
 * is opened with openDataSource, receives sendCommand calls, and is closed through Closeable. It
 * also keeps a shared command counter, a verbosity flag and a type tag, which subclasses set from
 * the DS_* constants once they know what they are talking to.
 */
package it.garlevan.app.queuemetrics.asterisk.manager.DataSources;

import it.garlevan.app.queuemetrics.asterisk.manager.GenericPbxCommand;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Closeable;
import java.io.IOException;

public abstract class AstManagerDataSource implements Closeable {
	
	public boolean verbose=true;
	private int nComando=0;
	/**
	 * Empty until a subclass sets it, normally while opening.
	 */
	private String dataSourceType="";
	
	public static final String DS_FILE="FILE";
	public static final String DS_MGR_10="MGR/1.0";
	public static final String DS_MGR_11="MGR/1.1";
	public static final String DS_MGR_12="MGR/1.2";
        public static final String DS_MGR_13="MGR/1.3";
        public static final String DS_MGR_14="MGR/1.4";
        public static final String DS_MGR_20="MGR/2.0";
        public static final String DS_MGR_21="MGR/2.1";
        public static final String DS_MGR_22="MGR/2.2";
        public static final String DS_MGR_23="MGR/2.3";
        public static final String DS_MGR_24="MGR/2.4";
        public static final String DS_MGR_25="MGR/2.5";
        public static final String DS_MGR_26="MGR/2.6";
        public static final String DS_MGR_27="MGR/2.7";
        public static final String DS_MGR_28="MGR/2.8";
        public static final String DS_MGR_29="MGR/2.9";
	public static final String DS_MGR_5X="MGR/5.x";
	public static final String DS_MGR_UNKNOWN="MGR/Unknown";
	public static final String DS_PROXY="MGR/PROXY";
	public static final String DS_CALLWEAVER="CALLWEAVER";
	public static final String DS_FREESWITCH_ESL="Freeswitch";
	
	public abstract void openDataSource() throws TechException;
	public abstract void close() throws IOException;
	public abstract String sendCommand(GenericPbxCommand mact) throws TechException;
	
	/**
	 * Returns a fixed text unless a subclass overrides it with a description of its endpoint.
	 */
	public String getDSInfo() {
		return "--Implementami--";
	}
	
	public void setVerbose(boolean vstate) {
		verbose=vstate;
	}
	
	/**
	 * Post-increments, so the first call returns 0 and the next returns 1; each call consumes a
	 * number.
	 */
	public int getNComando() { return nComando++;}
	public void setDataSourceType(String vDST) {dataSourceType=vDST;}
	public String getDataSourceType() {return dataSourceType;}
	
	
	
	

}
