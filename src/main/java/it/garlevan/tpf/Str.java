package it.garlevan.tpf;

import it.garlevan.tpf.common.containers.tuples.TupS;
import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;
import it.garlevan.tpf.presentation.html.XssFilter;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility per la gestione delle stringhe.
 */
public class Str {

	/**
	 * Restituisce il toString() dell'input oppure "" se l'input è `null`.
	 */
	public static String s(String str) {
		if (str == null) {
			return "";
		} else {
			return str;
		}
	}

	/**
	 * Restituisce il toString() dell'input.
	 */
	public static String s(int i) {
		return Integer.toString(i);
	}

	/**
	 * Restituisce il toString() dell'input.
	 */
	public static String s(long i) {
		return Long.toString(i);
	}

	/**
	 * Restituisce il toString() dell'input oppure "" se l'input è `null`.
	 */
	public static String s(Long i) {
		if (i == null) {
			return "";
		} else {
			return Long.toString(i);
		}
	}

	/**
	 * Restituisce il toString() dell'input oppure "" se l'input è `null`.
	 */
	public static String s(Integer i) {
		if (i == null) {
			return "";
		} else {
			return Integer.toString(i);
		}
	}

	/**
	 * Restituisce il valore del database dell'input oppure "" se l'input è `null`.
	 */
	public static String s(WithPersistentDatabaseValue o) {
		if (o == null) {
			return "";
		} else {
			return o.toDatabaseValue();
		}
	}

	/**
	 * Restituisce il toString() dell'input oppure "" se l'input è `null`.
	 */
	public static String s(Object o) {
		if (o == null) {
			return "";
		} else {
			return o.toString();
		}
	}

	/**
	 * Concatenatore di stringhe; i valori `null` vengono saltati.
	 */
	public static String j(String s1, String s2, String s3, String s4, String s5) {
		// Null arguments add nothing, so j(null, null) is "" rather than "nullnull".
		StringBuilder ret = new StringBuilder();
		if (s1 != null) ret.append(s1);
		if (s2 != null) ret.append(s2);
		if (s3 != null) ret.append(s3);
		if (s4 != null) ret.append(s4);
		if (s5 != null) ret.append(s5);
		return ret.toString();
	}

	/**
	 * Concatenatore di stringhe; i valori `null` vengono saltati.
	 */
	public static String j(String s1, String s2, String s3, String s4) {
		return j(s1, s2, s3, s4, null);
	}

	/**
	 * Concatenatore di stringhe; i valori `null` vengono saltati.
	 */
	public static String j(String s1, String s2, String s3) {
		return j(s1, s2, s3, null, null);
	}

	/**
	 * Concatenatore di stringhe; i valori `null` vengono saltati.
	 */
	public static String j(String s1, String s2) {
		return j(s1, s2, null, null, null);
	}

	/**
	 * Concatena i parametri; i valori `null` diventano "null".
	 */
	public static String str(Object... params) {
		return str_("null", params);
	}

	/**
	 * Concatena i parametri, usando `nullRepr` per i valori `null`.
	 */
	private static String str_(String nullRepr, Object... params) {
		// A null array or no arguments gives "". A single argument skips the builder but follows
		// the same null rule.
		if (params == null) return "";
		if (params.length == 0) return "";
		if (params.length == 1) {
			if (params[0] == null)
				return nullRepr;
			else
				return params[0].toString();
		}

		StringBuilder ret = new StringBuilder();
		for (Object param : params) {
			if (param == null) {
				param = nullRepr;
			}

			ret.append(param);
		}
		return ret.toString();
	}

	/**
	 * Se l'input non termina con "suffix", lo aggiunge.
	 */
	public static String ensureEndsWith(String input, String suffix) {
		final String ret = Str.s(input);
		if (ret.endsWith(suffix)) {
			return ret;
		}
		return ret + suffix;
	}

	/**
	 * Se l'input non inizia con "prefix", lo aggiunge.
	 */
	public static String ensureStartsWith(String input, String prefix) {
		final String ret = Str.s(input);
		if (ret.startsWith(prefix)) {
			return ret;
		}
		return prefix + ret;
	}

