/*
 * Runs database maintenance steps chosen by a comma-separated code list in TPF_XPAR1. Each step
 * adds a row to an LTable holding a label and the elapsed milliseconds, and the table is stored as
 * OPTIMIZER_results. doRun checks the codes AGC, AQL, OQL, OAG, OTB and TAL in that fixed order,
 * whatever order they have in the input, and a repeated code runs its step only once. Table and
 * column names and the retention limits come from the configuration properties, with defaults. The
 * private helpers each time their SQL and record it through addResult.
 */
package it.garlevan.app.queuemetrics.configurazione.dbmaint;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.jdbcTester.dbAGAWUpdater;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the selected maintenance operations on the database tables
 */

public class optimizer implements TpfProcessorInterface {
	// Reference to the logging engine
	private static final Logger logger = LoggerFactory
			.getLogger(optimizer.class);

	@Override
	public void doRun(HttpServletRequest request, ServletContext ctx,
			Connection conn) throws UserException, OptiLockException,
			TechException {
		HttpSession s = request.getSession();
		LContext inputContext = (LContext) s
				.getAttribute("TPF_CONTESTO");
		LDecoder inputDecoder = (LDecoder) s
				.getAttribute("TPF_DECODER");
		LUser user = (LUser) s.getAttribute("TPF_USER");

		// Upper-casing makes the codes case-insensitive: "oql,tal" becomes OQL and TAL. contains()
		// then needs exact matches.
		ArrayList parms = U.split(inputContext.getS("TPF_XPAR1").toUpperCase(),
				",");

		LProperties conf = FA.props(ctx);
		LTable result = new LTable();
		String table = conf.getS("sqlPreset.1.table", "queue_log");
		dbAGAWUpdater agawup = new dbAGAWUpdater(conn);

		try {
			// if the agaw table needs to be cleaned
			if (parms.contains("AGC")) {
				// AGC assigns result instead of appending to it. Its returned table becomes the
				// base that later steps add rows to. The three limits default to 30, 30 and 1440.
				result = agawup.cleanupAgaw(
						U.cint(conf.getS("dbmaint.agaw_oldestRun", "30")),
						U.cint(conf.getS("dbmaint.agaw_oldestLog", "30")),
						U.cint(conf.getS("dbmaint.agaw_oldestBroadcast", "1440")));
			}
			if (parms.contains("AQL")) {
				// The sort columns default to partition and time_id. The increment field defaults
				// to empty and is then left out of the ORDER BY.
				alterQLogBYPartition(conn, result, table, conf.getS("sqlPreset.1.f_partition", "partition"),
						conf.getS("sqlPreset.1.f_time_id", "time_id"), conf.getS("sqlPreset.1.f_incr", ""));
			}
			if (parms.contains("OQL")) {
				optimizeQLog(conn, result, table);
			}
			if (parms.contains("OAG")) {
				// OAG appends whatever rows optimizeAgaw returns to the shared table.
				result.concat(agawup.optimizeAgaw());
			}
			if (parms.contains("OTB")) {
				optimizeOther(conn, result);
			}
			if (parms.contains("TAL")) {
				trimAuditLog(conn, result,
						U.cint(conf.getS("dbmaint.audit_log_days", "730")));
			}

		} catch (TechException e1) {
			// The first TechException skips every remaining step. The exception text is recorded
			// as a row, so it still reaches OPTIMIZER_results.
			addResult(result, U.stringifyException(e1), 0L);
		}

		inputContext.putLt("OPTIMIZER_results", result);
		// The table is dumped to the log whether or not a step failed.
		logger.error("Optimizer:\n" + result.dump("r"));

	}

	private void alterQLogBYPartition(Connection conn, LTable result,
			String table, String partition, String timeFld, String incrFld)
			throws TechException {
		long ms = System.currentTimeMillis();
		// With the defaults this builds ALTER TABLE queue_log ORDER BY `partition`  , time_id.
		// Only the partition column is backtick-quoted.
		String query = "ALTER TABLE " + table + " ORDER BY `" + partition + "` " ;
		
		if (timeFld.length() > 0)
        	query += " , " + timeFld;
                        
        if (incrFld.length() > 0)
        	query += " , " + incrFld;
		
        SQL.execSql(conn, query);

		// The label names queue_log even when sqlPreset.1.table points to another table.
		addResult(result, "Sorting queue_log table by partition", ms);

	}

	private void optimizeQLog(Connection conn, LTable result, String table)
			throws TechException {
		long ms = System.currentTimeMillis();
		SQL.execSql(conn, "OPTIMIZE TABLE `" + table + "` ");
		addResult(result, "Optimizing queue_log storage", ms);
	}

	private void optimizeOther(Connection conn, LTable result)
			throws TechException {
		long ms = System.currentTimeMillis();
		// The table list is fixed here and is not read from configuration.
		SQL
				.execSql(
						conn,
						"OPTIMIZE TABLE `agenti_noti` , `arch_classes` , `arch_users` ,  `call_status` , `code_possibili` , `dbversion` , `locations` , `pause_codes` ");
		addResult(result, "Optimizing general data storage", ms);
	}

	private void trimAuditLog(Connection conn, LTable result, int keepDays)
			throws TechException {
		long ms = System.currentTimeMillis();
		// A retention of fewer than 7 days is refused and reported as a skipped row without
		// touching the table.
		if (keepDays < 7) {
			addResult(result,
					"Cleaning audit log - Cannot have less than 7 days - skipping ",
					ms);
		} else {
			// Counting before and after the delete lets the row show the rows removed. For
			// example, Initial 5000 and Current 4200 means 800 rows were deleted. With the default
			// 730, rows created more than 730 days before NOW() are deleted.
			int initialCount = SQL.selectInt(conn,
					"SELECT count(*) FROM arch_syslog");

			SQL
					.execSql(
							conn,
							"delete from arch_syslog "
									+ " where sys_dt_creazione < date_sub( NOW(), interval "
									+ keepDays + " day)");
			addResult(result, "Cleaning up audit log data (Initial: "
					+ initialCount
					+ " rows,  Current: "
					+ SQL.selectInt(conn, "SELECT count(*) FROM arch_syslog")
					+ " rows).", ms);
		}

	}

	/**
	 * Writes the label in column 0 and the elapsed time (now minus ms) in column 1 of the row
	 * after the last one. It returns a fresh timestamp.
	 */
	private long addResult(LTable result, String label, long ms) {
		long nMs = System.currentTimeMillis();
		long deltaMs = nMs - ms;
		int nRow = result.numRows();
		result.putS(nRow, 0, label);
		result.putS(nRow, 1, deltaMs + "");
		nMs = System.currentTimeMillis();
		return nMs;
	}

}
