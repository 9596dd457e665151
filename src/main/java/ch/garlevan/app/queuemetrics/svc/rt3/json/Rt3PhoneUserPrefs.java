/*
 * User preferences returned as a reply. Timing and session values are kept as strings, register is
 * a boxed Boolean defaulting to true, auto_answer defaults to false and iceServers starts empty.
 */
package ch.garlevan.app.queuemetrics.svc.rt3.json;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * To save user preferences
 */
public class Rt3PhoneUserPrefs extends OutputReply implements Serializable {

    public String connection_recovery_max_interval = "";
    public String connection_recovery_min_interval = "";
    public String display_name = "";
    public String no_answer_timeout = "";
    public String password = "";
    public Boolean register = true;
    public String username = "";
    public String server = "";
    public String webSocketUrl = "";
    public String maxSessions = "";
    public boolean auto_answer = false;
    public ArrayList<String> iceServers = new ArrayList<String>();

}
