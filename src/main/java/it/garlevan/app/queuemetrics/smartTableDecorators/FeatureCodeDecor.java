package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

/**
 * gestisce il campo features. Si aspetta il codice numerico delle features, e trova la decodifica
 * in una tabella indicata con ltFeatureList, usando FA.decodificaDaLTable. 
 * Quindi mostra, in una cella HTML, direttamente la descrizione della features.
 */
public class FeatureCodeDecor implements TpfCellDecoratorInterface {

	private final LTable ltFeatureList;

	public FeatureCodeDecor(LTable ltFeatures) {
		this.ltFeatureList = ltFeatures;
	}

	/**
	 * Column 1 of the feature list holds the description and is used as the cell text, escaped for
	 * HTML.
	 */
	public String decorate(LTable lt, int iRow, int iCol, String sWidth)
			throws TechException {
		return "  <td class='stData' style='width: " + sWidth + ";'> "
				+ Tag.safeHtml( FA.decodificaDaLTable(lt.getS(iRow, iCol),
						ltFeatureList, 0, 1, true)) + " </td>\n";
	}

}
