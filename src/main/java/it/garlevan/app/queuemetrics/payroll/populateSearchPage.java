/*
 * Sets up the payroll search form. On first use it fills in a default date range covering the last
 * 30 days. On every run it reloads the supervisor list and the available export formats into the
 * context.
 */
package it.garlevan.app.queuemetrics.payroll;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.payroll.writers.punchWriterFactory;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.util.Calendar;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class populateSearchPage  implements TpfProcessorInterface{
	
	public populateSearchPage(){
	}
	
	/**
	 * sets default dates for filters
	 */
	public void doRun(
			HttpServletRequest param1, 
			ServletContext param2, 
			java.sql.Connection conn ) throws TechException, UserException{
		
		HttpSession sess = param1.getSession();
		LContext ctx = (LContext)sess.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder)sess.getAttribute("TPF_DECODER");
        LUser usr = (LUser)sess.getAttribute("TPF_USER");
        
        
        // Only the start key is tested, and both keys are written together, so a range already in
        // the context, whether the default or one entered by the user, is left as it is.
        if (!ctx.defined("PAYROLL_dtInizio")){
        	
        	int dateRange = 30; //days
        	java.util.Date now = new java.util.Date();
        	java.util.Date from = FA.dateAdd(now, Calendar.DAY_OF_MONTH, -dateRange);
        	// Adding zero days keeps today as the end, while the start is 30 days earlier.
        	java.util.Date to = FA.dateAdd(now, Calendar.DAY_OF_MONTH, 0);
        	
        	
        	
        	String strFrom = U.gtData("yyyy-MM-dd", from)+" 00:00:00";
            // The range runs from midnight of the start day to 23:59:00 today, so on day 31 of a
            // month the default is day 1 00:00:00 to day 31 23:59:00.
            String strTo = U.gtData("yyyy-MM-dd", to)+" 23:59:00";
            
            ctx.putS("PAYROLL_dtInizio", strFrom);
            ctx.putS("PAYROLL_dtFine", strTo);
        }
        
        // These two lists are reloaded on every run, even when the dates were already set.
        ctx.putLt("DATI_supervisors", FA.caricaSupervisori(conn));
        ctx.putLt( "PAYROLL_AvailableExporters", punchWriterFactory.getAvailableFormats( FA.props( param2 ) ) );
	}
}