	/**
	 * Se l'input termina con "suffix", lo rimuove - usa lastIndexOf.
	 */
	public static String ensureDoesntEndWith(String input, String suffix) {
		final String ret = Str.s(input);
		if (ret.endsWith(suffix)) {
			// Since endsWith matched, lastIndexOf finds that trailing occurrence, so exactly one
			// suffix is removed: ("abab","ab") -> "ab".
			return ret.substring(0, ret.lastIndexOf(suffix));
		}
		return ret;
	}

	/**
	 * Se l'input inizia con "prefix", lo rimuove.
	 */
	public static String ensureDoesntStartWith(String input, String prefix) {
		final String ret = Str.s(input);
		if (ret.startsWith(prefix)) {
			return ret.substring(prefix.length());
		}
		return ret;
	}

	/**
	 * Restituisce la sotto-stringa precedente a `token`, usando `indexOf`.
	 * <p>
	 * Equivale a:`$string.substr(0, $string.indexOf($token))`.
	 * <p>
	 * Esempi:
	 * <pre style="pre code">
	 * 	before("Hello World", " ")  = "Hello"
	 * 	before("Hello World", "boo")  = ""
	 * 	before("@utente.esempio", "@")  = ""
	 * </pre>
	 *
	 * @throws IllegalArgumentException
	 * 		Se il token in input è `null` o `empty`.
	 */
	public static String before(String string, String token) {
		// A null string gives "" before the token is checked, so a null token passes silently when
		// the string is null.
		if (string == null) {
			return "";
		}

		if (token == null) {
			throw new IllegalArgumentException("Token cannot be null");
		}

		if (token.isEmpty()) {
			throw new IllegalArgumentException("Token cannot be empty");
		}

		int i = string.indexOf(token);

		if (i > -1) {
			return string.substring(0, i);
		} else {
			return "";
		}
	}

	/**
	 * Restituisce la sotto-stringa successiva a `token`, usando `indexOf`.
	 * <p>
	 * Equivale a:`$string.substr($string.indexOf($token) + len($token))`.
	 * <p>
	 * Esempi:
	 * <pre style="pre code">
	 * 	after("Hello World", " ")  = "World"
	 * 	after("Hello World", "boo")  = ""
	 * 	after("@utente.esempio", "@")  = "utente.esempio"
	 * </pre>
	 *
	 * @throws IllegalArgumentException
	 * 		Se il token in input è `null` o `empty`.
	 */
	public static String after(String string, String token) {
		if (string == null) {
			return "";
		}

		if (token == null) {
			throw new IllegalArgumentException("Token cannot be null");
		}

		if (token.isEmpty()) {
			throw new IllegalArgumentException("Token cannot be empty");
		}

		int i = string.indexOf(token);

		if (i > -1) {
			return string.substring(i + token.length());
		} else {
			return "";
		}
	}

