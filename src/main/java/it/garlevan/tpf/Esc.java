package it.garlevan.tpf;

import it.garlevan.tpf.presentation.html.StringEncoder;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Escape dei caratteri speciali, codifica in vari formati.
 * Questa classe  e le sue funzionalità sono utilizzabili anche senza l'uso del TPF.
 *
 */
public class Esc {

    /**
     * Every ISO control character (C0, DEL, C1) becomes an underscore, so the length never changes
     * and a value cannot split a log line. For example "a\nb" becomes "a_b". Null gives an empty
     * string.
     */
    public static String loggable(String codedString) {
        if (codedString == null)
            return "";
        StringBuilder ret = new StringBuilder(codedString.length());
        for (int i=0; i < codedString.length(); i++) {
            char c = codedString.charAt(i);
            if (Character.isISOControl(c))
                ret.append('_');
            else ret.append(c);
        }
        return ret.toString();
    }

    /**
     * Effettua l'urlencode della stringa passata.
     *
     * @param paddedString la stringa da codificare
     * @return la stringa codificata
     */
    public static String urlencode(String paddedString) {
        return Str.urlencode(paddedString);
    }

    /**
     * Effettua l'urldecode della stringa passata.
     *
     * @param codedString la string codificata
     * @return la stringa decodificata
     */
    public static String urldecode(String codedString) {
        return Str.urldecode(codedString);
    }

    /**
     * This matches one or more hour digits, a colon and exactly two minute digits, with optional
     * surrounding whitespace that the group leaves out.
     */
    private static final String PAT_ORE="^\\s*(\\d*\\d:\\d\\d)\\s*$";
    /**
     * This matches a digit string that starts with zero, whose leading zero a spreadsheet would
     * otherwise drop.
     */
    private static final String PAT_NUMERI="^\\s*(0\\d+)\\s*$";

    private static     Pattern oPAT_ORE      = Pattern.compile(PAT_ORE);
    private static     Pattern  oPAT_NUMERI  = Pattern.compile(PAT_NUMERI);

    /**
     * EFFETTUA UNA BONIFICA DELLA STRINGA CERCANDO DI FORNIRE UNA REGOLARIZZAZIONE SUFFICIENTE 
     * PER L'ESTRAZIONE CSV.
     * @param pszSource stringa sorgente
     * @return stringa bonificata
     */
    public static String bonificaStringaCSV(String pszSource) {

        // Double quotes become single quotes so a value cannot close a quoted CSV field.
        // Non-breaking space entities are removed before the patterns are tried.
        pszSource = U.subst(pszSource, "\"", "'");
        pszSource = U.subst(pszSource, "&nbsp;", "");

        String x = pszSource;
        Matcher oMatch = oPAT_ORE.matcher(x);
        if (oMatch.matches()) {
            // Retrieve
            String ore = oMatch.group(1);
            // The group length excludes whitespace, so 4 means a single-digit hour. For example
            // "9:05" becomes "09:05" and then "00:09:05". Longer hours are not padded: "123:45"
            // gives "00:123:45".
            if (ore.length() == 4) {
                // Add one zero
                ore = "0" + ore;
            }
            ore = "00:" + ore;
            x = ore;
        }

        // This test runs on the possibly rewritten value. A rewritten time contains a colon, so at
        // most one of the two rules ever applies. For example " 0123 " becomes "'0123".
        oMatch = oPAT_NUMERI.matcher(x);
        if (oMatch.matches()) {
            // Retrieve
            String altroNum= oMatch.group(1);
            x = "'" + altroNum;
        }

        return x;
    }

