/*
 * Maps a popup's unique-find definition, kept in the session context, to a row number. doRun pulls
 * the context and decoder from the session and hands them to doRunExternal. When POPUP_row is -1,
 * the definition is resolved against the CODA_ltOK, CODA_ltKO and CODA_infoRecord tables. The row
 * is then stored in POPUP_row and the definition is blanked.
 */
package it.garlevan.app.queuemetrics.callListen;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class trovaRigaPopup implements TpfProcessorInterface {

	private final static Logger logger = LoggerFactory.getLogger( trovaRigaPopup.class );
	
	public trovaRigaPopup() {
	}

	@Override
	public void doRun(HttpServletRequest request, ServletContext servletContext, Connection conn) throws UserException, OptiLockException, TechException {
		HttpSession sessione = request.getSession();
	    LContext context = (LContext) sessione.getAttribute( "TPF_CONTESTO" );
	    context.getLt("CODA_ltOK");
	    LDecoder decoder = (LDecoder) sessione.getAttribute( "TPF_DECODER" );
        LUser iam = (LUser) sessione.getAttribute( "TPF_USER" );
        
        this.doRunExternal( context, decoder );
	}

	public void doRunExternal( LContext context, LDecoder decoder ) throws UserException {
	    // A missing decoder is reported as an expired session, and the context is not read at all.
	    if( decoder == null ) {
	    	throw new UserException( "Please restart - expired session" );
	    	
	    } else {
		    // -1 marks a row not yet resolved; any other value, including one set by an earlier
		    // call, is left as is.
		    if( context.getI( "POPUP_row") == -1 ) {
		    	// Resolve the unique-find definition to a row number
		    	String uf = context.getS( "POPUP_uniqueFind" );
		    	int row = UniqueFind.findRowNumberByDefinition( uf, context.getLt( "CODA_ltOK"), context.getLt("CODA_ltKO"), context.getLt("CODA_infoRecord"));
		    	logger.info( "Remapped  " + uf + " to row #" + row );
		    	context.putI( "POPUP_row", row );
		    	// Once POPUP_row holds the mapped row, the definition is blanked.
		    	context.putS("POPUP_uniqueFind", "");
		    }
	    }
	}
}
