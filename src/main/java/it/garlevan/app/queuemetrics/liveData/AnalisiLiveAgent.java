/*
 * Declares an empty public class with no fields or methods.
 */
package it.garlevan.app.queuemetrics.liveData;

public class AnalisiLiveAgent {
}
