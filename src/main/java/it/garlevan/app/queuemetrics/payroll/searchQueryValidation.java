/*
 * Checks the payroll search form before the search runs. The dates come either from a short XPAR1
 * shortcut or from the two date fields of the form. A shortcut is turned into a start and an end
 * time relative to now. Afterwards both dates must be present in the context, or a UserException
 * stops the request.
 */
package it.garlevan.app.queuemetrics.payroll;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Analyzes the incoming form and checks that everything is somewhat meaningful.
 * <p>
 *  
 *
 */
public class searchQueryValidation implements TpfProcessorInterface{
	
	public searchQueryValidation() {
	}

	public void doRun(HttpServletRequest param1, ServletContext param2, java.sql.Connection conn ) throws TechException, UserException {
		HttpSession sess = param1.getSession();
        LContext ctx = (LContext)sess.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder)sess.getAttribute("TPF_DECODER");
        LUser usr = (LUser)sess.getAttribute("TPF_USER");
        
        String xpar = ctx.getS("TPF_XPAR1");
        if ( xpar.length() != 0 ){
            // A shortcut replaces the form dates, and the date fields are not read in this branch.
            parseTimeShortcut( xpar, ctx );
        } else {
            // Each date field of the form is read into the context key of the same name.
            FA.getJQueryComboDataOra("PAYROLL_dtInizio", ctx );
            FA.getJQueryComboDataOra("PAYROLL_dtFine", ctx );
        }    
        
        
        if ( !ctx.defined("PAYROLL_dtInizio" ) )
        {
            // This is also raised when a shortcut letter is unknown and no date was set before,
            // since parseTimeShortcut then changes nothing.
            throw new UserException("It is mandatory to enter a start date");
        }
        
        if ( !ctx.defined("PAYROLL_dtFine" ) )
        {
            throw new UserException("It is mandatory to enter a final date");
        }
            
	}
    
    
    
    private void parseTimeShortcut( String xpar, LContext ctx )
    {
        // The first character picks the mode and the rest is the number of days back, as in "d7"
        // or "t1".
        String timeCode = xpar.substring(0, 1);
        String shiftCode = xpar.substring(1);
        
        java.util.Date dtInizio = new java.util.Date();
        java.util.Date dtFine = new java.util.Date();
        
        // "d" keeps the end at the current moment and moves only the start back, so "d7" spans the
        // last seven days up to now.
        if ( timeCode.equalsIgnoreCase("d") )
        {
            // scorribiamo dei giorni 
            dtInizio = FA.dateAdd(  dtFine, Calendar.DAY_OF_MONTH,  -1*U.cint(shiftCode) );
        }    
        else if ( timeCode.equalsIgnoreCase("t") )
        {
            // scorribiamo dei turni
            GregorianCalendar gcInizio = new GregorianCalendar();
            // The time is set to the start of today; milliseconds are left as they are, but the
            // seconds format below drops them.
            gcInizio.set(Calendar.HOUR_OF_DAY, 0 );
            gcInizio.set(Calendar.MINUTE, 0 );
            gcInizio.set(Calendar.SECOND, 0 );
            java.util.Date dtInizioOriginale = gcInizio.getTime();
            
            GregorianCalendar gcFine = new GregorianCalendar();
            gcFine.set(Calendar.HOUR_OF_DAY, 23 );
            gcFine.set(Calendar.MINUTE, 59 );
            gcFine.set(Calendar.SECOND, 59 );
            java.util.Date dtFineOriginale = gcFine.getTime();
            
            // siamo sempre riferiti all'inizio del giorno attuale.
            dtInizio = FA.dateAdd(  dtInizioOriginale, Calendar.DAY_OF_MONTH,  -1*U.cint(shiftCode) );
            // "t" moves a whole calendar day back: "t0" gives today from 00:00:00 to 23:59:59 and
            // "t1" all of yesterday.
            dtFine = FA.dateAdd(  dtFineOriginale  , Calendar.DAY_OF_MONTH,  -1*U.cint(shiftCode) );
        } 
        else 
        {
            // Any other letter leaves the context dates untouched.
            return;
        }
        
        ctx.putS("PAYROLL_dtInizio", U.gtData("yyyy-MM-dd HH:mm:ss", dtInizio ));
        // Both dates are stored in yyyy-MM-dd HH:mm:ss form.
        ctx.putS("PAYROLL_dtFine", U.gtData("yyyy-MM-dd HH:mm:ss", dtFine ));
        
    }    
}
