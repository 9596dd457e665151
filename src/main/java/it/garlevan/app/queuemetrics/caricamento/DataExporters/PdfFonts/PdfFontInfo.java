/*
 * Picks and builds the pdfjet fonts used for one PDF export, based on the report locale's
 * language. initialize maps the language to one font name and a size factor. unicodeSingle then
 * passes that single name to info, which registers seven fonts at fixed base sizes scaled by the
 * factor. Each registration goes through registerFont, which wraps registerFont_ and falls back to
 * Courier when loading fails. The public font fields and the two script flags on the returned
 * instance are the result; initialize sets the flags only for Hebrew and Arabic.
 */
package it.garlevan.app.queuemetrics.caricamento.DataExporters.PdfFonts;

import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.PDF;

import java.io.BufferedInputStream;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Information on which fonts are used
 *
 */
public class PdfFontInfo {

    // Initialization

    private static final Logger logger = LoggerFactory.getLogger(PdfFontInfo.class);

    // Size factor of fonts
    public static final float NORMAL_SIZE_FACTOR = 1f;
    /**
     * Multiplies the base point sizes in info; for example, a 12-point title becomes 8.4 for Asian
     * locales and 15.6 for Arabic.
     */
    public static final float ASIAN_SIZE_FACTOR = 0.7f;
    public static final float ARABIC_SIZE_FACTOR = 1.3f;

    /**
     * initialize compares these codes case-insensitively against locale.getLanguage(); Hebrew and
     * Arabic are literal codes rather than Locale constants.
     */
    public static final String CHINESE = Locale.SIMPLIFIED_CHINESE.getLanguage();
    public static final String JAPANESE = Locale.JAPANESE.getLanguage();
    public static final String KOREAN = Locale.KOREAN.getLanguage();
    public static final String HEBREW = "iw";
    public static final String ARABIC = "ar";
    public static final String ENGLISH = Locale.ENGLISH.getLanguage();


    // CJK font name prefixes
    public static final String CJK_CHINESE_SIMPLIFIED = "STHeitiSC";
    /**
     * registerFont_ tests font names with startsWith against these prefixes. Any suffixed variant
     * takes the CJK branch, such as the -Light, -Regular and -Medium defaults below or a -Bold
     * name built by info.
     */
    public static final String CJK_JAPANESE = "KozMinProVI";
    public static final String CJK_KOREAN = "AdobeMyungjoStd";

    /**
     * Latin, Cyrillic, Hebrew and Arabic all share DejaVuSans, which registerFont_ loads from a
     * bundled TrueType resource rather than as a core font.
     */
    public static final String DEFAULT_LATIN_RU_IL = "DejaVuSans";
    public static final String DEFAULT_ARABIC = "DejaVuSans";
    public static final String DEFAULT_CHINESE = CJK_CHINESE_SIMPLIFIED + "-Light";
    public static final String DEFAULT_JAPANESE = CJK_JAPANESE + "-Regular";
    public static final String DEFAULT_KOREAN = CJK_KOREAN + "-Medium";

    /**
     * All seven fields stay null until info assigns them; after that none is null, because
     * registerFont either returns a font or throws.
     */
    public Font titleFont = null;
    public Font subTitleFont = null;
    public Font headerFont = null;
    public Font normFont = null;
    public Font boldFont = null;
    public Font pageTopFont = null;
    public Font pageFooterFont = null;

    /**
     * This fields signals that the current font is an RTL one, and that text
     * should be reversed/
     */
    public boolean script_rtl = false;
    /**
     * initialize sets this true, together with script_rtl, only for Arabic; Hebrew sets script_rtl
     * alone.
     */
    public boolean script_arabic = false;

