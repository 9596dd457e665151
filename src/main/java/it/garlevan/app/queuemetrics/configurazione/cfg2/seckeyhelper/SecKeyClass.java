package it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The security keys held by one user class (id is arch_classes.id_classe).
 */
public class SecKeyClass extends SecKeyBase {

    /**
     * id starts null and prints as 'null' in toString until set.
     */
    private String id;

    /**
     * Starts as an empty list, so toString prints [] rather than null before keys are set.
     */
    private List<String> keys = new ArrayList<String>();

    public SecKeyClass() {
        // Must match the name registered for this class in SecKeyJsonMixIn.
        super.setBlockId("secKeyClass");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getKeys() {
        return keys;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SecKeyClass{");
        sb.append("id='").append(id).append('\'');
        sb.append(", keys=").append(keys);
        sb.append(", blockId='").append(blockId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
