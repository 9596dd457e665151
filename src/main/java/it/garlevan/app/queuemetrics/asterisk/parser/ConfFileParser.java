/*
 * Reads a configuration file of bracketed sections with key/value fields. ReadSource runs three
 * steps in a fixed order. ReadAndResolveIncludes inlines #include files and strips comments into
 * one text buffer, then ParseSectionsAndFields builds ConfSection objects from that text. Last,
 * MergeSectionsAndTemplates fills inheriting sections from their templates and drops the
 * templates. The getters only return results after ReadSource has run, because these steps share
 * the sections map and the include chain set.
 */
package it.garlevan.app.queuemetrics.asterisk.parser;

import it.garlevan.tpf.U;

import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfFileParser
{
    /**
     * Whole text after include resolution and comment stripping, one kept line per newline.
     */
    private String source;
    private ConfSections sections = new ConfSections();
    /**
     * Charset name used to decode every file read, included files too.
     */
    private String fileEncoding;
    // canonical paths of the files currently being read along the include chain
    private Set includeChain = new HashSet();

    private static final Logger logger = LoggerFactory.getLogger(ConfFileParser.class);


    public ConfFileParser(String encoding)
    {
        fileEncoding = encoding;
    }

    /**
     * Returns 0 without parsing when the path does not exist. Otherwise it returns the number of
     * sections left once templates are removed, so a file holding only templates also yields 0.
     * Read errors are logged inside the steps, not thrown.
     */
    public int ReadSource(String fileName)
    {
        // check for existence of file
        File f = new File(fileName);
        if(!f.exists())
        {
            return 0;
        }
        source = ReadAndResolveIncludes(fileName);
        ParseSectionsAndFields();
        MergeSectionsAndTemplates();
        return sections.getSectionsNum();
    }

    public Set getSectionsNames()
    {
        return sections.getSectionsNames();
    }

    public boolean IsSectionPresent(String section)
    {
        if(sections.getSection(section) != null)
        {
            return true;
        }
        return false;
    }

    public ConfSection getSection(String section)
    {
        return sections.getSection(section);
    }

    /**
     * Splits a comma list and trims each part, e.g. " a, b ,c" gives a, b and c. String.split
     * drops trailing empty parts, so "a,b," gives two entries, while "a,,b" keeps an empty middle
     * entry.
     */
    public static String[] splitFields(String f)
    {
        String[] split = f.split(",");
        for(int i=0; i<split.length; i++)
        {
            split[i] = split[i].trim();
        }
        return split;
    }

    /**
     * Tries the patterns in a fixed order on each line and adds each field to the section opened
     * most recently. Lines matching no pattern are ignored. After a read error it returns false
     * and empties the sections.
     */
    private boolean ParseSectionsAndFields()
    {
        BufferedReader br = new BufferedReader(new CharArrayReader(source.toCharArray()));
        String line = null;
        try
        {
            // template section
            Pattern confSectPat = Pattern.compile("^\\s*\\[(.+)\\]\\(!\\)\\s*");
            // standard section
            Pattern sectPat = Pattern.compile("^\\s*\\[(.+)\\]\\s*");
            // inherited section
            Pattern templSectPat = Pattern.compile("^\\s*\\[(.+)\\]\\((.+?)\\)\\s*");
            // key/value field
            Pattern valPat = Pattern.compile("^\\s*(.+?)\\s*=>\\s*(.+?)\\s*");
            // key=value
            Pattern valPat2 = Pattern.compile("^\\s*(.+?)\\s*=\\s*(.+?)\\s*");

            // Field lines that come before any section header have no section and are dropped.
            ConfSection currentsection = null;
            while((line = br.readLine()) != null)
            {
                // check for template section start
                Matcher mconf = confSectPat.matcher(line);
                // The template header must be tested before the inherited one, because "[name](!)"
                // also matches templSectPat with "!" as the template name.
                if(mconf.matches())
                {
                    String sectionName = mconf.group(1);
                    // For a repeated name addSection returns the stored section, so a header seen
                    // twice keeps adding to one section.
                    currentsection = sections.addSection(sectionName);
                    currentsection.setTemplate();
                    continue;
                }

                // check for section start
                Matcher msect = sectPat.matcher(line);
                if(msect.matches())
                {
                    String sectionName = msect.group(1);
                    currentsection = sections.addSection(sectionName);
                    continue;
                }

                // check for section template
                Matcher mtsect = templSectPat.matcher(line);
                if(mtsect.matches())
                {
                    String sectionName = mtsect.group(1);
                    String templateName = mtsect.group(2);
                    currentsection = sections.addSection(sectionName);
                    currentsection.setTemplateName(templateName);
                    continue;
                }

                // check for value section
                Matcher mval = valPat.matcher(line);
                // "=>" is tried before "=" because "exten => 100" would also match valPat2, giving
                // key "exten" and value "> 100".
                if(mval.matches())
                {
                    String fieldName = mval.group(1);
                    String value = mval.group(2);

                    if(currentsection != null)
                    {
                        currentsection.addField(fieldName).addFieldValue(value);
                    }
                    continue;
                }

                // check for equals value section
                Matcher mval2 = valPat2.matcher(line);
                if(mval2.matches())
                {
                    String fieldName = mval2.group(1);
                    String value = mval2.group(2);

                    if(currentsection != null)
                    {
                        currentsection.addField(fieldName).addFieldValue(value);
                    }
                }
            }
            return true;

        } catch (IOException e) {
            sections.clear();
            logger.error(U.stringifyException(e));
            return false;
        }
    }

    /**
     * Returns the file's text with comments removed and each #include line replaced by the
     * processed text of the included file. A canonical path stays in includeChain only while its
     * file is being read. So a file included from two separate branches is read both times, while
     * a file that includes itself, directly or indirectly, is cut off with an empty string.
     */
    private String ReadAndResolveIncludes(String fileName)
    {
        StringBuffer content = new StringBuffer();
        FileInputStream fin = null;
        BufferedReader br = null;

        // Lines whose first non-blank character is ';' are dropped whole, and any other line is
        // cut at its first ';', e.g. "port=5060 ; sip" becomes "port=5060 ".
        Pattern emptyPat = Pattern.compile("^\\s*[;]+");
        Pattern comPat = Pattern.compile("[;]+");
        // The back-reference makes the closing quotes repeat the opening ones, so #include
        // "users.conf" and #include users.conf both capture users.conf. The keyword must start the
        // line, in any letter case.
        Pattern inclPat = Pattern.compile("^#include\\s+(\"*)(.+)(\\1)$", Pattern.CASE_INSENSITIVE);

        String chainKey = null;
        try
        {
            chainKey = new File(fileName).getCanonicalPath();
            if(!includeChain.add(chainKey))
            {
                logger.error("Include cycle skipped for file " + fileName);
                // Nulling chainKey keeps the finally block from removing the entry owned by the
                // outer, still-open read of this same file.
                chainKey = null;
                return "";
            }
            fin = new FileInputStream(fileName);
            br = new BufferedReader(new InputStreamReader(fin, fileEncoding));

            String line = null;
            while((line = br.readLine()) != null)
            {
                // skip empty lines
                if (line.length() == 0)
                    continue;
                
                // skip lines that are only comments
                if (emptyPat.matcher(line).find())
                {
                    continue;
                }
                // strip trailing comments
                Matcher m = comPat.matcher(line);
                if (m.find())
                {
                    line = line.substring(0, m.start());
                }
                

                Matcher im = inclPat.matcher(line);
                if(im.find())
                {
                    // A file already being read along the current include chain is skipped and
                    // adds an empty line.
                    line = ReadAndResolveIncludes(getPath(fileName, im.group(2)));
                }
                // Every kept line, or an included file's whole text, gets one newline here, so an
                // included file leaves an extra empty line, which the parser ignores.
                content.append(line);
                content.append("\n");
            }
        } catch (IOException e) {
            logger.error("Error: " + e + " reading file" + fileName);
            logger.error(U.stringifyException(e));
            // On a read error, all text gathered for this file is discarded, including includes
            // already inlined, and the caller receives an empty string.
            content.setLength(0);
        }
        finally
        {
            if(chainKey != null)
            {
                includeChain.remove(chainKey);
            }
            try
            {
                if(br != null)
                {
                    br.close();
                }
                if(fin != null)
                {
                    fin.close();
                }
            } catch(IOException e)
            {
                logger.error(U.stringifyException(e));
            }
        }
        return content.toString();
    }

    /**
     * Include paths starting with "/" are used as given. Relative ones are resolved against the
     * canonical directory of the including file, e.g. /etc/x/main.conf including users.conf gives
     * /etc/x/users.conf.
     */
    private String getPath(String originalPath, String includedPath)
    {
        String path = "##NO_PATH##";
        if(includedPath.startsWith("/"))
        {
            return includedPath;
        }
        try
        {
            File f = new File(originalPath);
            f = f.getCanonicalFile();
            String parent = f.getParent();
            File p = new File(parent + "/" + includedPath);
            path = p.getCanonicalPath();
        } catch(Exception e)
        {
            logger.error(U.stringifyException(e));
        }
        return path;
    }

    /**
     * Sorts sections into templates, inheriting sections and plain ones, then rebuilds the map
     * from the last two only, so getSection never returns a template. Only sections declared with
     * "(!)" serve as templates.
     */
    private void MergeSectionsAndTemplates()
    {
        HashMap templateSections = new HashMap();
        ArrayList sectionsToMerge = new ArrayList();
        ArrayList cleanSections = new ArrayList();
        Set sectionNames = sections.getSectionsNames();
        for(Iterator i = sectionNames.iterator(); i.hasNext();)
        {
            String sectionName = (String)i.next();
            ConfSection sect = sections.getSection(sectionName);
            if(sect.isTemplate())
            {
                templateSections.put(sectionName, sect);
                continue;
            }
            if(!sect.getTemplateName().isEmpty())
            {
                sectionsToMerge.add(sect);
                continue;
            }
            cleanSections.add(sect);
        }

        // create a new cleared ConfSections object and add non-template sections
        sections = new ConfSections();
        for(Iterator i = cleanSections.iterator(); i.hasNext();)
        {
            sections.addSection((ConfSection)i.next());
        }

        // read all sections that must be merged with a template to combine content
        for(Iterator i = sectionsToMerge.iterator(); i.hasNext();)
        {
            ConfSection section = (ConfSection)i.next();
            String templateName = section.getTemplateName();
            // Stays null when no template has this name, and mergeTemplate(null) returns at once,
            // so the section keeps only its own fields.
            ConfSection tsect = null;
            // search template section for merge
            if(templateSections.containsKey(templateName))
            {
                tsect = (ConfSection)templateSections.get(templateName);
            }

            // merge template fields the section does not define
            section.mergeTemplate(tsect);
            // add to sections object
            sections.addSection(section);
        }
    }
}
