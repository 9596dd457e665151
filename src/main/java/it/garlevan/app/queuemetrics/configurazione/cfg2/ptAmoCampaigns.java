/*
 * A paged list of the queues that have AMO enabled, each joined with its amo_lists rows and
 * summarised in one line. The number of lists, the sums of numbers added and completed, and the
 * latest pull time are computed per queue. doRun and doRunExternal follow the same session-to-verb
 * sequence as the agent editor. There are no lookup tables to load, and result rows are passed
 * back unchanged.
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

public class ptAmoCampaigns extends  CacheAwarePagedTransactor implements TpfProcessorInterface {

    final static Logger logger = LoggerFactory.getLogger(ptAmoCampaigns.class);

    /**
     * The only sort option is by id.
     */
    public static final String[][] SORTINGS = {
        { "id", "ORDER BY id ASC", "ORDER BY id DESC" },
    };


    public ptAmoCampaigns () {
        // Registers the page under the TABAMOCAMPAIGNS field prefix with the single sort option
        // above.
        PTSetup (KA.TABELLA_CASES, "TABAMOCAMPAIGNS", "---id", "--qm_cases", 30, SORTINGS);
    }


    public void doRun(HttpServletRequest req, ServletContext ctx,
                      Connection conn)
            throws UserException, OptiLockException, TechException {

        // Get all the bloody needings
        HttpSession ss = req.getSession();
        LContext oC = (LContext) ss.getAttribute ("TPF_CONTESTO");
        LDecoder oD = (LDecoder) ss.getAttribute ("TPF_DECODER");
        LUser  oU = (LUser) ss.getAttribute ("TPF_USER");
        LProperties oP= FA.props(ctx);

        doRunExternal(oC, conn, oU, oD, oP);

    }

    public void doRunExternal (LContext oC, Connection conn,
            LUser  oU,
            LDecoder oD,
            LProperties oP) throws TechException, UserException, OptiLockException {

            // 1. Run all the necessary queries
            setupTabelleContesto(conn, oC, oD);

            // 2. Go for the standard paged lookup
            PTSetEnvironment(oC, conn, oU, oD, oP);
            // The sequence is the same as in the agent editor, even though setupTabelleContesto
            // puts nothing into the context.
            PTProcessVerb();

    }

    public List<String> requiredSecurityKeys () {
    	// Only users holding the USR_AMO key may use this page.
    	return Str.iListOf("USR_AMO");
    }

	private void setupTabelleContesto(Connection conn, LContext oC, LDecoder oD)   
	throws TechException {
	}

	public EditorLoggingInfo getLoggingConfiguration () {
		// Any caller that asks this editor for its logging configuration gets an
		// IllegalArgumentException.
		throw new IllegalArgumentException("Undefined");
	}

	public void PTSelectListSql(String tipoQuery, String w)  
	throws TechException {

		// The LEFT JOIN keeps queues that have no AMO lists: for those, n_lists is 0 and the sums
		// and the max are NULL. The grouping by C.id_coda gives one row per queue.
		String sCampi =
			"  C.id_coda, C.nome_coda, C.amo_dlr_state, count(amo_list_id) as n_lists, \n" + 
			"   sum(dlr_numbers_added) as num_added, sum(dlr_numbers_completed) as num_completed, max(dlr_last_pull) as last_pull\n ";

		String sOrdine = "ORDER BY C.nome_coda ASC";
		
		String sFrom = " FROM code_possibili C\n" + 
			"LEFT JOIN amo_lists L ON C.id_coda = L.queue_id \n";
		
		String sGroup = "group by C.id_coda";
		
		/* We need to show Queues where AMO is enabled */
		if ( tipoQuery.equalsIgnoreCase("WithQuery") && w.length()>0) {
				// With a search term, the match on C.nome_coda built by SQL.smartLikeFields is
				// ANDed after the amo_enabled filter.
				PTSetPagedQuery("Restriction: "+ w , sCampi,
						sFrom + " WHERE amo_enabled = 1 AND " + 
						SQL.smartLikeFields(new String[] {"C.nome_coda"}, w) +
						sGroup,
						
						sOrdine);

		} else {
            /* The standard list of queues where AMO is on */
				PTSetPagedQuery ("", sCampi,
						sFrom + " WHERE amo_enabled = 1 " + 
						sGroup, sOrdine);
		}		
	}

	@Override
	public LTable PTImproveResultLtable(LTable t) throws TechException {
		return t;
	} 
}
