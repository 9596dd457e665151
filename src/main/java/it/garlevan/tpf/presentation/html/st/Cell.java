package it.garlevan.tpf.presentation.html.st;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The contents of a table cell.
 * Includes basic decorations and an apt labelling of the value type so that it can be sorted appropriately.
 * Instances are immutable. Each factory method creates a new one.
 * Can be constructed from values/etc. or from a TD string
 */
public class Cell {

    public final Alignment alignment;
    public final Contents  contents;
    public final Typography typography;
    public final Alarm      alarm;
    public final String value;
    public final String width;

    public Cell(String value, Contents contents, Alignment alignment, Typography typography, Alarm alarm, String width) {
        this.alignment = alignment;
        this.alarm = alarm;
        this.contents = contents;
        this.typography = typography;
        this.value = value;
        this.width = width;
    }

    // TODO: potrebbe ciucciarsi gli stilistici se c'è un valore indicato fra le tante possibilità;
    //  deve analizzare prima il "class" con le varie opzioni e poi andare dritto verso, anche perché i dati ricevuti possono essere sia così, sia dal decoratore
    static final Pattern pxTD = Pattern.compile("^\\s*<td(.+?)>(.*)</td>\\s*$", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    static final Pattern pxWidth = Pattern.compile("width:\\s*(\\w+)", Pattern.CASE_INSENSITIVE); // <td style='width: 200px;'>
    static final Pattern pxAlignCss = Pattern.compile("text-align:\\s*(\\w+)", Pattern.CASE_INSENSITIVE); // <td style='text-align: right'>
    static final Pattern pxAlignAttr = Pattern.compile("align\\s*=\\s*'*\\\"*(\\w+)", Pattern.CASE_INSENSITIVE); // <td align='right'>
    static final Pattern pxAlarm = Pattern.compile("class='*(\\w+)", Pattern.CASE_INSENSITIVE); // <td class=stDataRed

    /**
     * If the input is not a single td element, it is kept whole as HTML_TD content with default
     * styling and no width.
     */
    public static Cell asHtml(String htmlTd) {
        final Matcher m = pxTD.matcher(htmlTd);
        if (!m.matches()) return new Cell(htmlTd, Contents.HTML_TD, Alignment.LEFT, Typography.NORMAL, Alarm.NONE, ""); // Fallback
        final String attributes = m.group(1);
        // Group 2 is greedy and the pattern is anchored, so everything up to the final closing td
        // becomes the contents.
        final String contents = m.group(2).trim();
        final Alignment align = getAlignmentFromTd(attributes);
        final Alarm alarm = getAlarmFromTd(attributes);
        final String width = getWidthFromTd(attributes);
        return new Cell(contents, Contents.HTML_TD, align, Typography.NORMAL, alarm, width);
    }

    private static Alignment getAlignmentFromTd(String attributes) {
        String stA = getGroup1For(pxAlignCss, attributes);
        // The CSS text-align takes precedence over the align attribute. Anything other than right
        // or center falls back to LEFT.
        if (stA.isEmpty()) stA = getGroup1For(pxAlignAttr, attributes); // Second try
        return switch (stA) {
            case "right" -> Alignment.RIGHT;
            case "center" -> Alignment.CENTER;
            default -> Alignment.LEFT; // per ora
        };
    }

    private static Alarm getAlarmFromTd(String attributes) {
        // getGroup1For lowercases its result, so these cases must stay lowercase even though the
        // emitted classes are camel case.
        return switch (getGroup1For(pxAlarm, attributes)) {
            case "stdatared" -> Alarm.RED;
            case "stdatayellow" -> Alarm.YELLOW;
            default -> Alarm.NONE;
        };
    }
    private static String getWidthFromTd(String attributes) { return getGroup1For(pxWidth, attributes); }

    private static String getGroup1For(Pattern p, String s) {
        final Matcher m = p.matcher(s);
        // Only the first match is used. The result is trimmed and lowercased, and an empty string
        // means no match.
        if (m.find()) return m.group(1).toLowerCase().trim();
        else return "";
    }



    // TODO: Ha senso tenere il produce? Se non dovesse piu' esserci per il Transactor evita problemi un po' come la freccia nel titolo
    public static Cell asValue(String stValue, Alignment alignment, Typography typography, Alarm alarm) {
        return new Cell(stValue, Contents.TEXT, alignment, typography, alarm, "");
    }

    public static Cell asPlainTextValue(String stValue) {
        return new Cell(stValue, Contents.TEXT, Alignment.LEFT, Typography.NORMAL, Alarm.NONE, "");
    }

    // TODO: Ha senso avere una cella "vuota"?
    public static Cell empty() { return asPlainTextValue(""); }
    public static Cell error() { return asPlainTextValue("-ERROR-"); }

    public static Cell asIntValue(int iValue) { return asNumericValue(iValue, Contents.NUMBER); }

    // TODO: forse possiamo fare una taglia unica? Basta che non ci cada il mondo quando arriva il decoratore
    public static Cell asNumericValue(int iValue, Contents contents) {
        // Every numeric factory aligns the value RIGHT, whatever the contents type.
        return new Cell(Str.s(iValue), contents , Alignment.RIGHT, Typography.NORMAL, Alarm.NONE, "");
    }

    //
    //   Generatori di output
    //

    // TODO: nel caso utilizziamo i nomi, puo' valere la pena un metodo "forTransactor" ?
    //  Pensiamo a una select con @select.optional!! Migliora la qualita' della vita!

    public String toHtmlTD(DateTimeLocalizer dtl) {
        final List<String> classes = new ArrayList<String>();
        final List<String> styles = new ArrayList<String>();
        // The width goes into a width attribute, not into a style. An empty width omits the
        // attribute.
        final String stWidth = width.isEmpty() ? "" : Str.str(" width='", width, "'");

        switch (alarm) {
            case RED     -> classes.add("stDataRed");
            case YELLOW  -> classes.add("stDataYellow");
            // The NONE alarm still emits the stData class, so classes is never empty.
            default      -> classes.add("stData");
        }
        switch (alignment) {
            case LEFT    -> styles.add("text-align: left");
            case CENTER  -> styles.add("text-align: center");
            case RIGHT   -> styles.add("text-align: right");
            default      -> {}
        }
        switch (typography) {
            case BOLD         -> styles.add("font-weight: bold");
            case BOLD_ITALICS -> styles.add("font-weight: bold; font-style: italic");
            case ITALICS      -> styles.add("font-style: italic");
            default           -> {}
        }

        String lvalue = toLocalizedValue(dtl);
        // Considera il fatto che non si vuole rischiare se il value è una riga HTML.
        if (contents != Contents.HTML_TD) lvalue = Str.safeHtml(lvalue);

        final String stClasses = classes.isEmpty() ? "" : Str.str(" class='", Str.join(classes, " "), "'");
        final String stStyles = styles.isEmpty() ? "" : Str.str(" style='", Str.join(styles, "; "), "'");
        return Str.str(
                "<td", stClasses, stStyles, stWidth, ">", lvalue, "</td>"
        );
        // TODO: forse dovremmo fare una stringbuilder
        // TODO: e comunque, questo sarà un metodo esteso a parte!
        // comunque qui bisogna gestire class + style + alignment + typography
    }

    public String toLocalizedValue(DateTimeLocalizer dtl) {
        return switch (contents) {
            // A parsed td is already formatted markup, so it is passed through without
            // localization.
            case HTML_TD -> toRawValue(); // Tanto, ormai è da solo e non può essere localizzato
            default      -> contents.localize(dtl, value);
        };
    }

    /*
    I valori da localizzare necessitano di particolari formattazioni in cui la localizzazione e' essenziale.
    Si pensi alla data, dove alcuni formati possibili sono:
    - dd/MM/YYYY (ITA)
    - MM/dd/YYYY (ENG)
    - YYYY/dd/MM (alcune lingue asiatiche)
    Altri esempi possono essere i formati delle valute o dei numeri, visti anche i separatori decimali (1.23 vs 1,23)
    Da notare che questo tipo di valori può creare ulteriori problemi agli ordinamenti, sia lato UI (a causa del formato)
    sia lato server.
    Dunque, i valori di partenza potrebbero subire differenti trasformazioni a seconda di dove sono localizzati.
    Proviamo a sintetizzare una tabella delle trasformazioni principali:
    Originale LTable -> Versione LTable (migliora smistamento SQL...) -> versione HTML (migliora smistamento client...)
    ===============================================================================================================================
    100 (int.) | 10000 (mille centesimi...) | 1.000,00 (ITA) 1,000.00 (ENG)
    19 (ore)   | 00:00:00 00:19:00          | 00 ore 19:00 (ITA) 19:00:00 (ENG)
    1518638236 | 2018-02-14 18:23:56        | 14/02/2018 18:23:56 (ITA) 02/14/2018 18:23:56 (ENG)
    1518638236 | 2018-02-14 18:23:56        | mercoledì, 14 febbraio 2018 18:23:56 (ITA) Wednesday, February 14th, 2018, 18:23:56 (ENG)
    1518638236 | 2018-02-14 18:23:56        | mer, 14 febbr, 18 18:23:56 (ITA) Wed, 14 Feb, 18 6:23p.m. (ENG)
     */

    public String toRawValue() { return value; }

    @Override
    public String toString() {
        return "Cell{" +
                "alignment=" + alignment +
                ", contents=" + contents +
                ", typography=" + typography +
                ", alarm=" + alarm +
                ", value='" + value + '\'' +
                ", width='" + width + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Cell cell = (Cell) o;
        return alignment == cell.alignment &&
                contents == cell.contents &&
                typography == cell.typography &&
                alarm == cell.alarm &&
                value.equals(cell.value) &&
                width.equals(cell.width);
    }

    @Override
    public int hashCode() {
        return Objects.hash(alignment, contents, typography, alarm, value, width);
    }

    public enum Contents {
        HTML_TD,         // Already contains the <TD> tag - usually, not for business tables
        TEXT,            // It's a single value
        LOCALIZED_TEXT,  // The value is a key in the Lang items
        NUMBER,          // It's a number
        FLOAT,           // Float number
        PERCENTAGE,      // It's a number to be printed as percentage (eg: 0.90 = 90%)
        DAY_OF_WEEK,     // Day of Week/month/year denoted by a number
        MONTH_IN_YEAR,
        DATE_COMPLETE,
        DATE_SHORT,
        DATE_NORMAL,
        DATE_TIME,
        DATE_TIME_SHORT,
        HMS_DURATION;     // Duration expressed in Hours/Minutes/Secs starting from an INT

        public boolean containsTimestamp() {
            return switch(this) {
                case DATE_COMPLETE, DATE_SHORT, DATE_NORMAL, DATE_TIME, DATE_TIME_SHORT -> true;
                default -> false;
            };
        }

        /**
         * Applies localization to a text
         */
        public String localize(DateTimeLocalizer dtl, String text) {
            return switch (this) {
                case TEXT           -> text;
                case LOCALIZED_TEXT -> dtl.getLDecoder().k(text);
                // Numbers and dates are parsed from the raw text, so the stored value must be the
                // unformatted form.
                case NUMBER         -> dtl.getNumber(U.clng(text));
                case FLOAT          -> dtl.getNumber(U.cfloat(text));
                // The fraction is scaled to a percent, e.g. "0.9" gives 90 and is formatted with a
                // "%" suffix.
                case PERCENTAGE     -> Str.j(dtl.getNumber(U.cfloat(text) * 100f), "%");
                case DAY_OF_WEEK    -> dtl.getDOW(U.cint(text));
                case MONTH_IN_YEAR  -> dtl.getMonth(U.cint(text));
                case DATE_COMPLETE  -> dtl.getDateComplete(U.cint(text));
                case DATE_SHORT     -> dtl.getDateCompleteShort(U.cint(text));
                case DATE_NORMAL    -> dtl.getDateNormal(U.cint(text));
                case DATE_TIME      -> dtl.getDateTime(U.cint(text));
                case DATE_TIME_SHORT -> dtl.getDateTimeShort(U.cint(text));
                case HMS_DURATION   -> dtl.getHMSduration(U.cint(text));
                // Every constant is listed above, so this branch is reached only if a new constant
                // is added without a case.
                default -> throw new IllegalArgumentException("Cannot localize cell of type " + this + " v:'" + text + "'");
            };

        }
    }

    public interface CellTextFormatting {}

    public enum Alignment implements CellTextFormatting { LEFT, CENTER, RIGHT }

    public enum Typography implements CellTextFormatting { NORMAL, BOLD, ITALICS, BOLD_ITALICS; }

    public enum Alarm implements CellTextFormatting { NONE, YELLOW, RED; }

}
