/*
 * Holds one value read from a configuration field line, returned unchanged by its getter.
 */
package it.garlevan.app.queuemetrics.asterisk.parser;

public class ConfFieldValue
{
    private String fieldValue = "";
    public ConfFieldValue(String fldValue)
    {
        fieldValue = fldValue;
    }

    public String getFieldValue()
    {
        return fieldValue;
    }
}
