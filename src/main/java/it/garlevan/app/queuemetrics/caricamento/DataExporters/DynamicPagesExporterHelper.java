/*
 * Walks the screens of one dynamic-page tree and feeds them to a chosen exporter. The constructor
 * loads the tree and initializes the exporter. renderAll then adds one sheet per screen, a header
 * table at its top, and one result table per exportable section. It returns the exporter so the
 * caller can request the document.
 */
package it.garlevan.app.queuemetrics.caricamento.DataExporters;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DoMethodTuple;
import it.garlevan.app.queuemetrics.caricamento.dynPage.DynamicPages;
import it.garlevan.app.queuemetrics.caricamento.dynPage.QmReport;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

public class DynamicPagesExporterHelper
{
	private DynamicPages dp;
	private DataExporter exporter;
	private LDecoder oDec;
	private LContext oC;
	private LUser oU;
	private LProperties lProps;
	
	private DynamicPagesExporterHelper() {
	}

	public DynamicPagesExporterHelper(LContext oC,
									  LDecoder oDec,
									  LUser oU,
									  LProperties lProps,
									  Connection Conn,
									  int treeId,
									  String exporterType,
									  String orientation)
		throws TechException
	{
		this.oC = oC;
		this.oDec = oDec;
		this.oU = oU;
		this.lProps = lProps;
		
		this.dp = new DynamicPages();
		this.dp.setup(Conn, oU, lProps);
		this.dp.loadTree(treeId);

		this.exporter = DataExporterFactory.getExporter(exporterType);
		this.exporter.init(oC, oDec, oU, lProps, Conn, orientation);
	}

	public DataExporter renderAll()
		throws TechException
	{
		int i = 0, j = 0;
		int screenId = 0, sheetIndex = 0;
		String sheetName = "";
		DoMethodTuple mt;

		LTable sideMenu = this.dp.getScreens();
		for (i=0; i<sideMenu.numRows()-1; i++)
		{
			// Add a new sheet for the current dynamic page, and add main header
			screenId = sideMenu.getI(i, 0);
			// Column 0 of a screen row holds its id, and column 5 holds its encoded name, which
			// FA.dec decodes for the sheet label.
			LTable ltParts = this.dp.getScreenItems(screenId);
			sheetName = FA.dec(this.oDec, sideMenu.getS(i, 5));
			sheetIndex = exporter.addSheet(sheetName);
			// Each sheet opens with the HDRRpt table of OkDO, passed with an empty title, an empty
			// subtitle and no parameters.
			exporter.addResultTable("", "", "OkDO", "HDRRpt", sheetIndex, "");

			// Parse all the section of the current dynamic page, and add a result table for every section
			for(j=0; j< ltParts.numRows(); j++)
			{
				String sectionTitle = FA.dec(this.oDec, ltParts.getS(j, 6));
				String sectionSubTitle = FA.dec(this.oDec, ltParts.getS(j, 7));
				String doName = ltParts.getS(j, 8);
				String doParms = ltParts.getS(j, 10);

				mt = new DoMethodTuple();
				// The tuple splits the combined value from column 8 into a data object and a
				// method. Both the report lookup and the later addResultTable call use the split
				// parts, not the raw column text.
				mt.setDoAndMethod(doName);

				QmReport rep = this.dp.getAllAvalialeReports().getReport(mt);
				if (!rep.exists())
					continue;
				if (!rep.isExportable())
					continue;
				
				doName = mt.getDataObject();
				String methodName = mt.getMethod();

				exporter.addResultTable(sectionTitle, sectionSubTitle, doName, methodName, sheetIndex, doParms);
			}
		}

		return this.exporter;
	}
}
