/*
 * Reads a UTF-8 text file into a list of lines or one newline-joined string, wrapping any read
 * failure in TechException, and turns a classpath resource name into a file path with "%20"
 * replaced by spaces.
 */
package it.garlevan.tpf;

import it.garlevan.tpf.common.exceptions.TechException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextFile {
    static Logger logger = LoggerFactory.getLogger(TextFile.class);

    public static String loadFileAsLargeString(String pathFile) throws TechException {
        // Lines are joined with "\n" only between them, so a trailing line terminator in the file
        // is not kept.
        return Str.join(loadFileAsRows(pathFile), "\n");
    }
    public static List<String> loadFileAsRows(String pathFile) throws TechException {
        String data = "";
        List<String> allLines = new ArrayList<String>();
        try (FileInputStream fis = new FileInputStream(pathFile);
             BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"))) {
            String line = null;
            while ((line = reader.readLine()) != null) {
                allLines.add(line);
            }
            return allLines;
        } catch (Throwable th) {
            throw new TechException(U.stringifyException(th));
        }
    }
    public static String getAbsolueFilePath(Class<?> pathclass, String filename) {
        // getResource returns null for a missing resource, so getFile then throws
        // NullPointerException.
        String _file = U.subst(pathclass.getResource(filename).getFile(), "%20", " ");
        logger.info("Path {} translated to  {}", filename, _file);
        return _file;
    }

    /**
     * @deprecated using a path of the resources ask for absolue path, not relative as it was
     */
    @Deprecated
    public static String getRelativeFilePath(Class<?> pathclass, String filename) {
        return getAbsolueFilePath(pathclass, filename);
    }

}
