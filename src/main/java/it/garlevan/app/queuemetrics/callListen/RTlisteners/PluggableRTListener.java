package it.garlevan.app.queuemetrics.callListen.RTlisteners;

import it.garlevan.app.queuemetrics.callListen.BasePluggableListener;
import it.garlevan.tpf.common.containers.LContext;

import java.sql.Connection;

/**
 * This class proposes several methods that can be overloaded to provide
 * a fully working listener module.
 */
public class PluggableRTListener extends BasePluggableListener {

    /**
     * The popup has no messages
     */
    public static final int POPUP_NORMALE = 0;
    /**
     * The popup should display an error message
     */
    public static final int POPUP_ERRORE = 1;
    /**
     * The popup had success
     */
    public static final int POPUP_CONFERMA = 2;
    /**
     * The popup shall perform a redirect
     */
    public static final int POPUP_REDIRECT = 3;

    private String responseMessage = "";
    private String responseURL = "";
    private String stAgentCode = "";
    private String stServer = "";
    private boolean boInbound = true;

    public LContext oC = null;
    public Connection conn = null;


    public PluggableRTListener() {
        super();
        log("$Id: PluggableRTListener.java,v 1.5 2014/10/06 10:15:37 marcos Exp $");
    }
    /**
     * This method can be overloaded to determine whether we use
     * the normal popup window for the popup, which appears under
     * the monitored extension. Default: false
     * @return false
     */
    public boolean isListenerNeedingExtensionPopup() {
        return false;
    }

    /**
     * If this method is set to true, then the popup
     * closes immediately, and you can redirect the user's
     * browser to a new URL. You can do this by using
     * the setPopupRedirect method.
     * Default: false
     * @return false
     */
    public boolean isListenerOpeningURLOnTermination() {
        return false;
    }

    /**
     * Set the standard variables that should be used to identify
     * the call currently under surveillance.
     * @param stAgentCode
     * @param stServer
     * @param boInbound
     */
    public void setStandardInputData(
            String stAgentCode,
            String stServer,
            boolean boInbound) {
        setStAgentCode(stAgentCode);
        setStServer(stServer);
        setBoInbound(boInbound);
    }


    /**
     * Must be called with an initialized LContext for the popup module
     * to perform correctly
     * @param context
     */
    public void setContext(LContext context) {
        this.oC = context;
    }

    public void setConnection(Connection conn) {
        this.conn = conn;
    }

    /**
     * Call this initializing method to initialize your data.
     * By overloading this, you may prepare data that will be later used
     * by the popup middleware.
     */
    public void init() {        
    }

    /**
     * This method is called when the agent POSTs the popup
     * page, coming back from STATE1. Here we perform any
     * necessary operation to activate the call surveillance
     * function.
     */
    public void listenToCall()   {        
    }

    /**
     * Return the message string that can be used by this component
     * to display error messages or data to the user.
     * @return
     */
    public String getResponseMessage() {
        return responseMessage;
    }

    /**
     * Set the message string that can be used by this component
     * to display error messages or data to the user.
     * @param responseMessage
     */
    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    /**
     * Return the URL that may be used to redirect or display
     * info to the user.
     * @return
     */
    public String getResponseURL() {
        return responseURL;
    }

    /**
     * Set the URL that may be used to redirect or display
     * info to the user.
     * @param responseURL
     */
    public void setResponseURL(String responseURL) {
        this.responseURL = responseURL;
    }

    /**
     * Return the code of the agent currently under surveillance
     * @return
     */
    public String getStAgentCode() {
        return stAgentCode;
    }

    /**
     * Set the code of the agent currently under surveillance
     * @param stAgentCode
     */
    public void setStAgentCode(String stAgentCode) {
        this.stAgentCode = stAgentCode;
    }

    /**
     * Get the phone switch name being monitored
     * @return
     */
    public String getStServer() {
        return stServer;
    }

    /**
     * Set the phone switch name being monitored.
     * @param stServer
     */
    public void setStServer(String stServer) {
        this.stServer = stServer;
    }

    /**
     * True if it is an inbound call
     * @return
     */
    public boolean isBoInbound() {
        return boInbound;
    }

    /**
     * Set to true if it is an inbound call
     * @param boInbound
     */
    public void setBoInbound(boolean boInbound) {
        this.boInbound = boInbound;
    }

    

    /**
     * Just display a regular popup with absolutely no message
     */
    public void setPopupNoMessage() {
        setPopupDisplay(POPUP_NORMALE, "", "", 0, 0);
    }

    /**
     * Just display a popup with an OK message,
     * usually successful operation result
     * @param message
     */
    public void setPopupMessage(String message) {
        setPopupDisplay(POPUP_CONFERMA, message, "", 0, 0);
    }

    /**
     * Just display a popup window with an ERROR message;
     * use it to denote failures in the operation
     * @param message
     */
    public void setPopupError(String message) {
        setPopupDisplay(POPUP_ERRORE, message, "", 0, 0);
    }

    /**
     * To be used when the operation has to trigger an HTTP redirect
     * @param url
     * @param w
     * @param h
     */
    public void setPopupRedirect(String url, int w, int h) {
        setPopupDisplay(POPUP_REDIRECT, "", url, w, h);
    }

    /**
     * Pass in the LContext bean a set of data that will be used
     * to determine how the popup window will be displayed.
     * @param stato
     * @param resp
     * @param url
     * @param w
     * @param h
     */
    private void setPopupDisplay(int stato, String resp, String url, int w, int h) {
        // These five keys are always written together, so a later call fully replaces an earlier
        // popup state rather than merging with it.
        oC.putI("POPUP_stato", stato);
        oC.putS("POPUP_resp", resp); // messaggio o callcode
        oC.putS("POPUP_url", url);
        oC.putI("POPUP_url_w", w);
        oC.putI("POPUP_url_h", h);
        log("Stato finale:" + stato + " - '" + resp + "' URL:" + url + " w:" + w + " h:" + h);
    }


}
