/*
 * Stores one section's fields as a map from key to an ordered value list. It also keeps two
 * settings the parser takes from the header: whether the section is a template, and which template
 * it inherits from.
 */
package it.garlevan.app.queuemetrics.asterisk.parser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ConfSection
{
    private String name = "";
    /**
     * Empty when the header names no template, and MergeSectionsAndTemplates uses that emptiness
     * to tell inheriting sections apart.
     */
    private String templateName = "";
    private boolean template = false;
    private HashMap fields = new HashMap();

    public ConfSection(String name)
    {
        this.name = name;
    }

    /**
     * Returns the stored list for a known key, so repeated keys append to one list.
     */
    public ConfFieldValues addField(String fieldName)
    {
        if(fields.containsKey(fieldName))
        {
            return (ConfFieldValues)fields.get(fieldName);
        }
        ConfFieldValues fieldValues = new ConfFieldValues();
        fields.put(fieldName, fieldValues);
        return fieldValues;
    }

    public ConfFieldValues getField(String fieldName)
    {
        if(fields.containsKey(fieldName))
        {
            return (ConfFieldValues)fields.get(fieldName);
        }
        return null;
    }

    /**
     * Copies only keys this section lacks, so a key the section defines itself hides the
     * template's values entirely. The copied ConfFieldValues object is shared, not duplicated: a
     * value added through one section shows up in the template and in every section that copied
     * it.
     */
    public void mergeTemplate(ConfSection templ)
    {
        if(templ == null)
        {
            return;
        }
        Set fieldsName = templ.fields.keySet();
        for(Iterator i = fieldsName.iterator(); i.hasNext();)
        {
            String fieldName = (String)i.next();
            if(fields.containsKey(fieldName))
            {
                continue;
            }
            ConfFieldValues fldValue = templ.getField(fieldName);
            fields.put(fieldName, fldValue);
        }
    }

    public int getFieldNum()
    {
        return fields.size();
    }

    public Set getFieldsNames()
    {
        return fields.keySet();
    }

    public String getName()
    {
        return name;
    }

    public boolean isTemplate()
    {
        return template;
    }

    public void setTemplate()
    {
        template = true;
    }

    public String getTemplateName()
    {
        return templateName;
    }

    public void setTemplateName(String name)
    {
        templateName = name;
    }
}
