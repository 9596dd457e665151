package it.garlevan.app.queuemetrics.caricamento.DataExporters.PdfFonts;

import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.ArabicShapingException;
import com.pdfjet.Bidi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BidiText {

    private static final Logger logger = LoggerFactory.getLogger(BidiText.class);

    /**
     * This is a non-shaping algorithm (regular one), so it does not handle
     * arabic ligatures.
     */
    public static String rewrite(String str) {
        return Bidi.reorderVisually(str);
    }

    /**
     * This is a shaping algorithm: arabic ligatures are shaped before the
     * text is reordered visually.
     */
    public static String rewriteLig(String str) {
        return rewriteLig_flex(str);
    }

    public static String rewriteLig_ok_Arij(String str) {
        // Now it's time to do the auto-shaping for arabic ligature
        int options = 24;
        ArabicShaping LAshaper = new ArabicShaping(options);
        try {
            // If shaping fails the unshaped string is still reversed below.
            str = LAshaper.shape(str);
        } catch (ArabicShapingException ex) {
            logger.error("Arabic shaping failed", ex);
        }

        // From right to left
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        // Reverses the whole string, including any Latin digits or words, which then read
        // backwards.
        sb = sb.reverse();
        return sb.toString();
    }

    // calling Arabic Shaping algorithm here, then reordering visually
    public static String rewriteLig_flex(String str) {
        // Shaping must come first: it replaces letters with their contextual presentation forms,
        // which reordering would otherwise split from their neighbours.
        str = arabShape(str);
        return reorderFuckingVisually(str);
    }

    /**
     * Applies arabic shaping; on failure the input is returned unchanged.
     */
    public static String arabShape(String str) {

        // Now it's time to do the auto-shaping for arabic ligature
        int options = 24;
        ArabicShaping LAshaper = new ArabicShaping(options);
        try {
            // On an ArabicShapingException the text is returned unshaped, so callers always get a
            // string back.
            return LAshaper.shape(str);
        } catch (ArabicShapingException ex) {
            logger.error("Error shaping " + toCodePoints(str), ex);
            return str;
        }
    }

    public static String reverseFuckingString(String str) {

        StringBuilder rtlString = new StringBuilder();
        StringBuilder newString = new StringBuilder();
        // Unlike reorderFuckingVisually this keeps the overall order and only flips each maximal
        // run of RTL code points; non-RTL code points stay where they are.
        for (int codePoint : str.codePoints().toArray()) {

            if (isRTL(codePoint)) {
                rtlString.appendCodePoint(codePoint);
            } else {
                // each run of RTL characters is reversed in place
                rtlString.reverse();
                newString.append(rtlString);
                newString.appendCodePoint(codePoint);
                rtlString = new StringBuilder();
            }
        }
        // Flushes a trailing RTL run that no non-RTL code point closed.
        rtlString.reverse();
        newString.append(rtlString);
        return newString.toString();
    }

    public static String reorderFuckingVisually(String input) {
        StringBuilder resultBuilder = new StringBuilder();
        StringBuilder ltrBuffer = new StringBuilder();

        // Walks the input backwards one char at a time, so RTL chars come out in reverse order
        // while each LTR run is buffered and flipped back to reading order. Example: "ab" + two
        // Arabic letters X Y gives "YXab".
        for (int i = input.length() - 1; i >= 0; i--) {
            char currentChar = input.charAt(i);

            // Works on UTF-16 chars, not code points, so the supplementary Arabic ranges in
            // isArabic never match here and surrogate pairs land in the LTR buffer.
            if (!isRTL(currentChar)) {
                ltrBuffer.append(currentChar);
            } else {
                if (ltrBuffer.length() > 0) {
                    resultBuilder.append(ltrBuffer.reverse());
                    ltrBuffer.setLength(0);
                }
                resultBuilder.append(currentChar);
            }
        }

        // Flushes the LTR run found at the start of the input; it ends up last in the result.
        resultBuilder.append(ltrBuffer.reverse());

        return resultBuilder.toString();
    }

    private static boolean isRTL(int codePoint) {
        return isHebrew(codePoint) || isArabic(codePoint);
    }

    private static boolean isHebrew(int codePoint) {
        // Covers Hebrew points and letters up to the gershayim punctuation.
        return codePoint >= 0x0591 && codePoint <= 0x05F4;
    }

    /**
     * Returns true if the specified character is Arabic, false otherwise.
     *
     * @param codePoint the char to check.
     * @return true if this is an Arabic character.
     */
    public static boolean isArabic(int codePoint) {
        // Arabic (0600 – 06FF)
        // Arabic Supplement (0750 – 077F)
        // Arabic Extended-A (08A0 – 08FF)
        // Arabic Presentation Forms-A (FB50 – FDFF)
        // Arabic Presentation Forms-B (FE70 – FEFF)
        // Rumi Numeral Symbols (10E60 – 10E7F)
        // Indic Siyaq Numbers (1EC70 – 1ECBF)
        // Ottoman Siyaq Numbers (1ED00 – 1ED4F)
        // Arabic Mathematical Alphabetic Symbols (1EE00 – 1EEFF)
        return (codePoint >= 0x0600 && codePoint <= 0x06FF) ||
                (codePoint >= 0x0750 && codePoint <= 0x077F) ||
                (codePoint >= 0x08A0 && codePoint <= 0x08FF) ||
                (codePoint >= 0xFB50 && codePoint <= 0xFDFF) ||
                (codePoint >= 0xFE70 && codePoint <= 0xFEFF) ||
                (codePoint >= 0x10E60 && codePoint <= 0x10E7F) ||
                (codePoint >= 0x1EC70 && codePoint <= 0x1ECBF) ||
                (codePoint >= 0x1ED00 && codePoint <= 0x1ED4F) ||
                (codePoint >= 0x1EE00 && codePoint <= 0x1EEFF);
    }

    public static String toCodePoints(String str) {

        StringBuilder sb = new StringBuilder();

        for (int codePoint : str.codePoints().toArray()) {

            if (codePoint > 128) {
                String hexString = Integer.toHexString(codePoint).toUpperCase();
                sb.append("\\u").append(hexString);
            } else {
                sb.appendCodePoint(codePoint);
            }
        }

        return sb.toString();
    }


}
