package it.garlevan.app.queuemetrics.autenticazione;

import ch.garlevan.app.queuemetrics.svc.rt3.SvcListWallboards;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.RedirectingException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Questo processore ha il compito di preparare l'insieme del contesto
 * aggiungendo i parametri richiesti dal report
 * e un certo numero di parametri di cortesia
 */
public class preparaParametriReport implements TpfProcessorInterface {

	/**
	 * Written by the period helpers and read right after within the same doRun; they are instance
	 * state, so they carry values between calls on the same instance.
	 */
	private Date dInizio = null;
	private Date dFine = null;
	public static final String CTXT_IS_XMLRPC_QUERY = "CTXT_IS_XMLRPC_QUERY";

	/**
	 * The session must already hold TPF_CONTESTO and TPF_USER, and the fields user, pass, queues,
	 * logfile, filter, reportname and reloads must be in the context, because they are read
	 * without a null check.
	 */
	public void doRun(HttpServletRequest request, ServletContext servletContext, Connection conn) throws UserException, OptiLockException,
			TechException {

		HttpSession session = request.getSession();

		LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser user = (LUser) session.getAttribute("TPF_USER");

		String verbo = contesto.getS("TPF_VERBO");
		LProperties props = FA.props(servletContext);

		// Segnalo che e' una query XML-RPC
		contesto.putS("CTXT_IS_XMLRPC_QUERY", "1");

		// Prendo i parametri di autenticazione
		contesto.putS("AUTH_logon", contesto.getS("user"));
		contesto.putS("AUTH_password", contesto.getS("pass"));

		// E salvo le code in lowercase anche sull'API
		contesto.putS("CODA_queuesIn", contesto.getS("queues").toLowerCase());
		contesto.putS("CODA_file", contesto.getS("logfile"));
		contesto.putS("CODA_F_agenteFiltro", contesto.getS("filter"));
		contesto.putS("CODA_offset_orario", props.getS("default.timeZoneOffset", "0"));
		contesto.putS("CODA_qmreportName", contesto.getS("reportname"));

		// Reload data
		boolean reloads = contesto.getS("reloads").equalsIgnoreCase("1");
		// Real-time and wallboard verbs need no more than the common CODA_ keys written above, so
		// their branch is empty on purpose; leaving it out would send them to the unknown-verb
		// exception.
		if (verbo.equalsIgnoreCase("qm_rep")) {
			// Precalcolo il periodo temporale
			setPeriodoTemporale(contesto);
			contesto.putS("CODA_FromExternalLink", "Yes");

		} else if (verbo.equalsIgnoreCase("qm_rt") || verbo.equalsIgnoreCase("qm_wab") || verbo.equalsIgnoreCase("qm_rt_ajax")
				|| verbo.equalsIgnoreCase("qm_wab_ajax")) {

		} else if (verbo.equalsIgnoreCase("qm_qa_report_calc") || verbo.equalsIgnoreCase("qm_qa_form_report_calc")
				|| verbo.equalsIgnoreCase("qm_qa_summary_calc")) {

			// Un paio di cosette in piu...
			setTimePeriodForQA(contesto);
			// searchQAFormID throws when formname has no match, so a bad form name stops the
			// request before any QAR_ key after it is set.
			contesto.putS("QAR_form", searchQAFormID(conn, contesto));
			contesto.putS("QAR_queuesIn", contesto.getS("queues").toLowerCase());
			contesto.putS("QAR_agenteFiltro", contesto.getS("filter"));
			contesto.putS("QAR_stAddedBy", contesto.getS("gradertype"));

		} else if (verbo.equalsIgnoreCase("qm_qa_popup_commit")) {
			// E caricamo la form associata
			setTimePeriodForQAGrading(contesto);
			String formId = searchQAFormID(conn, contesto);
			// Indico che e'un commit su grading
			contesto.putS("QAE_loadById", formId);
			contesto.putS("QAE_formId", formId);
			contesto.putS("QAR_form", formId);
			contesto.putS("QAE_mode", "I");
			contesto.putS("QAE_astclid", contesto.getS("astclid"));
			// Forces incomplete entities to be taken into account for this grading commit.
			contesto.putS("CODA_forceConsiderIncompleteEntities", "true");

			// Tipo di grader
			contesto.putS("QAR_stAddedBy", contesto.getS("gradertype"));

		} else if (verbo.equalsIgnoreCase("xmlrpc_prl_task_add_note") || verbo.equalsIgnoreCase("xmlrpc_prl_task_add_training")
				|| verbo.equalsIgnoreCase("xmlrpc_prl_task_add_meeting")) {

			// Scrivo le variabili utilizzate da tutti
			contesto.putS("PRL_ToUser", contesto.getS("taskToUser"));
			// Contrariamente all'uso, le variabili di data sono inserite come stringhe
			contesto.putS("PRL_TaskValidFrom", contesto.getS("taskValidFrom"));
			contesto.putS("PRL_TaskValidTo", contesto.getS("taskValidTo"));
			contesto.putS("PRL_TaskMessage", contesto.getS("taskMessage"));
			contesto.putS("PRL_TaskNotes", contesto.getS("taskNotes"));
			contesto.putS("PRL_ProcessField", contesto.getS("taskProcessField"));

			if (verbo.equalsIgnoreCase("xmlrpc_prl_task_add_training")) {
				contesto.putS("PRL_TaskTrainingTitle", contesto.getS("taskTitle"));
				contesto.putS("PRL_TaskTrainingURL", contesto.getS("taskTrainingURL"));
				contesto.putS("PRL_TaskTrainingID", contesto.getS("taskTrainingID"));
				contesto.putS("PRL_TaskCBTCode", contesto.getS("taskTrainingCBTCode"));
				contesto.putS("PRL_TaskReason", contesto.getS("taskReason"));

			} else if (verbo.equalsIgnoreCase("xmlrpc_prl_task_add_meeting")) {
				contesto.putS("PRL_TaskMeetingTitle", contesto.getS("taskMeetingTitle"));
				contesto.putS("PRL_TaskMeetingMessage", contesto.getS("taskMeetingMessage"));
				contesto.putS("PRL_TaskMeetingDate", contesto.getS("taskMeetingDate"));
				contesto.putS("PRL_TaskMeetingDuration", contesto.getS("taskDuration"));
				contesto.putS("PRL_TaskReason", contesto.getS("taskReason"));

			}

		} else if (verbo.equalsIgnoreCase("xmlrpc_prl_broadcast_add_message")) {
			contesto.putS("TABBROADCAST_MSG_testo_msg", contesto.getS("messageText"));
			contesto.putS("TABBROADCAST_MSG_by_queue", contesto.getS("queue"));
			contesto.putS("TABBROADCAST_MSG_for_everyone", contesto.getS("forEveryone"));
			int visibility_id = searchUserID(conn, contesto.getS("supervisor"));
			// The _xx flag is "1" only when a supervisor login was given and resolved; an empty
			// login gives id 0 and flag "0", an unknown login throws.
			contesto.putS("TABBROADCAST_MSG_by_id_supervisor_xx", (visibility_id == 0) ? "0" : "1");
			contesto.putI("TABBROADCAST_MSG_by_id_supervisor_xmlrpc", visibility_id);
			visibility_id = searchLocationID(conn, contesto.getS("location"));
			contesto.putI("TABBROADCAST_MSG_by_id_location", visibility_id);
			visibility_id = searchUserID(conn, contesto.getS("forAgent"));
			contesto.putI("TABBROADCAST_MSG_for_agentid", visibility_id);

			// Switches the verb to the broadcast edit action, so the steps after this one handle
			// the message as if it came from that edit form.
			contesto.putS("TPF_VERBO", "qm_broadcast_input_edit");
			contesto.putS("TPF_XPAR1", "S");

		} else if (verbo.equalsIgnoreCase("qm_qa_grader_compute")) {

			// Prendo i valori del form
			setTimePeriodForQA(contesto);
			// Copies the QAR_ dates that setTimePeriodForQA just wrote, so this order must stay.
			contesto.putS("QAG_dtInizio", contesto.getS("QAR_dtInizio"));
			contesto.putS("QAG_dtFine", contesto.getS("QAR_dtFine"));

			contesto.putS("QAG_form", searchQAFormID(conn, contesto));

			// Conosco i valori delle choices obbligatorie, salvo il resto
			String s = contesto.getS("queues");

			// Skippo il controllo su una singola coda
			contesto.putS("QAG_queue", "");
			contesto.putS("QAG_queuesIn", s);

			// Ora carico i parametri che sono anche nel contesto
			LTable lt = contesto.getLt("constraints");
			// Each row of "constraints" is key in column 0 and value in column 1.
			for (int i = 0; i < lt.numRows(); i++) {

				String cur_key = lt.getS(i, 0);
				String cur_val = lt.getS(i, 1);

				// Se e' un gruppo agente devo tradurre nell'id del gruppo
				if (cur_key.startsWith("agroup_")) {
					int idx = cur_key.lastIndexOf("_");
					if (idx != -1 && idx > 8) {
						String choice = cur_key.substring(idx);
						int group_id = U.cint(SQL.selectScalare(conn, "SELECT `id_group` FROM `agent_groups` WHERE `group_name` = '"
								+ SQL.quoteString(cur_key.substring(7, idx)) + "'"));

						// An unknown group name gives id 0 and aborts the whole request instead of
						// skipping the row.
						if (group_id == 0) {
							throw new TechException("Invalid constraint " + cur_key + " specified");
						}

						contesto.putS("QAG_val_" + group_id + choice, cur_val);
					}

				} else {
					// Altrimenti la storiella passa liscia
					contesto.putS("QAG_" + cur_key, "" + cur_val);
				}
			}

		} else if (verbo.equalsIgnoreCase("qm_addrecord_tag")) {

			// Tag callid
			QMUId id = new QMUId(contesto, "POPUP_AUDIO_callid", "POPUP_AUDIO_server");
			id.save(contesto, "POPUP_callId");

		} else if (verbo.equalsIgnoreCase("qm_wab2")) {

			int wId = contesto.getI("wallboardId");
			contesto.putS("WB_queues", contesto.getS("queues").toLowerCase());
			String wSearch = contesto.getS("wallboard");

			List<SvcListWallboards.WBEntry> wEntries = Collections.emptyList();
			// A throwaway user with masterkey "1" does the lookup, so the match does not depend on
			// what the logged-on user is allowed to see.
			LUser u = new LUser();
			u.setMasterkey("1");
			// A wallboardId of 0 means "search by name"; any other value is looked up by id.
			if (0 == wId) {
				wEntries = SvcListWallboards.loadPossibleWallboardByName(u, conn, wSearch);
			} else {
				wEntries = SvcListWallboards.loadPossibleWallboardById(u, conn, wId);
			}
			// Zero or several matches both count as an error, and the page shows the count found.
			if (wEntries.size() != 1) {
				contesto.putS("genericError", "Unknown (or invisible) wallboard ID#" + wId + " or named '" + wSearch + "' (found: "
						+ wEntries.size() + ")");
				throw new RedirectingException("./qm_error_page.do");
			}

			contesto.putI("WB_wallboardId", wEntries.get(0).id);

			// In ogni caso forziamo il reload
			reloads = true;

			contesto.putI("WB_wallboardMode", 1);

		} else {
			throw new TechException("Azioni sconosciute per verbo sconosciuto: '" + verbo + "'");
		}

		U.log(request, servletContext, "AUTH_logon:         '" + contesto.getS("AUTH_logon") + "'");
		// The password value is never written to the log.
		U.log(request, servletContext, "AUTH_password:      '********'");
		U.log(request, servletContext, "CODA_queuesIn:      '" + contesto.getS("CODA_queuesIn") + "'");
		U.log(request, servletContext, "CODA_file:          '" + contesto.getS("CODA_file") + "'");
		U.log(request, servletContext, "CODA_F_agenteFiltro:'" + contesto.getS("CODA_F_agenteFiltro") + "'");
		U.log(request, servletContext, "CODA_offset_orario: '" + contesto.getS("CODA_offset_orario") + "'");
		U.log(request, servletContext, "CODA_dtInizio:      '" + contesto.getS("CODA_dtInizio") + "'");
		U.log(request, servletContext, "CODA_dtFine:        '" + contesto.getS("CODA_dtFine") + "'");

		// Determino se sara necessario o no un session abandon
		if (!reloads) {
			contesto.putS("USER_SESSION_ABANDON", "1");
		}
	}