    /**
     * IL PARSER NON FIGURA CAPACE DI GESTIRE NORMALMENTE I CARATTERI DEGENERI, QUESTI VENGONO 
     * SOSTITUITI CON LA NOTAZIONE NUMERICA DECIMALE
     * @param sorgente stringa sorgente
     * @return stringa con le entity numeriche
     */
    public static String bonificaXmlEntities(String sorgente) {
        
        // The non-breaking space entity is turned into a plain space first. Otherwise its '&'
        // would be encoded below.
        String pszEntitate = U.subst(sorgente, "&nbsp;", " ");

        StringBuilder sbEntitata= new StringBuilder();

        for (int cnt = 0; cnt < pszEntitate.length(); cnt++) {
            char cChar = pszEntitate.charAt(cnt);

            // Anything outside printable ASCII, and also <, > and &, becomes a decimal entity.
            // This works per UTF-16 unit, so a surrogate pair yields two entities.
            if (cChar < 32  ||  cChar > 126  ||  cChar == '<'  ||  cChar == '>'  ||  cChar == '&') {
                sbEntitata.append("&#").append((int)cChar).append(';');
            } else {
                sbEntitata.append(cChar);
            }
        }
        return sbEntitata.toString();
    }

    /**
     * The reluctant match with DOTALL removes each tag up to its first '>', even across line
     * breaks. Unpaired brackets are removed by the next pattern.
     */
    private static final Pattern  patStripHtml = Pattern.compile("<.+?>", java.util.regex.Pattern.DOTALL);
    private static final Pattern  patStripMajMin = Pattern.compile("[<>]");

    /**
     * Remove all tags (&lt;...&gt;) to the string including in between,
     * then any remaining &lt; or &gt; and every &amp;nbsp;.
     *
     * @param onlyOnStart the source string
     * @return the stripped string
     */
    public static String stripHTMLTags(String onlyOnStart) {
        Matcher oMatcher = patStripHtml.matcher(onlyOnStart); onlyOnStart = oMatcher.replaceAll("");
        oMatcher = patStripMajMin.matcher(onlyOnStart);       onlyOnStart = oMatcher.replaceAll("");
        onlyOnStart = onlyOnStart.replace("&nbsp;", "");
        return onlyOnStart;
    }

    /**
     * This accepts decimal codes of up to 6 digits, hex codes of up to 5 digits, and six named
     * entities. Any other entity is left unchanged.
     */
    private static final Pattern  patHtmlEntity = Pattern.compile("&(?:#(\\d{1,6})|#x([0-9a-fA-F]{1,5})|(amp|lt|gt|quot|apos|nbsp));");

    /**
     * Decodifica le entity HTML contenute in una stringa riportandole all'equivalente UTF-16,
     * pertanto lo stream deve contenere caratteri unicode.
     * L'entity &amp;nbsp; viene sostituita con uno spazio; le entity non riconosciute restano invariate.<br/>
     * Esempio: "&amp;#x21;&amp;#39;&amp;gt;&amp;lt;&amp;amp;&amp;quot;&amp;apos;" => "!'&gt;&lt;&amp;\&quot;'"
     * 
     * @param text stringa sorgente con entity da convertire
     * @return stringa convertita
     */
    public static String decodeHtmlEntities(String text) {
        // With no '&' there can be no entity, so the input is returned as is, including null.
        if (text != null && text.indexOf('&') >= 0) {
            Matcher matcher = patHtmlEntity.matcher(text);
            // Dimensione iniziale stimata per minimizzare le riallocazioni
            var sb = new StringBuilder(text.length());
            while (matcher.find()) {
                String value;
                if (matcher.group(1) != null) {
                    int code = U.cint(matcher.group(1));
                    // The cast keeps only the low 16 bits, so no surrogate pair is produced. For
                    // example "&#65601;" gives 'A'.
                    value = String.valueOf((char) code);
                } else if (matcher.group(2) != null) {
                    int code = Integer.parseInt(matcher.group(2), 16);
                    value = String.valueOf((char) code);
                } else {
                    // Group 3 can only hold the listed names, so the default branch handles just
                    // "nbsp" and gives a space.
                    value = switch (matcher.group(3)) {
                        case "amp"  -> "&";
                        case "lt"   -> "<";
                        case "gt"   -> ">";
                        case "quot" -> "\"";
                        case "apos" -> "'";
                        default     -> " ";
                    };
                }
                // quoteReplacement is required: a decoded '$' or '\' would otherwise be read as a
                // group reference or an escape.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
            }
            matcher.appendTail(sb);
            return sb.toString();
        } else {
            return text;
        }
    }
    
