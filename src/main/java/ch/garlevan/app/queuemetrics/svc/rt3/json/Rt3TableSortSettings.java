/*
 * Sort choice for a table: the table id, the sort key and an ascending flag, inside the usual
 * reply fields.
 */
package ch.garlevan.app.queuemetrics.svc.rt3.json;

import java.io.Serializable;

public class Rt3TableSortSettings extends OutputReply implements Serializable {
    public String tableId;
    public String sortBy;
    public boolean asc;
}