	/**
	 * Setta un periodo temporale su un oggetto CODA (con e senza la S)
	 * 
	 * @param cxt
	 * @throws TechException
	 */
	private void setPeriodoTemporale(LContext cxt) throws TechException {

		// Fills dInizio and dFine, which are then formatted as CODA_ dates.
		calculatePeriodoTemporale(cxt);

		cxt.putS("CODA_dtInizio", U.gtData("yyyy-MM-dd HH:mm:ss", dInizio));
		cxt.putS("CODA_dtFine", U.gtData("yyyy-MM-dd HH:mm:ss", dFine));
	}

	/**
	 * Setta un periodo temporale su un oggetto QA (con e senza la S)
	 * 
	 * @param cxt
	 * @throws TechException
	 */
	private void setTimePeriodForQA(LContext cxt) throws TechException {

		// Same window as setPeriodoTemporale, written to the QAR_ keys instead.
		calculatePeriodoTemporale(cxt);

		cxt.putS("QAR_dtInizio", U.gtData("yyyy-MM-dd HH:mm:ss", dInizio));
		cxt.putS("QAR_dtFine", U.gtData("yyyy-MM-dd HH:mm:ss", dFine));
	}

	/**
	 * Questo metodo setta dei periodi che sono FISSI, in quanto calcolati sulla base
	 * del timestamp della linea nota.
	 * 
	 * @param cxt
	 */
	private void setTimePeriodForQAGrading(LContext cxt) throws TechException {

		// Prima di tutto i parametri
		String endBefore = cxt.getS("grantperiod");
		String len = cxt.getS("period");

		// Calcolo il periodo
		dInizio = U.stringToDate(cxt.getS("t_from"), "yyyy-MM-dd.HH:mm:ss");
		// Starts grantperiod seconds before t_from and lasts period seconds; e.g. t_from 10:00:00,
		// grantperiod 60, period 300 gives 09:59:00 to 10:04:00.
		dInizio = FA.dateAdd(dInizio, GregorianCalendar.SECOND, -U.cint(endBefore));
		dFine = FA.dateAdd(dInizio, GregorianCalendar.SECOND, U.cint(len));

		cxt.putS("CODA_dtInizio", U.gtData("yyyy-MM-dd HH:mm:ss", dInizio));
		cxt.putS("CODA_dtFine", U.gtData("yyyy-MM-dd HH:mm:ss", dFine));
		// The same window is written to both CODA_ and QAR_ so the report and QA steps agree.
		cxt.putS("QAR_dtInizio", U.gtData("yyyy-MM-dd HH:mm:ss", dInizio));
		cxt.putS("QAR_dtFine", U.gtData("yyyy-MM-dd HH:mm:ss", dFine));
	}

