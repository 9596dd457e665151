package it.garlevan.app.queuemetrics.DO;

/**
 * Marker interface for data objects.
 * @param <T> type of the DataObject
 */
public interface DataObject<T> {
}
