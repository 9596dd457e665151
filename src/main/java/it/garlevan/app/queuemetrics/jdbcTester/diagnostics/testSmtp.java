/*
 * Shows the SMTP settings and can send a test email with them. Each form field in the context is
 * seeded from the system properties only when it is not yet defined, so values the user has typed
 * survive later submits. The context values are turned into a separate properties set, dumped as
 * sorted text with the password starred, and, unless TPF_XPAR1 is "N", used to send one message to
 * DBTEST_smtp_sendto. The send log, any error trace and the config dump are written back to the
 * context.
 */
package it.garlevan.app.queuemetrics.jdbcTester.diagnostics;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.misc.SimpleSmtpSender;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class testSmtp implements TpfProcessorInterface {

    public void doRun(HttpServletRequest req, ServletContext servletContext, Connection conn)
            throws UserException, OptiLockException, TechException {

        HttpSession sessione = req.getSession();
        LContext contesto = (LContext) sessione.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder) sessione.getAttribute("TPF_DECODER");
        SysLog log = SysLog.build((LUser) sessione.getAttribute("TPF_USER"), req, servletContext);
        LProperties props = FA.props(servletContext);

        // The password is read straight from the context. Unlike the other fields it gets no
        // default from the properties; it is only set to an empty value when undefined.
        String pass = contesto.getS("DBTEST_smtp_pass");
        // Any value other than "N", in any case, sends the email. "N" only refreshes the form and
        // the config dump.
        boolean sendTestEmail = ! contesto.getS("TPF_XPAR1").equalsIgnoreCase("N");

        String currentLog = "";
        String currentErrors = "";
        String currentConfig = "";

        // setContextVar writes only undefined keys, so on later submits the user's edits take
        // precedence over these property defaults.
        setContextVar(contesto, "DBTEST_smtp_host", Props.smtpHost(props));
        setContextVar(contesto, "DBTEST_smtp_port", Str.s(Props.smtpPort(props)));
        setContextVar(contesto, "DBTEST_smtp_from", Props.smtpFrom(props));
        setContextVar(contesto, "DBTEST_smtp_user", Props.smtpUser(props));
        // Encryption is stored as a choice name. The boolean used for sending is recovered below
        // by comparing with ENCRYPTION_SSLTLS, so any other value gives false.
        setContextVar(contesto, "DBTEST_smtp_encryption", Props.smtpSSL(props) ? "ENCRYPTION_SSLTLS" : "ENCRYPTION_STARTTLS");
        setContextVar(contesto, "DBTEST_smtp_pass", "");
        setContextVar(contesto, "DBTEST_smtp_user_quota", asQuota(Props.smtpDailyUserQuota(props)));
        setContextVar(contesto, "DBTEST_smtp_system_quota", asQuota(Props.smtpDailyQuota(props)));
        setContextVar(contesto, "DBTEST_smtp_subject", "Testing SMTP delivery ");


        /*Testing specific configuration in contesto*/
        LProperties customConfig = createCustomSmtpProperties(
                contesto.getS("DBTEST_smtp_host"),
                contesto.getI("DBTEST_smtp_port"),
                contesto.getS("DBTEST_smtp_from"),
                contesto.getS("DBTEST_smtp_user"),
                pass,
                contesto.getS("DBTEST_smtp_encryption").equalsIgnoreCase("ENCRYPTION_SSLTLS"),
                Props.smtpDailyQuota(props),
                Props.smtpDailyUserQuota(props));

        // The dump is made from a copy, so customConfig keeps the real password for sending while
        // the text shows it starred.
        LProperties customConfigDump = customConfig.duplicate();
        customConfigDump.putS("default.smtpassword", FA.hideWithStars(pass));
        currentConfig = dumpLPropertiesToText(customConfigDump);

        /*Testing SMTP*/

        if (sendTestEmail) {
            // This is called before the log entry and the send; the arguments are passed to SysLog
            // as they stand.
            log.assertRateLimit(conn, 5202, 5, 300);

            log.logTesterSmtp(conn,
                    contesto.getS("DBTEST_smtp_host"),
                    contesto.getI("DBTEST_smtp_port"),
                    contesto.getS("DBTEST_smtp_user")
                    );

            String destinatario = contesto.getS("DBTEST_smtp_sendto");
            // The list holds a single recipient, the address typed in the form.
            List dest = new ArrayList();
            dest.add(destinatario);

            SimpleSmtpSender ec = new SimpleSmtpSender();
            try {
                // Any Throwable from init or send, errors included, is caught. Its stack text is
                // appended to the error output, so the page still shows a result.
                ec.init(customConfig);
                ec.debugToString();
                ec.send(dest, "Testing SMTP delivery", "Current configuration (with hidden password):\n\n"+currentConfig, null, log, conn);
            } catch (Throwable e) {
                currentErrors += "\n" + U.stringifyException(e);
            } finally {
                // This runs in finally, so the SMTP debug text is captured whether or not the send
                // failed.
                currentLog = "LOG:\n" + ec.getDebugText();
            }
        }

        // When no test is sent, the log and error outputs stay empty and only the config dump is
        // filled.
        contesto.putS("DBTEST_smtptest_log", currentLog);
        contesto.putS("DBTEST_smtptest_err", currentErrors);
        contesto.putS("DBTEST_smtptest_cfg", currentConfig);
    }

    /**
     * ssltls is written as the text true or false, and the quotas are copied unchanged from the
     * system properties.
     */
    private LProperties createCustomSmtpProperties(String smtpHost, int smtpPort, String from, String smtpUser, String smtpPass, boolean ssltls, int smtpDailyQuota, int smtpDailyUserQuota) {

        return LProperties.setup(
                "default.smtphost="+smtpHost,
                "default.smtpport="+smtpPort,
                "default.smtpfrom="+from,
                "default.smtpuser="+smtpUser,
                "default.smtpassword="+smtpPass,
                "default.smtpssl="+ssltls,
                "default.smtpDailyQuota="+smtpDailyQuota,
                "default.smtpDailyUserQuota="+smtpDailyUserQuota
        );
    }

    /**
     * Keys are sorted so the dump always lists them in the same order, one key=value pair per
     * line.
     */
    private String dumpLPropertiesToText(LProperties props) {
        List sortedKeys = new ArrayList(props.keySet());
        Collections.sort(sortedKeys);

        StringBuilder sb = new StringBuilder();

        for (Iterator iterator = sortedKeys.iterator(); iterator.hasNext(); ) {
            String entry = (String)iterator.next();
            sb.append(entry).append("=").append(props.getS(entry)).append("\n");
        }

        return sb.toString();
    }

    /**
     * Zero or a negative value means there is no quota and is shown as "none"; for example, 200
     * shows as "200".
     */
    protected static String asQuota(int number) {
        if (number <= 0)
            return "none";
        else
            return Str.s(number);
    }

    /**
     * Writes the value only when the key is not yet defined, leaving any existing value as it is.
     */
    protected static void setContextVar(LContext contesto, String var, String val) {

        if (!contesto.defined(var)) {
            contesto.putS(var,val);
        }
    }
}
