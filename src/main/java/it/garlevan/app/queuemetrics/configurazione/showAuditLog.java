/*
 * Builds a paged listing of audit log entries for users who hold the USR_SYSLOG key. TPF_XPAR1
 * picks the mode. N and P move to the next or previous page of the table already stored under
 * SYSREP_ltLogs. QALL is the default when the value is empty; it builds a new query from a date
 * window, a comma-separated action filter and a search text. Each mode that does not throw stores
 * the resulting page back under SYSREP_ltLogs.
 */
package it.garlevan.app.queuemetrics.configurazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.db.PagedQuery;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class showAuditLog implements TpfProcessorInterface {
    private static final Logger logger = LoggerFactory.getLogger(showAuditLog.class);
	/**
	 * This page size is set only when a new query is built. N and P requests take their paging
	 * from the stored table.
	 */
	static final int ROWS_PER_TABLE = 50; 
	
	public void doRun(HttpServletRequest httpRequest, ServletContext servletContext, Connection con) throws it.garlevan.tpf.common.exceptions.UserException, OptiLockException, TechException {
		Date tmp1, tmp2;
		PagedQuery pq;
		List tmp;
		String filter;
		String str, s1, s2;  
		String lquery;
		String ltName = "SYSREP_ltLogs";

		// Session initialization
		HttpSession     session = httpRequest.getSession();
		LContext  contesto = (LContext)session.getAttribute("TPF_CONTESTO");
		LDecoder decoder = (LDecoder)session.getAttribute("TPF_DECODER");
		LUser user       = (LUser)session.getAttribute("TPF_USER");
		
		// Consenti solo se si possiedono i permessi
		if (!user.hasKey("USR_SYSLOG")) {
			throw new UserException("Key USR_SYSLOG required");
		}
		
		String xpar = contesto.getS("TPF_XPAR1");
		if (xpar.length()==0)
			xpar = "QALL";
		
		String thisFun;
		
		thisFun = "SYSREP_logDtStart";
		FA.getJQueryComboDataOra(thisFun, contesto);
				
		thisFun = "SYSREP_logDtEnd";
		FA.getJQueryComboDataOra(thisFun, contesto);

		// When no start date is set yet, a window around the current time is filled in as
		// yyyy-MM-dd HH:mm:ss strings. The mode is also forced to QALL, so such a request always
		// builds a fresh query instead of paging.
		if (!contesto.defined("SYSREP_logDtStart")) {
			tmp1 = new Date();
			tmp2 = FA.dateAdd(tmp1, Calendar.HOUR_OF_DAY, 1);
			contesto.putS("SYSREP_logDtStart", U.gtData("yyyy-MM-dd HH:mm:ss", FA.dateAdd(tmp1, Calendar.HOUR_OF_DAY, -1)));
			contesto.putS("SYSREP_logDtEnd", U.gtData("yyyy-MM-dd HH:mm:ss", tmp2));
			xpar = "QALL";
		}

		pq = new PagedQuery();
		if (xpar.equalsIgnoreCase("N")) {
			pq.setNextPageFromLTable( contesto.getLt(ltName) );
		} else if (xpar.equalsIgnoreCase("P")) {
			pq.setPreviousPageFromLTable( contesto.getLt(ltName) );
		} else {
			str = "L.sys_dt_creazione, U.login, L.session, L.action, L.text1, L.text2, L.text3, L.text4 ";
			s1 = "";
			// log_id DESC follows the timestamp so that rows sharing a timestamp keep a fixed
			// order from page to page.
			s2 = " ORDER BY L.sys_dt_creazione DESC, L.log_id DESC";

			filter = contesto.getS("SYSREP_filter");
			String query = contesto.getS("SYSREP_query");
			logger.warn("Mode: " + xpar + " Filter: '" + filter + "' - Search: '" + query + "'");

			// ( 1 = 1 ) is always true, so when no filter applies the matching AND term leaves the
			// WHERE clause unchanged.
			String actionClause = " ( 1 = 1 ) ";
			
	        // 1. Filter by log types
			tmp = U.split(filter, ",");

			if (tmp.size() > 0) {
				ArrayList<String> quotedActions = new ArrayList<String>();
				
				// Each action is passed through SQL.qq separately. A filter of "A,B" gives two
				// entries, joined by ", " inside action IN ( ... ).
				for(Object t: tmp) {
					quotedActions.add(SQL.qq((String) t));
				}
				actionClause = Str.str(" action IN (", Str.join(quotedActions, ", "), " ) ");
			}
			
			String searchClause =  " ( 1 = 1 ) ";
			// The search text is wrapped in % on both sides and matched with LIKE against login,
			// session, action and the four text columns. A match in any one of them is enough.
			if (query.length() > 0) {
				// 2. Filter by search string
				String tmp3 = SQL.qq(Str.str("%" , query, "%"));
				
				searchClause =  Str.str(
						"( U.login like ", tmp3
						, "  OR          L.session like ", tmp3
						, "  OR          L.action like ", tmp3
						, "  OR         L.text1 like ", tmp3
						, "  OR         L.text2 like ", tmp3
						, "  OR         L.text3 like ", tmp3
						, "  OR         L.text4 like ", tmp3
						, "  )"
						);					
			}
			if (xpar.equalsIgnoreCase("QALL")) {
	            lquery =
	            		"  FROM arch_syslog AS L  "
						+ " LEFT JOIN arch_users U ON L.sys_user_creazione = U.user_id  "
						+ " WHERE "
						+ " (L.sys_dt_creazione BETWEEN " + SQL.qq(contesto.getS("SYSREP_logDtStart")) + "                  "
						+"AND              " + SQL.qq(contesto.getS("SYSREP_logDtEnd")) + " )  "
						+ "  AND  " + searchClause
						+ " AND " + actionClause;
			} else  {
				// Only QALL builds a query body. Any other mode besides N and P ends here with a
				// TechException.
				throw new TechException("showAuditLog.java: unknown mode: '" + xpar+"'");
			}
			logger.warn("Query: " +  str + lquery + s2 );
								
			pq.setFields(str);
			pq.setBody(lquery);
			pq.setSort(s2);
			pq.setPage(1);
			pq.setPageSize(ROWS_PER_TABLE);
			pq.setQueryDes("-");
		}
		
		// This runs for N, P and QALL alike. The stored table is what the next N or P request
		// pages from.
		contesto.putLt(ltName, pq.getData(con));
    }
}
