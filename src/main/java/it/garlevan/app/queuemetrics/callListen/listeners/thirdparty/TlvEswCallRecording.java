/*
 * Looks up the recordings of one call over a remote SOAP API and turns them into download links.
 * The four-argument getUrls stores the host, endpoint and credentials in fields, then calls
 * getUrls(uniqueID). That method calls loadFromSoap, which sends a get_recordings request through
 * soapRequest. soapRequest builds the envelope as text, posts it, follows a 301 by replacing the
 * endpoint field, and splits the reply into rows of "key=value" cells, with the first row
 * reporting success. Each parsed Recording that has a unique ID becomes a download URL and a .wav
 * file name. The one-argument forms read the fields, so host, endpoint and credentials must be set
 * before they run.
 */
package it.garlevan.app.queuemetrics.callListen.listeners.thirdparty;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Date;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TlvEswCallRecording implements EnswitchRecording
{
    private static final Logger logger = LoggerFactory.getLogger(TlvEswCallRecording.class);

    String username;
    String password;
    /**
     * SOAP endpoint; soapRequest overwrites it with the Location of a 301 reply, so later requests
     * also go to the new address.
     */
    String enswitchURL;
    /**
     * Host name put into the download URLs built by getUrls.
     */
    String host;
    String server = "";
    String uniqueID = "";
    String recordID = "";
    String recordGroup = "";
    String directory = "";
    String path = "";
    String status = "";
    String start = "";
    String end = "";
    String totaltime = "";
    String talktime = "";
    String size = "";
    String scustomer = "";
    String stype = "";
    String snumber = "";
    String ctype = "";
    String cnumber = "";
    String dcustomer = "";
    String dtype = "";
    String dnumber = "";


    public void setUsername(String uName)
    {
        this.username=uName;
    }

    public void setPassword(String pws)
    {
        this.password=pws;
    }

    public void setHost(String host)
    {
        this.host=host;
    }

    public void setEnswitchURL(String eswUrl)
    {
        this.enswitchURL=eswUrl;
    }

    @Override
    public String[][] getUrls(String eswServer, String eswUsername, String eswPassword, String stAstClid)
    {
        setHost(eswServer);
        setEnswitchURL("https://"+eswServer+"/api/soap/");
        setUsername(eswUsername);
        setPassword(eswPassword);

        return(getUrls(stAstClid));
    }

    /**
     * Each Recording becomes one row of [download URL, file name]; no matching recording, or a
     * failed request, gives a zero-row array.
     */
    public String[][] getUrls(String uniqueID)
    {
        Vector<Recording> rs=loadFromSoap(uniqueID);

        String[][] urls=new String[rs.size()][2];
        for (int i=0; i<rs.size(); i++)
        {
            // Server, unique ID and record ID together name the file on the download page; they
            // are joined with ';'.
            urls[i][0]="https://"+host+"/features/recordings/download/?server="+rs.elementAt(i).server+";uniqueid="+rs.elementAt(i).uniqueID+";recordid="+rs.elementAt(i).recordID;
            // Dots in the unique ID become underscores, e.g. 12345.67 gives record_12345_67.wav;
            // replaceAll takes a regex, hence the escaped dot.
            urls[i][1]="record_"+rs.elementAt(i).uniqueID.replaceAll("\\.","_")+".wav";
        }
        return urls;
    }

    /**
     * One recording parsed from a result row; every field defaults to "" so that keys missing from
     * the reply read as empty, not null.
     */
    static class Recording
    {
        public String server="";
        public String uniqueID="";
        public String recordID="";
        public String recordGroup = "";
        public String directory = "";
        public String path = "";
        public String status = "";
        public String start = "";
        public String end = "";
        public String totaltime = "";
        public String talktime = "";
        public String size = "";
        public String scustomer = "";
        public String stype = "";
        public String snumber = "";
        public String ctype = "";
        public String cnumber = "";
        public String dcustomer = "";
        public String dtype = "";
        public String dnumber = "";

        public Recording() {}
    }

    public Vector<Recording> loadFromSoap(String uniqueID)
    {
        // Names and values are paired by position; only the credentials and the unique ID vary,
        // and the other filters are fixed. Verbose logging is off.
        return(loadFromSoap(soapRequest("get_recordings",new String[]{"username","password","recordgroup","directory","complete","start","end","duration_min","duration_max","caller","called","sort","descending","uniqueid"},
               new String[]{username,password,"","","-1","1262304000","2524608000","0","43200","","","","",uniqueID},false)
               ));
    }
    /**
     * Builds one Recording from each row that soapRequest returns, reading every cell as
     * key=value.
     */
    public Vector<Recording> loadFromSoap(String[][] from)
    {
        // "return" result goes here
        Vector<Recording> ls=new Vector<TlvEswCallRecording.Recording>();

        // Lets start to walk terms passed in the result
        for (int i = 0; i < from.length; i++)
        {
            // One recording per result row
            Recording ccd=new Recording();
            // Lets start walking components of THIS element
            for (int j = 0; j < from[i].length; j++)
            {
                // Cells are null where no tag was parsed; the first row carries success=... and
                // maybe error=..., whose keys set no field.
                if (from[i][j]!=null && from[i][j].contains("="))
                {
                    int setFields=1;
                    String key = "", value = "";
                    // The value is the text after the first '=' up to any second '='; a cell such
                    // as "dtype=" has no second part and keeps value "".
                    key = from[i][j].split("=")[0];
                    if (from[i][j].split("=").length > 1) value = from[i][j].split("=")[1];
                    // Empty values, as produced for nil elements, leave the field at its default.
                    if ((value != null) && !value.equals(""))
                    {
                        if (key.equals("server"))
                        {
                            ccd.server = value;
                        }
                        else
                        if (key.equals("uniqueid"))
                            {
                                ccd.uniqueID = value;
                            }
                        else
                            if (key.equals("recordid"))
                            {
                                ccd.recordID = value;
                            }
                        if (key.equals("recordgroup"))
                            {
                                ccd.recordGroup = value;
                            }
                        if (key.equals("directory"))
                            {
                                ccd.directory = value;
                            }
                        if (key.equals("path"))
                            {
                                ccd.path = value;
                            }
                        if (key.equals("status"))
                            {
                                ccd.status = value;
                            }
                        if (key.equals("start"))
                            {
                                ccd.start = value;
                            }
                        if (key.equals("end"))
                            {
                                ccd.end = value;
                            }
                        if (key.equals("totaltime"))
                            {
                                ccd.totaltime = value;
                            }
                        if (key.equals("talktime"))
                            {
                                ccd.talktime = value;
                            }
                        if (key.equals("size"))
                            {
                                ccd.size = value;
                            }
                        if (key.equals("scustomer"))
                            {
                                ccd.scustomer = value;
                            }
                        if (key.equals("stype"))
                            {
                                ccd.stype = value;
                            }
                        if (key.equals("snumber"))
                            {
                                ccd.snumber = value;
                            }
                        if (key.equals("ctype"))
                            {
                                ccd.ctype = value;
                            }
                        if (key.equals("cnumber"))
                            {
                                ccd.cnumber = value;
                            }
                        if (key.equals("dcustomer"))
                            {
                                ccd.dcustomer = value;
                            }
                        if (key.equals("dtype"))
                            {
                                ccd.dtype = value;
                            }
                        if (key.equals("dnumber"))
                            {
                                ccd.dnumber = value;
                            }
                    }
                    else
                    {
                        setFields++;
                    }
                }
            }

            // Only elements with a uniqueID set are added to the list.
            if (!ccd.uniqueID.equals(""))
                ls.add(ccd);
        }
        // The success or failure row has no uniqueid, so it never reaches the list, and a failed
        // request yields an empty vector.
        return ls;
    }

    /**
     * Posts the call named by function, using data[i] as element names and values[i] as their
     * text, so values must be at least as long as data. Row 0 starts with success=true or
     * success=false. A failure row may add an error cell. On success, each later row holds the
     * cells of one returned instance.
     */
    public String[][] soapRequest(String function, String[] data, String[] values, boolean verbose)
    {
        String strToReturn = "";
        try
        {
            String soapRequest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" soap:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:enswitch=\"Integrics/Enswitch/API\"><soap:Body><enswitch:" + function + ">";
            for (int i = 0; i < data.length; i++)
            {
                // Empty values become self-closing elements. Other values are escaped with '&'
                // replaced first, so the entities added for '<' and '>' are not escaped a second
                // time.
                if (values[i].equals("")) soapRequest += "<enswitch:" + data[i] + " />";
                else soapRequest += "<enswitch:" + data[i] + ">" + values[i].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</enswitch:" + data[i] + ">";
            }
            soapRequest += "</enswitch:" + function + "></soap:Body></soap:Envelope>";

            // Sends the request
            HttpURLConnection con = (HttpURLConnection) URI.create( enswitchURL ).toURL().openConnection();
            con.setUseCaches(false);
            // Output must be enabled before getOutputStream is used for the POST body.
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestMethod("POST");

            con.addRequestProperty("Accept", "text/xml");
            con.addRequestProperty("Content-type", "text/xml ; charset=utf-8");
            con.addRequestProperty("User-Agent", "EnswitchCallRecording");

            con.setRequestProperty("Content-Length", "" + Integer.toString(soapRequest.getBytes().length));
            con.connect();

            if (verbose) log("EnswitchPBXModule] [VERBOSE", soapRequest);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.writeBytes(soapRequest);
            wr.flush();
            wr.close();

            new Date().getTime();
            InputStream is;
            // A 500 reply carries its SOAP fault in the error stream; getInputStream is the
            // fallback when there is none.
            if (con.getResponseCode() == 500)
            {
                is = con.getErrorStream();
                if (is == null) is = con.getInputStream();
            }
            else
            {
                is = con.getInputStream();
            }
            String line;
            // Lines are joined with '\n', so the whole reply is scanned as one string below.
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            while ((line = rd.readLine()) != null) strToReturn += line + '\n';
            is.close();

            if (verbose) log("EnswitchPBXModule] [VERBOSE", strToReturn);

            // A 500 reply without a faultstring has nothing to parse. getInputStream throws
            // IOException for such a status, so the catch returns error=ioexception.
            if (con.getResponseCode() == 500 && (strToReturn.equals("") || !strToReturn.contains("<faultstring>")))
            {
                // HTTP 500 Error Message
                con.getInputStream();
            }

            // For a 301, header keys are walked from index 1 until Location; getHeaderFieldKey
            // returns null past the last header, which ends the loop.
            if (con.getResponseCode() == 301)
            {
                // 301 redirection
                String key = "init";
                int i = 0;
                while ((key != null) && !key.equals("Location"))
                {
                    i++;
                    key = con.getHeaderFieldKey(i);
                }
                // The new address is kept in enswitchURL and the same request is sent again by
                // recursion.
                if (key != null)
                {
                    String previousUrl = enswitchURL;
                    enswitchURL = con.getHeaderField(i);
                    return (soapRequest(function, data, values, verbose));
                }
                else
                {
                    String[][] rt = new String[1][2];
                    rt[0][0] = "success=false";
                    rt[0][1] = "error=Unable to find new location after http/301 response";
                    logError("EnswitchPBXModule", "Unable to find new location after http/301 response");
                    return (rt);
                }
            }
        }
        catch (java.io.IOException howdafuq)
        {
            // Any IOException, from connecting to reading, collapses into this one-row result.
            String[][] rt = new String[1][2];
            rt[0][0] = "success=false";
            rt[0][1] = "error=ioexception";
            logError("EnswitchPBXModule", "soapRequest(" + function + ") caused ioexception: " + howdafuq.getMessage());
            logError(enswitchURL, "");
            return (rt);
        }


        // A fault reply, e.g. <faultstring>Bad login</faultstring>, gives the row [success=false,
        // error=Bad login]; the logged text is cut to 200 characters.
        if (strToReturn.contains("<faultstring>"))
        {
            // Found fault condition
            String errorMessage = strToReturn.split("<faultstring>")[1].split("</faultstring>")[0];
            String[][] rt = new String[1][2];
            rt[0][0] = "success=false";
            rt[0][1] = "error=" + errorMessage;
            if (rt[0][1].length() < 200) logError("EnswitchPBXModule", "soapRequest(" + function + ") returned with " + rt[0][1]);
            else logError("EnswitchPBXModule", "soapRequest(" + function + ") returned with " + rt[0][1].substring(0, 200) + "...");
            return (rt);
        }

        // Without text naming function+"Response", the body is not a reply to this call and yields
        // a single success=false cell.
        if (!strToReturn.contains(function + "Response"))
        {
            String[][] rt = new String[1][1];
            rt[0][0] = "success=false";
            log("EnswitchPBXModule", "soapRequest(" + function + ") failed to interpret result");
            return (rt);
        }


        // Success with no data
        if (!strToReturn.contains("/" + function + "Response") && strToReturn.contains("xsi:nil=\"true\""))
        {
            // No closing response tag plus a nil marker means a self-closing, empty response:
            // success with no data rows.
            String[][] rt = new String[1][1];
            rt[0][0] = "success=true";
            return (rt);
        }


        // Success with data
        int nullFields = strToReturn.split("<gensym>").length - 1;
        // nullFields counts the <gensym> elements, one per returned instance, so the table has
        // that many rows plus the success row.
        int numFields = 0;
        String firstParameter = "";

        if (strToReturn.split("<gensym>").length > 1) firstParameter = strToReturn.split("<gensym>")[1].split("</gensym>")[0];
        // The column count comes from the first instance: the pieces from splitting on "</" plus
        // those from splitting on "/>". For example, <a>1</a><b>2</b> splits on "</" into 3
        // pieces, giving 3 columns.
        if (firstParameter.split("</").length > 1) numFields += firstParameter.split("</").length;
        if (firstParameter.split("/>").length > 1) numFields += firstParameter.split("/>").length;
        // Zero means one plain value per instance, which the one-column path at the end returns.
        if (numFields == 0) numFields = 1;


        String[][] rt = new String[nullFields + 1][numFields];

        // Success
        rt[0][0] = "success=true";
        // For each found instance
        String[] unparsedInstances = strToReturn.split("<gensym>");
        // Each instance is reshaped so that splitting on "</" gives one piece per element: a '>'
        // is added in front, "/>" becomes "</end>" and a space goes before every '<'.
        for (int i = 1; i < unparsedInstances.length; i++)
        {
            // Separate inline from closed tags
            unparsedInstances[i] = ">" + unparsedInstances[i].split("</gensym>")[0];          // Get only data beyond the return structure
            unparsedInstances[i] = unparsedInstances[i].replace("/>", "</end>");   // Tag the ends using closed tags...
            unparsedInstances[i] = unparsedInstances[i].replace("<", " <");
            // ... which will enable to split values beetween fields
            String[] sa2 = unparsedInstances[i].split("</");

            // For example, <a xsi:type="xsd:int">7</a><b xsi:nil="true"/> becomes pieces "> <a
            // xsi:type="xsd:int">7 ", "a> <b xsi:nil="true" " and "end>". Those pieces give the
            // cells a=7, b= and null.
            for (int j = 0; j < sa2.length; j++)
            {
                String tag = "";
                String tagData = "";

                if (sa2[j] != null && sa2[j].indexOf('<') != -1)
                {
                    String partialTag = sa2[j].substring(sa2[j].indexOf('<') + 1, sa2[j].length());

                    // The name runs to the first space in partialTag, which for an element with an
                    // attribute such as xsi:type is the bare element name.
                    if (sa2[j].indexOf(" ") > 0) tag = partialTag.substring(0, partialTag.indexOf(' '));
                    // Data exists only when the piece holds two '>'. A nil element has just one,
                    // so its data is empty.
                    if ((countOccurrences(sa2[j], ">")) > 1) tagData = partialTag.split(">")[1].split(" <")[0];
                }
                if (!tag.equals(""))
                {
                    // Column j follows the piece index; pieces without a tag, such as "end>",
                    // leave their cell null.
                    rt[i][j] = (tag + "=" + tagData).trim();
                }
            }
        }

        // Number of returned instances
        int rs = strToReturn.split("<gensym").length - 1;

        // rs counts "<gensym" without '>', so it also matches opening tags with attributes. Each
        // value is the text between the tag's first '>' and the next '<'. For example, <gensym
        // xsi:type="xsd:string">abc</gensym> gives abc.
        if (numFields == 1)
        {
            String[][] rsa = new String[rs + 1][1];
            rsa[0][0] = "success=true";
            // Skip result parameter
            for (int i = 1; i <= rs; i++)
                rsa[i][0] = strToReturn.split("<gensym")[i].split(">")[1].split("<")[0];

            return (rsa);
        }
        else return (rt);
    }


    /**
     * Counts the matches of testChar in testString, stepping one character past each match start,
     * so overlapping matches count: "aaa" holds "aa" twice.
     */
    public int countOccurrences(String testString, String testChar)
    {
        int index = 0;
        int counter = 0;
        while ((index = testString.indexOf(testChar, index)) != -1)
        {
            index++;
            counter++;
        }
        return counter;
    }


    public void logError(String message)
    {
        log("ERROR", message);
    }

    /**
     * The component and level are merged into one context, e.g. ("X", "msg") prints [Context:X]
     * [ERROR] msg.
     */
    public void logError(String component, String message)
    {
        log(component + "] [ERROR", message);
    }

    public void logWarning(String message)
    {
        log("WARNING", message);
    }

    public void logWarning(String component, String message)
    {
        log(component + "] [WARNING", message);
    }

    public void log(String message)
    {
        log("", message);
    }

    /**
     * Every level is written through logger.error, prefixed with the current thread id and the
     * context.
     */
    public void log(String component, String message)
    {
        String partToPrint = "[Thread:" + Thread.currentThread().threadId() +"] [Context:"+component+"] " + message;
        logger.error(partToPrint);
    }

}
