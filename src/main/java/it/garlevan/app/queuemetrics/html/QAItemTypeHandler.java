package it.garlevan.app.queuemetrics.html;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.HtmlGenerator;
import it.garlevan.tpf.presentation.html.Tag;

/**
 * Cell decorator for a quality sheet item value; column 1 of each row is the item id and the other
 * columns it reads are set through the constructor.
 */
public class QAItemTypeHandler implements TpfCellDecoratorInterface {
	
	//-- It's a decorator for a LTable cell. It handles the decorating for the Quality Sheet item value, which needs to be
	//-- handled depending on the item value type
	
	protected LDecoder oDec=null;
	private HtmlGenerator oH=null;	
	protected boolean isInputMode=false; //-- true for input, false for render-only
	protected boolean isEditMode=false; //-- a "true equals editing an existing score" behavior
	
	protected int itemValueTypeCol=0;
	protected int itemMultiOptionStringCol=0;
	protected int itemMandatoryCol=0;
	protected int itemMandatoryColVal=0;
	
	public QAItemTypeHandler(LDecoder pDec, HtmlGenerator pH) {
		oDec=pDec;
		oH=pH;
	}

	public QAItemTypeHandler(
		LDecoder pDec, 
		HtmlGenerator pH, 
		boolean pIsInputMode, 
		boolean pIsEditMode,	
		int pGridRows,
		int pItemValueTypeCol,
		int pItemMultiOptionStringCol,
		int pItemMandatoryCol,
		int pItemMandatoryColVal
	) {

		oDec=pDec;
		oH=pH;
		isInputMode=pIsInputMode;
		isEditMode=pIsEditMode;
		itemValueTypeCol=pItemValueTypeCol;
		itemMultiOptionStringCol=pItemMultiOptionStringCol;
		itemMandatoryCol=pItemMandatoryCol;
		itemMandatoryColVal=pItemMandatoryColVal;
	}
	

	/**
	 * Row values "yesno", "dropdown" and "freevalue" are the type strings that renderAnswer and
	 * ValidateMultiOptionString compare against; "freevalue" is preselected.
	 */
	public String RenderSelectorTypeOptions(String pName,String pWidth){
		//-- Renders a combo box with the options for the item type. The innerHTML is obtained bt the three constant strings
		LTable lt=new LTable();
		lt.putS(0,0,"yesno");
		lt.putS(0,1,oDec.k("qa_frm_itemtype_yesno"));
		lt.putS(1,0,"dropdown");
		lt.putS(1,1,oDec.k("qa_frm_itemtype_dropdown"));
		lt.putS(2,0,"freevalue");
		lt.putS(2,1,oDec.k("qa_frm_itemtype_freetype"));

		return oH.combo(pName,true,pWidth,lt,0,1,"freevalue");
	}
	
	/**
	 * Only "dropdown" is checked; any other type returns an empty string. Valid input needs at
	 * least two pairs, each value 0 to 100, strictly increasing, with a non-empty label: " 0 :
	 * Bad|50:Ok" becomes "0:Bad|50:Ok".
	 */
	public static String ValidateMultiOptionString(String pRawDef, String pValueType) throws UserException {
		//-- Parse a multioption string, and returns a clean form of it or throws an exception in case of invalid definition
		//-- Syntax is: VAL1:COPTION1|VAL2:COPTION2|VAL3:COPTION3...
		
		boolean isErr=false;
		String rB="";
		
		if(pValueType.equals("dropdown")){
			String[] cp=pRawDef.split("\\|");
			if(cp.length<2) isErr=true;
			StringBuilder sb=new StringBuilder(cp.length);
			String v="";
			int vNum;
			int vMax=-1;
			
			for(int i=0;i<cp.length && !isErr ;i++){
				String[] cp2=cp[i].split(":");
				if(cp2.length!=2) isErr=true;
				// This parse runs even when the pair is malformed, so the error is recorded in
				// isErr and raised after the loop.
				vNum=cp2.length>0?U.cint(cp2[0].trim()):0;
				if(vNum<0 || vNum>100) isErr=true;
				// Rejects equal or decreasing values, which also excludes duplicates.
				if(vMax>=vNum) isErr=true;
				vMax=vNum;
				
				v="";
				if(cp2.length==2) v=cp2[1].trim();
				if(v.length()==0) isErr=true;
								
				sb.append(vNum).append(":").append(v);
				if(i<cp.length-1){
					sb.append("|");
				}
			}

			if(isErr) throw (new UserException("The field is a multioption type but options definitions is not valid. Please check the multivalue string definition."));
			rB=sb.toString();
		}
		
		return rB;
	}
	