	/**
	 * Spezza la stringa usando indexOf.
	 * <p>
	 * Nota: i pattern di spezzatura non vengono compattati, ogni occorrenza del pattern genera un marcatore di split, anche se affiancate.
	 *
	 * @param string
	 * 		Stringa da dividere.
	 * @param token
	 * 		Token che dovrà comparire nella stringa.
	 * @param keepEmptyParts
	 * 		Se è `false`, e la stringa di output è vuota, la scarta dalla lista.
	 * @param minSize
	 * 		Dimensione minima dell'array di output. Se necessario viene riempito di stringhe vuote.
	 * @param maxSize
	 * 		Dimensione massima dell'array di output. Un valore minore o uguale a `1` non ha senso.
	 * 		Utile per implementare logiche di `splitOnFirst`.
	 */
	public static List<String> split(String string, String token, boolean keepEmptyParts, int minSize, int maxSize) {
		// casi facili
		if (string == null || string.isEmpty()) {
			// Null or empty input gives an immutable empty list and ignores minSize. Padding
			// applies only to non-empty input.
			return Collections.emptyList();
		}

		if (token == null) {
			throw new IllegalArgumentException("Separator cannot be null");
		}

		if (token.isEmpty()) {
			throw new IllegalArgumentException("Separator cannot be empty");
		}

		// caso difficile
		final List<String> ret = new ArrayList<String>();
		final int tLen = token.length();

		int lastIdx = 0;
		int currIdx = string.indexOf(token);
		if (currIdx == -1) {
			// non c'è pattern da marcare
			ret.add(string);
		} else {

			// maxSize - 1 splits at most, and the rest goes into the last element:
			// ("a=b=c","=",true,0,2) -> ["a","b=c"]. Dropped empty parts do not count toward the
			// limit.
			while (currIdx > -1 && (ret.size() < (maxSize - 1))) {
				// aggiungo la prima stringa
				String temp = string.substring(lastIdx, currIdx);

				// With keepEmptyParts false, ("a,,b",",") -> ["a","b"]; with true it gives
				// ["a","","b"].
				if (keepEmptyParts || temp.length() > 0) {
					ret.add(temp);
				}

				// preparo l'iterazione
				lastIdx = currIdx + tLen;
				currIdx = string.indexOf(token, lastIdx);
			}

			// aggiungo l'ultima stringa
			String temp = string.substring(lastIdx);

			// A trailing separator yields an empty last part, kept only with keepEmptyParts: "a,"
			// -> ["a"] or ["a",""].
			if (keepEmptyParts || temp.length() > 0) {
				ret.add(temp);
			}
		}

		// Padding adds "" until the list has minSize elements, e.g. splitMin("a", ",", 3) ->
		// ["a","",""].
		for (int i = ret.size(); i < minSize; i++) {
			ret.add("");
		}

		return ret;
	}

	/**
	 * Variante di {@link #split(String, String, boolean, int, int)} con alcune impostazioni preimpostate.
	 * <p>
	 * Con `minSize = 0` e `maxSize = Integer.MAX_VALUE` di default.
	 */
	public static List<String> split(String string, String token) {
		return split(string, token, false, 0, Integer.MAX_VALUE);
	}

	/**
	 * Variante di {@link #split(String, String, boolean, int, int)} con alcune impostazioni preimpostate.
	 * <p>
	 * Con `maxSize = MAX_INT`.
	 */
	public static List<String> splitMin(String string, String token, int minSize) {
		return split(string, token, false, minSize, Integer.MAX_VALUE);
	}

	/**
	 * Variante di {@link #split(String, String, boolean, int, int)} con alcune impostazioni preimpostate.
	 * <p>
	 * Con `minSize = 0`.
	 */
	public static List<String> splitMax(String string, String token, int maxSize) {
		return split(string, token, false, 0, maxSize);
	}

	/**
	 * Unisce gli elementi con `token`, racchiudendoli tra `startToken` e `endToken`.
	 */
	public static String join(Collection<String> aS, String token, String startToken, String endToken) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;

