/*
 * Note kinds, stored by name; they decide how a note renders.
 */
package ch.garlevan.app.queuemetrics.qap.dataStructures;

public enum NoteType {
    EVENT, NOTE
}
