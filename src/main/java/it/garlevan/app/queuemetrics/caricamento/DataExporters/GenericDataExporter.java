package it.garlevan.app.queuemetrics.caricamento.DataExporters;

import it.garlevan.tpf.Esc;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class that only stores the init context. Every output method throws until a subclass
 * overrides it.
 */
public class GenericDataExporter implements DataExporter {
	protected LContext oC;
	protected LDecoder oDec;
	protected LUser oU;
	protected Connection conn;
	protected LProperties lProps;
	protected String orientation;

	@Override
	public void init(LContext oC,
					 LDecoder oDec,
					 LUser oU,
					 LProperties lProps,
					 Connection conn,
					 String orientation) {
		this.oC = oC;
		this.oDec = oDec;
		this.oU = oU;
		this.lProps = lProps;
		this.conn = conn;
		this.orientation = orientation;
	}

	@Override
	public int addSheet(String sheetName) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void addResultTable(String sectionTitle, String sectionSubTitle, String doName, String doDispatchName, int sheetIndex, String doParms)
		throws TechException {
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
	public OutputStream getDocument(OutputStream oOS) throws IOException, TechException {
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	/**
	 * Cleans a cell for plain-text output. CSV sanitising runs first, then "&lt;" becomes "<" and
	 * "&rArr;" becomes "=>".
	 */
	protected String replaceUnwantedChars(SmartTable smtResult, String str) {
		str = Esc.bonificaStringaCSV(str);

		// Rewrite some HTML codes as HTML chars
		str = str.replaceAll("&lt;", "<");
		str = str.replaceAll("&rArr;", "=>");

		return str;
	}

	/**
	 * Row 0 is treated as the header. A column is kept when its header is non-blank and not "...",
	 * or when its header is blank or "&nbsp;" but some row holds real text. Indices come back in
	 * ascending order.
	 */
	protected List<Integer> markValidColumns(LTable smtTable) {
		List<Integer> lstColumns = new ArrayList<Integer>();
		for(int i=0; i<smtTable.nCols(); i++)
		{
			String ttl = smtTable.getS(0, i).trim();
			if (ttl.length() == 0 || ttl.compareToIgnoreCase("&nbsp;") == 0)
			{
				boolean allEmpty = true;
				for(int j=0; j<smtTable.numRows(); j++)
				{
					String csString = smtTable.getS(j, i).trim();
					if (csString.length() != 0 && csString.compareToIgnoreCase("&nbsp;") != 0)
					{
						allEmpty = false;
						break;
					}
				}
				
				if (allEmpty == false)
					lstColumns.add(i);
			}
			else
			{
				// A "..." header drops the column even if it has data.
				if (ttl.compareTo("...") == 0)
					continue;

				lstColumns.add(i);
			}
		}

		return lstColumns;
	}
	
}
