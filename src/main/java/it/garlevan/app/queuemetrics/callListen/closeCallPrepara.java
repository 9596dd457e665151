/*
 * Prepares the context for the close-call step that closeCallEffettua then carries out. It takes
 * the call id (C_A), an optional cluster (C_S) and the queue-log spec (CODA_file). When a cluster
 * is given, the spec is replaced by the property cluster.<name>.queuelog. The partition extracted
 * from an "sql:" spec is stored as C_P, with the default close duration as C_L ("5" if
 * default.closeDuration is unset), and any earlier close result is cleared.
 */
package it.garlevan.app.queuemetrics.callListen;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class closeCallPrepara implements TpfProcessorInterface {

    /**
     * Sentinel returned when the spec has no "sql:" form; it is stored in C_P like a real
     * partition.
     */
    public static final String NO_PARTITION_FOUND = "#NF#";

    @Override
    public void doRun(HttpServletRequest request, ServletContext application, Connection theConnection)
            throws UserException, OptiLockException, TechException {
        HttpSession session = request.getSession();
        LContext c = (LContext) session.getAttribute("TPF_CONTESTO");        // Recupero il contesto dalla sessione
        LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser utente = (LUser) session.getAttribute("TPF_USER");
        LProperties ap = FA.props(application);

        String call = c.getS("C_A");
        String cluster = c.getS("C_S");
        String aQueue = c.getS("CODA_file");

        // Se richiesto un cluster, faccio il decode logico cosi' da andare a selezionare il corretto queuelog fisico
        if (cluster.length() > 0) {
            // A cluster without this property gives "", which extracts to NO_PARTITION_FOUND.
            aQueue = ap.getS("cluster." + cluster + ".queuelog", "");
        }

        // Estraggo la partizione
        String partition = estraiPartizione(aQueue);

        // Raccolgo le impostazioni da settare nel contesto
        c.putS("C_P", partition);
        c.putS("C_A", call);
        c.putS("C_L", ap.getS("default.closeDuration", "5"));
        // Cleared so that no earlier outcome is left in the context before the close runs.
        c.putS("POPUP_close_result", "");
    }

    /**
     * Both patterns ignore case and leading whitespace. The first takes the text between "sql:"
     * and the first "|", so " SQL:P001|x" gives "P001". The fallback takes the rest with trailing
     * spaces trimmed, so "sql:P001 " gives "P001".
     */
    private static String estraiPartizione(String aQueueLog) {
        // sql:partizione|intest...
        Pattern p = Pattern.compile("^\\s*sql:(.+?)\\|", Pattern.CASE_INSENSITIVE);
        Pattern p2 = Pattern.compile("^\\s*sql:(.+?)\\s*$", Pattern.CASE_INSENSITIVE);

        Matcher m = p.matcher(aQueueLog);

        if (m.find()) {
            return m.group(1);        // Trovato
        } else {
            m = p2.matcher(aQueueLog);
            if (m.find()) {
                return m.group(1);        // Trovato
            }
        }

        return NO_PARTITION_FOUND;        // Non trovato
    }
}
