package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.sso.SsoFactory;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.containers.tuples.TupS;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Protegge e imposta il locale corretto - nel contesto di login, non ci
 * importa nulla della classe locale e, se il locale corrente e` diverso
 * da quello richiesto, lo rimpiazza.
 *****************************************************************************/
public class impostaLocaleCorretto implements TpfProcessorInterface
{

    public void doRun(HttpServletRequest request, ServletContext context, Connection conn) throws UserException, OptiLockException, TechException
    {

        HttpSession session = request.getSession();

        LContext oCont= (LContext)session.getAttribute("TPF_CONTESTO");
        LDecoder oDec=(LDecoder)session.getAttribute("TPF_DECODER");
        LUser oUser=(LUser)session.getAttribute("TPF_USER");

        String newLocale = oCont.getS("AUTH_language");
        LProperties oProperties = FA.props(context);

        if (oDec == null)
        {
            throw new UserException("Please restart - expired session");
        }

        Locale prevLoc = oDec.getLocale();
        // The decoder is replaced only when a locale is already set and its string, e.g. "en_US",
        // differs from the requested one; a null locale is left as it is.
        if (prevLoc != null && !prevLoc.toString().equals(newLocale))
        {

            U.log(request, context, "Attivo il locale: " + newLocale);

            // e` diverso: disattivo il decoder, e imposto il nuovo locale
            TupS tup = Str.splitInTwo(newLocale, "_");
            // A new decoder is created rather than changing the old one, and customizations are
            // loaded into it before it goes into the session.
            oDec = new LDecoder(context, "");
            oDec.setLocale(tup.first, tup.last);

            session.setAttribute("TPF_DECODER", FA.loadQmBundleWithCustomizations(oDec, oProperties));
        }
        else
        {
            U.log(request, context,
                    "Il locale richiesto: " + newLocale + " è gia` impostato.");
        }

        // a seconda di XPAR1 imposto la destinazione... e abbiamo finita l'inizializzazione

        switch (oCont.getS("TPF_XPAR1"))
        {

            case "RESETPWD":
                oCont.putS("SYS_DESTINAZIONE", "RESETPWD");
                break;

            default:
                oCont.putS("SYS_DESTINAZIONE", "");
        }

        // put the SSO settings if needed
        oCont.putS("AUTH_sso_html", SsoFactory.getHomepageHtml(oDec, oProperties, request));
    }
}
