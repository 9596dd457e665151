package it.garlevan.tpf.transaction.cs.pub;

/**
 * A licence that passed verification: its id and the text it carries.
 */
public class LicEntry {
    public final String id;
    public final String text;

    public LicEntry(String id, String text) {
        this.id = id;
        this.text = text;
    }

    @Override
    public String toString() {
        // The text is printed in full.
        return "LicEntry{id='" + id + "', text='" + text + "'}";
    }
}
