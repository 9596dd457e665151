/*
 * Gathers storage statistics for queue_log and puts them into the session LContext under STORAGE_
 * keys: the total row count, one row per partition with counts and time ranges, and, when
 * TPF_XPAR1 names a partition, per-queue and per-agent breakdowns for it. The STORAGE_partitions
 * table built here is the one autoDefineQueues iterates when no partition is given. The pending
 * STORAGE transaction is cleared, and STORAGE_autodefqueues is replaced by an empty table so
 * earlier auto-define results are dropped.
 */
package it.garlevan.app.queuemetrics.configurazione.storageInfo;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class loadInfo implements TpfProcessorInterface {

	@Override
	public void doRun(
			HttpServletRequest request,
			ServletContext context, Connection con)
			throws UserException, OptiLockException, TechException {
		HttpSession se = request.getSession();
		LContext oC = (LContext) se.getAttribute("TPF_CONTESTO");
		LDecoder oLDec = (LDecoder) se.getAttribute("TPF_DECODER");
		LUser oUser = (LUser) se.getAttribute("TPF_USER");

		String partition = oC.getS("TPF_XPAR1");
		oC.putS("STORAGE_transaction", "");
		oC.putS("STORAGE_transaction_parm", "");

		// Execute count lines
		oC.putI("STORAGE_nlines", U.cint(SQL.selectScalare(con,
				"SELECT count(*) FROM queue_log")));

		// Extract partitions
		LTable lt = SQL.selectLt(con, "" + "SELECT `partition`, "
				+ "count(*) as num_rows, max(time_id) as max_tst "
				+ "  FROM queue_log " + "  GROUP BY `partition` "
				+ "  ORDER BY `partition` ");
		// The grouped query fills columns 0 to 2 (partition, num_rows, max_tst); this loop adds
		// columns 4 to 6 with two extra queries per partition, and column 3 is not set here.
		for (int i = 0; i < lt.numRows(); i++) {
			String t = lt.getS(i, 0);

			int nLines = U
					.cint(SQL
							.selectScalare(
									con,
									"SELECT COUNT(*) FROM queue_log WHERE `partition`='"
											+ SQL.quoteString(t) + "' and verb = 'ENTERQUEUE' "));
			// Column 4 counts only ENTERQUEUE rows of the partition.
			lt.putI(i, 4, nLines);

			LTable lq = SQL.selectLt(con,
					"SELECT min(time_id), max(time_id) from queue_log "
							+ "where `partition`='" + SQL.quoteString(t)
							+ "' and verb != 'HEARTBEAT' ");
			// Columns 5 and 6 take min and max time_id ignoring HEARTBEAT rows, so heartbeats
			// widen only the max_tst range in column 2; an aggregate without GROUP BY returns one
			// row, so row 0 is always there.
			lt.putI(i, 5, lq.getI(0, 0));
			lt.putI(i, 6, lq.getI(0, 1));
		}
		oC.putLt("STORAGE_partitions", lt);

		// Extract details if requested
		String detail = partition;
		int detail_nrows = 0;
		LTable lq = new LTable();
		LTable la = new LTable();
		// Without a selected partition no detail query runs, but the zero count and empty tables
		// are still stored below, so the detail keys are always present.
		if (detail.length() > 0) {

			// Beside this count, queues named 'NONE', '', or 'UNK' are dropped from the queue
			// breakdown. Agents are grouped on the text before the first '-', so "agent/101-x" and
			// "agent/101" fall in the same group "agent/101", with 'NONE' and '' dropped.
			detail_nrows = U.cint(SQL
					.selectScalare(con,
							"SELECT count(*) from queue_log where `partition`="
									+ SQL.qq(detail)));

			// Queues...
			lq = SQL.selectLt(
					con,
					""
							+ "SELECT queue, count(*) as num_rows, "
							+ "min(time_id) as min_tst, max(time_id) as max_tst "
							+ "  FROM queue_log " + " WHERE `partition`="
							+ SQL.qq(detail) + " "
							+ "and queue != 'NONE' and queue != '' and queue != 'UNK' "
							+ "GROUP BY queue " + " ORDER BY queue ");

			// Agents...
			la = SQL.selectLt(
					con,
					""
							+ "SELECT "
							+ "  if( instr( agent, '-') > 0, substring( agent, 1, instr( agent, '-' )-1), agent ) as agentx "
							+ " , count(*) as num_rows, "
							+ "min(time_id) as min_tst, max(time_id) as max_tst "
							+ "  FROM  queue_log " + " WHERE `partition`="
							+ SQL.qq(detail) + " "
							+ "and agent != 'NONE' and agent != '' "
							+ " GROUP BY if( instr( agent, '-') > 0, substring( agent, 1, instr( agent, '-' )-1), agent ) "
							+ " ORDER BY if( instr( agent, '-') > 0, substring( agent, 1, instr( agent, '-' )-1), agent ) ");
		}
		// The detail keys are written on every run, so a request without a partition clears a
		// previous detail view.
		oC.putS("STORAGE_detail", detail);
		oC.putI("STORAGE_detail_nrows", detail_nrows);
		oC.putLt("STORAGE_detail_queues", lq);
		oC.putLt("STORAGE_detail_agents", la);
		oC.putLt("STORAGE_autodefqueues", new LTable());
	}

}
