package it.garlevan.app.queuemetrics.callListen;

import it.garlevan.tpf.U;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * This class generates a secure ID that is written inside the applet to
 * validate their usage
 * 
 *
 */
public class AudioRecordingSecurityCheck {

    /**
     * Builds a key made of a version prefix, a dash and the current time
     * divided by a token derived from the given URI.
     * 
     * @return
     */
    public String generateKey(String uri) {
        String keyDecorator = "", mentix = "";
        long nowish = System.currentTimeMillis();
        
        keyDecorator += "26.10.3";
        keyDecorator += "-";
        
        long gauss = nowish;
        mentix = generateHashToken(uri);
        // Divides the current time in ms by the three-digit token, falling back to 1 when the
        // token is 0. With token 123 and time 1,000,000,000,000 this gives 8130081300.
        gauss /= U.cint(mentix) != 0 ? U.cint(mentix) : 1;
        keyDecorator += gauss;
        
        return keyDecorator;
    }
    
    /**
     * Returns the three digits in the middle of the hash code of the given string.
     * 
     * @param mentix
     * @return
     */
    protected String generateHashToken(String mentix) {
        String mash = String.valueOf(mentix.hashCode());
        // Takes the three characters ending just past the middle. Hash "-123456789" (length 10)
        // gives substring(3,6) = "345". A hash string shorter than four characters gives a
        // negative start index and throws.
        mentix = mash.substring(mash.length() / 2 - 2, mash.length() / 2+1);
        return mentix;
    }

    /**
     * Checks if the current request is valid
     * @return 
     */
    public boolean checkValid(String uhh, String mentix) {
        
        // If no URI (or no key, e.g. a request without User-Agent) is specified, we must return invalid
        if (mentix == null || uhh == null) {
            return false;
        }

        // This string must start with the version prefix
        if (!uhh.startsWith("26.10.3")) {
            return false;
        }
        
        // Read the time key
        int dashPos = uhh.indexOf("-");
        if (dashPos == -1 || dashPos >= uhh.length()) {
            return false;
        }
        // Everything after the first dash is read as the divided time.
        long astMsg = U.clng(uhh.substring(dashPos + 1));
        
        // Multiply back by the hash token to recover the generation time
        long huh = astMsg;
        
        mentix = generateHashToken(mentix);
        // multiply based on the hash token
        huh *= U.cint(mentix) != 0 ? U.cint(mentix) : 1;
                
        // Obtain our now.
        long qmMsg = new java.util.Date().getTime();
        // Absolute distance between the recovered time and now, in either direction.
        if (huh > qmMsg) {
            huh -= qmMsg;
        } else {
            huh = qmMsg - huh;
        }

        
        long tolerance = 150;
        // Tolerance is 150 ms per unit of token. With token 123 that is 18,450 ms, so keys up to
        // 19,450 ms away from now are accepted.
        tolerance *= U.cint(mentix) != 0 ? U.cint(mentix) : 1;
        
        // Accept a delay under the tolerance + 1 second
        if (huh > (tolerance+1000)) {            
            return false;
        }
        return true;
    }
    
    public static String build(String uri) {
        AudioRecordingSecurityCheck arsc = new AudioRecordingSecurityCheck();
        return arsc.generateKey(uri);
    }
    
    public static boolean passes(HttpServletRequest request,String uri) {
        AudioRecordingSecurityCheck arsc = new AudioRecordingSecurityCheck();
        // The key is read from the User-Agent header. uri must be the same string that was passed
        // to build.
        return arsc.checkValid(request.getHeader("User-Agent"), uri);
    }
}
