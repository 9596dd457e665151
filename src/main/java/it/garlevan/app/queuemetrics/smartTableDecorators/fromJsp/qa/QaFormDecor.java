/*
 * Renders a centred cell holding a pencil icon whose click calls openQAPopUpForGrading. The call
 * passes the row's clid, agent, tst, queue and caller values, read from the columns set at
 * construction, plus the fixed form id. The icon appears when the cell's integer value is
 * positive; for zero or negative values it appears only if the user holds the QA_TRACK key, and
 * otherwise the cell is empty.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp.qa;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

public class QaFormDecor implements TpfCellDecoratorInterface
{
	
	private LUser oU = null;
	private int clidCol = 0;
	private int agentCol = 0;
	private int tstCol = 0;
	private int queueCol = 0;
	private int callerCol = 0;
	/**
	 * Goes into the script call as a single-quoted literal without safeJSParm, since as an int it
	 * can hold only digits and a sign.
	 */
	private int formId = 0;
	
	/**
	 * This col. defines if the clickable icon to go to grading page is shown: it is shown when the
	 * cell value is positive, or always for users with the "QA_TRACK" key.
	 * 
	 * @param oU
	 */
	public QaFormDecor(LUser oU,int _clidCol,int _agentCol,int _tstCol,int _queueCol,int _callerCol,int _formId)
	{
	  this.oU        = oU;
	  this.clidCol   = _clidCol;
	  this.agentCol  = _agentCol;
	  this.tstCol    = _tstCol;
	  this.queueCol  = _queueCol;
	  this.callerCol = _callerCol;
	  this.formId    = _formId;
	}
	
 
 public String decorate(LTable l,int row,int column,String width) throws TechException
 {
  
  int val=l.getI(row,column);
  
  String toShow="";
  
  String clid     = l.getS(row,clidCol);
  String agent    = l.getS(row,agentCol);
  String tst      = l.getS(row,tstCol);
  String queue    = l.getS(row,queueCol);
  String caller   = l.getS(row,callerCol);
  
  if(val>0)
  {
   toShow="<img src='../img/icons_silk/pencil_gray.png' width=16 height=16 onclick=\"javascript:openQAPopUpForGrading("+Tag.safeJSParm(clid)+","+Tag.safeJSParm(agent)+","+Tag.safeJSParm(tst)+","+Tag.safeJSParm(queue)+","+Tag.safeJSParm(caller)+",'" + formId + "')\">";
  }
  else
  {
   // oU is consulted only for values of zero or below, but it must be non-null whenever such a row
   // occurs.
   if(oU.hasKey("QA_TRACK"))
   {
	toShow="<img src='../img/icons_silk/pencil_gray.png' width=16 height=16 onclick=\"javascript:openQAPopUpForGrading("+Tag.safeJSParm(clid)+","+Tag.safeJSParm(agent)+","+Tag.safeJSParm(tst)+","+Tag.safeJSParm(queue)+","+Tag.safeJSParm(caller)+",'" + formId + "')\">";
   }
   else
   {
	toShow="";
   }
  }
  
  return "  <td class='stData' style='width: "+width+"; text-align: center;'>"+toShow+"</td>\n";
 }
}
