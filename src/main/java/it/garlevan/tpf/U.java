package it.garlevan.tpf;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LLazyIntList;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility varie
 */
public class U {

    /**
     * The charset is resolved once when the class loads, and is used for HTTP bodies.
     */
    public static final Charset UTF8 = utf8();

    private static final Logger logger = LoggerFactory.getLogger(U.class);

    /**
     * A single Random is shared by all callers and handed out through getSharedRandom. It is not
     * suited to secrets.
     */
    private static final Random rnd = new Random();

    /**
     * Formati data/ora predefiniti.
     */
    public static final String DATA_DB = "yyyy-MM-dd";
    public static final String DATA_ITA = "dd/MM/yyyy";
    public static final String DATA_ORA = "HH:mm:ss";
    public static final String DATA_TIMESTAMP = "yyyy-MM-dd.HH:mm:ss";
    public static final String DATA_MYSQL = "yyyy-MM-dd HH:mm:ss";
    public static final String DATA_ORA_ITA = "dd/MM/yyyy, H:mm";

    /**
     * Unisce tutti i valori di una ArrayList in una stringa, specificando l'elemento di separazione
     *
     * @param al      La lista da unire
     * @param deliter Il carattere o la stringa da aggiungere tra un elemento e l'altro
     * @return La stringa contenente gli elementi dell'array
     */
    public static String join(List<String> al, String deliter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < al.size(); i++) {
            String s = al.get(i);
            // The separator is placed based on the builder length, so empty strings at the start
            // of the list add no separator.
            if (sb.length() > 0) {
                sb.append(deliter);
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Restituisce un ArrayList con i nomi di file presenti in una directory (~ File.list())
     * A differenza di File.list() scende anche nelle sottodirectory.
     *
     * @param path    il percorso da listare
     * @param ext_sub eventuale estensione da cercare
     * @return un array list con i nomi dei files
     */
    public static ArrayList<String> listFiles(String path, String ext_sub) {
        ArrayList<String> rc = new ArrayList<String>();
        File dir = new File(path);
        File[] entries = dir.listFiles();

        // listFiles returns null when the path is missing, is not a directory, or cannot be read.
        // An empty list is returned in that case.
        if (entries == null) {
            logger.error("The directory '" + path + "' might not exist");
            return new ArrayList<>();
        }

        for (int i = 0; i < entries.length; i++) {
            File f = entries[i];
            String fn = f.toString();
            if (f.isFile()) {
                // This is a plain suffix match on the full path, not a true extension check. An
                // empty ext_sub matches every file.
                if (fn.endsWith(ext_sub)) {
                    rc.add(fn);
                }
            } else if (f.isDirectory()) {
                // Recurses into subdirectories. A symbolic link that loops back to a parent
                // directory would recurse without end.
                rc.addAll(listFiles(fn, ext_sub));
            }
        }

        return rc;
    }

    /**
     * Sostituisce tutte le occorrenze di key con value.
     */
    public static String subst(String original, String key, String value) {
        int io = 0;
        int z = 0;
        StringBuilder sb = new StringBuilder();
        // An empty key matches at every position without advancing z, so the loop would never end.
        while ((io = original.indexOf(key, z)) >= 0) {
            sb.append(original, z, io);
            sb.append(value);
            z = io + key.length();
        }
        sb.append(original.substring(z));

        return sb.toString();
    }

    /**
     * Converte una stringa in un ArrayList, usando un delimitatore di tipo stringa, su stringhe non vuote.
     * Gli elementi vengono ripuliti dagli spazi.
     */
    public static ArrayList<String> split_(String str, String delim_su) {
        // Prefixing the delimiter when it is missing lets every element, the first included, be
        // cut out by lastIndexOf. For example "a,b" becomes ",a,b" and is read right to left.
        String S = str;
        int io = 0;
        // aggiungo un delimitatore in testa alla stringa, se non presente
        if (S.indexOf(delim_su) != 0) {
            S = delim_su + S;
        }
        ArrayList<String> AL = new ArrayList<String>();
        // scorro la stringa dal fondo, un delimitatore alla volta
        while ((io = S.lastIndexOf(delim_su)) > -1) {
            // Cuts off everything after the last delimiter, then shortens S to before it. The loop
            // ends once no delimiter is left.
            String s = S.substring(io + delim_su.length()).trim();
            S = S.substring(0, io);
            if (s.length() > 0) {
                // Because the string is scanned from the end, addFirst keeps the original order.
                // Elements that are empty after trim are dropped.
                AL.addFirst(s);
            }
        }
        return AL;
    }

    /**
     * Converte una stringa in un ArrayList, usando un delimitatore di tipo stringa, su stringhe non vuote
     */
    public static ArrayList<String> split(String S, String delimitatore) {
        ArrayList<String> al = new ArrayList<String>();
        int lunghezza = delimitatore.length();
        int io = 0;
        if (S == null || S.isEmpty()) {
            return al;
        }
        // A string with no delimiter is returned whole as a single element. Otherwise empty pieces
        // between adjacent delimiters are skipped, so "a,,b" gives [a, b].
        if ((io = S.indexOf(delimitatore)) == -1) {
            al.add(S);
            return al;
        }
        int z = 0;
        while (io > -1) {
            String s = S.substring(z, io);
            if (s.length() > 0) {
                al.add(s);
            }
            z = io + lunghezza;
            io = S.indexOf(delimitatore, z);
        }
        String s = S.substring(z);
        if (s.length() > 0) {
            al.add(s);
        }
        return al;
    }

    /**
     * Ottiene il nome della applicazione web
     *
     * @param Q Il request
     * @return Una stringa con il nome della applicazione web
     * @deprecated Usare {@link Web#getWebApp(HttpServletRequest)}.
     */
    @Deprecated
    public static String getWebApp(HttpServletRequest Q) {
        return Web.getWebApp(Q);
    }

    /**
     * Restituisce la data di oggi formattata secondo il formato indicato
     */
    public static String gtDataOdierna(String FMT) {
        return gtData(FMT, new Date());
    }

    /**
     * Restituisce la data di oggi formattata in {@link TimeFormat}
     */
    public static String gtDataOdierna(TimeFormat FMT) {
        return gtData(FMT, new Date());
    }

    /**
     * Formatta una data
     *
     * @param FMT    il formato
     * @param orario l'orario
     * @return Una stringa formattata, oppure vuota se l'orario è null
     */
    public static String gtData(String FMT, Date orario) {
        if (orario == null) {
            return "";
        }
        // A new SimpleDateFormat is created on every call because that class is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(FMT);
        return sdf.format(orario);
    }

    /**
     * Formatta una data
     *
     * @param FMT    il formato
     * @param orario l'orario
     * @return Una stringa formattata, oppure vuota se l'orario è null
     */
    public static String gtData(String FMT, Date orario, Locale lc) {
        if (orario == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(FMT, lc);
        return sdf.format(orario);
    }

    /**
     * Formatta una data
     *
     * @param FMT    il formato
     * @param orario l'orario
     * @return Una stringa formattata in {@link TimeFormat}
     */
    public static String gtData(TimeFormat FMT, Date orario) {
        return gtData(FMT.formatString, orario);
    }

    /**
     * Formatta una data
     *
     * @param FMT    il formato
     * @param orario l'orario
     * @return Una stringa formattata in {@link TimeFormat}
     */
    public static String gtData(TimeFormat FMT, Date orario, Locale lc) {
        return gtData(FMT.formatString, orario, lc);
    }

    /**
     * Converte una stringa in un oggetto Date
     *
     * @param sdate  La stringa da convertire in orario
     * @param format Il formato del timestamp
     * @return Un java.util.Date
     */
    public static Date stringToDate(String sdate, String format) {
        if (sdate == null) {
            return null;
        }
        // gestione del caso 0000/null su mysql
        if (format.equalsIgnoreCase("yyyy-MM-dd HH:mm:ss")) {
            if (sdate.equalsIgnoreCase("0000-00-00 00:00:00")) {
                return null;
            }
        } else if (format.equalsIgnoreCase("yyyy-MM-dd")) {
            if (sdate.equalsIgnoreCase("0000-00-00")) {
                return null;
            }
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.parse(sdate.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Converte una stringa in un oggetto Date
     *
     * @param sdate  La stringa da convertire in orario
     * @param format Il formato del timestamp
     * @return Un java.util.Date
     */
    public static Date stringToDate(String sdate, TimeFormat format) {
        return stringToDate(sdate, format.formatString);
    }

    /**
     * Converte una stringa in intero
     *
     * @param value La stringa contenente il numero
     * @return Il numero, oppure 0 se non valido
     */
    public static int cint(String value) {
        if (value == null || value.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * Conversione veloce di una stringa in intero; restituisce 0 se null.
     */
    public static int cintFast(String value) {
        if (value == null) {
            return 0;
        }
        return cintFast(value, 0, value.length());
    }

    /**
     * Converte in intero i caratteri da offset per length caratteri, ignorando gli spazi
     * e fermandosi al primo carattere non numerico.
     */
    public static int cintFast(CharSequence number, int offset, int length) {
        int decimal = 0;
        final int n = offset + length;
        boolean neg = false;
        boolean digits = false;
        // Spaces are skipped anywhere, so "1 2" gives 12. A '-' counts only before any digit.
        // Parsing stops at the first other character, and overflow wraps silently without any
        // error.
        for (int s = offset; s < n; ++s) {
            final char a = number.charAt(s);
            if (a >= '0' && a <= '9') {
                decimal *= 10; decimal += a - '0';
                digits = true;
            } else if (a == '-' && !digits) {
                neg = true;
                digits = true;
            } else if (a != ' ') {
                break;
            }
        }
        return neg ? -decimal : decimal;
    }

    /**
     * Converte una stringa in long
     *
     * @param value La stringa contenente il numero
     * @return Il numero, oppure 0 se non valido
     */
    public static long clng(String value) {
        if (value == null || value.isEmpty()) {
            return 0L;
        }
        try {
            return Long.parseLong(value);
        }
        catch (NumberFormatException ex) {
           return 0L;
        }
    }

    /**
     * Converte una stringa in float
     * @param value Il float come stringa
     * @return Il float, oppure 0 se non valido
     */
    public static float cfloat(String value) {
        if (value == null || value.isEmpty()) {
           return 0f;
        }
        try {
           return Float.parseFloat(value);
        }
        catch (NumberFormatException ex) {
           return 0f;
        }
    }

    /**
     * Converte una stringa in un BigDecimal
     *
     * @param str Il numero come stringa
     * @return Il numero, oppure 0.0 se non valido
     */
    public static BigDecimal cbigd(String str) {
        // A null str throws NullPointerException, which is not caught here.
        try {
            return new BigDecimal(str);
        }
        catch (NumberFormatException ex) {
            return new BigDecimal("0.0");
        }
    }

    /**
     * Converte un double in intero, o restituisce 0
     *
     * @param value Il valore
     * @return Il valore come intero, oppure 0 se non convertibile
     */
    public static int cint(double value) {
        try {
            // For a double the string always carries a decimal part, for example "3.0", so
            // parseInt always fails here and this returns 0.
            return Integer.parseInt(value + "");
        }
        catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * Converte una stringa in double
     *
     * @param value La stringa da convertire
     * @return Il numero, oppure 0 se non valido
     */
    public static double cdbl(String value) {
        // Any exception, null included, yields 0.
        try {
            return Double.parseDouble(value);
        }
        catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Scrive un messaggio nel log tpf
     * @param request La request
     * @param ctx Il servlet context
     * @param msg Il messaggio
     */
    public static void log(HttpServletRequest request, ServletContext ctx, String msg) {
        String id = "-";
        if (request != null) {
            // getSession(false) keeps logging from creating a session. Without a request or a
            // session the id stays "-".
            HttpSession session = request.getSession(false);
            if (session != null) {
                id = session.getId();
            }
        }
        ctx.log("[" + id + "] " + msg);
    }
    
    /**
     * Scrive un messaggio nel log tpf
     * @param request La request
     * @param ctx Il servlet context
     * @param msg Il messaggio
     */
    public static void log(HttpServletRequest request, ServletContext ctx, String msg, String value) {
        log(request, ctx, msg + ": [" + value + "]");
    }
    
    /**
     * Scrive un messaggio nel log tpf
     * @param request La request
     * @param ctx Il servlet context
     * @param msg Il messaggio
     */
    public static void log(HttpServletRequest request, ServletContext ctx, String msg, int value) {
        log(request, ctx, msg + ": [" + value + "]");
    }

    /**
     * Esegue il dump di una lista
     * @param name Il contesto del dump
     * @param l la lista
     * @return Il dump della lista
     */
    public static String dumpObj(String name, ArrayList<?> l) {
        StringBuilder L = new StringBuilder();
        L.append("ArrayList '").append(name).append("':\n");
        if (l == null) {
            L.append(" *** null **** \n\n");
        } else {
            for (int i = 0; i < l.size(); i++) {
                Object s = (Object) l.get(i);
                // A null element throws NullPointerException on toString.
                L.append(" ").append(i).append(": '").append(s.toString()).append("'\n");
            }
        }
        return L.toString();
    }

    /**
     * Esegue il dump di un hashmap.
     * @param name Il nome dell'oggetto nel log
     * @param h La mappa
     * @return Il dump della mappa
     */
    public static String dumpObj(String name, HashMap<?, ?> h) {
        StringBuilder L = new StringBuilder();
        L.append("HashMap '").append(name).append("':\n");
        if (h == null) {
            L.append(" *** null **** \n\n");
        } else {
            Iterator<?> it = h.entrySet().iterator();
            while (it.hasNext()) {
                @SuppressWarnings("unchecked")
                Map.Entry<String, Object> pairs = (Map.Entry<String, Object>) it.next();
                String K = pairs.getKey();
                // Values are read back with h.get(K). The cast of each key to String throws
                // ClassCastException for non-String keys, and a null value throws
                // NullPointerException.
                String V = h.get(K).toString();
                L.append(" '").append(K).append("': '").append(V).append("'\n");
            }
        }
        return L.toString();
    }

    /**
     * Ottiene un numero random in forma di stringa
     */
    public static String randomNumber(int inizio, int fine) {
        return Integer.toString(randomInt(inizio, fine));
    }

    /**
     * Ottiene un numero random intero tra inizio (incluso) e fine (escluso)
     */
    public static int randomInt(int inizio, int fine) {
        // Result lies in [inizio, fine). nextInt throws IllegalArgumentException when fine <=
        // inizio. For example randomInt(1, 9) yields 1 to 8.
        return inizio + rnd.nextInt(fine - inizio);
    }

    /**
     * Formattazione numeri con locale italiano
     */
    public static String formattaNumero(int valore, int troncamento) {
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ITALY);
        nf.setMaximumFractionDigits(troncamento);
        nf.setMinimumFractionDigits(troncamento);
        return nf.format(valore);
    }

    /**
     * Formattazione numeri con il locale del decoder
     */
    public static String formattaNumero(int valore, int troncamento, LDecoder ldecoder) {
        NumberFormat nf = NumberFormat.getNumberInstance(ldecoder.getLocale());
        nf.setMaximumFractionDigits(troncamento);
        nf.setMinimumFractionDigits(troncamento);
        return nf.format(valore);
    }

    /**
     * Formattazione numeri con locale italiano
     */
    public static String formattaNumero(double valore, int troncamento) {
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ITALY);
        nf.setMaximumFractionDigits(troncamento);
        nf.setMinimumFractionDigits(troncamento);
        return nf.format(valore);
    }

    /**
     * Formattazione numeri con locale italiano
     */
    public static String formattaNumero(BigDecimal valore, int troncamento) {
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ITALY);
        nf.setMaximumFractionDigits(troncamento);
        nf.setMinimumFractionDigits(troncamento);
        return nf.format(valore);
    }
    
    /**
     * Formattazione numeri con locale italiano
     */
    public static String formattaNumero(Float valore, int troncamento) {
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ITALY);
        nf.setMaximumFractionDigits(troncamento);
        nf.setMinimumFractionDigits(troncamento);
        return nf.format(valore);
    }

    /**
     * Formattazione numeri con il locale del decoder
     */
    public static String formattaNumero(double valore, int troncamento, LDecoder ldecoder) {
        NumberFormat nf = NumberFormat.getNumberInstance(ldecoder.getLocale());
        nf.setMaximumFractionDigits(troncamento);
        nf.setMinimumFractionDigits(troncamento);
        return nf.format(valore);
    }

    /**
     * Formattazione numeri con il locale del decoder
     */
    public static String formattaNumero(BigDecimal valore, int troncamento, LDecoder ldecoder) {
        NumberFormat nf = NumberFormat.getNumberInstance(ldecoder.getLocale());
        nf.setMaximumFractionDigits(troncamento);
        nf.setMinimumFractionDigits(troncamento);
        return nf.format(valore);
    }
    
    /**
     * Formattazione numeri con il locale del decoder
     */
    public static String formattaNumero(Float valore, int troncamento, LDecoder ldecoder) {
        NumberFormat nf = NumberFormat.getNumberInstance(ldecoder.getLocale());
        nf.setMaximumFractionDigits(troncamento);
        nf.setMinimumFractionDigits(troncamento);
        return nf.format(valore);
    }

    /**
     * Formatta un importo in euro (HTML)
     */
    public static String formattaEuro(double valore) {
        return "&euro; " + formattaNumero(valore, 2);
    }

    /**
     * Formatta un importo in euro (HTML)
     */
    public static String formattaEuro(BigDecimal valore) {
        return "&euro; " + formattaNumero(valore, 2);
    }

    /**
     * Esegue una chiamata GET HTTP passando i parametri sotto forma di mappa chiave-valore.
     * In caso di errore c'è una eccezione di tipo TechException.
     * @param addr L'indirizzo da chiamare
     * @param hm La mappa chiave valore dei campi di richiesta
     * @return Il corpo della risposta
     */
    public static final String httpGet(String addr, Map<String, String> hm) throws TechException {
        return httpConnector(addr, "GET", hm);
    }

    /**
     * Esegue una chiamata POST HTTP passando i parametri sotto forma di mappa chiave-valore.
     * In caso di errore c'è una eccezione di tipo TechException.
     * @param addr L'indirizzo da chiamare
     * @param hm La mappa chiave valore dei campi di richiesta
     * @return Il corpo della risposta
     */
    public static String httpPost(String addr, Map<String, String> hm) throws TechException {
        return httpConnector(addr, "POST", hm);
    }

    private static String httpConnector(String addr, String metodo, Map<String, String> hm) throws TechException {
        StringBuilder sbOut = new StringBuilder();
        StringBuilder chunk = new StringBuilder();
        for (Map.Entry<String, String> d : hm.entrySet()) {
            String key = d.getKey(), value = d.getValue();
            if (chunk.length() > 0) {
                chunk.append('&');
            }
            chunk.append(urlEncode(key)).append('=').append(urlEncode(value));
        }
        String data = chunk.toString();
        // For GET the encoded parameters are appended to the URL and no body is sent. If the map
        // is empty the URL still ends in "?".
        if (metodo.equalsIgnoreCase("GET")) {
            addr += "?" + data;
            data = "";
        }
        HttpURLConnection con = null;
        try {
            URL url = URI.create(addr).toURL();
            // Open a connection to the URL
            con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("User-Agent", Web.getUserAgent());

            if (metodo.equalsIgnoreCase("GET")) {
                HttpURLConnection httpcon = con;
                httpcon.setRequestMethod("GET");
                httpcon.setDoOutput(false);
                httpcon.setDoInput(true);
            } else if (metodo.equalsIgnoreCase("POST")) {
                HttpURLConnection httpcon = con;
                // The body is encoded as UTF-8 before Content-Length is set, so the header counts
                // bytes, not characters.
                byte[] bytes = data.getBytes(UTF8);
                httpcon.setRequestProperty("Content-Length", Integer.toString(bytes.length));
                httpcon.setRequestMethod("POST");
                httpcon.setDoOutput(true);
                httpcon.setDoInput(true);
                OutputStream out = httpcon.getOutputStream();
                out.write(bytes);
                close(out);
                out = null;
            }
            
            InputStreamReader isreader = null;
            BufferedReader buff = null;
            isreader = new InputStreamReader(con.getInputStream(), UTF8);
            buff = new BufferedReader(isreader);
            String line = "";
            while ((line = buff.readLine()) != null) {
                // readLine strips line terminators, so a multi-line response body comes back
                // joined without newlines.
                sbOut.append(line);
            }
            close(buff);
            close(isreader);
            buff = null;
            isreader = null;
        } catch (Exception e) {
            // Every failure is rethrown as TechException carrying only the text of the original
            // exception. This includes bad URLs, I/O errors and HTTP error statuses that make
            // getInputStream throw.
            throw new TechException(e.toString());
        }
        return sbOut.toString();
    }

    /**
     * @deprecated Usare {@link Str#urlencode(String)}.
     */
    @Deprecated
    public static String urlEncode(String str) {
        return Str.urlencode(str);
    }

    /**
     * @deprecated Usare {@link Str#urldecode(String)}.
     */
    @Deprecated
    public static String urlDecode(String str) {
        return Str.urldecode(str);
    }

    /**
     * Se in sessione non c'è un contesto tpf, redirige alla transazione indicata.
     */
    public static void startTransactionIfNoContext(HttpServletRequest request, HttpServletResponse response, String tpfverb, String tpfxpar1) throws IOException {
        LContext tpfCont;
        HttpSession session = request.getSession();
        tpfCont = (LContext) session.getAttribute("TPF_CONTESTO");
        if (tpfCont == null) {
            // The redirect happens only when the session holds no TPF_CONTESTO attribute.
            // getSession() creates a session if none exists. The verb and parameter are added to
            // the query string without encoding.
            response.sendRedirect(Web.getWebApp(request) + "/tpf?TPF_VERBO=" + tpfverb + "&TPF_XPAR1=" + tpfxpar1);
        }
    }

    /**
     * Calcola il numero di pagine necessarie a mostrare un numero di risultati
     *
     * @param totale Numero di risultati totali
     * @param prpage Il numero di risultati per pagina
     * @return Il numero di pagine calcolate
     */
    public static int calcolaNumeroPagine(int totale, int prpage) {
        int rc = 0;
        if (totale == 0) {
            return 0;
        }
        // Integer division is rounded up. For example 25 results at 10 per page gives 2 pages plus
        // 1, so 3. A prpage of 0 throws ArithmeticException.
        rc = (totale / prpage);
        if (totale % prpage > 0) {
            rc ++;
        }
        return rc;
    }

    /**
     * Genera una stringa random numerica usando randomNumber
     */
    public static String getRandomString(int dimensione) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dimensione; i++) {
            // Each digit comes from randomInt(1, 9), so it is 1 to 8: zero and nine never appear.
            sb.append(randomNumber(1, 9));
        }
        return sb.toString();
    }

    /**
     * Ottieni una stringa random
     * @param source I caratteri da cui attingere
     * @param size Lunghezza della stringa random da creare
     * @return Una stringa pseudo-casuale di lunghezza size
     * @deprecated Invocare Str.getRandomString(String, int)
     */
    @Deprecated
    public static String getRandomString(String source, int size) {
        return Str.getRandomString(source, size);
    }

    /**
     * Ottiene la data in formato compatibile con il formato database a partire dai campi aa, mm, gg
     *
     * @param ctx     Il contesto tpf dal quale estrarre valori
     * @param context prefisso del campo nel contesto
     * @return Una stringa nel formato yyyy-MM-dd
     */
    public static String getDataDB(LContext ctx, String context) {
        String data = "";
        // Missing or invalid fields become 0 through cint, and the lenient calendar then moves the
        // date back. For example day 0 becomes the last day of the previous month.
        data = gtData("yyyy-MM-dd", buildDate(cint(ctx.getS(context + "_aa")), cint(ctx.getS(context + "_mm")), cint(ctx.getS(context + "_gg"))));
        return data;
    }

    /**
     * Aggiunge unità di un campo di Calendar ad una data
     *
     * @param dt    la data
     * @param field il campo di Calendar
     * @param units le unità da aggiungere
     * @return La nuova data
     */
    public static Date addUnits(Date dt, int field, int units) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        cal.add(field, units); // aggiunge le unità
        return cal.getTime();
    }

    /**
     * Aggiunge giorni ad una data
     *
     * @param dt  la data
     * @param day I giorni da aggiungere
     * @return La nuova data
     */
    public static Date addDays(Date dt, int day) {
        return addUnits(dt, Calendar.DAY_OF_MONTH, day);
    }

    /**
     * Costruisce una data a partire dai tre componenti
     *
     * @param aa l'anno
     * @param mm il mese
     * @param gg il giorno
     * @return Un oggetto java.util.Date
     */
    public static Date buildDate(int aa, int mm, int gg) {
        Calendar dataOrdinazione2 = Calendar.getInstance();
        // Calendar months are zero-based, hence mm - 1. Because the calendar is lenient,
        // out-of-range values roll over. The time of day stays at the current instant, because
        // only year, month and day are set.
        dataOrdinazione2.set(aa, mm - 1, gg);
        return dataOrdinazione2.getTime();
    }

    /**
     * Ottiene la descrizione e il trace di errore di una eccezione
     *
     * @param cause L'eccezione da trasferire su stringa
     * @return La descrizione dell'eccezione
     */
    public static String stringifyException(Throwable cause) {
        StringBuilder sb = new StringBuilder();
        sb.append("-- Inner Exception --\n");
        if (cause != null) {
            sb.append("Exception: ").append(cause.getClass().getName()).append("\n");
            String msg = cause.getMessage();
            if (msg != null) {
                sb.append("Error:\n");
                sb.append(msg);
            }
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            cause.printStackTrace(printWriter);

            sb.append("\nStack trace:\n");
            String s = writer.toString();
            sb.append(s);
        }
        sb.append("-- End Inner Exception --\n");
        return sb.toString();
    }

    /**
     * HEX decode
     *
     * @param msg la stringa esadecimale
     * @return un array di byte
     */
    public static byte[] hexToBytes(String msg) {
        // toByteArray returns the minimal two's-complement form: leading zero nibbles are lost,
        // and an extra zero byte is prepended when the top bit is set. For example "FF" gives two
        // bytes, 0x00 and 0xFF.
        BigInteger bi = new BigInteger(msg, 16);
        return bi.toByteArray();
    }

    /**
     * HEX encode
     *
     * @param data i byte da codificare
     * @return la stringa HEXed
     */
    public static String bytesToHex(byte[] data) {
        // BigInteger reads the bytes as a signed two's-complement number, so a leading byte at
        // 0x80 or above yields a minus sign, and leading zero bytes are dropped. This does not
        // round-trip with hexToBytes for every input.
        BigInteger bi = new BigInteger(data);
        return bi.toString(16).toUpperCase();
    }

    /**
     * Ottiene lo stato del servlet context
     *
     * @param ctx Il servlet context
     * @return Una stringa con lo stato del servlet, oppure "Active" se non definito
     */
    public static String getServletStatus(ServletContext ctx) {
        String s = (String) ctx.getAttribute("TpfServletStatus");
        if (s == null) {
            return "Active";
        }
        return s;
    }

    /**
     * Ottiene un flag booleano che indica se il Servlet è nello startup
     *
     * @param ctx Il servlet context
     * @return true | false
     */
    public static boolean isServletStarting(ServletContext ctx) {
        String stato = getServletStatus(ctx);
        return "Starting".equals(stato);
    }

    /**
     * Ottiene un flag booleano che indica se il Servlet è in chiusura
     *
     * @param ctx Il servlet context
     * @return true | false
     */
    public static boolean isServletShuttingDown(ServletContext ctx) {
        String stato = getServletStatus(ctx);
        return "Closing".equals(stato);
    }

    /**
     * Ottiene il caller, saltando i frame che sono su questa classe
     *
     * @return lo stack del caller
     */
    public static StackTraceElement getCallersFrame() {
        StackTraceElement[] stacks = (new Throwable()).getStackTrace();
        for (int i = 0; i < stacks.length; i++) {
            StackTraceElement stack = stacks[i];
            // Frame 0 is this method itself, so skipping every frame of this class returns the
            // first caller outside U. It returns null if all frames belong to U.
            if (!stack.getClassName().equals(U.class.getName())) {
                return stack;
            }
        }
        return null;
    }

    public static String getClass(StackTraceElement st) {
        if (st == null) {
            return "?";
        }
        return st.getClassName();
    }

    public static String getMethod(StackTraceElement st) {
        if (st == null) {
            return "?";
        }
        return st.getMethodName();
    }

    public static int getLine(StackTraceElement st) {
        if (st == null) {
            return -1;
        }
        return st.getLineNumber();
    }

    /**
     * Decomprime un array di byte
     *
     * @param data Il pacchetto di byte
     * @return L'array di byte decompresso
     */
    public static byte[] gunzip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = null;
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            bos = new ByteArrayOutputStream();
            GZIPInputStream gis = new GZIPInputStream(bis);
            // The loop stops on a read of zero or fewer bytes. With a non-empty buffer, read
            // returns -1 only at end of stream.
            while ((len = gis.read(buffer)) > 0) {
                bos.write(buffer, 0, len);
            }
            // The GZIP stream must be fully read before toByteArray. Closing a
            // ByteArrayOutputStream has no effect, so reading it after close is still valid.
            close(gis);
            close(bis);
            close(bos);
            return bos.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * GZip wrapper
     *
     * @param input Contenuto da comprimere
     * @return un array di byte con la compressione Gzip dei dati passati
     */
    public static byte[] gzip(byte[] input) {
        ByteArrayOutputStream obj = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(obj);
            gzip.write(input);
            // Closing writes the gzip trailer into obj. toByteArray must run after close, or the
            // output would be truncated.
            close(gzip);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return obj.toByteArray();
    }

    /**
     * Decomprime un array di byte qualsiasi in una stringa UTF-8
     *
     * @param data I dati compressi
     * @return Il testo decompresso
     */
    public static String gunzipText(byte[] data) {
        try {
            return new String(gunzip(data), "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Comprimi una stringa in GZip
     *
     * @param data Il testo da comprimere
     * @return I dati compressi
     */
    public static byte[] gzipText(String data) {
        try {
            return gzip(data.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Attende un po' di millisecondi.
     * @param millis int
     */
    public static void waitMs(int millis) {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException ex) {
            // Restoring the interrupt flag lets callers further up the stack still see the
            // interruption.
            logger.error("Interrupted when waiting", ex);
            // ripristina il flag di interruzione
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Ottieni l'UTF-8, oppure il charset di default se non disponibile
     */
    public static Charset utf8() {
        Charset utf8 = null;
        try {
            utf8 = Charset.forName("UTF-8");
        }
        catch (Throwable t) {
            // UTF-8 is required on every Java platform, so this fallback would only matter on a
            // nonstandard runtime.
            utf8 = Charset.defaultCharset();
        }
        return utf8;
    }

    /**
     * Chiudi qualsiasi risorsa Closeable ignorando gli errori
     * @param resource La risorsa
     */
    public static void close(Closeable resource) {
        close(resource, false);
    }

    /**
     * Chiudi qualsiasi risorsa Closeable ignorando gli errori
     * @param resource La risorsa
     * @param doLog se loggare gli errori di chiusura
     */
    public static void close(Closeable resource, boolean doLog) {
        if (resource != null) {
            try {
                // Only IOException is caught. Any runtime exception from close still propagates to
                // the caller.
                resource.close();
            }
            catch (IOException ex) {
                if (doLog) {
                    logger.warn("Error closing resource - ignoring", ex);
                }
            }
        }
    }

    /**
     * @param src Stringa sorgente
     * @param length La lunghezza
     * @param filler Il riempitivo
     * @deprecated Vedi {@link Str#sl(String, int, String)}
     */
    @Deprecated
    public static String sl(String src, int length, String filler) {
        return Str.sl(src, length, filler);
    }

    /**
     * @param src Stringa sorgente
     * @param length La lunghezza
     * @deprecated Vedi {@link Str#sl(String, int)}
     */
    @Deprecated
    public static String sl(String src, int length) {
        return Str.sl(src, length);
    }

    /**
     * Hash SHA-256 di una stringa
     * @param str la stringa da hashare
     * @return La stringa con i bytes HEX-ati
     */
    public static String sha256(String str) {        
        try {
            byte[] bytes = str.getBytes("UTF-8");
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < hash.length; i++) {
                // Masking with 0xFF turns the signed byte into 0 to 255. For example -1 becomes
                // "ff", not "ffffffff".
                String s = Integer.toHexString(0xFF & hash[i]); // rende il byte senza segno
                // Values below 16 give a single hex digit and are padded to two, so the output is
                // always 64 characters.
                if (s.length() == 1) {
                    sb.append('0'); // padding a due cifre
                }
                sb.append(s);
            }
            return sb.toString();
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("UnsupportedEncoding: " + e.getMessage());
        }
        catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("NoSuchAlgorithm: " + e.getMessage());
        }
    }

    /**
     * Divisione intera che restituisce 0 se il divisore è 0.
     */
    public static int safeDiv(int divide, int by) {
        // Division truncates toward zero, and a zero divisor yields 0 instead of
        // ArithmeticException.
        return by == 0 ? 0 : divide / by;
    }

    /**
     * Converti un TS Unix in un data standard Java.
     * @param ts UNIX Timestamp in secondi
     * @return La data
     */
    public static Date fromUnixTimestamp(int ts) {
        // The cast to long happens before the multiply. Without it, 1000 * ts would overflow int
        // for any ts above about 2.1 million seconds.
        return new Date(1000 * (long) ts);
    }

    /**
     * Converti un TS Unix in data formattata come {@link TimeFormat}.
     * @param ts Unix timestamp in secondi
     * @param tf Il formato da applicare
     * @return La data formattata
     */
    public static String fromUnixTimestamp(int ts, TimeFormat tf) {
        return gtData(tf, fromUnixTimestamp(ts));
    }

    /**
     * Converti una data in un UNIX Timestamp.
     * @param d La data; se null restituisce zero
     * @return Il Unix Timestamp
     */
    public static int toUnixTimestamp(Date d) {
        if (d == null) {
            return 0;
        }
        // Milliseconds are divided by 1000, so the fraction of a second is truncated. The cast to
        // int wraps for dates past 2038.
        return (int) (d.getTime() / 1000);
    }

    /**
     * Ottieni l'ora attuale come Unix Timestamp
     * @return Unix Timestamp
     */
    public static int toUnixTimestamp() {
        return toUnixTimestamp(new Date());
    }

    /**
     * Converti una stringa che rappresenta una data in un UNIX Timestamp
     * @param tf il formato di data utilizzato per il parsing della stringa
     * @param str la stringa da convertire
     * @return UNIX timestamp
     */
    public static int toUnixTimestamp(TimeFormat tf, String str) {
        return toUnixTimestamp(stringToDate(str, tf));
    }

    /**
     * Crea una lista di interi, vedi {@link LLazyIntList#range(int)}.
     * @param size Range della lista
     * @return La lista
     */
    public static List<Integer> range(int size) {
        return LLazyIntList.range(size);
    }

    /**
     * Crea una lista di interi, vedi {@link LLazyIntList#range(int, int)}.
     * @param offset Inizio della lista
     * @param size Range della lista
     * @return La lista
     */
    public static List<Integer> range(int offset, int size) {
        return LLazyIntList.range(offset, size);
    }

    /**
     * @param value Numero sorgente
     * @return Il numero se positivo, altrimenti zero
     */
    public static int pos(int value) {
        return value < 0 ? 0 : value;
    }

    /**
     * Calcola la percentuale intera di value rispetto a percentOf.
     * @param value Il valore
     * @param percentOf Il totale
     * @return La percentuale, oppure 0 se il totale è 0
     */
    public static int percentage(int value, int percentOf) {
        return U.safeDiv(100 * value, percentOf);
    }

    public static List<Integer> listOf(int... values) {
        // The list is a new, resizable ArrayList, unlike the one from iListOf.
        List<Integer> integers = new ArrayList<Integer>(values.length);
        for (int x : values) {
            integers.add(x);
        }
        return integers;
    }

    public static List<Integer> iListOf(Integer... values) {
        // Arrays.asList returns a fixed-size list backed by the argument array, so add and remove
        // throw.
        return Arrays.asList(values);
    }
    
    @Deprecated
    public static List<String> listOf(String... values) {
        List<String> strings = new ArrayList<String>(values.length);
        for (String s : values) {
            strings.add(s);
        }
        return strings;
    }

    public static List<Object> listOf() {
        return new ArrayList<Object>(0);
    }

    /**
     * @return Il generatore random condiviso
     */
    public static Random getSharedRandom() {
        return rnd;
    }

    /**
     * Non fa nulla.
     */
    public static void initXmlEnvironment() {
    }

    /**
     * Crea una nuova istanza della classe tramite il costruttore senza argomenti.
     * @param cls La classe
     * @return La nuova istanza
     */
    public static Object newInstance(Class<?> cls) throws TechException {
        Object nworkerInstance = null;
        try {
            // Any Throwable is caught here, including errors from the constructor itself. It is
            // logged and rethrown as TechException.
            nworkerInstance = cls.getDeclaredConstructor().newInstance();
        }
        catch (Throwable t) {
            logger.error("Cannot create new instance:" + cls, t);
            throw new TechException("Cannot create: " + cls.toString());
        }
        return nworkerInstance;
    }

    /**
     * Crea una nuova istanza della classe con il nome indicato.
     * @param className Il nome della classe
     * @return La nuova istanza
     */
    public static Object newInstance(String className) throws TechException {
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            logger.error("Class not found:" + className, e);
            throw new TechException("Class not found: " + className);
        }
        return newInstance(clazz);
    }
}
