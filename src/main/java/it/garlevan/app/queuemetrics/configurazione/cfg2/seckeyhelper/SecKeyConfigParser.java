/*
 * Turns the security key definitions and the stored key classes into JSON strings, all through the
 * mapper from ConfKeyConfigParser.getMapperWithMixins. getSecurityKeyConfigurationFile takes a
 * fresh tree from SecKeyConfigDefinition, rewrites its descriptions through dec.k and serializes
 * it. getClassesSecurityKeys reads arch_classes over the given connection into a SecKeyClasses
 * tree and serializes that. Jackson errors are rethrown as TechException carrying only their
 * message.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.ConfKeyConfigParser;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.util.Arrays;

import javax.servlet.ServletContext;

public class SecKeyConfigParser {

    public static String getSecurityKeyConfigurationFile(ServletContext application,
                                                         LDecoder dec) throws TechException {
        SecKeyConfig temp = SecKeyConfigDefinition.build();

        // Edits categories and keys in place; each build call returns a new tree, so no other
        // caller sees the rewritten text.
        for (SecKeyCategory category : temp.getCategories()) {
            category.setDescription(dec.k(category.getDescription()));
            for (SecKey key : category.getKeys()) {
                key.setDescription(dec.k(key.getDescription()));
            }
        }

        String jsonArrayBase = "{}";
        try {
            jsonArrayBase = serialize(temp);
        } catch (JsonProcessingException e) {
            throw new TechException(e.getMessage());
        }

        return jsonArrayBase;
    }

    public static String getClassesSecurityKeys(Connection conn) throws TechException {
        LTable table = SQL.selectLt(conn, "SELECT id_classe, nome_classe, chiavi FROM arch_classes");

        SecKeyClasses base = new SecKeyClasses();
        for (int i = 0; i < table.numRows(); i++) {
            // Uses column 0 (id_classe) as the class id and column 2 (chiavi) as the
            // space-separated list of keys.
            String classe = table.getS(i, 0);
            String inputChiavi = table.getS(i, 2);
            // Splitting on a single space drops trailing empty strings. "A B" gives two keys. "A
            // B" gives A, an empty string and B. An empty value gives one empty key. A value of
            // only spaces gives length 0, and that row is skipped.
            String[] keys = inputChiavi.split(" ");
            if (keys == null || keys.length == 0) {
                continue;
            }
            SecKeyClass secKeyClass = new SecKeyClass();
            secKeyClass.setId(classe);
            // Arrays.asList wraps the array in a fixed-size list, so adding to these keys later
            // throws UnsupportedOperationException.
            secKeyClass.setKeys(Arrays.asList(keys));
            base.getClasses().add(secKeyClass);
        }

        String jsonArrayBase = "{}";
        try {
            jsonArrayBase = serialize(base);
        } catch (JsonProcessingException e) {
            throw new TechException(e.getMessage());
        }

        return jsonArrayBase;
    }

    // === Facility methods ===

    public static SecKeyBase readFile(String fileName) throws IOException {
        InputStreamReader is = null;
        try {
            ObjectMapper mapper = ConfKeyConfigParser.getMapperWithMixins();
            is = new InputStreamReader(new FileInputStream(fileName), U.UTF8);
            // Returns the result typed only as SecKeyBase; the concrete subclass comes from the
            // mapper's type handling, so callers cast to the type they expect.
            return mapper.readValue(is, SecKeyBase.class);
        } finally {
            U.close(is);
        }
    }

    private static String serialize(SecKeyBase base) throws JsonProcessingException {
        ObjectMapper mapper = ConfKeyConfigParser.getMapperWithMixins();
        return mapper.writeValueAsString(base);
    }

    /**
     * Writes the root tree to fileName and hands the writer to U.close in the finally block,
     * whether or not writing fails.
     */
    private static void writeFile(String fileName, SecKeyConfig root) throws IOException {
        OutputStreamWriter is = null;
        try {
            ObjectMapper mapper = ConfKeyConfigParser.getMapperWithMixins();
            is = new OutputStreamWriter(new FileOutputStream(fileName), U.UTF8);
            mapper.writeValue(is, root);
        } finally {
            U.close(is);
        }
    }

}
