package ch.garlevan.tpf.dbcreator.dbtest;

/**
 * One column of a table, as described by DESCRIBE.
 */
public class DatabaseFieldInfo {
    /**
     * table is the table described; the other fields mirror DESCRIBE's columns.
     */
    public String table;
    public String field;
    public String type;
    public String tnull;
    public String key;
    public String defaults;
    public String extra;
}
