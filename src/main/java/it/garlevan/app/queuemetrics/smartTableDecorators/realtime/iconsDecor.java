/*
 * Renders a drop-down menu of actions for one call row, built fresh for every cell. decorate
 * clears ltAzioni and lets aggiungiAzioniPossibili add one row per allowed action through
 * addAzione. It then turns each row into a list item with icon, label, link and optional target.
 * The constructor flags decide which actions can appear, while the row data decides whether each
 * one has something to link to.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.Tag;

/** Estrae il terminale e decide cosa fare: link per VNC, vari, monitoring ...
 * 
 *
 */
public class iconsDecor  implements TpfCellDecoratorInterface {

	/**
	 * Lookup table passed to the FA decode calls for VNC, monitoring and IM.
	 */
	LTable ltAg=new LTable();
	LTitledTable lttQueues=null;
	boolean callsToo=false,canSeeVnc=true,canSeeCall=true,qaToo=false,chiudiChiam=false,canSeeIM=false;
	int colNomeCoda=-1;
	LTable ltAzioni=new LTable(); //Col 0 = icona, col 1 = etichetta, col 2 = link, col 3 = target
	
	public iconsDecor(LTable lt, boolean aCallsToo, boolean aCanSeeVnc,boolean aCanSeeCall,LTitledTable lttQueues,int aColnomeCoda,boolean aQaToo,boolean aChiudiChiam, boolean aCanSeeIM) {
		ltAg=lt;
		callsToo=aCallsToo;
		canSeeVnc=aCanSeeVnc;
		canSeeCall=aCanSeeCall;
		this.lttQueues=lttQueues;
		colNomeCoda=aColnomeCoda;
		qaToo=aQaToo;
		chiudiChiam=aChiudiChiam;
		canSeeIM=aCanSeeIM;
	}
	
	/* (non-Javadoc)
	 * @see it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface#decorate(it.garlevan.tpf.common.containers.LTable, int, int, java.lang.String)
	 */
	@Override
	public String decorate(LTable lt, int row, int col, String colWidth) throws TechException {
		String PRE_STYLE="stData azioni", PRE_ICON="16"; 
		
		// Reset for every cell, so the actions of the previous row never carry over into this one.
		ltAzioni=new LTable();
		aggiungiAzioniPossibili(lt, row, col);
		String s="&nbsp;";
		
		// With no actions, the cell holds only a non-breaking space and no menu.
		if (ltAzioni.numRows()>0) {
			StringBuffer sb=new StringBuffer();
			sb.append("<ul class='jsddm'>");
	        sb.append( "<li><span class='garlevan-icon-button' garlevan-icon='chevron-left'></span>");

	        sb.append("<ul>");
	        
	        for (int i=0;i<ltAzioni.numRows();i++) {
	        	String icon=ltAzioni.getS(i, 0),eti=ltAzioni.getS(i,1),ref=ltAzioni.getS(i,2),targ=ltAzioni.getS(i,3);
	        	// Link and target go through Tag.safeHtmlParameterContent; an empty target adds no
	        	// target attribute.
	        	sb.append("<li>")
	        	.append( "<a href=\"")
	        	.append( Tag.safeHtmlParameterContent(ref))
	        	.append( "\"")
	        	.append( (targ.length()>0) ? " target=\""+Tag.safeHtmlParameterContent(targ)+"\"" : "")
	        	.append(">")
	        	.append("<img src=\"")
	        	.append( icon )
	        	.append( "\" class='silk'> ")
	        	.append( eti )
	        	.append("</a></li>\n");
	        }
	        sb.append( "</ul>"
	        		);

	        sb.append("</ul>");
	        
	        s=sb.toString();
		}
		
		
		return "  <td class='"+PRE_STYLE+"' style='width: "+PRE_ICON+";'>" + s + "</td>\n";
	}

	
	
	
	private void aggiungiAzioniPossibili(LTable lt, int row, int col) {
		String terminalCorr=lt.getS(row, col);
		String idQueue=lt.getS(row, 12);
		
		String tipoCoda=logCodeLib.trovaTipoCoda( 
				lt.getS(row, colNomeCoda),
				lttQueues);
		boolean outbound=tipoCoda.equalsIgnoreCase("outbound");
		
				
		// An action is added only when its FA lookup returns a non-empty string.
		if (canSeeVnc) {
			String vnc=FA.decodificaVncUrl(terminalCorr,ltAg);  
			if (vnc.length()>0) {
				addAzione("../img/icons_silk/monitor_go.png", "VNC",
						"qm_vnc.do?TPF_XPAR1="+Str.urlencode( terminalCorr ),"_new");
			}
		}
		
		if (callsToo && canSeeCall ) {
			String vnc=FA.decodificaTerminaleCorr(terminalCorr, ltAg); 
			// Encoded twice for the same reason as the close link below.
			if (vnc.length()>0)
				addAzione("../img/icons_silk/telephone.png", "Monitor now",
						"javascript:openPopUpListen('"+Str.urlencode(Str.urlencode(terminalCorr))+"', '"+Str.urlencode(Str.urlencode(idQueue))+"', '"+(outbound ? "O" : "I" )+"' )",
								"");
		}

		// QA needs a non-empty column 5. The popup gets that value, the QMU id from columns 12 and
		// 1, column 2, the queue in column 0, and column 6 passed through FA.bonificaCallerPerQA.
		if (qaToo) {
		 if (lt.getS(row, 5).length()>0) {
			 String qmuId= (new QMUId(lt.getS(row, 12), lt.getS( row, 1))).getQMUId();
			 String terminale=FA.bonificaCallerPerQA(lt.getS(row, 6));
			 String coda=lt.getS(row, 0);
			 String idelab=lt.getS(row, 5);
			 String idagente=lt.getS(row, 2);
			 addAzione("../img/icons_silk/application_form_edit.png", "QA",
					 "javascript:openPopUpQA('"+Str.urlencode(idelab)+"', '"+ Str.urlencode(qmuId) 
					 	+"', '"+Str.urlencode(idagente)
					 	+"','"+Str.urlencode(coda)+"'"
					 	+",'"+Str.urlencode(terminale)+"')",
					 	"");
		 }
		}

		 if (chiudiChiam) {
			 // These values are URL encoded twice, as the browser decodes a javascript: link once.
			 String smartClose="qm_close_call.do?C_S="+Str.urlencode(Str.urlencode(lt.getS(row, 12)))+"&C_A="+Str.urlencode(Str.urlencode(lt.getS(row, 1)));
			 addAzione("../img/icons_silk/cut_red.png", "Close",
					 "javascript:openSmallPopUp('"+smartClose+"')",
					 	"");
		 }
		 
		 if (canSeeIM) {
			 String address=FA.decodificaIndirizzoIM(terminalCorr, ltAg);  
				if (address.length()>0) {
					addAzione("../img/icons_silk/status_online.png", "IM",
							"xmpp:"+address,"");
				}
		 }
	}




	/**
	 * Appends at index numRows, so actions appear in the order they were added.
	 */
	private void addAzione(String icon,String eti,String link,String target) {
		int row=ltAzioni.numRows();
		ltAzioni.putS(row, 0, icon);
		ltAzioni.putS(row, 1, eti);
		ltAzioni.putS(row, 2, link);
		ltAzioni.putS(row, 3, target);
	}


}
