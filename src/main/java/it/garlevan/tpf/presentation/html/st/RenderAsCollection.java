package it.garlevan.tpf.presentation.html.st;

/**
 * Shapes of a table rendered as a collection.
 */
public enum RenderAsCollection {
    /** A list of rows, each a list of values; the first row holds the titles. */
    ARRAY_OF_ARRAYS,
    /** A list of rows, each a map from column title to value. */
    JSON_OBJECTS
}
