/*
 * Decides which call actions a user may run from the realtime page and renders each one as an href
 * attribute for a table row. init keeps the context and queue table, takes the callback-agents
 * table from the context, and hands the user and agents table to the base class. It then fills the
 * action sections from PBX feature flags and user keys. Each action reads its row only at render
 * time: column 0 holds the queue name, and columns 12 and 1 make up the call identifiers.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.BasicDO;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

/** 
Decoratori per mostrare le diverse azioni possibili in realtime.
 */
public class callActionsDecor extends baseActionsDecor {

	
	private LContext     oC=null;
	private LTitledTable lttQueues=null;
	private LTable       calBackAgents=null;
	
	/**
	 * Must run before any rendering. The fields are set first because initActionsInfo and the
	 * render methods read them. Returns this for chaining.
	 */
	public callActionsDecor init(LProperties lp,LUser uo, LContext oC, LTitledTable lttQueues) {
		this.oC=oC;
		this.lttQueues=lttQueues;
		this.calBackAgents=oC.getLt("REALTIME_callbackAgents");
		super.init(uo, oC.getLt("DATI_agenti"));
		initActionsInfo(lp);
		return this;
	}
	
	
	/**
	 * If getting the PBX console throws TechException, all four feature flags stay false, so
	 * hangup, transfer and monitor are not offered.
	 */
	private void initActionsInfo(LProperties lp) {
		boolean canSeeHangup=false,canSeeTransfer=false, canServerInbound=false, canServerOutbound=false;
		try {
			PBXConsole fk=PlatformFactory.getPbxConsole(oU, lp, null, PlatformFactory.Page.REALTIME);
			canSeeHangup=fk.isEnabled(Platform.PbxFeature.SOFTHANGUP);
			canSeeTransfer=fk.isEnabled(Platform.PbxFeature.TRANSFER);
			canServerInbound=fk.isEnabled(Platform.PbxFeature.SPY_INBOUND);
			canServerOutbound=fk.isEnabled(Platform.PbxFeature.SPY_OUTBOUND);
		} catch (TechException e) {}
		
		
		
		if (oU==null || actions==null) return;
		if (oU==null || actions==null || actions.get(ACTIONINFO_SECTION_0)==null || actions.get(ACTIONINFO_SECTION_1)==null) return;
		
		
		// Callmon
		
		if (oU.hasKey("MON_VNC")) {
			// VNC and IM go to section 0; close, hangup, transfer and monitor go to section 1.
			actions.get(ACTIONINFO_SECTION_0).add( new VNCActionInfo() );
		}
		
		if (oU.hasKey("MON_IM")) {
			actions.get(ACTIONINFO_SECTION_0).add( new IMActionInfo() );
		}
		
		// Passes columns 12 and 1, each URL encoded once, as C_S and C_A of qm_close_call.do.
		if ( BasicDO.possoChiudereChiamate(oU, oC)) {
			actions.get(ACTIONINFO_SECTION_1).add(new ActionInfo("openCallClosePopUp","call-decline",
					"rt_closecall",
					"rt_closecall_tt"){
				@Override
				public String renderAnchorTarget(LTable lt, int row, int col) {
					StringBuffer sb=new StringBuffer();
					sb.append("href=\"javascript:")
					.append(jsFunction).append( "('qm_close_call.do?C_S=")
					.append(Str.urlencode( lt.getS(row,  12)))
					.append( "&C_A=").append( Str.urlencode( lt.getS(row, 1)))
					.append("')\"");
					return sb.toString();
				}
			});
		}
		
		if (oU.hasKey("RT_HANGUPCALL")  && canSeeHangup) { 
			actions.get(ACTIONINFO_SECTION_1).add(new ActionInfo("softHangupCall","call-hangup",
					"rt_hangupcall",
					"rt_hangupcall_tt"){
				@Override
				public String renderAnchorTarget(LTable lt, int row, int col) {
					// Only inbound queues get a link; any other queue type yields an empty href
					// string. The link carries the terminal, the QMU id from columns 12 and 1, and
					// the purged callback-table lookup of the terminal.
					String terminalCorr=lt.getS(row, col);
					String qmu=new QMUId(lt.getS(row, 12),lt.getS(row, 1)).getQMUId();
					String uncallbackedAgents=purgeSlash(FA.decodificaDaLTable(terminalCorr, calBackAgents, 1, 3, false));
					StringBuffer sb=new StringBuffer();
					if (isInboundQueue(lt, row, 0)) {
						sb.append("href=\"javascript:")
						.append(jsFunction).append( "('")
						.append(Str.urlencode( terminalCorr)).append("', '")
						.append(Str.urlencode( qmu) ).append("', '")
						.append(Str.urlencode(uncallbackedAgents)).append("' )\"");
					}
					return sb.toString();
				}
			});
		}
		
		if (oU.hasKey("RT_TRANSFERCALL")  && canSeeTransfer) { 
			actions.get(ACTIONINFO_SECTION_1).add(new ActionInfo("transferCall","transfer",
					"rt_transfercall",
					"rt_transfercall_tt"){
				@Override
				public String renderAnchorTarget(LTable lt, int row, int col) {
					// Same arguments and inbound-only rule as hangup.
					String terminalCorr=lt.getS(row, col);
					String qmu=new QMUId(lt.getS(row, 12),lt.getS(row, 1)).getQMUId();
					String uncallbackedAgents=purgeSlash(FA.decodificaDaLTable(terminalCorr, calBackAgents, 1, 3, false));
					StringBuffer sb=new StringBuffer();
					if (isInboundQueue(lt, row, 0)) {
						sb.append("href=\"javascript:")
						.append(jsFunction).append( "('")
						.append(Str.urlencode( terminalCorr)).append("', '")
						.append(Str.urlencode( qmu) ).append("', '")
						.append(Str.urlencode(uncallbackedAgents)).append("' )\"");
					}
					return sb.toString();
				}
			} );
		}
		
		// Final copies are needed because the anonymous class below can only capture effectively
		// final locals, and the originals are reassigned in the try.
		final boolean xSpyInbound=canServerInbound, xSpyOutbound=canServerOutbound;
		
		boolean spyFeatures=
				oU.hasKey("MON_AUDIO") ||
				oU.hasKey("MON_WHISPER")||
				oU.hasKey("MON_BARGE");
		// Needs any one of the three listening keys plus spying support in at least one direction.
		if (spyFeatures && (canServerInbound||canServerOutbound)) {
			actions.get(ACTIONINFO_SECTION_1).add( new ActionInfo("openPopUpListen","monitor",
					"rt_monitor",
					"rt_monitor_tt"){
				@Override
				public String renderAnchorTarget(LTable lt, int row, int col) {
					String nomeCoda=lt.getS(row, 0);
					String terminalCorr=lt.getS(row, col);
					String server=lt.getS(row,12);
					boolean outbound=logCodeLib.trovaTipoCoda(nomeCoda, lttQueues).equalsIgnoreCase("outbound");
					
					StringBuilder sb=new StringBuilder();
					
					if ((outbound && xSpyOutbound) || (!outbound && xSpyInbound)) {
						sb.append("href=\"javascript:")
						.append(jsFunction).append( "('")
						.append(Str.urlencode( terminalCorr)).append("', '")
						.append(Str.urlencode(server)).append("', '")
						.append(outbound ? "O" : "I" ).append("' )\"");
					}
					else {
						sb.append("href=\"javascript:window.alert('ChanSpy feature not supported on this call')\""); 
					}
					return sb.toString();
				}
			} );
		}		
		
		
	}
	
	
	/**
	 * Case-insensitive match; outbound, unknown or empty queue types all give false.
	 */
	private boolean isInboundQueue(LTable lt, int row, int col) {
		return logCodeLib.trovaTipoCoda( 
				lt.getS(row, col),
				lttQueues).equalsIgnoreCase("inbound");
	}
	
}
