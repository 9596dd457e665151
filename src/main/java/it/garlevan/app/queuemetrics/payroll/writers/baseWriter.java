/*
 * Base class for the payroll punch exporters, and the writer used when no format matches. init
 * stores the session table and the connection, and subclasses read them through the protected
 * getters. The defaults give an empty extension, file name and punch text with a text/plain MIME
 * type.
 */
package it.garlevan.app.queuemetrics.payroll.writers;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

public class baseWriter {
	
	private LTable ltSessionsList = new LTable();
	private Connection cn = null;
	
	public baseWriter() {
	}
	
	public void init (LTable ltSessions, Connection cn) throws TechException {
		this.ltSessionsList = ltSessions;
		this.cn = cn;
	}
	
	protected LTable getSessionsList() {

		return ltSessionsList;
	}
	
	protected Connection getConnection() {
		return cn;
	}
	
	public String getExtension() {
		return "";
	}
	
	public String getFileName() {
		return "";
	}
	
	public String getMimeType() {
		return "text/plain";
	}
	
	public String getPunches() {
		return "";
	}

}
