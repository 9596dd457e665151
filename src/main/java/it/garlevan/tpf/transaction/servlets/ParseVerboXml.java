/*
 * Builds one LVerb from a verb XML file using SAX callbacks. startElement and endElement keep a
 * stack of open element names, and characters collects text into a buffer. At every element
 * boundary, flushTesto sends the trimmed text, with the stack joined by ".", to callBackParsing.
 * callBackParsing maps the keys it recognises to LVerb setters and ignores all other keys.
 * parseVerbo creates a new handler for each file, because the stack, buffer and verb belong to one
 * document.
 */
package it.garlevan.tpf.transaction.servlets;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LVerb;
import it.garlevan.tpf.transaction.xml.TrivialXmlParser;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParseVerboXml extends DefaultHandler
{
    static final Logger logger = LoggerFactory.getLogger(ParseVerboXml.class);
    /**
     * Stack of the open element qNames, root first; its joined form is the key that
     * callBackParsing matches.
     */
    ArrayList<String> arAlberoElementi = new ArrayList<String> ();
    LVerb verbo = new LVerb ();
    /**
     * Text received since the last element boundary; flushTesto empties it each time.
     */
    StringBuilder sbTesto = new StringBuilder ();

    /**
     * Returns the filled verb, or null when the parser fails for any reason; the exception is
     * logged, not rethrown.
     */
    public static LVerb parseVerbo (String stFile)
    {
        ParseVerboXml v = new ParseVerboXml ();
        LVerb ret = null;

        try {
            javax.xml.parsers.SAXParser saxParser;
            saxParser = TrivialXmlParser.getNewParser ();
            saxParser.parse (new File (stFile), v);
            ret = v.getVerbo ();
        } catch (Exception ex) {
            logger.error ("Errore di parsing in '" + stFile + "'", ex);
            ret = null;
        }
        
        return ret;
    }

    public void callBackParsing (String stChiave, String stValore)
    {
        // The key is lowercased here because the startsWith check below is case-sensitive. This
        // also lowercases the destination suffix taken from the key.
        stChiave = stChiave.trim ().toLowerCase ();

        // These ifs are independent rather than else-if, but each key matches only one branch.
        if (stChiave.equalsIgnoreCase ("verbo.nome"))
            verbo.setName (stValore);

        // "verbo.http.webservice" below sets the same flag, so whichever element comes later in
        // the document wins.
        if (stChiave.equalsIgnoreCase ("verbo.webservice"))
            verbo.setIsWebservice(asBoolean(stValore));

        if (stChiave.equalsIgnoreCase ("verbo.classi.c"))
            verbo.addClasse (stValore);

        if (stChiave.equalsIgnoreCase ("verbo.input.pulisce"))
            verbo.addDaPulire (stValore);

        if (stChiave.equalsIgnoreCase ("verbo.input.accetta"))
            verbo.addDaAccettare (stValore);

        // Any value other than "false" turns this on, while the two flags below turn on only for
        // "true". For example, "1" enables startable but not setupcontext.
        if (stChiave.equalsIgnoreCase ("verbo.security.startable")) {
            if (stValore.trim ().equalsIgnoreCase ("false"))
                verbo.setEstVerboAvvio (false);
            else
                verbo.setEstVerboAvvio (true);
        }

        if (stChiave.equalsIgnoreCase ("verbo.setupcontext")) {
            if (stValore.trim ().equalsIgnoreCase ("true"))
                verbo.setContextSetup (true);
            else
                verbo.setContextSetup (false);
        }

        if (stChiave.equalsIgnoreCase ("verbo.http.forward")) {
            if (stValore.trim ().equalsIgnoreCase ("true"))
                verbo.setRichiestaForward (true);
            else
                verbo.setRichiestaForward (false);
        }

        if (stChiave.equalsIgnoreCase ("verbo.http.session")) {
            verbo.setRequiresSession(asBoolean(stValore));
        }

        if (stChiave.equalsIgnoreCase ("verbo.http.webservice")) {
            verbo.setIsWebservice(asBoolean(stValore));
        }

        if (stChiave.equalsIgnoreCase ("verbo.http.synchronized")) {
            verbo.setIsSynchronized(asBoolean(stValore));
        }

        if (stChiave.equalsIgnoreCase ("verbo.security.chiave")) {
            verbo.setChiaveRichiesta (stValore);
        }

        if (stChiave.equalsIgnoreCase ("verbo.security.csrfprotection")) {
            // Passes the name set so far, so the log names the verb only if <nome> comes before
            // this element.
            verbo.setCsrfProtection(parseCsrfProtection(verbo.getName(), stValore));
        }

        if (stChiave.startsWith ("verbo.destinazione") == true) {
            // Drops the prefix and the separating dot, so "verbo.destinazione.ok" adds destination
            // "ok".
            String stDestinazione = stChiave.substring ("verbo.destinazione".length ()+1);
            verbo.addDestinazione (stDestinazione, stValore);
        }

        if (stChiave.equalsIgnoreCase ("verbo.prevpage") == true) {
            verbo.setDefaultPrevPage (stValore);
        }

    }

    /**
     * Only "true" or "1" yield true, ignoring case and surrounding spaces; "yes" or "on" yield
     * false.
     */
    private boolean asBoolean(String what) {
        what = Str.s(what).trim().toLowerCase();
        if (what.equalsIgnoreCase("true")) return true;
        if (what.equalsIgnoreCase("1")) return true;
        return false;
    }

    /**
     * An unrecognised value such as "disabled" is logged and treated as ON, so a typo keeps
     * protection enabled.
     */
    private LVerb.CsrfProtection parseCsrfProtection(String verbName, String value) {
        final String result = Str.s(value).trim();
        if (result.equalsIgnoreCase("ON")) {
            return LVerb.CsrfProtection.ON;
        } else if (result.equalsIgnoreCase("OFF")) {
            return LVerb.CsrfProtection.OFF;
        } else {
            logger.error("Verb '" + verbName + "': unknown csrfProtection value '" + value + "', defaulting to ON");
            return LVerb.CsrfProtection.ON;
        }
    }

    public LVerb getVerbo ()
    {
        return verbo;
    }

    @Override
    public void startElement (String namespaceURI, String sName,
                            String qName, Attributes attrs)
            throws SAXException
    {
        // Flushing before the push reports any text seen so far under the parent's path, not under
        // the new child's.
        flushTesto ();
        arAlberoElementi.add (qName);
    }

    @Override
    public void endElement (String namespaceURI, String sName, String qName)
            throws SAXException
    {
        // Flushing before the pop reports the text under the closing element. For
        // <verbo><nome>x</nome></verbo>, the stack at </nome> is [verbo, nome], so the key is
        // "verbo.nome".
        flushTesto ();
        arAlberoElementi.removeLast ();
    }

    @Override
    public void characters (char[] buf, int offset, int len)
            throws SAXException
    {
        // SAX may deliver one text node in several chunks, so chunks are appended and handled only
        // at the next boundary.
        sbTesto.append (buf, offset, len);
    }

    private void flushTesto ()
    {
        String s;

        s = sbTesto.toString ().trim ();
        sbTesto.setLength (0);

        // Whitespace between tags trims to nothing and is skipped. Text split by a child element
        // is reported once for each part.
        if (s.length () > 0) {
            callBackParsing (U.join(arAlberoElementi, "."), s);
        }
    }

}
