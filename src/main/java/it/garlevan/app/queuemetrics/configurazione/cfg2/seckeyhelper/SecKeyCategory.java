package it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of security keys; value names the group, description is a message key until the parser
 * translates it.
 */
public class SecKeyCategory extends SecKeyBase {

    /**
     * value and description start null, unlike keys, which starts as an empty list.
     */
    private String value;

    private String description;

    private List<SecKey> keys = new ArrayList<SecKey>();

    public SecKeyCategory() {
        // Must match the name registered for this class in SecKeyJsonMixIn.
        super.setBlockId("category");
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<SecKey> getKeys() {
        return keys;
    }

    /**
     * The caller's list is kept itself, so later changes to it show here.
     */
    public void setKeys(List<SecKey> keys) {
        this.keys = keys;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SecKeyCategory{");
        sb.append("value='").append(value).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", keys=").append(keys);
        // blockId is the inherited field set to "category" in the constructor.
        sb.append(", blockId='").append(blockId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
