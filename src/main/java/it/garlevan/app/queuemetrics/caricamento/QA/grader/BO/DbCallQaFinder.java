package it.garlevan.app.queuemetrics.caricamento.QA.grader.BO;

import it.garlevan.app.queuemetrics.caricamento.QA.grader.GradingEngine;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Database implementation of {@link GradingEngine.CallQaFinder}: finds the
 * calls already holding a QA form of the given type in qa_data.
 */
public class DbCallQaFinder
		implements GradingEngine.CallQaFinder {

	private static final Logger logger = LoggerFactory.getLogger(DbCallQaFinder.class);

	/**
	 * Maximum size of the generated query texts: the call ids are
	 * batched into several IN clauses, to not exceed the maximum
	 * query length on calls with many call ids.
	 */
	static final int MAX_BYTES_PER_QUERY = 100000;

	@Override
	public Set<String> findGradedCalls(Connection conn, int graderFormId, Set<String> callIds)
			throws TechException {

		// A sorted set, so a call id returned by several rows or batches appears once.
		Set<String> hsCallIds = new TreeSet<>();
		// Create the query texts, not passing on more than MAX_BYTES_PER_QUERY
		// bytes in order to not generate query texts exceeding the packet size
		List<String> ltQueryTexts = new ArrayList<>();
		StringBuilder sbCallIds = new StringBuilder();

		for (String sCallId : callIds) {
			// The check runs before appending, so a batch can go past the limit by one quoted id
			// and its separator.
			if (sbCallIds.length() > MAX_BYTES_PER_QUERY) {
				ltQueryTexts.add(sbCallIds.toString());
				sbCallIds = new StringBuilder();
			}
			// The separator goes only between ids, never before the first one in a batch.
			if (sbCallIds.length() > 0)
				sbCallIds.append(" , ");

			sbCallIds.append(SQL.qq(sCallId));
		}
		// Flushes the last partial batch; an empty callIds yields no query and an empty result.
		if (sbCallIds.length() > 0)
			ltQueryTexts.add(sbCallIds.toString());

		for (int qI = 0; qI < ltQueryTexts.size(); qI++) {

			// Check if the calls already have a QA form of the grader type
			String sQuery = "SELECT call_id "
					+ "  FROM qa_data "
					+ " WHERE form_id =" + SQL.qq(graderFormId)
					+ "   AND call_id IN ( " + ltQueryTexts.get(qI) + " ) "
					+ "";

			LTable ltGraded = new LTable();
			// With a null connection no query runs and nothing is reported as graded.
			if (conn != null)
				ltGraded = SQL.selectLt(conn, sQuery);
			for (int i = 0; i < ltGraded.numRows(); i++)
				hsCallIds.add(ltGraded.getS(i, 0));
		}

		logger.info("Checked QA forms for {} calls: found {}", callIds.size(), hsCallIds.size());
		return hsCallIds;
	}

	public String toString() {
		StringBuilder oSb = new StringBuilder();
		oSb.append("DbCallQaFinder{");
		oSb.append("MAX_BYTES_PER_QUERY=" + MAX_BYTES_PER_QUERY);
		oSb.append('}');
		return oSb.toString();
	}

}