	/**
	 * Ricerca l'ID del modulo a partire dal nome breve
	 * 
	 * @param cxt
	 * @param conn
	 * @return
	 * @throws TechException
	 */
	private String searchQAFormID(Connection conn, LContext cxt) throws TechException {
		// Ora salvo i dati del form
		String s = cxt.getS("formname");
		// The form name is matched exactly; a result of 0 or one that is not a number counts as
		// not found.
		String ret = SQL.selectScalare(conn, "SELECT `form_id` FROM `qa_forms` WHERE `nome_form` = '" + SQL.quoteString(s) + "'");

		if (U.cint(ret) == 0) {
			throw new TechException("The specified '" + s + "' form was not found");
		}

		return ret;
	}

	/**
	 * Ricerca un ID utente a partire dalla login
	 * 
	 * @param conn
	 * @param lg
	 * @return
	 * @throws TechException
	 */
	private int searchUserID(Connection conn, String lg) throws TechException {
		// An empty login means "none" and gives 0 without a query, and the caller reads 0 as not
		// set.
		if (lg.length() == 0) {
			return 0;
		}

		// LIKE lets % and _ in the login act as wildcards, and the match ignores case as far as
		// the database collation does.
		String ret = SQL.selectScalare(conn, "SELECT `user_id` FROM `arch_users` WHERE `login` LIKE '" + SQL.quoteString(lg) + "'");

		if (U.cint(ret) == 0) {
			throw new TechException("The specified user login " + lg + " was not found");
		}

		return U.cint(ret);
	}