		sb.append(startToken);
		// A null element is appended as "null". An empty collection still yields startToken +
		// endToken.
		for (String s : aS) {
			if (!first) {
				sb.append(token);
			}
			first = false;
			sb.append(s);
		}
		sb.append(endToken);
		return sb.toString();
	}

	/**
	 * Join with empty header/footer token.
	 */
	public static String join(Collection<String> aS, String token) {
		return join(aS, token, "", "");
	}

	/**
	 * Restituisce una stringa casuale composta da caratteri presi da `seed`.
	 */
	public static String getRandomString(String seed, int digits) {

		StringBuilder ret = new StringBuilder();
		int lengh = seed.length();

		if (lengh == 0) {
			throw new IllegalArgumentException("Seed must contain some characters.");
		}

		for (int i = 0; i < digits; i++) {
			ret.append(seed.charAt(U.randomInt(0, lengh)));
		}

		return ret.toString();
	}

	/**
	 * Limita la lunghezza della stringa al numero di caratteri indicato (e.g: `sl("pippo", 4, "...") == "p..."`).
	 * <p>
	 * Inoltre consente di ciclare la stringa `fillerToMaxLen` fino ad ottenere la lunghezza richiesta.
	 *
	 * @param input
	 * 		La stringa iniziale che si vuole limitare.
	 * @param maxLen
	 * 		La lunghezza massima che deve avere.
	 * @param tokenSeparator
	 * 		Il simbolo utilizzato per contrassegnare la stringa nel caso in cui venga troncata.
	 * @param fillerToMaxLen
	 * 		Stringa da usare come filler per "allungare" la repr se è troppo corta.
	 * <p>
	 * 		Viene usata ciclicamente come filler.
	 */
	public static String sl(String input, int maxLen, String tokenSeparator, String fillerToMaxLen) {

		// maxLen must leave room for the marker: with "..." the minimum is 3, and exactly 3
		// truncates to "..." alone.
		if (maxLen < tokenSeparator.length()) {
			throw new IllegalArgumentException("MaxLength too short: " + maxLen);
		}

		if (input.length() > maxLen) {

			// Se la stringa in input supera la lunghezza consentita, la tronco aggiungendo tokenSeparator al termine.
			return input.substring(0, maxLen - tokenSeparator.length()) + tokenSeparator;

		} else if (input.length() < maxLen && fillerToMaxLen.length() > 0) {

			// Prendo la stringa di filler, e la moltiplico tante volte quanto basta, per superare la lunghezza richiesta
			fillerToMaxLen = input + times(fillerToMaxLen, ((maxLen - input.length()) / fillerToMaxLen.length()) + 1);

			// la stringa ottenuta supera maxLen, quindi la accorcio a maxLen.
			return fillerToMaxLen.substring(0, maxLen);

		} else {

			// Altrimenti la restituisco così com'è.
			return input;
		}

	}

	/**
	 * Variante di sl() senza fillerToMaxLen
	 */
	public static String sl(String input, int maxLen, String tokenSeparator) {
		return sl(input, maxLen, tokenSeparator, "");
	}

	/**
	 * Variante di sl() con default di '...' - e.g: "This String Is Really Ve..."
	 */
	public static String sl(String input, int maxLen) {
		return sl(input, maxLen, "...");
	}

	/**
	 * Restituisce `true` se la stringa NON è vuota.
	 */
	public static boolean some(String input) {
		if (input == null) {
			return false;
		} else {
			return !input.isEmpty();
		}
	}

	/**
	 * Ripete `str` per `tgt` volte; se `tgt` non è positivo o `str` è vuota restituisce "".
	 */
	public static String times(String str, int tgt) {

		// Only tgt and emptiness are checked; str must not be null.
		if (tgt <= 0 || str.isEmpty()) return "";

		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < tgt; i++)
			ret.append(str);

		return ret.toString();
	}

	/**
	 * Encoding per query string.
	 * <p>
	 * Il buon vecchio `urlencode` di sempre, nella sua versione Java.
	 * <ul>
	 * <li>Se la stringa di input è `null` restituisce "".
	 * </ul>
	 */
	public static String urlencode(String value) {
		if (value == null) {
			return "";
		} else {
			try {
				// URLEncoder uses form encoding, so a space becomes '+'. Any failure yields "",
				// the same as null input.
				return URLEncoder.encode(value, "UTF-8");
			} catch (Exception ex) {
				return "";
			}
		}
	}

	public static String urldecode(String value) {
		try {
			// On failure, such as a malformed % escape or null input, the input is returned
			// unchanged.
			return URLDecoder.decode(value, "UTF-8");
		} catch (Exception ex) {
			return value;
		}
	}

	/**
	 * Base64 encoding.
	 */
	public static String b64encodeStr(String text) {
		return b64encode(text.getBytes(U.UTF8));
	}

	/**
	 * Base64 encoding.
	 */
	public static String b64encode(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * Base64 decoding.
	 */
	public static byte[] b64decode(String b64value) {
		return Base64.getDecoder().decode(b64value);
	}

	/**
	 * Base64 decoding.
	 */
	public static String b64decodeStr(String b64value) {
		return new String(b64decode(b64value), U.UTF8);
	}

	/**
	 * Html Escape
	 */
	public static String safeHtml(String input) {
		return XssFilter.encodeToHtml(input);
	}

	public static String first(String... vals) {
		for (String v : vals) {
			// Null and "" are skipped, but a blank string like " " counts as a value.
			if (!Str.s(v).isEmpty()) {
				return v;
			}
		}

		return "";
	}

	/**
	 * Unisco gli elementi di una serie secondo una forma "chiave:valore ", con separatore.
	 * @param kvSeparator Separatore tra chiave e valore, in default è `':'`.
	 * @param pairSeparator Separatore tra una coppia `K:V` e la successiva, in default è `' '`.
	 */
	public static String joinAttributes(Map<String, String> attributes, char kvSeparator, char pairSeparator) {
		final StringBuilder ret = new StringBuilder();

		// ordino i nomi, per rendere deterministico l'output
		final List<String> names = new ArrayList<String>(attributes.keySet());
		// Sorting makes the output independent of map iteration order: {b=2, a=1} -> "a:1 b:2".
		Collections.sort(names); // Ordinato ascending.

		for (String k : names) {
			// sep
			if (ret.length() > 0) {
				ret.append(pairSeparator);
			}

			ret.append(k)
			   .append(kvSeparator)
			   .append(attributes.get(k));
		}

		return ret.toString();
	}

	/**
	 * Splitta una stringa nei suoi elementi.
	 * @param kvSeparator Separatore tra chiave e valore, in default è `':'`.
	 * @param pairSeparator Separatore tra una coppia `K:V` e la successiva, in default è `' '`.
	 */
	public static Map<String, String> splitAttributes(String data, char kvSeparator, char pairSeparator) {
		final Map<String, String> ret = new HashMap<>();

		// Empty pairs are dropped by the split, so repeated separators create no "" keys.
		final List<String> pairs = U.split(data, "" + pairSeparator);
		for (String p : pairs) {
			final int ix = p.indexOf(kvSeparator);

			// ix > 0 requires a non-empty key. A pair starting with the separator, like ":x", is
			// stored whole as a key with value "". Later duplicates overwrite earlier ones.
			if (ix > 0) {
				ret.put(p.substring(0, ix),
						p.substring(1 + ix));
			} else {
				ret.put(p, "");
			}
		}

		return ret;
	}

	/**
	 * Shortcut di {@link #splitAttributes(String, char, char)} con default `kvSeparator = ':'` e `pairSeparator = ' '`.
	 */
	public static Map<String, String> splitAttributes(String data) {
		return splitAttributes(data, ':', ' ');
	}

	/**
	 * Shortcut di {@link #joinAttributes(Map, char, char)} con default `kvSeparator = ':'` e `pairSeparator = ' '`.
	 */
	public static String joinAttributes(Map<String, String> attributes) {
		return joinAttributes(attributes, ':', ' ');
	}

	/**
	 * Replace a single variable in template.
	 * <p>
	 * Unknown variables are replaced with an empty string.
	 */
	public static String replaceVar(final String template, String name, String value) {
		final Map<String, String> map = new HashMap<>();
		map.put(name, value);
		return replaceVars(template, map, true);
	}

	/**
	 * Version of replaceVars which does a replacement of a single known entry.
	 * <p>
	 * If the entry is not replaceable, the original value is preserved.
	 */
	public static String replaceKnownVar(final String template, String name, String value) {
		final Map<String, String> map = new HashMap<>();
		map.put(name, value);
		return replaceVars(template, map, false);
	}

	/**
	 * Matches ${name} or ${name:digits}. The lazy quantifiers let "${k:2}" split into token "k"
	 * and start "2".
	 */
	private static final Pattern patReplaceVars = Pattern.compile("\\$\\{(.+?):*?(\\d*?)}");

	/**
	 * Macro-based variable substitution.
	 * <p>
	 * Variables are in form `${key}` or `${key:num}`; the latter is replaced by the value from position `num` on.
	 * If `unknown` is `true`, unknown variables are replaced with an empty string, otherwise they are preserved.
	 * <p>
	 * EXAMPLES:
	 * <pre style="pre code">
	 *      replaceVars("Hello ${name}!", map(("name", "World")), false) == {Hello World!}
	 * </pre>
	 */
	public static String replaceVars(String template, Map<String, String> values, boolean unknown) {

		// Syntax
		// . ${key:3} substring value

		final Matcher m = patReplaceVars.matcher(template);
		final StringBuffer ret = new StringBuffer(template.length() + 10); // I always preallocate a bit more.

		while (m.find()) {
			final String token = m.group(1);
			// A missing digit group gives 0 from U.cint here, meaning no substring offset.
			final int start = U.cint(m.group(2)); // substring
			String val;

			if (values.containsKey(token)) {
				// map contains token
				val = values.get(token);

				if (start > 0) {
					// Example: k = "hello" and "${k:2}" -> "llo". An offset at or past the length
					// gives "".
					if (start < val.length()) {
						val = val.substring(start);
					} else {
						val = "";
					}
				}
			} else if (unknown) {
				// Se è unknown, sostituisco con ""
				val = "";
			} else {
				// Replicate original expression.
				val = "${" + token + (start > 0 ? ":" + start : "") + "}";
			}

			// rimpiazzo
			m.appendReplacement(ret, Matcher.quoteReplacement(val));
		}

		m.appendTail(ret);

		return ret.toString();
	}

	/**
	 * Human-readable byte count.
	 *
	 * @param bytes    The total number of bytes.
	 * @param si  If `true` units are powers of 1000 and printed as "kB"
	 * @return Formatted string.
	 */
	public static String humanReadableByteCount(final long bytes, final boolean si) {
		final int unit = si ? 1000 : 1024;

		// Math.abs(Long.MIN_VALUE) stays negative, so it is mapped to MAX_VALUE. The sign is kept
		// by using `bytes` for the printed value.
		final long absBytes = (bytes == Long.MIN_VALUE) ? Long.MAX_VALUE : Math.abs(bytes);

		if (absBytes < unit) {
			return bytes + " B";
		}

		int exp = (int) (Math.log(absBytes) / Math.log(unit));
		// Threshold for moving up a unit so rounding never shows e.g. "1024.0 KiB". For exp = 1
		// and 1024: 1024 * 1023.95 = 1048524, so from 1048524 bytes the output is "1.0 MiB".
		final long th = (long) (Math.pow(unit, exp) * (unit - 0.05));

		if (exp < 6 && absBytes >= th - ((th & 0xfff) == 0xd00 ? 52 : 0)) {
			exp++;
		}

		final String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");

		long newBytes = bytes;
		// For the largest units, one division is done in long first, keeping the floating divisor
		// one power smaller.
		if (exp > 4) {
			newBytes /= unit;
			exp -= 1;
		}

		// Locale.ENGLISH fixes the decimal point, e.g. 1536 with si false -> "1.5 KiB".
		return String.format(Locale.ENGLISH, "%.1f %sB", newBytes / Math.pow(unit, exp), pre);
	}

	/**
	 * Indices are clamped and may be negative from the end: sub("hello", 1, -1) -> "ell". Crossed
	 * indices give "" rather than throwing.
	 */
	public static String sub(String src, int firstIndex, int lastIndex) {

		// segno assoluto
		firstIndex = safeStringIndex(src, firstIndex);
		lastIndex = safeStringIndex(src, lastIndex);

		if (lastIndex > firstIndex) {
			return src.substring(firstIndex, lastIndex);
		} else {
			return "";
		}
	}

	public static int safeStringIndex(String src, int index) {
		// segno assoluto
		if (index < 0) {
			// A negative index counts from the end: -2 on "hello" gives 3. It is then clamped to
			// 0..length.
			index = src.length() + index;
		}

		if (index < 0) {
			index = 0;
		} else if (index > src.length()) {
			index = src.length();
		}

		return index;
	}

	public static boolean containsIgnoreCase(String mom, String sub) {
		mom = Str.s(mom);
		sub = Str.s(sub);
		final int sLen = sub.length();

		if (sLen == 0) {
			return true;
		}

		// prendo la HEAD in qualsiasi forma
		final char head = sub.charAt(0);
		final char headLC = Character.toLowerCase(head);
		// Both cases of the first character are used as a cheap filter before the full
		// case-insensitive regionMatches.
		final char headUC = (head == headLC) ? Character.toUpperCase(head) : head;

		// loop
		for (int ix = mom.length() - sLen; ix >= 0; ix--) {
			// elimino la maggior parte dei rumori
			final char currHead = mom.charAt(ix);
			if (!(currHead == headLC || currHead == headUC)) {
				continue;
			}

			if (mom.regionMatches(true, ix, sub, 0, sLen)) {
				return true;
			}
		}

		return false;
	}

	public static TupS splitInTwo(String input, String separator) {

		if (Str.s(separator).isEmpty()) {
			throw new IllegalArgumentException("Separator must be a string of positive length.");
		}

		String str = Str.s(input);
		int ix = str.indexOf(separator);
		if (ix < 0) {
			// Without a separator, the original input (even null) is returned as the first part
			// with "" as the second.
			return tuple(input);
		} else {
			return tuple(sub(str, 0, ix), sub(str, ix + separator.length(), Integer.MAX_VALUE));
		}

	}

	/**
	 * Converte la collezione in array; se è `null` o vuota restituisce un array vuoto.
	 */
	public static String[] asArray(final Collection<String> list) {
		if (list == null || list.isEmpty()) {
			// A shared zero-length array is returned. Being empty, it cannot be altered by
			// callers.
			return REFERENCE_STRING_ARRAY;
		}

		return list.toArray(REFERENCE_STRING_ARRAY);
	}

	/**
	 * Reference string array.
	 */
	private static final String[] REFERENCE_STRING_ARRAY = new String[0];

	/**
	 * Verifica che `value` sia uno qualunque degli oggetti in `needles`.
	 */
	public static boolean isAny(String value, String... needles) {
		return isAny_impl(value, false, needles);
	}

	/**
	 * Verifica che `value` sia uno qualunque degli oggetti in `needles`.
	 */
	public static boolean isAny(String value, WithPersistentDatabaseValue... needles) {
		return isAny(value, WithPersistentDatabaseValue.toStringArray(needles));
	}

	/**
	 * Verifica che `value` sia uno qualunque degli oggetti in `needles`.
	 */
	public static boolean isAny(String value, Collection<String> needles) {
		return isAny_impl(value, false, asArray(needles));
	}

	/**
	 * Verifica che `value` sia uno qualunque degli oggetti in `needles` - case insensitive.
	 */
	public static boolean isAnyIC(String value, String... needles) {
		return isAny_impl(value, true, needles);
	}

	/**
	 * Verifica che `value` sia uno qualunque degli oggetti in `needles` - case insensitive.
	 */
	public static boolean isAnyIC(String value, WithPersistentDatabaseValue... needles) {
		return isAnyIC(value, WithPersistentDatabaseValue.toStringArray(needles));
	}

	/**
	 * Verifica che `value` sia uno qualunque degli oggetti in `needles` - case insensitive.
	 */
	public static boolean isAnyIC(String value, Collection<String> needles) {
		return isAny_impl(value, true, asArray(needles));
	}

	private static boolean isAny_impl(String value,
	                                  boolean caseInsens,
	                                  String... needles) {
		// A null needles array matches only a null value. Null entries inside the array likewise
		// match only null.
		if (needles == null) {
			return value == null;
		}

		for (String t : needles) {
			if (t == null) {
				if (value == null) {
					// condizione verificata
					return true;
				}
			} else {
				if (caseInsens) {
					if (t.equalsIgnoreCase(value)) {
						// condizione verificata
						return true;
					}
				} else {
					if (t.equals(value)) {
						// condizione verificata
						return true;
					}
				}
			}
		}

		// NON verificata
		return false;
	}

	public static List<String> listOf(final String... vals) {
		return new ArrayList<String>(iListOf(vals));
	}

	public static String[] arrayOf(final String... vals) {
		// The varargs array itself is returned, so a caller's passed array is shared.
		return vals;
	}

	public static List<String> iListOf(final String... vals) {
		return java.util.Arrays.<String> asList(vals);
	}

	public static Set<String> setOf(final String... vals) {
		return new HashSet<String>(iListOf(vals));
	}

	public static SortedSet<String> sortedSetOf(final String... vals) {
		return new TreeSet<>(iListOf(vals));
	}

	public static Set<String> iSetOf(final String... vals) {
		return Collections.unmodifiableSet(setOf(vals));
	}

	public static Map<String, String> mapOf(final String... vals) {
		// Keys and values alternate. A repeated key keeps the last value.
		if ((vals.length % 2) != 0) {
			throw new IllegalArgumentException("The number of parameters must be even, got " + vals.length + ": " + Arrays.toString(vals));
		}

		// aggiungo
		Map<String, String> ret = new HashMap<>();
		for (int i = 0; i < vals.length / 2; i++) {
			ret.put(vals[2 * i], vals[2 * i + 1]);
		}

		return ret;
	}

	public static Map<String, String> iMapOf(final String... vals) {
		return Collections.unmodifiableMap(mapOf(vals));
	}

	public static TupS tuple(String s1) {
		return new TupS(s1, "");
	}

	public static TupS tuple(String s1, String s2) {
		return new TupS(s1, s2);
	}

	/**
	 * lowercase / minuscolo
	 */
	public static String lc(String str) {
		if (str == null) {
			return "";
		} else {
			return str.toLowerCase(Locale.ENGLISH);
		}
	}

	/**
	 * uppercase / maiuscolo
	 */
	public static String uc(String str) {
		if (str == null) {
			return "";
		} else {
			return str.toUpperCase(Locale.ENGLISH);
		}
	}

	/**
	 * Replace senza riconoscere il regex
	 */
	public static String replace(final String input, final String search, final String repl) {
		return s(input).replace(s(search), s(repl));
	}

	public static boolean isEmpty(String str) {
		if (str == null) {
			return true;
		} else if (str.isEmpty()) {
			return true;
		} else if (str.trim().isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * {@link #isEmpty(String)} negato.
	 */
	public static boolean notEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * Restituisce una stringa a caso tra quelle date
	 */
	public static String rand(String... vals) {
		if (vals.length == 0) {
			throw new IllegalArgumentException("At least one value must be selectable");
		}

		final int ix = U.randomInt(0, vals.length);
		return vals[ix];
	}

	/**
	 * Restituisce una stringa a caso tra quelle date
	 */
	public static String rand(List<String> vals) {
		if (vals.isEmpty()) {
			throw new IllegalArgumentException("At least one value must be selectable");
		}

		final int ix = U.randomInt(0, vals.size());
		return vals.get(ix);
	}

	/**
	 * Hash a 64 bit simile a FNV-1a (moltiplica prima dello xor).
	 */
	public static long hashFnv1a(byte[] data) {
		// "offset basis"
		long hval = 0xcbf29ce484222325L;

		for (byte b : data) {
			// The multiply comes before the xor, and each byte is sign-extended, so bytes >= 0x80
			// flip the high bits. Changing either would alter every stored hash.
			hval = hval * 0x100000001b3L ^ b;
		}

		return hval;
	}

	/**
	 * Hash dei byte UTF-8 della stringa, in esadecimale; vedi {@link #hashFnv1a(byte[])}.
	 */
	public static String hashFnv1a(String str) {
		// Hex output has no leading zeros, so lengths can vary up to 16 characters.
		return Long.toHexString(hashFnv1a(str.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Restituisce l'hashcode come stringa, più la classe di appartenenza.
	 */
	public static String identityOf(Object o) {
		if (o == null) {
			return "null";
		} else {
			return o.getClass().getName()
			       + "@"
			       + Integer.toHexString(System.identityHashCode(o));
		}
	}

}
