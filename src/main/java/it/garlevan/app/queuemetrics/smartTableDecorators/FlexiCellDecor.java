/*
 * Renders one table cell according to a CellInfo. Its contents type picks how the raw value is
 * formatted, through the inherited dtl formatter or the oLDec decoder, and its alignment sets the
 * text-align of the td. Text is produced first and wrapped second, so formatting and layout vary
 * independently.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.caricamento.dynPage.cells.CellAlignment;
import it.garlevan.app.queuemetrics.caricamento.dynPage.cells.CellContents;
import it.garlevan.app.queuemetrics.caricamento.dynPage.cells.CellInfo;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.Tag;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.Date;

public class FlexiCellDecor extends InternationalizedDecor {
	
	CellInfo myRules = null;

	/**
	 * decorate reads both contents and aignment from this object, so it must not be null.
	 */
	public FlexiCellDecor(CellInfo myRules) {
		this.myRules = myRules;
	}

	@Override
	public String decorate(LTable lt, int iRow, int iCol, String sWidth) throws TechException {
		
		// divide il "genera testo"
		// dal "genera cella"
		
		String sRawText = genCellText (lt,iRow,iCol,myRules.contents);
		
		String sFinalCell = genCellHtml(sRawText, myRules.aignment, sWidth);
		
		return sFinalCell;
		
	}

	private String genCellText(LTable lt, int iRow, int iCol, CellContents iContentsType) {
		String sOrig = lt.getS(iRow, iCol);
		
		String sFinal = sOrig;
		
		switch (iContentsType) {

		case NUMBER:
			// Numeric types convert the text with U.cint or U.cfloat before localized formatting;
			// HHMMSS also works on whole seconds.
			sFinal = dtl.getNumber(U.cint(sOrig));
			break;

		case DECIMAL_NUMBER:
			sFinal = dtl.getNumber(U.cfloat(sOrig));
			break;
		
		case PERCENTAGE:
			// The cell holds a fraction, so 0.25 becomes 25, which is then shown as a localized
			// number with a % sign.
			float percent = U.cfloat(sOrig)*100;
			sFinal = dtl.getNumber(percent)+"%";
			break;
			
		case DATE_TIME:
			sFinal = dtl.getDateComplete(toDt(sOrig));
			break;

		case DATE_TIME_SHORT:
			sFinal = dtl.getDateCompleteShort(toDt(sOrig));
			break;

		case HHMMSS:
			sFinal = dtl.getHMSduration(U.cint(sOrig));
			break;
			
		case LOCALIZABLE_TEXT:
			// The cell value serves as the decoder key and is not shown itself.
			sFinal = oLDec.k(sOrig);
			break;

		case PLAIN_TEXT:
		// HTML shares the PLAIN_TEXT branch, so its content also goes through Tag.safeHtml, while
		// the default branch leaves the raw value in place.
		case HTML:
			sFinal = Tag.safeHtml(sOrig);
			break;

		default:
			break;
		}
		
		return sFinal;
	}

	/**
	 * Both date types parse the cell with this pattern before localized formatting.
	 */
	private Date toDt(String sDt) {
		//2011-05-10.00:00:00
		return U.stringToDate(sDt, "yyyy-MM-dd.HH:mm:ss");
	}

	private String genCellHtml(String toprint, CellAlignment align, String sWidth) {
		StringBuilder sb = new StringBuilder();
		
		// LEFT and any unlisted alignment keep this default.
		String sAlign = "left";
		switch (align) {
		case CENTER:
			sAlign = "center";
			break;
			
		case LEFT:
			break;

		case RIGHT:
			sAlign = "right";
			break;

		default:
			break;
		}
		
		sb.append(" <td class='stData' ")
		  .append(" style='width: ").append(sWidth)
		  .append("; text-align: ").append(sAlign)
		  .append(";'>")
		  .append(toprint).append("</td>\n");
		
		return sb.toString();
		
	}

}
