/*
 * Picks the punch writer for an export format and lists the formats on offer. newWriter matches
 * ADR exactly, case included, and any other name yields the base writer, which outputs nothing.
 * getAvailableFormats returns one row whose code and label both come from payroll.exportGenerator,
 * with ADR given as the default.
 */
package it.garlevan.app.queuemetrics.payroll.writers;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;

public class punchWriterFactory {
	
	public static final int FORMAT_CODE 	= 0;
	public static final int FORMAT_LABEL 	= 1;

	public static baseWriter newWriter (String sFormatName) {
		if (sFormatName.equals("ADR")) {
			return new formatADR();
		}
		// Default. Restituisco il baseWriter, che non scrive manco il punch.
		return new baseWriter();
	}
	
	public static LTable getAvailableFormats(LProperties oP) {
		LTable lt = new LTable();
		String sFormat = oP.getS("payroll.exportGenerator", "ADR");
		lt.putS(0,FORMAT_CODE,sFormat);
		lt.putS(0,FORMAT_LABEL,sFormat);
		return lt;
	}
}
