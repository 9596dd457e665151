package it.garlevan.app.queuemetrics.html;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;

public class HtmlGeneratorEx extends QmHtmlGenerator
{
	private LDecoder oDec = null;

	/**
	 * @param oCtx
	 * @param oDec
	 */
	public HtmlGeneratorEx(LContext oCtx, LDecoder oDec)
	{
		super(oCtx, oDec);
		this.oDec = oDec;
	}
	
	/**
	 * Se serve un combo piu' ampio del div normale, l'HTML caption si fotte le righe.
	 * In questo modo si e' costretti a dichiarare la width.
	 * La srtella deve essere minore del div width per evitare l'overflow. Tipo 98px su 100px .. 
	 * @param ID
	 * @param editabile
	 * @param cssStyle - fatto con una width. Il valore viene riscritto.
	 * @param ltEle
	 * @param keyID
	 * @param labelID
	 * @param cccClasse
	 */
	public String comboX ( String ID, boolean editabile, String cssStyle, LTable ltEle, int keyID, int labelID, String cccClasse ) {
		String ID_help = ID + "_help";

		StringBuilder sb = new StringBuilder();
		sb.append("<!-- comboX start  -->");
		// The width in cssStyle is reduced by 22px before being passed on; all other declarations
		// are kept.
		sb.append( super.combo(ID, editabile, correctComboWidth(cssStyle), ltEle, keyID, labelID, cccClasse) );
		sb.append("<!-- comboX end  -->");

		return sb.toString();
	}

	/**
	 * For example, "width: 100px; color:red" becomes "width:  78px;color:red;". Only declarations
	 * starting with "width" and ending in "px" change. A non-integer value such as "100.5px"
	 * throws NumberFormatException, and a null cssStyle throws NullPointerException.
	 */
	private String correctComboWidth(String cssStyle) {
		String [] ioa = cssStyle.split(";");
		StringBuilder sb = new StringBuilder();
		for ( String s : ioa ) {
			s = s.trim();
			if ( s.toLowerCase().startsWith("width") ) {
				// la prende cosi':    width: 100px
				String [] ioa_ = s.split(":");
				if ( ioa_.length==2 && ioa_[1].trim().endsWith("px") ) {
					int width = Integer.parseInt( ioa_[1].replace(";", "").replace("px", "").trim() );
					width = width - 22;

					// replaceAll replaces every run of digits in the value, not only the first.
					s = ioa_[0] + ": " + ioa_[1].replaceAll("\\d+", "" + width ) + ";";
				}
			}

			sb.append( s );
			if ( s.length() > 0 && !s.endsWith(";") ) {
				sb.append( ";" );
			}
		}
		
		return sb.toString();
	}
}
