/*
 * Defines a two-phase export contract. init supplies the request context and the connection, and
 * addSheet returns an index. Later addResultTable calls pass that index back to place report
 * sections on the sheet. getDocument then writes the finished file to the given stream.
 */
package it.garlevan.app.queuemetrics.caricamento.DataExporters;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;

public interface DataExporter
{
	 public void init(LContext oC,
					  LDecoder oDec,
					  LUser oU,
					  LProperties lProps,
					  Connection conn,
					  String orientation);

	 public int addSheet(String sheetName);
	 public void addResultTable(String secitonTitle,
								String sectionSubTitle,
								String doName,
								String doDispatchName,
								int sheetIndex,
								String doParms)
		throws TechException;

	 public String getContentType();
	 public String getDefaultExtension();
	 public OutputStream getDocument(OutputStream oOS)
	 	throws IOException, TechException;
}
