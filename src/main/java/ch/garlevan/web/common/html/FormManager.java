/*
 * Renders HTML form inputs with escaped attribute values, screens submitted forms for bots and
 * spam patterns, and sends a submission by email through a plain-text template. validationItems()
 * emits the hidden fields that isHuman() later checks, and isHuman() combines those checks with
 * isSpammer(). sendTemplate() loads the template named after formName, fills its placeholders from
 * request parameters, request headers and instance settings, and passes the result to SmtpSender.
 * Messages added with setError() build up in htmlErrors, and isValid()/isInvalid() only test
 * whether any were added. The nested EmailTemplate parses header lines and a body out of the
 * template text.
 */
package ch.garlevan.web.common.html;

import ch.garlevan.web.common.Tools;
import ch.garlevan.web.common.email.IpInfo;
import ch.garlevan.web.common.email.SmtpSender;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.SmtpCredentials;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormManager {

    private static final Logger logger = LoggerFactory.getLogger(FormManager.class);

    /**
     * Used twice: in the template file path, and as the value that the OP_ID hidden field must
     * echo back for isHuman() to pass.
     */
    String formName = "";

    private SmtpCredentials smtpCreds;
    private SmtpSender smtpSender;

    /**
     * Holds a run of "<li> " entries; the empty string is what makes isValid() true.
     */
    String htmlErrors = "";
    private String emailFrom;
    private String siteVersion = "?";


    /**
     * The random suffix is chosen once when the class loads, so the field name changes on every
     * restart, and a form rendered before a restart fails the OP_ID check after it.
     */
    static final String OP_ID = "op_" + U.getRandomString(4);
    /**
     * Field names for the hidden trap inputs: "login" must come back empty and "token" must parse
     * to 1.
     */
    static final String OP_SHOULD_BE_EMPTY = "login";
    static final String OP_SHOULD_BE_ONE = "token";

    /**
     * Leaves smtpSender and smtpCreds null, so sendTemplate() and interpolate() work only on
     * instances made through build().
     */
    public FormManager() {
    }

    /**
     * Builds a new SmtpSender for each instance; formName also selects the template files
     * sendTemplate() reads.
     */
    public static FormManager build(String formName, String emailFrom, SmtpCredentials smtpCreds, String siteVersion) {
        FormManager fm = new FormManager();
        fm.formName = formName;
        fm.smtpSender = new SmtpSender();
        fm.emailFrom = emailFrom;
        fm.smtpCreds = smtpCreds;
        fm.siteVersion = siteVersion;
        return fm;
    }

    /**
     * With formName "contact" and name "user", the template read is
     * /WEB-INF/texts/emails/contact_user.txt; all four template parts go through the same
     * interpolation before sending.
     */
    public boolean sendTemplate(ServletContext application, HttpServletRequest req, String name) {
        EmailTemplate emt = EmailTemplate.loadTemplate(application, "/WEB-INF/texts/emails/" + formName + "_" + name + ".txt");

        emt.from = interpolate(emt.from, req);
        emt.to = interpolate(emt.to, req);
        emt.subject = interpolate(emt.subject, req);
        emt.body = interpolate(emt.body, req);

        boolean ok = smtpSender.simpleSend(
                emt.from, emt.to, emt.subject, emt.body,
                smtpCreds
        );

        // Logged after every send attempt, whether simpleSend reported success or not, and it
        // includes the full body.
        logger.warn("Email sent - F: {} T: {} S: {}\n{}", emt.from, emt.to, emt.subject, emt.body);

        return ok;
    }

    /**
     * Substitution runs in a fixed order: each request parameter by its own name, then from,
     * siteversion and allheaders from this instance, then a final interpAll pass over the request.
     */
    private String interpolate(String in, HttpServletRequest req) {

        for (String key : req.getParameterMap().keySet()) {
            in = smtpSender.interpolate(in, key, req);
        }

        in = smtpSender.interpolate(in, "from", emailFrom);
        in = smtpSender.interpolate(in, "siteversion", siteVersion);
        in = smtpSender.interpolate(in, "allheaders", buildHeaders(req));

        return smtpSender.interpAll(in, req);
    }

    /**
     * Writes one line per header, e.g. "H: Accept: 'text/html'"; for a header sent more than once,
     * getHeader returns only the first value.
     */
    private String buildHeaders(HttpServletRequest req) {

        return Collections.list(req.getHeaderNames())
                .stream()
                .map(h -> Str.str("H: ", h, ": '", req.getHeader(h), "'"))
                .collect(Collectors.joining("\n"));
    }

    /**
     * Compares the method name case-insensitively, so "post" also counts.
     */
    public boolean onPost(HttpServletRequest req) {
        boolean alt = "POST".equalsIgnoreCase(req.getMethod());
        return alt;
    }


    public boolean isInvalid() {
        return ! htmlErrors.isEmpty();
    }

    public boolean isValid() {
        return ! isInvalid();
    }

    /**
     * Return an HTML string with all validation errors.
     * Each one is prefixed by <li>
     */
    public String getHtmlErrors() {
        return htmlErrors;
    }

    /**
     * The message is appended as given, with no encoding and no closing tag; any call makes
     * isInvalid() true.
     */
    public void setError(String error) {
        htmlErrors += "<li> " + error;
    }

    /**
     * All four checks must hold; every value, including the IpInfo lookup and isSpammer(), is
     * computed even when a hidden-field check has already failed.
     */
    public boolean isHuman(HttpServletRequest req) {
        boolean opIdOk = Tools.getS(req, OP_ID).equals(formName);
        boolean opEmptyOk = Tools.getS(req, OP_SHOULD_BE_EMPTY).isEmpty();
        boolean opOneOk = Tools.getI(req, OP_SHOULD_BE_ONE) == 1;
        String ipAddr = Web.getRealRemoteIp(req);
        IpInfo ipInfo = IpInfo.build(ipAddr);
        String allParam = Tools.getAllParametersAsBigString(req);

        // Every submission's parameters are logged here, not only failing ones.
        logger.warn("All parameters: {}", allParam);

        boolean notASpammer =!
                this.isSpammer(
                        ipAddr,
                        ipInfo,
                        req.getHeader("User-Agent"),
                        Tools.getS(req, "email1"),
                        allParam
                );

        boolean isHuman =
                opIdOk
                        && opEmptyOk
                        && opOneOk
                        && notASpammer;

        // Each parameter becomes key=values, with multiple values joined by ", " and pairs
        // separated by spaces, e.g. "a=1 b=x, y".
        if (!isHuman) {
            // Report the error
            String data = req.getParameterMap()
                    .entrySet()
                    .stream()
                    .map(e -> e.getKey() + "=" + String.join(", ", e.getValue()))
                    .collect(Collectors.joining(" "));
            logger.error("Human validation failed: {}", data);
        }

        return isHuman;
    }

    /**
     * Do some primitive checks to spot known spammers.
     */
    protected boolean isSpammer(String ipAddr, IpInfo ipInfo, String userAgent, String email, String allParam) {

        // Lower case to make sure we catch everything.
        String ip = Str.lc(ipAddr);
        String em = Str.lc(email);
        String al = Str.lc(allParam);
        String ua = Str.lc(userAgent);
        // The IP info is not lower-cased, so its tests below are case-sensitive and match anywhere
        // in its string form; the checks below run in order and the first match logs and returns
        // true.
        String ii = ipInfo.toString();

        // Known spam networks, matched on the IP info
        if (
                ii.contains("AS35048")
                        || ii.contains("AS207566")
                        || ii.contains("Chang Way")
                        || ii.contains("AS216071")
                        || ii.contains("AS401115")
                        || ii.contains("AS49505")
        ) {
            logger.error("Known spammer AS: {}", ii);
            return true;
        }

        // Bad IP address known spammers
        if (ip.startsWith("46.8.")) {
            logger.error("Known spammer IP: {}", ip);
            return true;
        }

        // Scripts used by spammers.
        if (
                ua.contains("python")
                        || ua.contains("curl")
        ) {
            logger.error("Known spammer UA: {}", ua);
            return true;
        }

        // URLs and spam keywords in content
        if (
                al.contains("https:/")
                        || al.contains("http:/")
                        || al.contains("loan")
                        || al.contains("investment")
                        || al.contains("backlink")
                        || al.contains("tinyurl")
                        || al.contains("company:google")
                        || al.contains(" seo ")
                        || al.contains(" live:.")
                        || al.contains(" formsite.example")
                        || al.contains("testuser")
                        || al.contains("myname")
                        || al.contains("alice")
        ) {
            logger.error("Known spammer content https: {}", al);
            return true;
        }

        if ( ! (
                al.contains(" seo ")
                     || al.contains("company:google"))
        ) {
            // No SEO content: go on with the e-mail checks
        } else {
            logger.error("Known spammer content https: {}", al);
            return true;
        }


        // Known spammers
        if (em.contains(". ")) {
            logger.error("Known spammer fake email - tk 101491:  {}", em);
            return true;
        }

        // Both substrings may appear anywhere in the address; neither their order nor their
        // position is checked.
        if (em.contains("+") && em.contains("gmail.com")) {
            logger.error("Known spammer fake email - xxx+yyy@gmail.com:  {}", em);
            return true;
        }


        // Reached only when no rule above matched.
        return false;
    }

    /**
     * Hidden inputs that are checked by isHuman():
     * the form name, a field that must stay empty and one that must be 1.
     */
    public String validationItems(HttpServletRequest req) {
        // Only the first three inputs are checked by isHuman(); somedate and pageReferer come back
        // as ordinary parameters, so they appear in the logged parameters and can be used as
        // template placeholders.
        return Str.str(
                inputHidden(OP_ID, formName),
                inputHidden(OP_SHOULD_BE_EMPTY, ""),
                inputHidden(OP_SHOULD_BE_ONE, "1"),
                inputHidden("somedate", new Date().toString()),
                inputHidden("pageReferer", req.getRequestURI())
        );
    }

    /**
     * Empty css and placeholder still emit class="" and placeholder="" attributes.
     */
    public static String inputHidden(String name, String value) {
        return input(name, value, "hidden", "", "");
    }

    /**
     * Prefills the value from the request parameter with the same name, so a form shown again
     * keeps what was submitted.
     */
    public static String inputText(String name, HttpServletRequest req, String css, String placeholder) {
        return inputText(name, Tools.getS(req, name), css, placeholder);
    }

    public static String inputText(String name, String value, String css, String placeholder) {
        return input(name, value, "text", css, placeholder);
    }

    public static String input(String name, HttpServletRequest req, String type, String css, String placeholder) {
        return input(name, Tools.getS(req, name), type, css, placeholder);
    }

    public static String textArea(String name, HttpServletRequest req, String css, String placeholder, int rows) {
        return textArea(name, Tools.getS(req, name), css, placeholder, rows);
    }

    /**
     * The value is escaped as element content, so "<b>" shows as literal text in the box.
     */
    public static String textArea(String name, String value, String css, String placeholder, int rows) {
        String res =
                Str.str(
                        "<textarea ",
                        formEncode("name", name),
                        formEncode("class", css),
                        formEncode("rows", Integer.toString(rows)),
                        formEncode("placeholder", placeholder),
                        ">",
                        htmlEncode(value),
                        "</textarea>"
                );
        return res;
    }

    /**
     * Each of the five attributes is always written, even when its value is empty.
     */
    public static String input(String name, String value, String type, String css, String placeholder) {
        return Str.str(
                "<input ",
                formEncode("type", type),
                formEncode("name", name),
                formEncode("value", value),
                formEncode("class", css),
                formEncode("placeholder", placeholder),
                ">\n"

        );
    }

    /**
     * min and max are passed through as strings and escaped like any other attribute.
     */
    public static String inputNumber(String name, String value, String css, String min, String max) {
        return Str.str(
                "<input ",
                formEncode("type", "number"),
                formEncode("name", name),
                formEncode("value", value),
                formEncode("class", css),
                formEncode("min", min),
                formEncode("max", max),
                ">\n"
        );
    }

    /**
     * Adds a space before and after the pair, so calls can be concatenated directly;
     * formEncode("name", "a\"b") gives ` name="a&quot;b" `.
     */
    public static String formEncode(String attName, String attValue) {
        return Str.str(" ", attName, "=\"", htmlEncode(attValue), "\" ");
    }

    /**
     * A null value yields "", and five characters are replaced, e.g. "<a & 'b'>" becomes "&lt;a
     * &amp; &#39;b&#39;&gt;".
     */
    public static String htmlEncode(String attValue) {
        if (attValue == null) return "";
        StringBuilder encoded = new StringBuilder();
        for (int i = 0; i < attValue.length(); i++) {
            char ch = attValue.charAt(i);
            switch (ch) {
                case '<': encoded.append("&lt;"); break;
                case '>': encoded.append("&gt;"); break;
                case '&': encoded.append("&amp;"); break;
                case '"': encoded.append("&quot;"); break;
                case '\'': encoded.append("&#39;"); break;
                default: encoded.append(ch);
            }
        }
        return encoded.toString();
    }

    /**
     * A small container class to keep the context of an Email template
     */
    public static class EmailTemplate {
        /**
         * fileName is set only by loadTemplate(); the other fields stay "" when the template lacks
         * them.
         */
        String fileName = "";
        String from = "";
        String to = "";
        String subject = "";
        String body = "";

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("EmailTemplate{");
            sb.append("fileName='").append(fileName).append('\'');
            sb.append(", from='").append(from).append('\'');
            sb.append(", to='").append(to).append('\'');
            sb.append(", subject='").append(subject).append('\'');
            sb.append(", body='").append(body).append('\'');
            sb.append('}');
            return sb.toString();
        }


        /**
         * From an input text containing Email settings, including headers and body
         * produce a class with all information.
         * The headers are: FROM, TO, SUBJ then a blank line, then the body
         */
        public static EmailTemplate load(String textContent) {
            EmailTemplate template = new EmailTemplate();

            // Accepts both LF and CRLF line endings; String.split drops trailing empty strings, so
            // trailing blank lines vanish.
            String[] lines = textContent.split("\\r?\\n");

            // Read the headers.
            Map<String, String> headers = new HashMap<>();
            StringBuilder body = new StringBuilder();

            boolean readingHeader = true;
            for (String line : lines) {
                if (readingHeader) {
                    // The first blank or whitespace-only line ends the headers; every later line,
                    // blank or not, goes into the body.
                    if (line.trim().isEmpty()) {
                        // Switch to "body reading" mode.
                        readingHeader = false;
                    } else {
                        // Lines without a colon are skipped; the limit of 2 keeps later colons, so
                        // "SUBJ: Re: hi" yields "Re: hi", and a repeated key keeps its last value.
                        String[] parts = line.split(":", 2);
                        if (parts.length == 2) {
                            String key = parts[0].trim();
                            String value = parts[1].trim();
                            headers.put(key, value);
                        }
                    }
                } else {
                    // Each body line gets "\n", so a non-empty body always ends with a newline.
                    body.append(line).append("\n");
                }
            }

            // Now we have headers as key value, and body as body...
            template.from = readMap(headers, "FROM");
            template.to = readMap(headers, "TO");
            template.subject = readMap(headers, "SUBJ");
            template.body = body.toString();

            // Done
            return template;
        }

        private static String readMap(Map<String, String> headers, String key) {
            String v = headers.get(key);
            if (v == null) {
                v = "";
            }
            return v;
        }

        /**
         * Static method to load an Email template line by line
         */
        public static EmailTemplate loadAsLines(String... lines) {
            StringBuilder sb = new StringBuilder();
            for (String line : lines) {
                sb.append(line).append("\n");
            }
            return load(sb.toString());
        }

        /**
         * Reads the file as UTF-8, parses it, then records the path it came from.
         */
        public static EmailTemplate loadTemplate(ServletContext application, String fileName) {
            EmailTemplate et = load(loadFileContents(application, fileName));
            et.fileName = fileName;
            return et;
        }

        public static String loadFileContents(ServletContext application, String fileName) {
            StringBuilder contents = new StringBuilder();
            // An IOException while reading is logged, and whatever was read before it is returned.
            try (InputStream inputStream = application.getResourceAsStream(fileName);
                 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    contents.append(line).append("\n");
                }
            } catch (IOException e) {
                logger.error("Could not load file contents for: " + fileName, e);
            }
            // The trim removes leading blank lines, so headers start at the first non-blank line.
            return contents.toString().trim();
        }
    }
}
