/*
 * Holds one security key: its value, a description, the values of the keys listed as its parents
 * and the values of keys it is not compatible with. The constructor stamps blockId with "key". The
 * static of method and the with methods let a whole key table be written as one chained
 * expression.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SecKey extends SecKeyBase {

    public static final String key = "key";

    private String value;

    private String description;

    /**
     * Both lists start empty, so a key built only through of still carries empty lists rather than
     * null.
     */
    private List<String> parents = new ArrayList<String>();

    private List<String> notcompatibles = new ArrayList<String>();

    public SecKey() {
        super.setBlockId(key);
    }

    public static SecKey of(String value, String description) {
        SecKey secKey = new SecKey();
        secKey.setValue(value);
        secKey.setDescription(description);
        return secKey;
    }

    /**
     * Replaces the list with a new ArrayList copied from the arguments, so later edits never touch
     * the varargs array; calling it with no arguments gives an empty list.
     */
    public SecKey withParents(String... parents) {
        this.parents = new ArrayList<String>(Arrays.asList(parents));
        return this;
    }

    public SecKey withNotcompatibles(String... notcompatibles) {
        this.notcompatibles = new ArrayList<String>(Arrays.asList(notcompatibles));
        return this;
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

    public List<String> getParents() {
        return parents;
    }

    /**
     * Stores the given list itself without copying it, so getParents then returns that same object
     * and changes to it show up here.
     */
    public void setParents(List<String> parents) {
        this.parents = parents;
    }

    public List<String> getNotcompatibles() {
        return notcompatibles;
    }

    public void setNotcompatibles(List<String> notcompatibles) {
        this.notcompatibles = notcompatibles;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SecKey{");
        sb.append("value='").append(value).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", parents=").append(parents);
        sb.append(", notcompatibles=").append(notcompatibles);
        sb.append(", blockId='").append(blockId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
