package it.garlevan.app.queuemetrics.caricamento.reportsV2;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * An abstract implementation of the report exporter with some useful routines
 *
 */
public abstract class GenericReportExporter implements ReportExporter {
	
		
	/**
	 * Set by init and read by subclasses.
	 */
	protected String orientation;
	protected String footerText;
	protected Locale locale;
	protected LProperties props; 
	
	@Override
	public void init(String orientation, String footerText, Locale locale, LProperties props) {
		this.orientation = orientation;
		this.footerText = footerText;
		this.locale = locale;
		this.props = props;
	}
	
	/**
	 * These base methods throw UnsupportedOperationException. Concrete exporters override the ones
	 * they support.
	 */
	public int addPage(ExportPage p) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void addSection(ExportSection section, int color, LDecoder ldec) throws TechException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getContentType() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getDefaultExtension() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public OutputStream getDocument(OutputStream os) throws IOException, TechException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Maximum cell text length, in characters.
	 */
	protected static final int MAX_CELL_LENGTH=32760;
	
	/**
	 * Unescapes "&lt;" and "&rArr;", then truncates to MAX_CELL_LENGTH and marks the cut with
	 * "...".
	 */
	protected static String replaceUnwantedChars(String str) {
		String res = Str.s(str)
				 // Replace the escaped "less than" with the plain <
                .replace("&lt;", "<")
                .replace("&rArr;", "=>");

		// Truncate to MAX_CELL_LENGTH, marking cut text with "..."
        res = Str.sl(res, MAX_CELL_LENGTH, "...");
		
		return res;
	}	
}
