package it.garlevan.app.queuemetrics.caricamento.reportsV2;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * An exporter collects pages and sections first and builds the output only when getDocument is
 * called.
 */
public interface ReportExporter {

	/**
	 * Set default parameters to initialize the exporter, and set the basic output file name.
	 * @param fileName
	 * @param footer
	 * @param locale
	 * @param props
	 */
	public void init(String fileName, String footer, Locale locale, LProperties props);
	
	/**
	 * The report supplies the title used by getReportTitle.
	 */
	public void setReport(ExportReport report);

	/**
	 * Returns the default report title
	 * 
	 * @return
	 */
	public String getReportTitle();
	/**
	 * Creates sequential pages
	 * @param p
	 * @param dec
	 * @return
	 */
	public int addPage(ExportPage p, LDecoder dec);
	
	/**
	 * Adds sections 
	 * @param s
	 * @param pageIndex
	 * @param dec
	 */
	public void addSection(ExportSection s, int pageIndex,LDecoder dec) throws TechException;
	
	
	/**
	 * Returns the content type related to this exporter
	 * 
	 * @return
	 */
	public String getContentType();

	/**
	 * Return the default extension for this kind of exporter
	 * 
	 * @return
	 */
	public String getDefaultExtension();

	/**
	 * We pass here the full buffer, and we expect to receive
	 * the full content back
	 *  
	 * @param out
	 * @throws IOException
	 * @throws TechException
	 */
	public OutputStream getDocument(OutputStream out) throws IOException, TechException;
	
}