    private static final StringEncoder seJavascriptParam = StringEncoder.asJavascriptParm();

    /**
     * Escapa tutti gli apici ed accenti singoli in modo da preservare il parametro
     * passato alla funzione javascript.
     *
     * @param str stringa sorgente
     * @return stringa convertita
     */
    public static String asJSFnParameter(String str) {
        return seJavascriptParam.process(str);
    }

    private static final StringEncoder seHtmlParam = StringEncoder.quotedHtmlParameter();
    
//    ESCAPE HTML SENZA GESTIRE LA CODIFICA
    public static String asHtmlParameter(String str) {
        return seHtmlParam.process(str);
    }

    /**
     * Converte la stringa separando i parametri da {@code &} e poi ogni parametro
     * in nome e valore mediante la prima occorrenza di {@code =}.
     * La decodifica dei valori e del nome avviene prima di essere inseriti nella mappa.
     * @param text stringa sorgente
     * @return mappa decodificata a partire dai valori
     */
    public static Map<String, String> urldecodeMap(String text) {
        // When a name repeats, the last value wins. What happens to a parameter without '='
        // depends on Str.splitInTwo.
        return Str.split(text, "&").stream().map(param -> Str.splitInTwo(param, "="))
                .collect(Collectors.toMap(
                                pair -> Str.urldecode(pair.first),
                                pair -> Str.urldecode(pair.last),
                (first, second) -> second));
    }

    /**
     * Converte la mappa string=string in una string formattata
     * con codifica dei parametri come {@code param1=value1&param2=value2}.
     * @param map mappa da convertire
     * @return stringa risultante
     */
    public static String urlencodeMap(Map<String, String> map) {
        // A null or empty map gives "&", not an empty string.
        if (map == null || map.isEmpty()) {
            return "&";
        }
        return map.entrySet().stream()
                .map(entry -> Str.str(Str.urlencode(entry.getKey()), "=", Str.urlencode(entry.getValue())))
                .collect(Collectors.joining("&"));
    }

    /**
     * Converte la lista di mappe in una stringa come param1=value1&param2=value2 param3=value3&param4=value4
     * @param list lista da convertire
     * @return stringa risultante
     */
    public static String urlencodeMapList(List<Map<String, String>> list) {
        // A space separates the maps. This relies on urlencode never producing a raw space. Pair
        // order follows each map's iteration order.
        return list.stream().map(Esc::urlencodeMap).collect(Collectors.joining(" "));
    }

    /**
     * Opposto di {@link #urlencodeMapList(List)}
     * @param text stringa sorgente
     * @return lista di mappe
     */
    public static List<Map<String, String>> urldecodeMapList(String text) {
        return Str.split(text, " ").stream()
                .map(Esc::urldecodeMap)
                .collect(Collectors.toList());   
    }

    /**
     * Codifica la stringa sorgente come se fosse per una proprietà di Java. Tutti i caratteri non ASCII (se UTF-8)
     * vengono convertiti in valore esadecimale.
     * @param str stringa sorgente
     * @return stringa codificata
     */
    public static String encodeAsJavaProperty(String str) {
        var sb = new StringBuilder();
        for (char ch : str.toCharArray()) {
            if (ch <= 127) {
                sb.append(ch);
            } else {
                sb.append("\\u");
                sb.append("%04X".formatted((int)ch));
            }
        }
        return sb.toString();
    }

