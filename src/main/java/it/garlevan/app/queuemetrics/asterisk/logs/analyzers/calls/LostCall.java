package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls;

import java.io.Serializable;

/**
 * This class represents a call that failed to be taken. Additionally to the
 * informations associated with a "taken call", lost calls have a reason
 * and a last-pressed key
 */
public class LostCall extends BasicCall implements Serializable, Cloneable {

    private int queuePos = 0;
    private String reasonKo = null;
    private String keyPressed = null;

    @Override
    public String toString() {
        // Prints the lost-call fields first, then the basic call fields.
        return "LostCall{" + "queuePos=" + queuePos + ", reasonKo='" + reasonKo + "', keyPressed='" + keyPressed + "'} "
        + super.toString();
    }

    @Override
    public void forceIntern() {
        super.forceIntern();
        // keyPressed is not interned here, only the reason.
        this.setReasonKo(this.xIntern(this.getReasonKo()));
    }

    /**
     * @return the queuePos
     */
    public int getQueuePos() {
        return queuePos;
    }

    /**
     * @param queuePos the queuePos to set
     */
    public void setQueuePos(int queuePos) {
        this.queuePos = queuePos;
    }

    /**
     * @return the reasonKo
     */
    public String getReasonKo() {
        return reasonKo;
    }

    /**
     * @param reasonKo the reasonKo to set
     */
    public void setReasonKo(String reasonKo) {
        this.reasonKo = reasonKo;
    }

    /**
     * @return the keyPressed
     */
    public String getKeyPressed() {
        return keyPressed;
    }

    /**
     * @param keyPressed the keyPressed to set
     */
    public void setKeyPressed(String keyPressed) {
        this.keyPressed = keyPressed;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
