/*
 * Holds the details of one stint: entry timestamp, queue name, wait, disconnection reason and row
 * type. These are plain mutable bean fields that start at zero or null. Stints creates these
 * records through addStint and reads them back by position.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls;

import java.io.Serializable;

public class Stint implements Serializable {
    private int tstEnter=0;
    private String queue = null;
    private int wait=0;
    private String discReason = null;
    /**
     * Zero until set; Stints declares ROWTYPE_OK (1) and ROWTYPE_KO (2) alongside the getRowType
     * accessor that reads this field.
     */
    private int rowType=0;

    public int getTstEnter() {
        return tstEnter;
    }

    public void setTstEnter(int tstEnter) {
        this.tstEnter = tstEnter;
    }

    public String getQueue() {
        return queue;
    }

    public void setQueue(String queue) {
        this.queue = queue;
    }

    public int getWait() {
        return wait;
    }

    public void setWait(int wait) {
        this.wait = wait;
    }

    public String getDiscReason() {
        return discReason;
    }

    public void setDiscReason(String discReason) {
        this.discReason = discReason;
    }

    public int getRowType() {
        return rowType;
    }

    public void setRowType(int rowType) {
        this.rowType = rowType;
    }
}
