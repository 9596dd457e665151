/*
 * Reply holding a user's table sort settings as a list of Rt3TableSortSettings, empty by default.
 */
package ch.garlevan.app.queuemetrics.svc.rt3.json;

import java.io.Serializable;
import java.util.ArrayList;

public class Rt3TableUserPrefs extends OutputReply implements Serializable {
    public ArrayList<Rt3TableSortSettings> sortSettings = new ArrayList<Rt3TableSortSettings>();
}
