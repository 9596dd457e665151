/*
 * Lists rows of transcription_channels with the login of each row's agent and a computed token
 * total. doRun takes the context, decoder and user from the session and passes them to
 * doRunExternal. A caller without a servlet session can call doRunExternal directly. Both paths
 * set up the environment before PTProcessVerb. PTSelectListSql builds the query, and
 * PTImproveResultLtable fills in the total column.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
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
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lists the transcription channels, with their token usage.
 */
public class ptTranscriptionChannels extends CacheAwarePagedTransactor implements TpfProcessorInterface {

	/**
	 * rowsPerPage sets the page size; the no-argument constructor uses 30.
	 */
	public ptTranscriptionChannels(int rowsPerPage) {
		super();
		PTSetup(KA.TABELLA_TRANSCRIPTION_CHANNELS_LISTS, "TABLEAICHAN",
				"channel_id", "transcription_channels", rowsPerPage, SORTINGS);
	}

	public ptTranscriptionChannels() {
		this(30);
	}

	private static final Logger logger = LoggerFactory.getLogger(ptUsers.class);

	/**
	 * Optional basic implementation of TpfProcessor
	 */
	@Override
	public void doRun(HttpServletRequest request, ServletContext ctx, Connection conn) throws UserException,
			OptiLockException, TechException {

		HttpSession sess = request.getSession();
		LContext lc = (LContext) sess.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) sess.getAttribute("TPF_DECODER");
		LUser usr = (LUser) sess.getAttribute("TPF_USER");

		doRunExternal(lc, conn, usr, dec, FA.props(ctx));
	}

	public void doRunExternal(LContext lc, Connection conn, LUser usr, LDecoder dec, LProperties props)
			throws TechException, UserException, OptiLockException {
		PTSetEnvironment(lc, conn, usr, dec, props);
		PTProcessVerb();
	}

	@Override
	public List<String> requiredSecurityKeys() {
		return Str.iListOf("TRANS_SERVER");
	}

	@Override
	public void PTSelectListSql(String mode, String keyword) throws TechException {

		// The column order is fixed: tokensIn is index 4, tokensOut is 5, and total_tokens,
		// returned as 0, is index 9 for PTImproveResultLtable to fill.
		final String fields = "TC.channel_id, U.login, TC.media_file, TC.state, TC.tokensIn,"
				+ " TC.tokensOut, TC.reserved_at, TC.last_seen, TC.completed_at, "
				+ " 0 AS total_tokens ";
		// Defaults to completed_at descending, the sixth row of SORTINGS.
		String sortBy = SORTINGS[5][2]; //completed desc

		// The LEFT JOIN keeps channels with no matching user, and their login comes back null.
		String from = "FROM transcription_channels as TC "
				+ "LEFT JOIN arch_users as U ON U.user_id = TC.agent_id ";

		// A keyword selects one server_id exactly, not by substring; with an empty keyword the
		// label still reads 'Restriction: '.
		if (mode.equalsIgnoreCase("WithQuery") && !keyword.isEmpty()) {
			from += " WHERE server_id = " + SQL.qq(keyword);
		}

		PTSetPagedQuery("Restriction: " + keyword, fields, from, sortBy);

	}

	public static final String[][] SORTINGS = {
		{"agentid", " ORDER BY agent_id ASC", " ORDER BY agent_id DESC" },
		{"mfile", " ORDER BY media_file ASC", " ORDER BY media_file DESC" },
		{"state", " ORDER BY state ASC", " ORDER BY state DESC" },
		{"reservedat", " ORDER BY reserved_at ASC", " ORDER BY reserved_at DESC" },
		{"lseen", " ORDER BY last_seen ASC", " ORDER BY last_seen DESC" },
		{"completedat", " ORDER BY completed_at ASC ", " ORDER BY completed_at DESC "},
		{"tokensIn", " ORDER BY tokensIn ASC", " ORDER BY tokensIn DESC" },
		{"tokensOut", " ORDER BY tokensOut ASC", " ORDER BY tokensOut DESC" },
	};

	@Override
	public LTable PTImproveResultLtable(LTable rawData) throws TechException {
		// Fills index 9 with tokensIn plus tokensOut: 1200 in and 300 out give 1500.
		for (int i = 0; i < rawData.numRows(); i++) {
			rawData.putI(i, 9, rawData.getI(i, 4) + rawData.getI(i, 5));
		}
		return rawData;
	}

}
