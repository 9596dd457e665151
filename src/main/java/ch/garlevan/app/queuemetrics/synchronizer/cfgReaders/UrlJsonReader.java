/*
 * Fetches a JSON configuration from a URL and parses it into a SConfiguration with SyncUtilities.
 * read takes the URL from the setup source or, when that is empty, from the
 * synchronizer.url_source property, reads the whole UTF-8 body into a string and passes it to
 * buildCfg(String), which overloads rather than replaces the SourceInfo-based buildCfg. Fetch
 * errors are logged and leave the body unset, and a parse TechException yields an empty
 * SConfiguration.
 */
package ch.garlevan.app.queuemetrics.synchronizer.cfgReaders;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;
import ch.garlevan.app.queuemetrics.synchronizer.syncutilities.SyncUtilities;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URI;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrlJsonReader extends BaseCfgReader {

    static final Logger logger = LoggerFactory.getLogger(UrlJsonReader.class);

    LProperties props;
    String source = "";

    /**
     * Setup the reader with the URL source and the properties
     *
     * @param urlSource
     * @param props
     */
    public void setup(final String urlSource,
                      final LProperties props) {

        this.source = urlSource;
        this.props = props;
    }

    /**
     * Read the JSON configuration from a URL and build a SConfiguration
     */
    @Override
    public SConfiguration read() {
        String url = "";
        String jsonCfg = "";

        // Use the explicit source if given, otherwise the configured URL
        if (source.length() > 0) {
            url = source;
        } else {
            // props must be set when source is empty, because this is the only path that reads it.
            url = props.getS("synchronizer.url_source", "");
        }

        // Start the reading
        try {
            // Opening can fail before is exists, so only the inner block closes the stream, while
            // the outer catches cover the errors from opening.
            InputStream is = URI.create(url).toURL().openStream();
            try {
                BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
                jsonCfg = readAll(rd);
            } catch (IOException ex) {
                logger.error("IOException while Reading Synchronizer URL Response", ex);
            } finally {
                try {
                    // Runs after a read error too, so the stream is closed either way.
                    is.close();
                } catch (IOException ex) {
                    logger.error("IOException while Closing Synchronizer URL Connection", ex);
                }
            }
        } catch (MalformedURLException ex) {
            logger.error("MalformedURLException while opening Synchronizer URL Connection", ex);
        } catch (IOException ex) {
            logger.error("IOException while opening Synchronizer URL Connection", ex);
        }

        SConfiguration cfg = null;

        try {
            cfg = buildCfg(jsonCfg);
        } catch (TechException e) {
            logger.error("TechException while Building the new Synchronizer CFG ", e);
            cfg = new SConfiguration();
        }

        return cfg;
    }

    /**
     * Reads one char at a time until read returns -1 at the end of the stream; each other value is
     * a UTF-16 unit from 0 to 65535, so the cast keeps it whole.
     */
    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    SConfiguration buildCfg(String jsonCfg) throws TechException {
        SConfiguration cfg = new SConfiguration();
        cfg = SyncUtilities.getConfigurationFromJson(jsonCfg);

        return cfg;
    }

}
