package it.garlevan.app.queuemetrics.xmlrpc.json.lookup;

/**
 * Brings telephone numbers to the form used to compare and store them (known_numbers.normalized_number).
 */
public class NumberNormalizer {

    private NumberNormalizer() {
    }

    /**
     * Keeps only the digits, so "+41 (0)91-123 45" becomes "4109112345". A null or digit-free
     * number gives "".
     */
    public static String normalize(String number) {
        if (number == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(number.length());
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            // Only ASCII digits count, so a leading "+" is dropped and "+41" and "0041" stay
            // different.
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
