/*
 * For one partition taken from TPF_XPAR1, or for each partition in the first column of the
 * STORAGE_partitions table when that parameter is empty, this reads the distinct queue names in
 * queue_log and gives each one a row in code_possibili if no row has it as composizione_coda.
 * doRun clears the pending STORAGE transaction and calls loadAllQueuesForPartition per partition.
 * That method appends one result row per queue through addRes into a single shared LTable, which
 * is stored as STORAGE_autodefqueues. STORAGE_partitions must already be in the context, as
 * loadInfo puts it there.
 */
package it.garlevan.app.queuemetrics.configurazione.storageInfo;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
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

public class autoDefineQueues implements TpfProcessorInterface {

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

		// Process each partition...
		LTable lt = new LTable();
		// A non-empty partition restricts the work to that partition alone; otherwise every
		// partition row listed by loadInfo is processed in table order.
		if (partition.length() > 0) {
			loadAllQueuesForPartition(con, lt, partition, oUser);
		} else {
			LTable lp = oC.getLt("STORAGE_partitions");
			for (int k = 0; k < lp.numRows(); k++)
				loadAllQueuesForPartition(con, lt, lp.getS(k, 0), oUser);
		}

		oC.putLt("STORAGE_autodefqueues", lt);
		// Resets the detail partition that loadInfo stores under the same key.
		oC.putS("STORAGE_detail", "");

	}

	/**
	 * Processes an entire Partition
	 */
	private void loadAllQueuesForPartition(Connection con, LTable lt,
			String partition, LUser oUser) throws TechException,
			OptiLockException {
		// Queue 'NONE' is left out, and ORDER BY makes the result rows of each partition follow
		// queue name order.
		LTable lc = SQL.selectLt(con, "" + "SELECT DISTINCT queue "
				+ "  FROM `queue_log` " + " WHERE `partition` = '"
				+ SQL.quoteString(partition) + "' " + "   AND `queue` != 'NONE' "
				+ " ORDER BY `queue` ");
		for (int i = 0; i < lc.numRows(); i++) {
			String queue = lc.getS(i, 0);

			// Does the queue already exist?
			String sQ = ""
					+ "SELECT nome_coda "
					+ "  FROM `code_possibili` "
					+ " WHERE composizione_coda = '"
					+ SQL.quoteString(queue) + "'";
			LTable exists = SQL.selectLt(con, sQ);
			// Existing queues are matched on composizione_coda and only reported, so running this
			// again inserts no duplicates; the first matching nome_coda is shown.
			if (exists.numRows() > 0) {
				addRes(lt, partition, queue,
						"Atomic queue alreday defined as: " + Str.safeHtml(exists.getS(0, 0)));
			} else {
				// create it.
				String realQueue = "(Q) " + queue;
				SQL.insertSql(
						con,
						""
								+ "INSERT INTO code_possibili "
								+ " ( nome_coda, composizione_coda, q_frontpage, q_direction, #INS_COLS# "
								+ " ) VALUES " + " ( '"
								+ SQL.quoteString(realQueue) + "', '"
								+ SQL.quoteString(queue) + "', "
								+ "   0, 'inbound', #INS_VALS# " + " ) ", oUser);
				addRes(lt, partition, queue, "<b>Created hidden queue: "
						+ Str.safeHtml(realQueue) + "</b>");
			}
		}

	}

	/**
	 * Helper to add a row to result set
	 */
	private void addRes(LTable lt, String partition, String queue, String message) {
		// Writing at index numRows appends a new row on each call, with columns 0 partition, 1
		// queue, 2 message.
		int i = lt.numRows();
		lt.putS(i, 0, partition);
		lt.putS(i, 1, queue);
		lt.putS(i, 2, message);
	}

}
