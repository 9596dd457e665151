/*
 * Validates a password-reset link and, when AUTH_op is 'change', sets the new password. The token
 * must end in a dash and an eight-digit date that has not passed. The login must also have a
 * stored password equal to 'reset:' plus that token, with pversion 2. The change goes through
 * effettuaCambioPassword, with a SysLog bound to the user's id. Each UserException raised here is
 * stored in AUTH_error instead of propagating, so the page is redrawn with the message.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Rxp;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.containers.tuples.Tuple2;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gestisce il reset della password tramite un link con token a scadenza:
 * verifica il token e, se richiesto, imposta la nuova password.
 *****************************************************************************/
public class passwordReset implements TpfProcessorInterface
{

    private static final Logger logger = LoggerFactory.getLogger(passwordReset.class);

    public void doRun(HttpServletRequest request, ServletContext context, Connection conn) throws UserException, OptiLockException, TechException
    {

        HttpSession session = request.getSession();
        start.initOggettiContesto(session, context, request.getHeader("Accept-Language")); // IMPORTANTE - fa scattare il set di tutti i parametri!!!!!!!

        LContext oCont = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder oDec = (LDecoder) session.getAttribute("TPF_DECODER");

        String op = oCont.getS("AUTH_op");
        String user = oCont.getS("AUTH_user");
        String token = oCont.getS("AUTH_token");
        String pass = oCont.getS("AUTH_pass");
        String pass2 = oCont.getS("AUTH_pass_2");

        try
        {

            // decodeKey throws on a malformed or expired token, so the database is queried only
            // for tokens that pass.
            decodeKey(oDec, token); int userId = checkThatUserHasKey(oDec, conn, user, token);

            if (op.equalsIgnoreCase("change"))
            {

                // Passwords shorter than three characters and mismatched confirmations both end
                // here, with the same message.
                if (pass.length() < 3 || !pass.equals(pass2))
                {
                    throw boom(oDec, "pwres_passwords_dont_match");
                }

                // posso procedere
                logger.error("Performing password reset: " + " '" + user + "'");

                // Log dell'operazione
                LUser oLogger = new LUser();
                // A fresh LUser carrying only the user id, so the SysLog records are tied to the
                // user being reset.
                oLogger.setUserId(userId + "");

                SysLog oSL = new SysLog();
                oSL.init(oLogger, request, context);

                effettuaCambioPassword.performPasswordChangeFor(oSL, FA.buildLogOn(conn, FA.props(context)), conn, userId, pass);
                oCont.putS("SYS_DESTINAZIONE", "CHANGED");
                oCont.putS("LOGOFF_message", oDec.k("pwres_changed_successfully"));
                oCont.putS("AUTH_op", "");

            } // cambio password

        }
        catch (UserException ux)
        {
            // aggiungo l'eccezione e continuo normalmente
            oCont.putS("AUTH_error", ux.toString());
        }

    }

    /**
     * Example: 'abc-20301231' gives group 1 'abc' and year 2030, month 12, day 31. Because the
     * first group is lazy, the prefix can itself contain dashes, as in 'a-b-20301231'.
     */
    static final Rxp rxExpr = Rxp.build("^(.+?)-(\\d\\d\\d\\d)(\\d\\d)(\\d\\d)$");

    private static Tuple2<String, Date> decodeKey(LDecoder oDec, String key)
            throws UserException
    {

        if (rxExpr.matches(key))
        {

            Date dte = U.buildDate(rxExpr.getGroupI(2), rxExpr.getGroupI(3), rxExpr.getGroupI(4));
            // A date earlier than the current moment marks the link as expired.
            if (dte.before(new Date()))
            {
                throw boom(oDec, "pwres_expired_link");
            }

            // tutto ok...
            return new Tuple2<>(key, dte);

        }
        else
        {
            throw boom(oDec, "pwres_unknown_link");
        }
    }

    private static int checkThatUserHasKey(LDecoder oDec, Connection conn, String user,
            String token) throws TechException, UserException
    {

        // Looks up the login whose stored password is 'reset:' followed by the token and whose
        // pversion is 2; both values go through SQL.qq.
        LTable tableUsers = SQL.selectLt(conn, "SELECT user_id\n"
                + " FROM arch_users\n"
                + " WHERE login = " + SQL.qq(user) + " AND pversion = 2 "
                + " AND `password` = " + SQL.qq("reset:" + token));

        // Zero matching rows and several matching rows both count as failure.
        if (tableUsers.numRows() != 1)
        {
            logger.error("Cannot find user to reset pwd: login: '" + user + "' -  found:" + tableUsers.numRows());

            throw boom(oDec, "pwres_no_resettable_user");
        }

        return tableUsers.getI(0, 0);
    }

    private static UserException boom(LDecoder oDec, String key)
    {
        // Only builds the exception with the localized text for the key; callers throw it.
        return new UserException(oDec.k(key));
    }

}