    /**
     * Factory method
     *
     * @param pdf
     * @param titleFontName
     * @param subTitleFontName
     * @param headerFontName
     * @param normFontName
     * @param pageTopFontName
     * @param pageFooterFontName
     * @param sizeFactor
     * @return
     */
    public static PdfFontInfo info(PDF pdf,
                                   String titleFontName, String subTitleFontName, String headerFontName,
                                   String normFontName, String pageTopFontName, String pageFooterFontName, float sizeFactor) {
        // Base sizes are 12 for the title and page top, 10 for the subtitle, 6 for the header,
        // normal and bold fonts and 5 for the footer, each times sizeFactor. The subtitle, page
        // top and footer are italic. The bold name is normFontName plus "-Bold": DejaVuSans
        // becomes DejaVuSans-Bold, which has its own resource, and Helvetica becomes the core font
        // Helvetica-Bold.
        PdfFontInfo i = new PdfFontInfo();
        i.titleFont = i.registerFont(pdf, titleFontName, 12 * sizeFactor, false);
        i.subTitleFont = i.registerFont(pdf, subTitleFontName, 10 * sizeFactor, true);
        i.headerFont = i.registerFont(pdf, headerFontName, 6 * sizeFactor, false);
        i.normFont = i.registerFont(pdf, normFontName, 6 * sizeFactor, false);
        i.boldFont = i.registerFont(pdf, normFontName + "-Bold", 6 * sizeFactor, false);
        i.pageTopFont = i.registerFont(pdf, pageTopFontName, 12 * sizeFactor, true);
        i.pageFooterFont = i.registerFont(pdf, pageFooterFontName, 5 * sizeFactor, true);
        return i;
    }

    /**
     * Shortcut for unicode fonts
     *
     * @param pdf
     * @param fontName
     * @return
     */
    public static PdfFontInfo unicodeSingle(PDF pdf, String fontName, float sizeFactor) {
        return PdfFontInfo.info(pdf,
                fontName, fontName, fontName, fontName, fontName, fontName, sizeFactor);
    }

    /**
     * Chooses the fonts for the given locale
     *
     * @param locale
     */
    public static PdfFontInfo initialize(PDF pdf, Locale locale) {

        // "jp" is accepted as an extra alias for Japanese. Any other language, English included,
        // falls through to DejaVuSans at normal size.
        String language = locale.getLanguage();

        if (language.equalsIgnoreCase(CHINESE)) {

            // We have to use unicode fonts
            return PdfFontInfo.unicodeSingle(pdf, DEFAULT_CHINESE, ASIAN_SIZE_FACTOR);

        } else if (language.equalsIgnoreCase(KOREAN)) {

            // We have to use unicode fonts
            return PdfFontInfo.unicodeSingle(pdf, DEFAULT_KOREAN, ASIAN_SIZE_FACTOR);

        } else if (language.equalsIgnoreCase(JAPANESE) || language.equalsIgnoreCase("jp")) {

            // We have to use unicode fonts
            return PdfFontInfo.unicodeSingle(pdf, DEFAULT_JAPANESE, ASIAN_SIZE_FACTOR);

        } else if (language.equalsIgnoreCase(HEBREW)) {

            // We have to use unicode fonts
            PdfFontInfo pfi = PdfFontInfo.unicodeSingle(pdf, DEFAULT_LATIN_RU_IL, NORMAL_SIZE_FACTOR);
            // Hebrew keeps the normal size and only marks the text as right-to-left.
            pfi.script_rtl = true;
            return pfi;

        } else if (language.equalsIgnoreCase(ARABIC)) {

            // We have to use unicode fonts
            PdfFontInfo pfi = PdfFontInfo.unicodeSingle(pdf, DEFAULT_ARABIC, ARABIC_SIZE_FACTOR);
            pfi.script_rtl = true;
            pfi.script_arabic = true;
            return pfi;

        } else {

            // We can use the standard fonts with no problem
            return PdfFontInfo.unicodeSingle(pdf, DEFAULT_LATIN_RU_IL, NORMAL_SIZE_FACTOR);

        }


    }


