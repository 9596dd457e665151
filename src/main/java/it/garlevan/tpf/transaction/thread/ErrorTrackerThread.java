package it.garlevan.tpf.transaction.thread;

import ch.garlevan.tpf.slicedbread.MessagingConsole;
import ch.garlevan.tpf.slicedbread.TaskProcess;
import ch.garlevan.tpf.slicedbread.messages.Msg;
import ch.garlevan.tpf.slicedbread.messages.common.MsgPleaseStop;
import ch.garlevan.tpf.slicedbread.messages.common.MsgProcessEnded;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.cs.pub.SysProps;
import it.garlevan.tpf.web.GarlevanHttpClient;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Thread responsible for notifications of the exceptions to the error tracking server.
 * The thread is registered on the messaging console and will run detached from the caller.
 *
 */
public abstract class ErrorTrackerThread extends TaskProcess {

    /** Unique identifier of the thread - used to verify that the thread has to be instantiated or it's already running */
    public final static String REGISTERED_THREAD_NAME = "TPF/ErrorTracker";

    MessagingConsole mc;
    GarlevanHttpClient client = new GarlevanHttpClient();

    /** "Almost" persistent store of the occurred errors / notification attempts */
    Map<String, Integer> mErrors = new HashMap<>();

    long lastMsgProcessed = 0;

    public ErrorTrackerThread() {
       mc = MessagingConsole.getConsole();
    }

    /** Returns the "application id" to be used in logging and error tracking */
    abstract public String application();

    /** Returns the "application version" to be used in logging and error tracking */
    abstract public String version();

    /** Returns the "application user(s)" to be used in logging and error tracking */
    abstract public String licensee();

    /** Returns the "application plex" name to be used in logging and error tracking */
    public String plex() {
        // Read on every notification, so a change to the system info applies without restarting
        // the thread.
        return SysProps.getInstance().getSystemInfo().plexId;
    }

    /** Returns the error text to be dispatched, or null if the error shall be skipped */
    public String errorValve(ErrorMessage error) {
        // Default passes every error; subclasses return null to drop one, or rewrite the text that
        // is sent and counted.
        return error.error;
    }

    /** Return true iff the number of errors is something like 1, 2, 4, 8, 16, ... */
    public boolean errorRetryNumberValve(int cntErrore) {
        // Power-of-two test: 8 & 7 == 0 gives true; 6 & 5 == 4 gives false. Repeats are sent at
        // attempts 1, 2, 4, 8 and so on, so they thin out exponentially.
        return cntErrore > 0 && ((cntErrore & (cntErrore-1)) == 0)  ;
    }

    /**
     * Logger to be used in the implementing class
     * @return a static logger instance
     */
    abstract public Logger logger();

    /** Return the allowed maxIdleTime for the thread
     * Defaults to 5 minutes 300K
     * @return millis allowed idle time before auto-stop */
    public long maxIdleTime() {
        return 300000;
    }

    /**
     * Notifies a message to the thread for delivery
     * @param message error desc
     */
    public void notify(String message) {
        if (Str.isEmpty(message)) {
            logger().error("Empty or null message to be notified: '{}' - skipping", message);
        }
        else {
            ErrorMessage msg = new ErrorMessage(message);
            // Starts the thread on first use; the returned pid makes this thread the recipient.
            msg.setRecipients(null,
                    mc.registerIfNotRunning(null, REGISTERED_THREAD_NAME, this));
            mc.send(msg);
        }
    }

    /**
     * Notifies a message to the thread for delivery
     * @param t Throwable / Exception
     */
    public void notify(Throwable t) {
        if (t == null) {
            logger().error("Null stacktrace to be notified - skipping");
        }
        else {
            notify( U.stringifyException(t) );
        }
    }


