/*
 * Kinds of item a note can be attached to, stored by name.
 */
package ch.garlevan.app.queuemetrics.qap.dataStructures;

public enum LinkedTo {
    NONE, CASE, CLIENT;
}
