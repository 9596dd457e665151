/*
 * Assembles a SecKeyConfig through chained calls: each category call wraps a value, a description
 * and that category's keys in a new SecKeyCategory and appends it to the single config this
 * builder holds.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SecKeyConfigBuilder {

    private final SecKeyConfig config = new SecKeyConfig();

    public static SecKeyConfigBuilder config() {
        return new SecKeyConfigBuilder();
    }

    public SecKeyConfigBuilder category(String value, String description, SecKey... keys) {
        SecKeyCategory category = new SecKeyCategory();
        category.setValue(value);
        category.setDescription(description);
        List<SecKey> keysList = new ArrayList<SecKey>(Arrays.asList(keys));
        category.setKeys(keysList);
        config.getCategories().add(category);
        return this;
    }

    /**
     * Returns the held instance itself, not a copy.
     */
    public SecKeyConfig build() {
        return config;
    }
}
