package it.garlevan.app.queuemetrics.html;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.presentation.html.StringEncoder;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;

import javax.servlet.http.HttpServletRequest;

/**
 * Funzioni per serializzare un oggetto in formato JSON.
 */
public class JSON
{
    
    /**
     * Strips JavaScript line terminators from strings before they are serialized.
     */
    private final static StringEncoder removeJsEOL = StringEncoder.removeJavascriptEOL();

    /**
     * Serializza tramite GarlevanJsonSerializer.
     * This function takes care of ignoring exceptions thrown by the serializer.
     * @param o - the object to be serialized
     * @return A String - the serialized object
     */
    private static String serialize_inner( Object o ) {
        try {
            return GarlevanJsonSerializer.toJson( o );            
        } catch ( Throwable e ) {
            return "";
        }
    }

    /**
     * Serializza un stringa in formato Json
     * @param s
     */
    public static String serialize( String s ) {
        return serialize_inner( removeJsEOL.process(s) );
    }

    /**
     * Serializza un LTable
     * @param lt
     */
    public static String serializeTable( LTable lt) {
        return serialize_inner( lt);
    }

    
    /**
     * Returns a "name": value fragment. The attribute must be a String already in JSON form,
     * because it is inserted unquoted; a missing or empty attribute becomes "". A non-String
     * attribute throws ClassCastException.
     */
    public static String read( HttpServletRequest objRequest, String attributeName ) {
    	
    	if (objRequest == null){
			return ""; // At startup the request can be null
		}
    	String attributeValue;
    	
    	attributeValue = (String) objRequest.getAttribute( attributeName  );
    	    	
    	if ( attributeValue == null )
            attributeValue = "\"\"";
        else
            // IF I create manually a JSON extra data I want it escaped only once
            if (attributeValue.length() == 0)
                attributeValue = "\"\"";
    		
    	
    	return "\"" + attributeName + "\": " + attributeValue;	
    }
    
}