	@Override
	public String decorate(LTable pTData, int pRow, int pCol, String pColWidth) throws TechException  {
		//-- This is the core decorator method for the cell

		String vStyle="stData";
		String rPre="";
		String rPost="";
		String rB="";
		//-- Need the symbol and the display value
		
		String pDecoratedVal=pTData.getS(pRow,pCol);
		String pItemId=pTData.getS(pRow,1); //-- NOTE- Col 1 is special, the item ID
		String pValueType=pTData.getS(pRow,itemValueTypeCol); //-- NOTE- ItemValueTypeCol is special, it's the value type
		String pValueMultiOption=pTData.getS(pRow,itemMultiOptionStringCol); //-- NOTE- itemMultiOptionStringCol is special, it's the multioption string
		// Any non-zero number in these columns counts as true.
		boolean pEnFreeForm=pTData.getI(pRow,itemMandatoryCol)!=0;
		boolean pEnCScore=pTData.getI(pRow,itemMandatoryColVal)!=0;
				
		// A row with an empty item id is a separator and gets an empty cell.
		if(pItemId.length()==0){ //-- A separator
			//-- Just leave things empty
			rB="<td class='"+vStyle+"' style='width: "+pColWidth+";'>&nbsp;</td>\n";
		}
		else {
			rPre="  <td class='"+vStyle+"' style='width: "+pColWidth+";'>";
			rPost="</td>\n";

			rB=rPre+renderAnswer(pValueMultiOption,pValueType,pEnFreeForm,pEnCScore,pDecoratedVal,pItemId,pColWidth)+rPost;
		}
		
		return rB;
	}

	
	protected String renderAnswer(
		String pRawDef,
		String pValueType,
		boolean pEnFreeForm,
		boolean pEnCScore,
		String pValue,
		String pItemId,
		String pWidth){
		//-- This renders the actual code for the value based on the value type
		//-- Also takes care (especially in case of errors in the definition) not to crash any page that uses this renderer
	
		String rB="&nbsp;";
		boolean isDefaultLook=true; //-- Default is to draw a text field
			
		try {
			// An invalid dropdown definition downgrades the item to a free value instead of
			// throwing, so a bad sheet still renders.
			pRawDef=ValidateMultiOptionString(pRawDef,pValueType); //-- Return this just in order to tease out any unwanted blanks
		}
		catch(UserException e){
			pValueType="freevalue"; //-- Sorry, for this quality sheet this is going to be a "free" item. We cannot use the options.
		}

		// In read mode a mandatory item without free form shows the localized label instead of its
		// stored value.
		if(!isInputMode && !pEnFreeForm && pEnCScore){
			//-- A standard value in read mode
			pValue=oDec.k("qa_frm_mandatory");
		}
		else if(pValueType.compareTo("dropdown")==0){ //-- A multioption item
			isDefaultLook=false;
			//-- Need to tokenize the REQUIRED values on | and : to recreate an LTable for the combo
			LTable lt=multiOptionStringToLTable(pRawDef,true); //-- true means "with empty". Pre-pend a "-"
			// If the stored value is not one of the options, the item falls back to the text
			// rendering.
			int curIdx=lt.find(0,pValue); //-- Column 0 is the numeric part
			if(curIdx!=-1){
				if(isInputMode){
					//-- A combo must exist
					rB=oH.combo("QAE_item_"+pItemId,isInputMode,"width: "+pWidth+";",lt,0,1,pValue);
				}
				else {
					//-- Just display the value from the table
					rB="<div id='QAE_wrap_"+pItemId+"'>"+Tag.safeHtml(lt.getS(curIdx,1))+"</div>";
					rB+="<INPUT TYPE='hidden' NAME='QAE_item_"+pItemId+"' ID='QAE_item_"+pItemId+"' VALUE='"+pValue+"'>";

				}
			}
			else {
				isDefaultLook=true; //-- Default to text
			}		
		}
		else if(pValueType.compareTo("yesno")==0){ //-- A Yes|No item
			String dQa="\"";			
			isDefaultLook=false;
			if(isInputMode){

				int cV=U.cint(pValue);
				rB="<div id='QAE_wrap_"+pItemId+"' style='background: yellow;'>"; //-- Just a background for the Yes|No box
				// Both radios share one name so only one can be checked; the hidden field below
				// carries the submitted value, 100 or 0, filled in only when editing.
				rB+="<input TYPE='radio' ONCLICK='getRadioValue("+dQa+pItemId+dQa+"); recount();' NAME='QAE_item_"+pItemId+"_radio' ID='QAE_item_"+pItemId+"_radio_"+oDec.k("td_yesno_yes")+"' VALUE='100'"+(isEditMode && cV==100?"checked ":"")+">"+oDec.k("td_yesno_yes");
				rB+="&nbsp;";
				rB+="<input TYPE='radio' ONCLICK='getRadioValue("+dQa+pItemId+dQa+"); recount();' NAME='QAE_item_"+pItemId+"_radio' ID='QAE_item_"+pItemId+"_radio_"+oDec.k("td_yesno_no")+"' VALUE='0'"+(isEditMode && cV==0?"checked ":"")+">"+oDec.k("td_yesno_no");
				rB+="<input TYPE='hidden' NAME='QAE_item_"+pItemId+"' ID='QAE_item_"+pItemId+"' VALUE='"+(isEditMode?cV+"":"")+"'>";
				rB+="</div>"; //-- Just a background for the Yes|No box
			}
			else {
				int cV=U.cint(pValue);
				//-- Just display the value from the table
				if(cV==0 || cV==100){
					pValue=oDec.k("td_yesno_no");
					if(cV==100) pValue=oDec.k("td_yesno_yes");
					rB="<div id='QAE_wrap_"+pItemId+"'>"+pValue+"</div>";
					rB+="<INPUT TYPE='hidden' NAME='QAE_item_"+pItemId+"' ID='QAE_item_"+pItemId+"' VALUE='"+cV+"'>";
				}
				else {
					isDefaultLook=true; //-- Default to text
				}
			}
		}
       	if(isDefaultLook){
       		//-- Default is a Text field
       		if(isInputMode){
				// maxlength 3 fits values up to 100.
				rB="<input class='Input' type='textbox' name='QAE_item_"+pItemId+"' id='QAE_item_"+pItemId+"'  value='"+Tag.safeHtmlParameterContent(pValue)+"' style='width: "+pWidth+";' maxlength='3' >";
      		}
      		else {
      			rB="<div id='QAE_item_"+pItemId+"'>"+Tag.safeHtml(pValue)+"</div>";
      		}
      	}

		return rB;
	}

	/**
	 * Options are added in reverse, so the highest value comes first, after the optional "-" row
	 * with an empty value column; it expects an already validated string, since a pair without ":"
	 * would throw.
	 */
	protected LTable multiOptionStringToLTable(String pRawDef, boolean pAddEmpty){
		//-- Converts a multioption syntax string into an LTable
		LTable lt=new LTable();
		if(pAddEmpty){
			lt.putS(0,1,"-");
		}
		String[] cp=pRawDef.split("\\|");
		String[] cp2;
		for(int i=cp.length-1;i>=0;i--){
			cp2=cp[i].split(":");
			int row=lt.numRows();
			lt.putS(row,0,cp2[0]);
			lt.putS(row,1,cp2[1]);
		}
    		
		return lt;
	}
	
	private String decorateDropDown(LTable pTData, String pCurVal, String pItemId,String pWidth){
		return oH.combo("QAE_item_"+pItemId,isInputMode,"width: "+pWidth+";",pTData,0,1,pCurVal);
	}
	
}
