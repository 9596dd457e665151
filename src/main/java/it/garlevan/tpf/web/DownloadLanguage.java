package it.garlevan.tpf.web;

import it.garlevan.tpf.Esc;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.tuples.TupS;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class that downloads a language file from a URL and creates a .properties file with it
 */
public class DownloadLanguage {

    Logger logger = LoggerFactory.getLogger(DownloadLanguage.class);

    /**
     * Run as "java DownloadLanguage <Link to txt file> <Dest file>".
     */
    public static void main(String[] args) {
        if (args.length != 2) {
            System.err.println("Usage: java DownloadLanguage <url> <destFile>");
            System.exit(1);
        }

        String urlToDownload = args[0];
        String destFile = args[1];

        // Any URL containing "en_us", in any case, is treated as the master language, which keeps
        // empty translations.
        boolean masterLang = urlToDownload.toLowerCase(Locale.ROOT).contains("en_us");

        var dw = new DownloadLanguage();
        try {
            dw.downloadFile(urlToDownload, destFile, masterLang);
        } catch (TechException e) {
            System.err.println("Exception:" + U.stringifyException(e));
            System.exit(1);
        }
    }

    ///////////////////////////////////////////////////////

    protected void downloadFile(String urlToDownload, String destFile, boolean masterLang) throws TechException {
        logger.error("Downloading URL: " + urlToDownload + " as " + (masterLang ? "master language" : "slave language"));
        var client = new GarlevanHttpClient();
        client.setUrl(urlToDownload, GarlevanHttpClient.Request.GET);
        String src = client.connect();
        // Any status other than 200 is reported as a failure.
        if (client.status != 200)
            throw new TechException("HTTP status " + client.status + " downloading " + urlToDownload);
        String destContent = createPropertiesFile(src, masterLang);
        // The count of translations is the number of output lines, one per key.
        logger.error(" - Src: {} bytes - Dest {} bytes - {} translations", src.length(), destContent.length(), Str.split(destContent, "\n").size());

        // Write out the file
        try (
                OutputStreamWriter dest = new OutputStreamWriter(new FileOutputStream(destFile), StandardCharsets.UTF_8)
        ) {
            dest.write(destContent);
        } catch (Exception e) {
            throw new TechException(U.stringifyException(e));
        }
    }

    /**
     * Creates a java properties file from a downloaded translation file
     */
    protected String createPropertiesFile(String txt, boolean masterLang) {
        // Splitting on either CR or LF turns CRLF into an extra empty line, which matches no
        // pattern and is dropped.
        String[] lines = txt.split("[\\r\\n]");
        List<TupS> tuples = new ArrayList<>();

        for (String line : lines) {
            var t = lineToTuple(line, masterLang);
            if (t != null)
                tuples.add(t);
        }

        return tuples.stream().map(t -> {
            var key = t.first;
            var ts = t.last;
            return Str.str(key, "=", Esc.encodeAsJavaProperty(ts));
        }).sorted().collect(Collectors.joining("\n")) + "\n";
    }

    // Matches "fn_s_eliminazione_controlli                                           de_DE=die Gr??e der Gruppe muss zwischen 0 und 4000 liegen."
    final Pattern reLine = Pattern.compile("^.*?\\s(\\S+?)=\\??(.*)$");

    // Matches "fn_s_eliminazione_controlli                                           de_DE:=die Gr??e der Gruppe muss zwischen 0 und 4000 liegen."
    final Pattern reLineAuth = Pattern.compile("^.*?\\s(\\S+?):=(.*)$");

    // Matches "        # comment"
    final Pattern reCommentedLine = Pattern.compile("^\\s*#.*$");

    /**
     * Converts a line (key=translation or key:=translation) into a tuple.
     * Nota: solo per la master-language vengono mantenute le traduzioni (value) vuote
     * NOTA2: importantissimo, saltare le linee commentate (con #)
     */
    protected TupS lineToTuple(String line, boolean masterLang) {
        // Comments are caught with or without leading whitespace, including a "#" in the first
        // column.
        if (reCommentedLine.matcher(line).matches())
            return null;

        Matcher mLineAuth = reLineAuth.matcher(line);
        // The ":=" form is tried first, because reLine would also match it and would take the
        // colon as part of the key.
        Matcher m = mLineAuth.matches() ? mLineAuth : reLine.matcher(line);

        if (m.matches()) {
            String k = m.group(1);
            String v = m.group(2);
            // A line with no text after "=" is kept only for the master language.
            if (v.isEmpty() && !masterLang)
                return null;
            return new TupS(k, v);
        } else {
            return null;
        }
    }


}
