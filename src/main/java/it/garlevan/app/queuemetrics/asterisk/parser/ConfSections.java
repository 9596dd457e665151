/*
 * Maps section names to ConfSection objects and hands back the stored instance for a name, so the
 * parser and the merge step work on one object per name.
 */
package it.garlevan.app.queuemetrics.asterisk.parser;

import java.util.HashMap;
import java.util.Set;

public class ConfSections
{
    private HashMap sections = new HashMap();

    public ConfSections()
    {
    }

    public ConfSection addSection(String sectionName)
    {
        if(sections.containsKey(sectionName))
        {
            return (ConfSection)sections.get(sectionName);
        }
        ConfSection sect = new ConfSection(sectionName);
        sections.put(sectionName, sect);
        return sect;
    }

    /**
     * When the name is already stored, the map is left unchanged and the given object is returned,
     * not the stored one.
     */
    public ConfSection addSection(ConfSection section)
    {
        if(sections.containsKey(section.getName()))
        {
            return section;
        }
        sections.put(section.getName(), section);
        return section;
    }

    public ConfSection getSection(String sectionName)
    {
        if(sections.containsKey(sectionName))
        {
            return (ConfSection)sections.get(sectionName);
        }
        return null;
    }

    public void clear()
    {
        sections.clear();
    }

    public int getSectionsNum()
    {
        return sections.size();
    }

    public Set getSectionsNames()
    {
        // Returns the map's live key view, which reflects later additions and clear().
        return sections.keySet();
    }
}
