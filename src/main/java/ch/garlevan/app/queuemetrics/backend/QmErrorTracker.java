/*
 * Builds and relays service error reports through the inherited ErrorTrackerThread machinery. The
 * static notifyError methods log the throwable, turn it into a stack string, then create a fresh
 * tracker for that one report. Each tracker's licensee is built from the licence entries in the
 * context and the JVM instance name, and then notify is called. errorValve drops reports that
 * mention UserException before the superclass handles them. Other helpers build an
 * error-notification URL from licence user, plex and stack, and format exception messages for
 * display through a decoder.
 */
package ch.garlevan.app.queuemetrics.backend;

import ch.garlevan.app.queuemetrics.JvmProps;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.transaction.thread.ErrorTrackerThread;

import org.slf4j.LoggerFactory;

/**
 * Error tracking 
 */
public class QmErrorTracker extends ErrorTrackerThread {
    
    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(QmErrorTracker.class);
    /**
     * Returned by licensee(); the "?" default is replaced in notifyError(String, LContext) before
     * notify is called.
     */
    private String licensee = "?";
    
    @Override
    public String application() {
        return "QueueMetrics/Svc";
    }

    @Override
    public String version() {
        return Str.str( "26.10.3", " ", "11 - 2026.10.26-11:01 - fae44d41751@rel_26_10_m" );
    }

    @Override
    public org.slf4j.Logger logger() {
        return logger;
    }

    @Override
    public String licensee() {
        return licensee;
    }

    /**
     * Filters out user errors, which are not relayed.
     * @param em
     * @return 
     */
    @Override
    public String errorValve( ErrorMessage em ) {
        // Returning null drops the report. The test is a plain substring match on the error text,
        // so any text naming UserException anywhere is filtered.
        if( em.error.contains("UserException") ) {
            return null;
        }
        
        return super.errorValve(em);
    }
    
    /**
     * Do an error notification.
     * @param ex 
     * @param ctx 
     */
    public static void notifyError( Throwable ex, LContext ctx ) {
        notifyError( ex, "", ctx );
    }
    
    /**
     * Do an error notification.
     * @param ex 
     * @param origMessage
     * @param ctx 
     */
    public static void notifyError( Throwable ex, String origMessage, LContext ctx ) {
        // The stack is captured as text for relaying, while both log calls pass ex last so SLF4J
        // also writes the trace locally.
        String stack = U.stringifyException(ex);
        if( Str.isEmpty(origMessage) ) {
            logger.error( "Error raised in svc - will relay.", ex );
        } else {
            logger.error( "Error raised in svc for '{}' - will relay.", origMessage, ex );
        }
        notifyError(stack, ctx);
    }
    
    /**
     * Notify the stacktrace
     * @param stack 
     * @param ctx 
     */
    public static void notifyError( String stack, LContext ctx ) {
        String user = ctx.getS( "SYS_LIC_user" );
        // Parts are joined with "/": instance "east", user "acme", keys K and scad S give
        // "east@acme/K/S".
        String licensee = Str.str( licenseeCode(user), "/", ctx.getS( "SYS_LIC_keys" ), "/",
            ctx.getS( "SYS_LIC_scad" ));
        
        // A new tracker per report keeps the licensee of one notification from leaking into
        // another.
        QmErrorTracker ret = new QmErrorTracker();
        ret.licensee = licensee;
        ret.notify(stack);
    }
    

    /**
     * Get the licensee code
     * @param licUser
     * @return 
     */
    private static String licenseeCode( String licUser ) {
        String instName = JvmProps.qmlInstanceName();
        
        // An empty licence user is logged and replaced by "?" so the report still carries a
        // licensee.
        if( licUser.isEmpty() ) {
           logger.error( "Licensee must be present in oC - cannot notify correctly the error to server" );
           licUser = "?";
        }
        // A non-empty instance name is prefixed: "east" and "acme" give "east@acme"; otherwise the
        // user is returned unchanged.
        if( Str.notEmpty(instName) ) {
            licUser = Str.str( instName, "@", licUser );
        }        
        return licUser;
    }
    
    
    /**
     * Get notification URL
     * @param lic
     * @param plex
     * @param stack
     * @return 
     */
    public static String urlErrorNotification( String lic, String plex, String stack ) {
        // Every value is URL-encoded so multi-line stacks and '&' characters survive the query
        // string; the licensee gets the same instance prefix via licenseeCode.
        String url = Str.str(
            "https://licence.example/licence/notify-error/",
            "?D_A=", Str.urlencode("QueueMetrics"),
            "&D_V=", Str.urlencode("26.10.3"),
            "&D_L=", Str.urlencode( licenseeCode(lic) ),
            "&D_P=", Str.urlencode(plex),
            "&D_E=", Str.urlencode(stack)
        );
        return url;
    }
    
    
    /**
     * Get notification URL
     * @param ctx
     * @param stack
     * @return 
     */
    public static String jspErrorNotification( LContext ctx, String stack ) {
        // Without a context no licence data exists, so an empty string is returned instead of a
        // URL.
        if( ctx == null ) {
            return "";
        }
        String plex = ctx.getS("SYS_LIC_plex");
        return urlErrorNotification( ctx.getS( "SYS_LIC_user"), plex, stack );
    }
    
    
    
    /**
     * Get error message; messages starting with '#' are decoded.
     */
    public static String errorAsMessage( LDecoder D, String worker, Exception ex ) {
        String err = ex.getMessage();
        // getMessage can be null; toString then supplies at least the exception class name.
        if( err == null ) {
            err = ex.toString();
        }
        // A leading '#' marks a decoder key: "#ERR_X" is replaced by D.k("ERR_X"); the worker name
        // is also decoded, giving "worker: message".
        if( err.startsWith("#") ) {
            err = D.k( Str.sub(err,1,9999) );
        }
        return D.k(worker) + ": " + err;
    }
}