	/**
	 * Ricerca un Id di location a partire dal nome
	 * 
	 * @param conn
	 * @param lg
	 * @return
	 * @throws TechException
	 */
	private int searchLocationID(Connection conn, String lg) throws TechException {
		// Same rule as searchUserID: an empty name gives 0 and an unknown name throws.
		if (lg.length() == 0) {
			return 0;
		}

		String ret = SQL.selectScalare(conn, "SELECT `id_location` FROM `locations` WHERE `loc_name` LIKE '" + SQL.quoteString(lg) + "'");

		if (U.cint(ret) == 0) {
			throw new TechException("The specified location " + lg + " was not found");
		}

		return U.cint(ret);
	}

	/**
	 * Calcola il periodo temporale
	 * 
	 * @param cxt
	 * @throws TechException
	 */
	private void calculatePeriodoTemporale(LContext cxt) throws TechException {
		// Without "period", both t_from and t_to are needed, in the form yyyy-MM-dd.HH:mm:ss.
		if (!cxt.defined("period")) {
			// L'utente ci ha fornito le date
			dInizio = U.stringToDate(cxt.getS("t_from"), "yyyy-MM-dd.HH:mm:ss");
			dFine = U.stringToDate(cxt.getS("t_to"), "yyyy-MM-dd.HH:mm:ss");
			if (dInizio == null || dFine == null) {
				throw new TechException("Date error: either date is invalid (from: " + dInizio + " to " + dFine
						+ " - format: 'yyyy-MM-dd.HH:mm:ss')");
			}

		} else {
			// Vediamo quanto vale sto periodo...
			String s = cxt.getS("period");

			// The first character picks the mode; an empty "period" throws StringIndexOutOfBounds
			// here.
			String prefix = s.substring(0, 1);

			// With a prefix other than d or t both ends stay at "now", so the window is empty.
			dFine = new Date();
			dInizio = new Date();

			if (prefix.equalsIgnoreCase("d")) {
				// Calcolo a n giorni
				String dd = s.substring(1);
				int day = U.cint(dd);

				// "dN" is a rolling window: e.g. d7 runs from exactly 7×24h ago until now.
				dInizio = FA.dateAdd(dFine, GregorianCalendar.DATE, -1 * day);

			} else if (prefix.equalsIgnoreCase("t")) {
				// Giornata intera, n giorni fa
				String dd = s.substring(1);
				int day = U.cint(dd);

				// "tN" is the full calendar day N days ago, from 00:00:00 to 23:59:59; e.g. t0 is
				// today, t1 is yesterday. Milliseconds are not reset.
				GregorianCalendar tmp = new GregorianCalendar();
				tmp.set(GregorianCalendar.HOUR_OF_DAY, 0);
				tmp.set(GregorianCalendar.MINUTE, 0);
				tmp.set(GregorianCalendar.SECOND, 0);
				dInizio = tmp.getTime();

				tmp = new GregorianCalendar();
				tmp.set(GregorianCalendar.HOUR_OF_DAY, 23);
				tmp.set(GregorianCalendar.MINUTE, 59);
				tmp.set(GregorianCalendar.SECOND, 59);
				dFine = tmp.getTime();

				dInizio = FA.dateAdd(dInizio, GregorianCalendar.DATE, -1 * day);
				dFine = FA.dateAdd(dFine, GregorianCalendar.DATE, -1 * day);

			}

			if (dInizio == null || dFine == null) {
				throw new TechException("Date error #2: either date is invalid (from: " + dInizio + " to " + dFine
						+ " - format: 'yyyy-MM-dd.HH:mm:ss')");
			}
		}
	}

}
