package it.garlevan.app.queuemetrics.caricamento.filters;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;

/**
 * Questo filtro viene soddisfatto solo se l'agente
 * nella colonna di interesse (OK o KO) è contenuto
 * all'interno del gruppo agenti indicato da agent_group_id.
 * A tale fine occorre una look-up agente --> gruppo, in un oggetto
 * fornito dall'esterno. Con agent_group_id pari a 0 il filtro
 * lascia passare solo le chiamate KO senza agente.
 */
public class AgentGroupFilter extends BasicCallFilter {
	
	/**
	 * Null until setFilterProperties runs; while null both filterOk and filterKo keep every row.
	 */
	private ArrayList agentsInGroup = null;
	private int colOK = -1;
	private int colKO = -1;
	
	private String agentGroupIcon = "";
	
	public AgentGroupFilter setFilterProperties(LTable agCodes, LTable agCodesGroup,int agentGroupId, int colOK, int colKO) {
		
		agentsInGroup = new ArrayList <String>();
		this.colOK = colOK;
		this.colKO = colKO;
		
		agentGroupIcon = FA.renderAgentGroupNameAndIconFromId(agCodesGroup,agentGroupId);
		
		// With group id 0 the list stays empty, so filterOk drops every answered call and filterKo
		// keeps only rows with a blank agent.
		if (agentGroupId != 0) {
			agentsInGroup = FA.getAgentsByAgentGroupId(agCodes,agentGroupId);
		}
		
		return this;
	}
	
	public boolean filterOk(LTable log, int numlog) {

		// Column -1 means PASS_ALL, so the row is kept without reading the log.
		if (agentsInGroup == null || this.colOK == -1) {
			return true;
		} else {
			String st  = log.getS(numlog, this.colOK);
			
			if (agentsInGroup.contains(st)) {
				return true;
			} else {
				return false;
			}
		}
	}

	public boolean filterKo(LTable log, int numlog) {

		if (agentsInGroup == null || this.colKO == -1) {
			return true;
		} else {
			String st  = log.getS(numlog, this.colKO);
			
			// A lost call with no agent recorded is kept whatever group is selected.
			if (st.length() == 0) {
				return true; // E' un NOANSWER, quindi va tenuto
			} else {
				if (agentsInGroup.contains(st)) {
					return true;
				} else {
					return false;
				}
			}
		}
	}
	
	public String getFilterParams() {
		return agentGroupIcon;
	}
}