    /**
     * Creates the font: CJK fonts by name, DejaVuSans from the bundled files,
     * anything else as a PDF core font.
     *
     * @throws Exception
     */
    private Font registerFont_(PDF pdf, String fontName, float size, boolean italic) throws Exception {

        Font f = null;

        // CJK names are passed to pdfjet by name with -1 as the third argument; all other names go
        // through the switch below.
        if (fontName.startsWith(CJK_CHINESE_SIMPLIFIED) ||
                fontName.startsWith(CJK_JAPANESE) ||
                fontName.startsWith(CJK_KOREAN)) {

            f = new Font(pdf, fontName, -1);

        } else {

            switch (fontName) {

                case "DejaVuSans":
                    // getResourceAsStream resolves the file name relative to this class's package,
                    // so the TTF files must sit beside this class on the classpath.
                    f = new Font(pdf, new BufferedInputStream(
                            this.getClass().getResourceAsStream("DejaVuSans.ttf")), true);
                    break;
                case "DejaVuSans-Bold":
                    f = new Font(pdf, new BufferedInputStream(
                            this.getClass().getResourceAsStream("DejaVuSans-Bold.ttf")), true);
                    break;

                // Names other than the two DejaVuSans files are matched exactly, case included,
                // against the 14 PDF core font names.
                default:

                    // PDF Core Standard Fonts
                    switch (fontName) {
                        case "Courier":
                            f = new Font(pdf, CoreFont.COURIER);
                            break;
                        case "Courier-Bold":
                            f = new Font(pdf, CoreFont.COURIER_BOLD);
                            break;
                        case "Courier-Oblique":
                            f = new Font(pdf, CoreFont.COURIER_OBLIQUE);
                            break;
                        case "Courier-BoldOblique":
                            f = new Font(pdf, CoreFont.COURIER_BOLD_OBLIQUE);
                            break;
                        case "Helvetica":
                            f = new Font(pdf, CoreFont.HELVETICA);
                            break;
                        case "Helvetica-Bold":
                            f = new Font(pdf, CoreFont.HELVETICA_BOLD);
                            break;
                        case "Helvetica-Oblique":
                            f = new Font(pdf, CoreFont.HELVETICA_OBLIQUE);
                            break;
                        case "Helvetica-BoldOblique":
                            f = new Font(pdf, CoreFont.HELVETICA_BOLD_OBLIQUE);
                            break;
                        case "Symbol":
                            f = new Font(pdf, CoreFont.SYMBOL);
                            break;
                        case "Times-Roman":
                            f = new Font(pdf, CoreFont.TIMES_ROMAN);
                            break;
                        case "Times-Bold":
                            f = new Font(pdf, CoreFont.TIMES_BOLD);
                            break;
                        case "Times-BoldItalic":
                            f = new Font(pdf, CoreFont.TIMES_BOLD_ITALIC);
                            break;
                        case "Times-Italic":
                            f = new Font(pdf, CoreFont.TIMES_ITALIC);
                            break;
                        case "ZapfDingbats":
                            f = new Font(pdf, CoreFont.ZAPF_DINGBATS);
                            break;

                        // This is a disastrous default...
                        default:
                            // An unknown name does not throw here: it is logged and becomes
                            // Courier, so the fallback in registerFont is not reached for it.
                            logger.error("Unknown font: '" + fontName + "' - using Courier instead - expect rendering issues.");
                            f = new Font(pdf, CoreFont.COURIER);
                            break;


                    }

                    break;

            }

        }


        // Size and italic are applied after creation on every branch, so Courier substitutes also
        // get the requested size and style.
        f.setSize(size);
        f.setItalic(italic);
        return f;

    }

    /**
     * Never returns null. Any exception from registerFont_ is logged and replaced by Courier at
     * the same size and italic setting. Only if that also fails does it throw
     * IllegalArgumentException, which propagates out of info and initialize.
     */
    public Font registerFont(PDF pdf, String fontName, float size, boolean italic) {

        try {
            return registerFont_(pdf, fontName, size, italic);
        } catch (Exception e) {
            logger.error("Cannot register font " + fontName + "/" + size, e);

            try {
                Font f = new Font(pdf, CoreFont.COURIER);
                f.setSize(size);
                f.setItalic(italic);
                return f;
            } catch (Exception fallbackError) {
                logger.error("Cannot even register system font COURIER/" + size, fallbackError);
                throw new IllegalArgumentException("Unrecoverable error with fonts");
            }

        }

    }
}
