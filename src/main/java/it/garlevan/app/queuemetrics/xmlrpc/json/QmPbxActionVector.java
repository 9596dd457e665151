/*
 * Mutable bean of string fields, two string lists and a PBXConsole.SpyMode, with the action name,
 * queues, extension, server, agent, pause, call id, outcome, target extension, message, optional
 * values and a result status. It has no logic beyond getters, setters and toString, so any rule
 * about which fields an action needs lives in the code that fills or reads it.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;

import java.util.ArrayList;
import java.util.List;

public class QmPbxActionVector {
    /**
     * Every string field starts as an empty string rather than null, so a new instance prints and
     * concatenates without null checks unless a setter is given null.
     */
    private String action = "";
    /**
     * setQueues keeps the caller's list itself and getQueues returns that same list, so edits made
     * through either reference change this object's state; optValues behaves the same way.
     */
    private List<String> queues = new ArrayList<String>();
    private String extension = "";
    private String server = "";
    private String agent = "";
    private String pause = "";
    private String callid = "";
    private String outcome = "";
    private String targetext = "";
    private String message = "";
    /**
     * Defaults to SPY when no mode is set.
     */
    private PBXConsole.SpyMode spyMode = PBXConsole.SpyMode.SPY;

    private List<String> optValues = new ArrayList<String>();
    /**
     * Starts empty and nothing in this class fills it, so it stays empty until setResultStatus is
     * called.
     */
    private String resultStatus = "";

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public List<String> getQueues() {
        return queues;
    }

    public void setQueues(List<String> queues) {
        this.queues = queues;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getPause() {
        return pause;
    }

    public void setPause(String pause) {
        this.pause = pause;
    }

    public String getCallid() {
        return callid;
    }

    public void setCallid(String callid) {
        this.callid = callid;
    }

    public String getOutcome() {
        return outcome;
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
    }

    public String getTargetext() {
        return targetext;
    }

    public void setTargetext(String targetext) {
        this.targetext = targetext;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getOptValues() {
        return optValues;
    }

    public void setOptValues(List<String> optValues) {
        this.optValues = optValues;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }


    public PBXConsole.SpyMode getSpyMode() {
        return spyMode;
    }

    public void setSpyMode(PBXConsole.SpyMode spyMode) {
        this.spyMode = spyMode;
    }

    /**
     * String fields are wrapped in single quotes, while the lists and spy mode use their own
     * toString, e.g. queues=[q1, q2] and spyMode=SPY.
     */
    @Override
    public String toString() {
        return "QmPbxActionVector{" +
                "action='" + action + '\'' +
                ", queues=" + queues +
                ", extension='" + extension + '\'' +
                ", server='" + server + '\'' +
                ", agent='" + agent + '\'' +
                ", pause='" + pause + '\'' +
                ", callid='" + callid + '\'' +
                ", outcome='" + outcome + '\'' +
                ", targetext='" + targetext + '\'' +
                ", message='" + message + '\'' +
                ", spyMode=" + spyMode +
                ", optValues=" + optValues +
                ", resultStatus='" + resultStatus + '\'' +
                '}';
    }
}
