/*
 * Finds a call's recordings in day-named directories. It fills the date, server and queue tokens
 * of a configured path pattern from the call's start time and lists the matching files. search
 * tries the pattern for the call time first, then a look-back number of hours later, then the same
 * number earlier, and stops once any rows exist, so calls near midnight still reach the
 * neighbouring day's directory. Results in ltR are cached until reset, and getFQCallUrls puts
 * baseUrl in front of each stream URL.
 */
package it.garlevan.app.queuemetrics.callListen.listeners;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** This listener expects to find files (full-name) in directories
 * named by day. Example:
 *
 *        /var/spool/.../2013/01/01/call-123.wav
 *        /var/spool/.../2013/01/02/call-1211.wav
 *        ....
 *
 *   the firectory structure is configured using the "Monitored Calls"
 *   field in admin console: for example:
 *
 *        /var/spool/.../%YY/%MM/%DD/%SE-%QU-call-*.wav
 *
 *   it encodes the filename in
 *   urls served by qm_popup_streamAudio.do
 */
public class LocalFilesByDay extends PluggableListener {

    LTable ltR = new LTable();
    boolean hasSearched = false;
    private static final Logger logger = LoggerFactory.getLogger(LocalFilesByDay.class);


    public LocalFilesByDay() {
        log("$Id: LocalFilesByDay.java,v 1.8 2015/02/08 11:25:33 devuser Exp $");
    }



    @Override
    public boolean _isCallPresent() throws TechException {
        if (!hasSearched) search();
        return (ltR.numRows()>0);
    }

    @Override
    public LTable _getCallUrls() throws TechException {
        if (!hasSearched) search();
        log(ltR.dump("Found"));
        return ltR;
    }
    
    @Override
    public LTable getFQCallUrls() throws TechException {
        LTable result = getCallUrls();
        
        if( baseUrl.length() != 0)
        {
            for(int i=0; i<result.numRows(); i++)
            {
                String s = result.getS(i,1);
                s = baseUrl + s;
                result.putS(i, 1, s);
            }
        }
        
        return result;
    }

    @Override
    public void reset() {
        ltR = new LTable();
        hasSearched = false;
    }

     

    //
    // HELPERS
    
    
    
    private void search() throws TechException
    {
        String flst = "";

        if (stServer.length()==0) {
            flst = props.getS("default.monitored_calls", "");
        } else {
            flst = props.getS("cluster."+stServer+".monitored_calls", "");
        }
        // audio.lookBack is in hours, default 4, and is converted to seconds to match callStart: 4
        // gives 14400.
        int hoursToLookRef = U.cint(props.getS("audio.lookBack", "4")) * 3600;
        
        String curFile = expandFilename(callStart, flst);
        // Example: for a call at 23:00 with the default look-back, the later time is 03:00 on the
        // next day, so %DD expands to the next day's number and the second search looks in another
        // directory.
        String curFileApm = expandFilename(callStart + hoursToLookRef, flst);
        String curFileAam = expandFilename(callStart - hoursToLookRef, flst);

        logger.info("Searching in: {} - {} - {}", curFile, curFileApm, curFileAam);

        int szCurFile    = 0;
        
        // search three times:
        //      time of call
        //      time + hoursToLookRef
        //      time - hoursToLookRef
        searchByFile(curFile);
        // Each extra pattern is searched only while no rows have been found and only if it
        // differs, ignoring case, from the first pattern, so a mid-day call does not list the same
        // directory twice. searchByFile has already set hasSearched, so _isCallPresent cannot
        // start search again from here.
        if (!isCallPresent() && !curFileApm.equalsIgnoreCase(curFile)) searchByFile(curFileApm);
        if (!isCallPresent() && !curFileAam.equalsIgnoreCase(curFile)) searchByFile(curFileAam);
    }

    private String expandFilename(int callstart, String flst) {
        Calendar cal = new GregorianCalendar();
        // callstart is in seconds; multiplying by the long 1000L makes the product a long, so it
        // cannot overflow int. The calendar uses the JVM default time zone.
        cal.setTimeInMillis(callstart*1000L);

        if (flst.indexOf("%YY")>-1) {
            flst =  U.subst( flst, "%YY", ""+cal.get(Calendar.YEAR) );
        }
        if (flst.indexOf("%MM")>-1) {
            // Calendar.MONTH counts from 0, hence the +1: January gives 1.
            flst = U.subst(flst, "%MM", FA.nDueCifre(cal.get(Calendar.MONTH)+1) );
        }
        if (flst.indexOf("%DD")>-1) {
            flst = U.subst(flst, "%DD", FA.nDueCifre(cal.get(Calendar.DAY_OF_MONTH)) );
        }
        if (flst.indexOf("%SE")>-1) {
            // Server and queue are lower-cased before substitution, so directory and file names
            // must use lower case to match.
            flst = U.subst(flst, "%SE", stServer.toLowerCase() );
        }
        if (flst.indexOf("%QU")>-1) {
            flst = U.subst(flst, "%QU", stQueue.toLowerCase() );
        }
        return flst;
    }

    private void searchByFile(String fname)
    {
        log("Cerco in dir:"+fname);
        ArrayList<String> al = listFiles(fname, this.stAstClid);

        for (int i = 0; i<al.size(); i++) {
            String filename = al.get(i);
            int nr = ltR.numRows();
            // Rows are appended to whatever ltR already holds; a later pattern is only searched
            // while the table is still empty.
            ltR.putS(nr, 0, bonificaNomeFile(filename));
            ltR.putS(nr, 1, "qm_popup_streamAudio.do?"+Str.urlencode(filename));
            ltR.putI(nr, 2, 0);
        }
        logger.info("LocalFilesByDay is searching in {}: found {} files", fname, ltR.numRows());

        hasSearched = true;
    }

}
