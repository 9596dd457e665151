/*
 * Loads the notes attached to the agent named in PAYROLL_AgentDetail through
 * payrollNotesEngine.readAgentNotes and stores them for the page. That call returns only enabled
 * notes, newest first, each with the login of the user who created it. The method also sets the
 * page destination, so the view can jump to the notes section when asked.
 */
package it.garlevan.app.queuemetrics.payroll;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Searches all the Payroll notes associated to an agent
 * <p>
 *  
 *
 */
public class searchPayrollNotes  implements TpfProcessorInterface {
    
    public searchPayrollNotes(){
    }
    
    public void doRun(HttpServletRequest param1, ServletContext param2, java.sql.Connection conn ) throws TechException, UserException {
        HttpSession sess = param1.getSession();
        LContext ctx = (LContext)sess.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder)sess.getAttribute("TPF_DECODER");
        LUser usr = (LUser)sess.getAttribute("TPF_USER");
        
        
        String agCd = ctx.getS("PAYROLL_AgentDetail");
        payrollNotesEngine pne = new payrollNotesEngine();
        LTable notes = pne.readAgentNotes(agCd, conn);
        ctx.putLt("PAYROLL_SessionNotes", notes );
        // Any nonzero value asks for the jump to the "othernotes" anchor.
        boolean bGotoEditCommentAnchor = (ctx.getI("PAYROLL_AgentDetail_GoToAnchorNotes")!=0);
        if ( bGotoEditCommentAnchor ) {
            ctx.putS("SYS_DESTINAZIONE","othernotes");
        } else  {
            // Otherwise the destination is cleared, so a value set by an earlier request in the
            // same session does not carry over.
            ctx.putS("SYS_DESTINAZIONE","");
        }    
        
    }
}
