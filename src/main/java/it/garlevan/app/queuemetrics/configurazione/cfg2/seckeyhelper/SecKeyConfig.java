/*
 * Root of the key definition tree, tagged with blockId "config"; SecKeyConfigBuilder appends one
 * SecKeyCategory per category call to the list that getCategories returns.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper;

import java.util.ArrayList;
import java.util.List;

public class SecKeyConfig extends SecKeyBase {

    public static final String rootName = "config";

    /**
     * Keeps categories in the order they were added, and serialization follows that order.
     */
    private List<SecKeyCategory> categories = new ArrayList<SecKeyCategory>();

    public SecKeyConfig() {
        super.setBlockId(rootName);
    }

    public List<SecKeyCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<SecKeyCategory> categories) {
        this.categories = categories;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SecKeyConfig{");
        sb.append("blockId='").append(blockId).append('\'');
        sb.append(", categories=").append(categories);
        sb.append('}');
        return sb.toString();
    }
}