    @Override
    public void run() {
        logger().warn("Error notification thread starting on pid {}", getOwnPid());

        lastMsgProcessed = System.currentTimeMillis();

        boolean stopped = false;
        try {

            while (!stopped) {

                // The 1-second timeout lets the idle check run even when no messages arrive.
                Msg msg = mc.receive(getOwnPid(), 1000);

                if (msg instanceof ErrorMessage) {
                    notifyErrorIfNeeded( (ErrorMessage) msg);
                    lastMsgProcessed = System.currentTimeMillis();
                }
                else if (msg instanceof MsgPleaseStop) {
                    logger().warn("PID {} terminating on {}", getOwnPid(), msg);
                    stopped = true;
                    if (msg.getFromPid() != null) {
                        MsgProcessEnded bye = new MsgProcessEnded();
                        bye.setRecipients(getOwnPid(), msg.getFromPid());
                        mc.send(bye);
                    }
                }
                else if ((System.currentTimeMillis() - lastMsgProcessed) > maxIdleTime()) {
                    logger().warn("PID {} Terminating on idling", getOwnPid());
                    stopped = true;
                }
            }
        }
        catch (Throwable t) {
            // Any exception ends the loop and the thread stops; it is started again by the next
            // notify call.
            logger().error("Thread {} interrupted", getOwnPid(), t);
        }
    }

    /**
     * Decide if the current message shall be actually notified and process it
     * @param err the error message received by the thread
     */
    protected void notifyErrorIfNeeded(ErrorMessage err) {

        String validError = errorValve(err);

        if (validError == null) {
            logger().info("Error notification skipped for '{}'", shortErrorMsg(err.error));
        }
        else {
            // lo store dei vecchi errori non viene mai svuotato e può portare ad un esaurimento della memoria heap !
            int cntErrore = mErrors.getOrDefault(validError, 0);

            cntErrore++;
            mErrors.put(validError, cntErrore);

            if (errorRetryNumberValve(cntErrore)) {
                actuallyNotifyErrorToServer(err, validError);
            }
            else {
                logger().warn("Skipping error notification for '{}...' on attempt {}", shortErrorMsg(validError), cntErrore);
            }
        }
    }

    /** Process an actual network call and try to send the error to the error tracking server */
    protected void actuallyNotifyErrorToServer(ErrorMessage err, String validError) {
        long timeBegin = System.currentTimeMillis();
        // Time the message spent queued before sending, in ms.
        long deltaEmpo = timeBegin - err.createdOn;

        boolean verbose = false;

        client.reset();
        client
                .setUrl("https://licensing.vendor.example/licence/notify-error/", GarlevanHttpClient.Request.POST)
                .setVerbose(verbose)
                .addParm("D_A", application())
                .addParm("D_V", version())
                .addParm("D_L", licensee())
                .addParm("D_P", plex())
                .addParm("D_E", validError)
        ;

        try {
            client.connect();

            long timeDelta = System.currentTimeMillis() - timeBegin;

            logger().warn("Error notified: '{}...' status: {} - before sending: {} ms - notification {} ms",
                    shortErrorMsg(validError),
                    client.getHttpStatusCode(), deltaEmpo, timeDelta
            );
        }
        catch (TechException e) {
            logger().error("Error notification failed for '{}'", shortErrorMsg(validError), e);
        }
    }

    private String shortErrorMsg(String error) {
        // Newlines are flattened and the text is shortened to 60 characters so a log line stays on
        // one line. Throws if error is null.
        return Str.sl(error
                        .replace("-- Inner Exception --","")
                        .replace("\n"," "),
                60).trim();
    }

    /** Internal error messages dispatched to the thread */
    public static class ErrorMessage extends Msg {


        public final String error;
        public final long createdOn;

        /**
         * A null throwable goes straight to stringifyException; notify(Throwable) is the method
         * that guards against null.
         */
        private ErrorMessage(Throwable t) {
            this(U.stringifyException(t));
        }

        private ErrorMessage(String error) {
            this.error = error;
            // Set at creation so the time spent waiting in the queue can be measured when the
            // message is sent.
            this.createdOn = System.currentTimeMillis();
        }

        public static ErrorMessage build(Throwable t) {
            return new ErrorMessage(t);
        }
    }
}
