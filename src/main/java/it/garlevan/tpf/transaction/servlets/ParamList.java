package it.garlevan.tpf.transaction.servlets;

import it.garlevan.tpf.U;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The start-up parameters of the framework: servlet init parameters and the lines of
 * tpf.properties, in the order they were added. A key may appear more than once; the single
 * value getters return the last one, so the file wins over the init parameters loaded before it.
 */
public class ParamList {
    private static final Logger logger = LoggerFactory.getLogger(ParamList.class);

    /** One KEY=value pair. */
    public static class Param {
        public final String key;
        public final String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    private final List<Param> params = new ArrayList<>();

    public void setServletParm(String key, String value) {
        // A null value is stored as empty. Values are trimmed here, and keys are kept as given.
        params.add(new Param(key, value == null ? "" : value.trim()));
    }

    /**
     * Reads KEY=value lines (UTF-8); blank lines and lines starting with # or ! are skipped,
     * and the value is everything after the first '='. A missing file is logged and skipped.
     */
    public void loadFromFile(String fileName) {
        if (fileName == null) {
            logger.error("No parameter file to load");
            return;
        }
        try {
            for (String line : Files.readAllLines(Path.of(fileName), U.UTF8)) {
                String l = line.trim();
                // With eq < 1, lines without '=' and lines with an empty key, such as "=x", are
                // skipped.
                int eq = l.indexOf('=');
                if (l.isEmpty() || l.startsWith("#") || l.startsWith("!") || eq < 1) {
                    continue;
                }
                // Only the first '=' splits the line: " URL = a=b " gives key "URL" and value
                // "a=b".
                setServletParm(l.substring(0, eq).trim(), l.substring(eq + 1));
            }
        } catch (IOException e) {
            // A read error stops the load, and the parameters taken from earlier lines stay.
            logger.error("Cannot read parameter file '{}': {}", fileName, e.toString());
        }
    }

    /** All the values of a key, in the order they were added. */
    public List<Param> getAll(String key) {
        List<Param> out = new ArrayList<>();
        for (Param p : params) {
            // Keys match exactly and are case sensitive.
            if (p.key.equals(key)) {
                out.add(p);
            }
        }
        return out;
    }

    /** The last value of the key, or "" */
    public String getS(String key) {
        return getS(key, "");
    }

    /** The last value of the key, or the default when missing or empty */
    public String getS(String key, String def) {
        List<Param> all = getAll(key);
        // Only the last entry counts, so an empty last value gives the default even when an
        // earlier one was set.
        String v = all.isEmpty() ? "" : all.getLast().value;
        return v.isEmpty() ? def : v;
    }

    public int getI(String key, int def) {
        String v = getS(key);
        // Missing or empty gives the default. Any other text goes to U.cint as it is.
        return v.isEmpty() ? def : U.cint(v);
    }

    /** Only "true" and "false", in any case, are read; anything else gives the default. */
    public boolean getB(String key, boolean def) {
        String v = getS(key);
        // Values were trimmed when stored, so " TRUE " reads as true, while "yes" or "1" give the
        // default.
        if (v.equalsIgnoreCase("true")) {
            return true;
        }
        return v.equalsIgnoreCase("false") ? false : def;
    }
}
