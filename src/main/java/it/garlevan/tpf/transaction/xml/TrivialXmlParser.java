/*
 * Flattens an XML document into a two-column LTable of lower-case dotted element paths and their
 * text, using this object as its own SAX handler. parse and parseString build a parser with
 * getNewParser and feed events to startElement, endElement and characters. Those handlers keep a
 * stack of open element names and a flag that marks a text run in progress. Text chunks go through
 * callBackParsing, which either opens a row or appends to the last one, and every element boundary
 * closes the run through chiudiTesto. Rows are never cleared, so repeated parses on one instance
 * add to the same table.
 */
package it.garlevan.tpf.transaction.xml;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser semplice per XML.
 * Deve convertire tutto in coppia stringhe (chiave/valore).
 * Nota: le chiavi hanno forma " root.livello1.livello2.livello3 " (in minuscolo)
 *
 */
public class TrivialXmlParser extends DefaultHandler
{
    static final Logger logger             = LoggerFactory.getLogger( TrivialXmlParser.class );
    public         TrivialXmlParser(){            U.initXmlEnvironment();            }

    /**
     * Stack of qNames of the currently open elements, from the root down; its dotted join is the
     * key for any text read.
     */
    ArrayList<String>  arAlberoElementi  = new ArrayList<String>();
    LTable             ltDati            = new LTable();
    /**
     * True after a non-blank chunk has been stored and until the next element start or end, so
     * later chunks of the same text extend that row instead of making a new one.
     */
    boolean            boJoin            = false;

    public LTable parse( final String xmlPath ) throws TechException
    {
        LTable lTable = null;
        try
        {
            SAXParser parser = getNewParser();
            // The handler is this instance, so the table returned is ltDati itself, including rows
            // from earlier parses.
            parser.parse( new File( xmlPath ), this );
            lTable = getLTable();
        }
        catch (SAXParseException e)
        {
            logger.warn( U.stringifyException( e ) );
            // Only for malformed XML is the parser's own message passed on; any other failure,
            // such as a missing file, gets the generic message below with the path.
            throw new TechException( "Error:" + e.getMessage() );
        }
        catch( Exception e )
        {
            logger.warn( U.stringifyException( e ) );
            throw new TechException( "Error parsing XML in '" + xmlPath + "'" );
        }

        return lTable;
    } // parse


    public LTable parseString( final String xml ) throws TechException
    {
        LTable lTable = null;
        try
        {
            SAXParser parser = getNewParser();
            parser.parse( new InputSource( new StringReader( xml ) ), this );
            lTable = getLTable();
        }
        catch ( SAXParseException e )
        {
            logger.warn( U.stringifyException( e ) );
            throw new TechException( "Error:" + e.getMessage() );
        }
        catch( Exception e )
        {
            logger.warn( U.stringifyException( e ) );
            throw new TechException( "Error parsing provided XML" );
        }

        return lTable;
    } // parseString



    /**
     * boJoin is true here only after characters has already stored a row, so numRighe-1 is a valid
     * row in that branch.
     */
    public void callBackParsing( String stChiave, String stValore )
    {
        String stNomeNodo = stChiave.trim().toLowerCase();
        int numRighe = ltDati.numRows();

        if ( boJoin )
        {
            // If the last row's key differs, the chunk is dropped rather than stored.
            if ( ltDati.getS( numRighe-1, 0 ).equalsIgnoreCase( stNomeNodo ) )
                ltDati.putS( numRighe-1, 1, ltDati.getS( numRighe-1, 1 ) + stValore );
        }
        else
        {
            ltDati.putS( numRighe, 0, stNomeNodo );
            ltDati.putS( numRighe, 1, stValore );
        }
    } // callBackParsing

    public LTable getLTable()
    {
        return ltDati;
    } // getLTable



    // elemento iniziale
    @Override
    public void startElement( String namespaceURI, String sName, String qName, Attributes attrs ) throws SAXException
    {
       // Pushing and then closing the run means text seen before this child is finished under the
       // parent's key, and text after the child starts a new row with the same key: <a>x<b/>y</a>
       // gives rows (a,x) and (a,y).
       arAlberoElementi.add( qName );
       chiudiTesto();
    } // startElement


    // elemento finale
    @Override
    public void endElement( String namespaceURI, String sName, String qName) throws SAXException
    {
        arAlberoElementi.removeLast();
        chiudiTesto();
    } // endElement


    // testo contenuto in un elemento
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // Whitespace-only text at the start is ignored; later chunks are kept as they are and the
        // joined value is trimmed when the text ends.
        String stTesto = new String( ch, start, length );
        String stIniziativa = boJoin ? stTesto : stTesto.stripLeading();

        // Blank text between elements, such as a newline and indent before a child, strips to
        // empty and is skipped, leaving boJoin false.
        if ( stIniziativa.length() > 0 )
        {
            callBackParsing( U.join( arAlberoElementi, "." ), stIniziativa );
            boJoin = true;
        }
    } // characters

    private void chiudiTesto()
    {
        if ( boJoin )
        {
            int numRighe = ltDati.numRows();
            // A first chunk "  hi " is stored as "hi " and trimmed here to "hi".
            ltDati.putS( numRighe-1, 1, ltDati.getS( numRighe-1, 1 ).trim() );
        }
        boJoin      = false;
    } // chiudiTesto


    static public SAXParser getNewParser() throws ParserConfigurationException, SAXException
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setValidating( false );
        // Each feature goes through setFeatureOnFactory, so one the factory does not support is
        // logged and skipped instead of stopping parser creation.
        setFeatureOnFactory( factory, "http://xml.org/sax/features/validation", false );
        setFeatureOnFactory( factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
        setFeatureOnFactory( factory, "http://xml.org/sax/features/external-general-entities", false );
        setFeatureOnFactory( factory, "http://xml.org/sax/features/external-parameter-entities", false );
        setFeatureOnFactory( factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
        SAXParser parser = factory.newSAXParser();
        // A parser that does not recognize these JAXP properties throws SAXNotRecognizedException,
        // which is ignored; other SAXExceptions reach the caller.
        try {
            parser.setProperty("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
            parser.setProperty("http://javax.xml.XMLConstants/property/accessExternalSchema", "");
        } catch (SAXNotRecognizedException e) {
            // properties not supported by this parser: ignored
        }
        return parser;
    }

    private static void setFeatureOnFactory(SAXParserFactory factory, String sName, boolean feature )
    {
        try {
            factory.setFeature( sName, feature );
        }
        catch (Exception e)
        {
            logger.warn( "When setting '" + sName + "'='" + feature + "' got: " + U.stringifyException( e ) );
        }
    }

}
