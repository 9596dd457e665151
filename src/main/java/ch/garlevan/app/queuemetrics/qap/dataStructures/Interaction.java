/*
 * Holds one interaction record: a numeric id, an InteractionType, an int start timestamp, a
 * unique_id string and an optilock string, kept Serializable so instances can be written out
 * whole. Fields are public and also reachable through plain getters and setters that do no
 * checking, so either path changes the same value.
 */
package ch.garlevan.app.queuemetrics.qap.dataStructures;

import java.io.Serializable;

public class Interaction implements Serializable {


    /**
     *
`` id: Serial
`` type: Which type of interaction it belongs (Call, Chat ...)
`` start: Start timestamp
`` unique_id: ID of the interaction
    */
    public int id;
    public InteractionType type;
    public int start;
    public String unique_id;
    public String optilock;




    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Interaction.InteractionType getType() {
        return type;
    }

    public void setType(Interaction.InteractionType type) {
        this.type = type;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    public String getOptilock() {
        return optilock;
    }

    public void setOptilock(String optilock) {
        this.optilock = optilock;
    }

    @Override
    public String toString() {
        return "Interaction{" +
                "id='" + id + '\'' +
                ", type=" + type +
                ", start=" + start +
                ", unique_id='" + unique_id + '\'' +
                ", optilock='" + optilock + '\'' +
                '}';
    }

    /**
     * Each constant carries a label ("Call", "Chat") fixed at construction, while the holder's
     * toString prints the constant name such as CALL, because the enum does not override toString.
     */
    public enum InteractionType {
        CALL ("Call"),
        CHAT ("Chat");

        final String interactionType;


        InteractionType(String interactionType) {
            this.interactionType = interactionType;
        }

    }
}
