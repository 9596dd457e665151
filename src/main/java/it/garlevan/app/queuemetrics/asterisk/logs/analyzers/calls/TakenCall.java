package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls;

import java.io.Serializable;

/**
 * A call that was answered, adding transfer and reasonOk to the BasicCall data.
 */
public class TakenCall extends BasicCall implements Serializable, Cloneable {

    //---------------------------------------------------------------------------------------------------
    // class members
    //---------------------------------------------------------------------------------------------------
    private String transfer = null;
    private String reasonOk = null;

    // class methods

    @Override
    public String toString() {
        return "TakenCall{" +
                "transfer='" + transfer + '\'' +
                ", reasonOk='" + reasonOk + '\'' +
                "} " + super.toString();
    }

    /** Forces intern of all string fields */
    @Override
    public void forceIntern () {
        // reasonOk is not interned here, only transfer plus whatever the superclass interns.
        super.forceIntern();
        this.setTransfer(xIntern(this.getTransfer()));
    }

    // getters & setters
    public String getTransfer() {
        return     transfer    ;
    }

    public void setTransfer(String _xfer) {
        this.transfer    =     _xfer    ;
    }

    public String getReasonOk() {
        return reasonOk;
    }

    public void setReasonOk(String reasonOk) {
        this.reasonOk = reasonOk;
    }

    /** Determines whether this call record is incomplete, which is the case
     * when its caller is reported as '*'.
     * @return True if this is an incomplete call record. False if all is complete and fine.
     */
    public boolean isIncomplete () {
        // A null caller counts as complete; only the exact string "*" marks an incomplete record.
        final String srcChan = this.getCaller();
        if (srcChan == null) {
            return false;
        }else{
            return (srcChan.equals("*"));
        }
    }

    @Override
    public Object clone () throws CloneNotSupportedException {
        // Shallow copy: the clone shares string fields and any referenced objects with the
        // original.
        return super.clone();
    }
}
