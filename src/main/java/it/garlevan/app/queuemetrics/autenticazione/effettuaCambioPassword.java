package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.user.LogOn;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Changes the logged user's password after checking both copies of the new one and the old one.
 */
public class effettuaCambioPassword implements TpfProcessorInterface
{
    public void doRun(HttpServletRequest request, ServletContext context, Connection conn) throws UserException, OptiLockException, TechException
    {
        HttpSession session = request.getSession();
        
        LContext contesto= (LContext)session.getAttribute("TPF_CONTESTO");
        LDecoder decoder= (LDecoder)session.getAttribute("TPF_DECODER");
        LUser user= (LUser)session.getAttribute("TPF_USER");
        
        // inizializzo la syslog di sistema
        SysLog sl= new SysLog();
        sl.init(user, request, context);
        
        // --- recupero parametri
        String password1= contesto.getS("USRPASS_newp1");
        String password2= contesto.getS("USRPASS_newp2");
        String oldPassword= contesto.getS("USRPASS_oldp");
        // The password fields are removed from the context right after reading, so they don't stay
        // in the session.
        contesto.eliminaPrefisso("USRPASS_"); // compatto il contesto...
        // ---
        
        // hanno scritto e riscritto due volte la nuova password?
        if (password1.length()!=0 && 
                password2.length()!=0 &&
                oldPassword.length()!=0 &&
                password1.equals(password2)) 
        { // no null
        }
        else // vuota o diversa? Scatena l'eccezione
            throw new UserException(decoder.k("userpage_err_password")); 
        
        // The old password is checked by a full authentication against the configured login
        // backend; any LogonException means a wrong password.
        LogOn ti= FA.buildLogOn(conn, FA.props(context)); 
        // -- check: la vecchia password deve essere corretta
        boolean oldPasswordOK=false;
        try
        {
            ti.autenticaUser(user.getLogin(), oldPassword);
            oldPasswordOK=true;
        } 
        catch (LogonException e) 
        {
            oldPasswordOK=false;
        }
        
        if (oldPasswordOK) 
        { // ok
        }
        else 
        { // password errata...
            throw new UserException(decoder.k("userpage_err_password")); 
        }
        
        // --- a questo punto posso procedere con la scrittura
        performPasswordChangeFor(sl, ti, conn, user.getNumericUserId(), password1);
        
        // -- termino con il messaggio di conferma
        throw new UserException(decoder.k("userpage_msg_password"));
    }
    
    /**
     * Effettua effettivamente il cambio di password
     * @param sl
     * @param ti
     * @param conn
     * @param numericUserId
     * @param password
     * @throws TechException
     */
    public static void performPasswordChangeFor(SysLog sl, LogOn ti, Connection conn, int numericUserId, String password) throws TechException
    {
        // ora imposto la nuova secondo il codec corretto
        LogOn.UpdateInsertPasswordSql updateClause=ti.updateClause(password);
        
        // The new password's column values come from the LogOn codec, so the stored form matches
        // what autenticaUser later expects.
        String sql= Str.str("UPDATE arch_users SET ", updateClause.updateValsSql(), " WHERE user_id = '", numericUserId, "' ");
        SQL.execSql(conn, sql);
        
        // The syslog entry is written only after the UPDATE has run; a failing UPDATE skips it.
        sl.logPasswordChange(conn);
    }
}
