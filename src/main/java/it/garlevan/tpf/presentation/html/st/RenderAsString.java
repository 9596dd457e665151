package it.garlevan.tpf.presentation.html.st;

/**
 * Formats of a table rendered as text.
 */
public enum RenderAsString {
    /**
     * Text formats; list and map shapes are in RenderAsCollection.
     */
    HTML, CSV, XML, OFFICE_XML
}
