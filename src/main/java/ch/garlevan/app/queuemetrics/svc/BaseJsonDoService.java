package ch.garlevan.app.queuemetrics.svc;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.TechException;

/** An extension of the base JSON service that supports a "do" System */
public abstract class BaseJsonDoService extends BaseJsonService {

    /** A logging method that wraps the SysLog services */
    public void logSysLog(int logKey, String logValue, String sec) throws TechException {
        // A new SysLog is built per call and bound to this request's user, request and servlet
        // context, so it is only valid while doRun is in progress.
        SysLog sl = new SysLog();
        sl.init(oU, request, context);
        // The connection comes from the current request and is cleared once doRun finishes, so
        // calls made after that point get a null connection.
        sl.logAgentActionFromRTPage(logKey, conn, logValue, sec);
    }

    /** Often we have to use the PBX console, so here we go with a ready-made method */
    public PBXConsole getPbxConsole() throws TechException {
        // Always asks for the AGENT page flavour of the console; properties are loaded lazily on
        // first use.
        return PlatformFactory.getPbxConsole(oU, getProps(), conn, PlatformFactory.Page.AGENT);
    }

    /** Helper: if you must switch context, carry over items from the original one */
    public static class ContextFactory {

        /**
         * Starts empty: only attributes copied with passThrough or set with putS end up in the new
         * context.
         */
        LContext newOC = new LContext();
        LContext oC = null;

        public ContextFactory(LContext originalContext) {
            oC = originalContext;
        }

        /** Carry over a single attribute from the original to the new context */
        public ContextFactory passThrough(String attribute) {
            // Copies the value as stored, so a missing attribute is carried over as whatever get
            // returns for it.
            newOC.put(attribute, oC.get(attribute));
            return this;
        }

        /** Associate a string constant into the destination context */
        public ContextFactory putS(String attribute, String value) {
            newOC.putS(attribute, value);
            return this;
        }

        /** Get the resulting context you've built */
        public LContext getNew() {
            return newOC;
        }
    }
}