    /**
     * Riporta una stringa convertita con {@link #encodeAsJavaProperty(String)} nello stesso formato dell'input.
     * @param str stringa sorgente
     * @return stringa decodificata
     */
    public static String decodeJavaProperty(String str) {
        var sb = new StringBuilder();
        int i = 0;
        while (i < str.length()) {
            // Four hex digits are assumed to follow. A shorter tail throws
            // StringIndexOutOfBoundsException, and non-hex digits throw NumberFormatException.
            if (str.startsWith("\\u", i)) {
                int value = Integer.parseInt(str.substring(i + 2, i + 6), 16);
                sb.append((char)value);
                i += 6;
            } else {
                sb.append(str.charAt(i));
                i++;
            }    
        }
        return sb.toString();
    }

    // FEISTEL

    private static final Pattern PAT_FEISTEL = Pattern.compile("[0-9a-fA-F]{16}");

    /**
     * This gives each round its own key. Round 0 uses the key unchanged.
     */
    private static long feistelKey(long key, int round) {
        return key ^ (round * 5871781006564002453L);
    }

    /**
     * Only the low 32 bits are returned, so the result can be XORed into a 32-bit half.
     */
    private static long feistelF(long half, long roundKey) {
        long salted = (half ^ roundKey) * 0x9e3779b97f4a7c15L;
        long mixed = (salted ^ (salted >>> 30)) * 0xbf58476d1ce4e5b9L;
        return (mixed ^ (mixed >>> 27)) & 0xffffffffL;
    }

    /**
     * Codifica la rappresentazione primitiva nella rappresentazione Feistel con il numero di round specificato.
     * Una volta scelto il numero di round la scelta deve rimanere immutata perché i due parametri devono essere
     * gli stessi passati a {@link #decodeFeistel(String, long, int)}
     * @param n           numero da codificare
     * @param key         chiave arbitraria di Feistel
     * @param numOfRounds numero di round Feistel
     * @return stringa codificata
     */
    public static String encodeFeistel(long n, long key, int numOfRounds) {
        // The value is split into two 32-bit halves, and each round swaps them. Because of this,
        // decoding needs no inverse of feistelF, only the same key and rounds applied in reverse.
        // The output is always 16 lowercase hex digits: with 0 rounds, 255 gives
        // "00000000000000ff". A negative round count acts like 0.
        long left = (n >>> 32) & 0xffffffffL, right = n & 0xffffffffL;
        for (int round = 0; round < numOfRounds; round++) {
            long altRight = right;
            long altLeft = (left ^ feistelF(right, feistelKey(key, round))) & 0xffffffffL;
            left = altRight;
            right = altLeft;
        }
        return "%016x".formatted((left << 32) | right);
    }

    /**
     * Riporta la stringa codificata con {@link #encodeFeistel(long, long, int)} al numero primitivo.
     * La chiave e il numero di round devono essere gli stessi passati durante la codifica.
     * @param str         stringa codificata
     * @param key         chiave arbitraria di Feistel
     * @param numOfRounds numero di round Feistel
     * @return numero decodificato
     */
    public static long decodeFeistel(String str, long key, int numOfRounds) {
        // Exactly 16 hex digits of either case are required. parseUnsignedLong also accepts tokens
        // above Long.MAX_VALUE, which encoding negative numbers produces.
        if (str == null || !PAT_FEISTEL.matcher(str).matches()) {
            throw new IllegalArgumentException("Not a valid Feistel token: " + str);
        }
        long n = Long.parseUnsignedLong(str, 16);
        long left = (n >>> 32) & 0xffffffffL, right = n & 0xffffffffL;
        // This runs the rounds from last to first, undoing each swap, so the same key and round
        // count restore the original number.
        for (int round = numOfRounds - 1; round >= 0; round--) {
            long altRight = left;
            long altLeft = (right ^ feistelF(left, feistelKey(key, round))) & 0xffffffffL;
            left = altLeft;
            right = altRight;
        }
        return (left << 32) | right;
    }
}
