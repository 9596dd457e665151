/*
 * Loads blog posts from text files into an in-memory list of BlogEntry objects and renders them
 * into HTML through a placeholder template. Each file holds "Name: value" header lines, then an
 * empty line, then a body. loadDir collects the .txt files under a folder tree and feeds each one
 * to loadFile. It then sorts the shared entries list newest first by the DATA string. getHtml
 * walks that list in order, so it must run after loading. Markdown bodies are turned into HTML
 * once, at load time, and template values can be escaped on insertion.
 */
package ch.garlevan.web.common.blog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Blog {
	private static final Logger logger = LoggerFactory.getLogger(Blog.class);

	/**
	 * Shared by every load and render call: loadFile appends, loadDir sorts in place and getHtml
	 * reads by position, so repeated loads add to the same list.
	 */
	List<BlogEntry> entries = new ArrayList<BlogEntry>();
	/**
	 * One CommonMark parser and HTML renderer per Blog, reused for every Markdown post.
	 */
	Parser parser   = Parser.builder().build();
	HtmlRenderer renderer = HtmlRenderer.builder().build();

	/**
	 * Reads one post file into a new BlogEntry appended to entries. Header names are matched
	 * ignoring case, and MARKDOWN needs no value. Any other name goes into the headers map as
	 * written. A read error, or a LIMITE that is not an integer, is logged and stops reading, yet
	 * an entry is still built from what was read.
	 */
	public void loadFile(String arrFile)  throws FileNotFoundException, IOException {

		// Aggiorno i dati
		String id, titolo, tags, testo, data;
		titolo = tags = data = "";

		StringBuilder testoStringBuffer = new StringBuilder();
		String linea;
		Map<String, String> headers = new HashMap<String, String>();
		int limite;
		BlogContent blogType = BlogContent.HTML;

		limite = 0;

		FileInputStream      fis = null;
		BufferedReader       buf = null;
		InputStreamReader   isfr = null;

		try{

			boolean isHeader = true;
			fis  = new FileInputStream(arrFile);             //open input stream
			// No charset is given, so bytes are decoded with the platform default charset.
			isfr = new InputStreamReader(fis); //converto bytes to UTF16
			buf  = new BufferedReader(isfr);   //open buffer
			// The first empty line switches to body mode; empty lines inside the body are kept.
			while ((linea = buf.readLine()) != null) {                //leggo
				if (linea.length() > 0) {

					if (isHeader) {

						String n  = getHdr(linea, true);
						String v  = getHdr(linea, false);

						// A line without a colon gives an empty name and value, stored in headers
						// under the empty key.
						if (n.equalsIgnoreCase("TITOLO")) { titolo = v;} else
							if (n.equalsIgnoreCase("TAGS")) { tags = v;} else
								if (n.equalsIgnoreCase("LIMITE")) { limite = Integer.parseInt(v); } else
									if (n.equalsIgnoreCase("DATA")) { data = v; } else
										if (n.equalsIgnoreCase("MARKDOWN")) { blogType = BlogContent.MARKDOWN; } else
											headers.put(n, v);

					}
					else {
						testoStringBuffer.append(linea).append("\n");
					}
				}
				else {
					if (!isHeader) { testoStringBuffer.append("\n"); }
					// Any empty line ends header mode for good, so a header written after it
					// becomes body text.
					isHeader = false;
				}
			}

		}
		catch (Exception ioe) {
			logger.error("Error", ioe);
		}

		finally {
			if (buf  != null) { try{buf.close();} catch (Exception e) { logger.error("Error", e); }}
			if (isfr != null) { try{isfr.close();} catch (Exception e) {logger.error("Error", e);}}
			if (fis  != null) { try{fis.close();} catch (Exception e) {logger.error("Error", e);}}
		}

		id = subst(arrFile, "\\", "/") ; // Normalizzo i file
		// Takes the file name without its last extension: C:\posts\hello.world.txt becomes
		// C:/posts/hello.world.txt and then hello.world.
		id = id.substring(id.lastIndexOf('/')+1, id.lastIndexOf('.'));
		testo = testoStringBuffer.toString();

		if (blogType == BlogContent.MARKDOWN) {
			// Transform Markdown to HTML
			Node document = parser.parse(testo);
			testo = renderer.render(document);
		}

		BlogEntry blogEntry = BlogEntry.build(id, titolo, data, tags, testo, limite, headers);

		entries.add(blogEntry);
	}

	public String dump() {
		BlogEntry be;
		String dump="";

		dump += "<table border=1><tr> <td> Uniqueid </td><td> Titolo </td><td> Data </td><td> Tags </td><td> Testo </td></tr>";
		for (int i=0; i<entries.size(); i++) {
			be = entries.get(i);
			dump += "<tr><td>" + (be.id) + "</td><td>" + (be.titolo) + "</td><td>" + (be.data) + "</td><td>" + (be.tags) + "</td><td>" + be.testo + "</td><td>" + (be.tags.toString()) + "</td><td>" + (be.headers.toString()) + "<td></tr>\n";
		}
		dump += "</table>\n";

		return dump;
	}


	/**
	 * Splits at the first colon, and only the value is trimmed: "TITOLO : x" gives the name
	 * "TITOLO " with its space, which matches no known header.
	 */
	public String getHdr(String arrValue, boolean bGetNameOnly) {
		String sReturn = "";
		int iPos = arrValue.indexOf(":");
		if (iPos == -1) {
			sReturn = "";
		} else {
			if (bGetNameOnly) {
				sReturn = arrValue.substring(0,iPos);
			} else {
				sReturn = arrValue.substring(iPos+1).trim();
			}
		}
		return sReturn;
	}

	/**
	 * An exception escaping loadFile ends the loop; the entries loaded so far are still sorted.
	 */
	public void loadDir(String dir) {
		ArrayList list = listFiles(dir, ".txt");

		String s = "";
		try {
			for (int i=0; i<list.size(); i++) {
				s = (String) list.get(i);
				loadFile(s);
			}
		}
		catch (Exception e) {
			System.out.println("File: " + s + " Eccezione: " + e.toString());
		}

		Collections.sort(entries, new Comparator<BlogEntry>() {
			public int compare(BlogEntry one, BlogEntry another) {
				// Newest first by plain string comparison, which is chronological for zero-padded
				// year-month-day values; entries without DATA sort last.
				return another.data.compareTo(one.data);
			}
		});

	}


	/**
	 * Genera il codice html per il Blog
	 */
	public String getHtml(String template, boolean bQuoteEntities, int iMaxNumero) {
		return getHtml(template, bQuoteEntities, iMaxNumero, "");
	}

	/**
	 * With a tag given, only entries whose tag set holds it exactly are written; an empty tag
	 * writes every entry.
	 */
	public String getHtml(String template, boolean bQuoteEntities, int iMaxNumero, String sTagToSearch) {

		boolean checkTags = sTagToSearch.length()>0;

		StringBuilder out = new StringBuilder();

		String s;
		BlogEntry be;

		// The cap counts entries examined, not entries written: with a cap of 5 and a tag found
		// only in entries 2 and 7, just entry 2 is output.
		if (iMaxNumero > entries.size()) {
			iMaxNumero = entries.size();
		}
		boolean match;

		for (int i=0; i<iMaxNumero; i++) {
			be = entries.get(i);

			match = true;
			if (checkTags) {
				match = be.tags.contains(sTagToSearch);
			}

			if (match) {
				// Each pass scans the text produced so far, so a placeholder appearing inside an
				// already inserted value is replaced by a later pass.
				s = xmlSubst(xmlSubst(xmlSubst(xmlSubst(xmlSubst(xmlSubst(xmlSubst(template+ " ", bQuoteEntities, "#UID#",          be.id),bQuoteEntities, "#DATA#",         be.data),bQuoteEntities, "#TESTO#",        be.testo),bQuoteEntities, "#TESTO_RID#",     be.testoRidotto()),bQuoteEntities, "#TAGS#",         be.tags()),bQuoteEntities, "#TITOLO#",       be.titolo),bQuoteEntities, "#TITOLO_URL#",   be.titoloUrl());
				for(Map.Entry<String, String> entry : be.headers.entrySet()) {
					// Each extra header replaces #Name#, spelled as in the file.
					s = xmlSubst(s, bQuoteEntities, "#"+entry.getKey()+"#", entry.getValue());
				}

				// Empty when DATA is missing or not yyyy-MM-dd, because
				// stringToDate then returns null.
				Date gmtData = stringToDate(be.data, "yyyy-MM-dd");
				// Inserted without escaping; Date.toString prints in the JVM default time zone.
				s = subst (s, "#GMTDATA#",    gmtData == null ? "" : gmtData.toString());
				out.append(s).append("\n");
			}
		}

		return out.toString();
	}


	/**
	 * Converte la stringa in entita' XML
	 */
	public String xmlQuote(String inStr) {
		// Keeps ASCII letters, digits, space and . , - + and turns any other char into a decimal
		// reference: "a<b" gives "a&#60;b", "é" gives "&#233;".
		StringBuilder outString = new StringBuilder();
		String LegalChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890 .,-+";
		char cursore;

		for (int i = 0; i<inStr.length(); i++) {
			cursore = inStr.charAt(i);
			if (LegalChars.indexOf(cursore) > -1) {
				outString.append(cursore);
			} else {
				outString.append("&#").append((int) cursore).append(";");
			}
		}
		return outString.toString();
	}


	/**
	 * Only the value is escaped, never the template text around it.
	 */
	public String xmlSubst (String inStr, boolean bXmlQuote, String inVar, String inVal) {
		if (bXmlQuote) { inVal = xmlQuote(inVal); }  // Trasforma i valori in html entity se richiesto
		return subst (inStr, inVar, inVal);
	}

	/**
	 * Restituisce la directory della pagina corrente
	 */
	public String getCurrentFolder (ServletContext context, HttpServletRequest request) {
		String currPage = request.getServletPath();                       // pagina corrente
		// A servlet path of /blog/index.jsp gives the real file-system path of /blog.
		String dir = context.getRealPath(currPage.substring(0, currPage.lastIndexOf('/'))) ; // directory in cui è in esecuzione la pagina
		return dir;
	}

	// Lista ricorsivamente i file in una directory
	public ArrayList<String> listFiles (String directoryName, String wildcard) {
		// wildcard is a plain suffix test, not a pattern; a path that is neither a directory nor a
		// matching file gives an empty list.
		ArrayList<String> tmp = new ArrayList<String>();
		File directory = new File(directoryName);
		File tmpFile;
		String fullpath;

		// get all the files from a directory
		File[] fList = directory.listFiles();
		if (directory.isFile()) {
			fullpath = directory.toString();
			if (fullpath.endsWith(wildcard)) {
				tmp.add(fullpath);
				return tmp;
			}
		}

		if (fList == null) {
			System.out.println("The directory '" + directoryName + "' might not exist");
			return (new ArrayList<String>());
		}

		for (int i = 0; i < fList.length; i++) {
			tmpFile = fList[i];
			fullpath = tmpFile.toString();
			if (tmpFile.isFile()) {
				if (fullpath.endsWith(wildcard)) {tmp.add(fullpath); }
			} else if (tmpFile.isDirectory()) {
				ArrayList<String> t = this.listFiles(fullpath, wildcard);
				tmp.addAll(t);
			}
		}

		return tmp;
	}


	public String join (ArrayList<String> inList, String inDelimit) {
		String current;
		String out = "";
		for (int i=0; i<inList.size(); i++) {
			current = inList.get(i);
			// The delimiter goes in only once out is non-empty, so ["", "a"] joined with "," gives
			// "a".
			if (out.length() > 0) { out += inDelimit; }
			out += current;
		}
		return out;

	}

	// Sostituisce
	public String subst(String str, String findStr, String newStr) {
		// Replaces each non-overlapping match left to right without rescanning inserted text:
		// subst("a#X#b#X#", "#X#", "1") gives a1b1.
		int currentPos = 0;
		StringBuffer readyStr = new StringBuffer();

		int maxLen = 0;
		while ((maxLen = str.indexOf(findStr, currentPos)) >= 0) {
			readyStr.append(str.substring(currentPos, maxLen));
			readyStr.append(newStr);
			currentPos = maxLen + findStr.length();
		}
		readyStr.append(str.substring(currentPos));
		return readyStr.toString();
	}

	public String gtDataOdierna(String format) {
		Date dataProgramma = new Date();
		return gtData(format, dataProgramma);
	}

	/**
	 * Uses English day and month names; a null date gives an empty string.
	 */
	public String gtData(String format, Date dataProgramma) {
		if (dataProgramma==null) { return ""; }
		Locale lUS = Locale.of("en");
		SimpleDateFormat dFormatter = new SimpleDateFormat(format, lUS);
		return dFormatter.format(dataProgramma);
	}

	/**
	 * Parses in the default locale and returns null on any failure, including null input.
	 */
	public Date stringToDate(String formatted, String format) {
		Date out = null;
		try {
			SimpleDateFormat f = new SimpleDateFormat(format);
			out = f.parse(formatted.trim());
		}
		catch (Exception e) {
			out = null;
		}
		return out;
	}

}
