package ch.garlevan.app.queuemetrics.svc.qa.dto;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import it.garlevan.tpf.U;

import java.io.IOException;
import java.util.Date;

/**
 * Translate a timestamp in a Date.
 * The date can come as an unix timestamp or as a local date time 
 */
public class LocalDateTimestampDeserializer extends JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonParser parser, DeserializationContext dc) throws IOException {


        if (parser.hasToken(JsonToken.VALUE_NUMBER_INT)) {
            long timestamp = parser.getLongValue();
            // Values below 9999999999 are read as seconds and scaled to milliseconds; larger ones
            // are taken as milliseconds already. For example 1700000000 becomes 1700000000000 ms,
            // while 1700000000000 passes through unchanged.
            if ( timestamp < 9999999999L ) { 
                return new Date( timestamp * 1000L);
            } else {
                return new Date( timestamp);                
            }
        } else {
            // Any non-integer token is parsed as text in the "yyyy-MM-dd.HH:mm:ss" pattern, with a
            // dot between date and time.
            return U.stringToDate(parser.getText(), "yyyy-MM-dd.HH:mm:ss");
        }
    }

}
