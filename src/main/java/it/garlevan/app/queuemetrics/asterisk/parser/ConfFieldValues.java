/*
 * Keeps the values of one configuration field in the order they were added, so a key repeated
 * within a section yields several entries read back by index.
 */
package it.garlevan.app.queuemetrics.asterisk.parser;

import java.util.ArrayList;

public class ConfFieldValues
{
    private ArrayList fieldvalues = new ArrayList();

    public ConfFieldValues()
    {
    }

    public int getFieldsNum()
    {
        return fieldvalues.size();
    }

    public void addFieldValue(ConfFieldValue fieldvalue)
    {
        fieldvalues.add(fieldvalue);
    }

    public void addFieldValue(String fieldvalue)
    {
        fieldvalues.add(new ConfFieldValue(fieldvalue));
    }

    public ConfFieldValue getFieldValue(int index)
    {
        return (ConfFieldValue)fieldvalues.get(index);
    }
}
