/*
 * Saves the alarm thresholds of one queue. The queue id comes from the context key that the load
 * step filled from the agaw_alarms row. Every red and yellow threshold field is checked, first for
 * the queue-level metrics and then for the agent-level ones. The row is then updated through
 * SQL.updateContext, using the context fields prefixed by KA.TABELLA_AGAW_ALARMS and the #VALORI#
 * and #OPTILOCK# placeholders. Finally the id is written back under TABCODE_POSSIBILI_id_coda, the
 * same key AgawAlarmsLoad reads, so the page that is shown next can reload the same queue.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.KA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Save the data on an agaw_alarms record
 * 
 */
public class AgawAlarmsSave implements TpfProcessorInterface {

	/**
	 * Runs as a TPF processor step: all input is read from the session context, and the id for the
	 * next page is written back into that same context.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void doRun(HttpServletRequest request, ServletContext pu_oS,
			Connection pu_conn) throws UserException, OptiLockException,
			TechException {

		// This step relies on a context already stored under TPF_CONTESTO; if that attribute is
		// absent, pu_oC is null and the getI call below throws a NullPointerException.
		HttpSession session = request.getSession();

		/* Si recuperano gli oggetti fondamentali dalla sessione */
		LContext pu_oC = (LContext)session.getAttribute("TPF_CONTESTO");
		LDecoder pu_oD = (LDecoder)session.getAttribute("TPF_DECODER");
		// The user is handed to SQL.updateContext together with the #OPTILOCK# clause of the
		// update.
		LUser pu_oU = (LUser)session.getAttribute("TPF_USER");

		// Get the "id_coda" in question
		int idCoda = pu_oC.getI("TABAGAW_ALARMS_queue_id");
		// A zero id is rejected before any check or write, so the UPDATE never runs with queue_id
		// = '0'.
		if( idCoda == 0 )
			throw new TechException("No saving to AGAW_ALARMS if id_coda =0");
		
		// Validate alarm config
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_q_qconv_p_red", "Queue: Qualified Conversions % - red");
		// Checks come in pairs for each queue metric, red then yellow; the second argument is the
		// context key of the field and the third is its label.
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_q_qconv_p_yellow", "Queue: Qualified Conversions % - yellow");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_q_conv_p_red", "Queue: Conversions % - red");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_q_conv_p_yellow", "Queue: Conversions % - yellow");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_q_acl_red", "Queue: ACL - red");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_q_acl_yellow", "Queue: ACL - yellow");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_q_wrap_red", "Queue: Wrap time - red");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_q_wrap_yellow", "Queue: Wrap time - yellow");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_q_avgwait_red", "Queue: Avg wait time - red");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_q_avgwait_yellow", "Queue: Avg wait time - yellow");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_q_maxwait_red", "Queue: Max wait time - red");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_q_maxwait_yellow", "Queue: Max wait time - yellow");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_q_n_calls_red", "Queue: N. calls - red");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_q_n_calls_yellow", "Queue: N. calls - yellow");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_q_cph_red", "Queue: CPH - red");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_q_cph_yellow", "Queue: CPH - yellow");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_q_qcph_red", "Queue: QCPH - red");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_q_qcph_yellow", "Queue: QCPH - yellow");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_q_sph_red", "Queue: SPH - red");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_q_sph_yellow", "Queue: SPH - yellow");
		
		// Agent-level thresholds: eight metrics, red then yellow, keyed without the q_ prefix;
		// wait-time alarms exist only at queue level. Any exception from these calls ends the
		// method before the UPDATE, so nothing is saved.
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_qconv_p_red", "Agent: Qualified Conversions % - red");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_qconv_p_yellow", "Agent: Qualified Conversions % - yellow");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_conv_p_red", "Agent: Conversions % - red");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_conv_p_yellow", "Agent: Conversions % - yellow");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_acl_red", "Agent: ACL - red");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_acl_yellow", "Agent: ACL - yellow");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_wrap_red", "Agent: Wrap time - red");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_wrap_yellow", "Agent: Wrap time - yellow");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_n_calls_red", "Agent: N. calls - red");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_n_calls_yellow", "Agent: N. calls - yellow");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_cph_red", "Agent: CPH - red");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_cph_yellow", "Agent: CPH - yellow");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_qcph_red", "Agent: QCPH - red");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_qcph_yellow", "Agent: QCPH - yellow");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_sph_red", "Agent: SPH - red");
		ptQueues.validateAlarm(pu_oC, "TABAGAW_ALARMS_sph_yellow", "Agent: SPH - yellow");
		
		// Update the record
		SQL.updateContext(pu_conn, "UPDATE agaw_alarms SET #VALORI#  WHERE queue_id  = '"+idCoda+"' " // query
				+ " AND #OPTILOCK# "
				, pu_oU  // utente
				, pu_oC
				, KA.TABELLA_AGAW_ALARMS // prefisso per il nome dei campi
		);

		// Put back to the link page
		pu_oC.putI("TABCODE_POSSIBILI_id_coda", idCoda);
		
	}
	
}
