/*
 * Serialises a string map as key=value pairs joined by "&", in the map's iteration order. Every
 * key and value passes through a StringEncoder built on a fixed character list, whose encodeChar
 * replaces each character it encodes with "_".
 */
package it.garlevan.app.queuemetrics.asterisk;

import it.garlevan.tpf.presentation.html.StringEncoder;

import java.util.Map;

/**
 * Provides a method to encode the Astman original format used by
 * QueueMetrics, which is just a HashMap of variables
 *
 *
 */
public class AsteriskHashEncoder  {

    private static final StringEncoder cleanupWeirdChars = new StringEncoder("" +
                    " !()*+,-./" +
                    "0123456789:;<>?"+
                    "@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^"+
                    "abcdefghijklmnopqrstuvwxyz", false ) {
        @Override
        public void encodeChar(StringBuilder sb, char c) {
            sb.append("_");
        }
    };

    public String encode(Map<String,String> data) {
        StringBuilder sb = new StringBuilder();
        int i=0;
        for (Map.Entry<String,String> el : data.entrySet()) {
            // The counter puts "&" only between pairs, so an empty map gives "".
            if (i>0) sb.append("&");
            String key = cleanupWeirdChars.process(el.getKey());
            String value = cleanupWeirdChars.process(el.getValue());
            sb.append(key).append("=").append(value);
            i++;
        }
        return sb.toString();
    }

}
