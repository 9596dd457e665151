/*
 * Maps types to the strings they are stored as in a database: implementers supply toDatabaseValue,
 * and the static helpers find the candidate matching a stored string or turn an array into those
 * strings.
 */
package it.garlevan.tpf.common.interfaces;

public interface WithPersistentDatabaseValue {

    public String toDatabaseValue();

    /**
     * Returns the Enum, given a string
     * @param str Value to check
     * @return The corresponding enum
     */
    public static <T extends WithPersistentDatabaseValue> T fromDatabaseValue(String str, T[] possibilities, T valueIfNull) {
        for (T value : possibilities) {
            if (value.toDatabaseValue().equals(str)) {
                return value;
            }
        }
        // A null valueIfNull means no fallback, so any unmatched string, null included, throws
        // IllegalArgumentException.
        if (valueIfNull==null) {
            throw new IllegalArgumentException("Cannot build from: "+str);
        }
        return valueIfNull;
    }

    public static String[] toStringArray(WithPersistentDatabaseValue[] a) {
        if (a==null || a.length==0) {
            return new String[]{};
        }
        String[] out = new String[a.length];
        for (int t=0;t<a.length;t++) {
            out[t] = a[t].toDatabaseValue();
        }
        return out;
    }

}
