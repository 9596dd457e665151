/*
 * Sends plain-text mail over authenticated SMTP with STARTTLS, and fills ##label## placeholders in
 * message templates. interpAll drives the templating. It first copies a fixed list of request
 * fields into the body. It then adds the client and proxy addresses with their last part hidden,
 * the current time, and location data that IpInfo.build returns for the client address. simpleSend
 * does not depend on the templating and builds a new mail session for each message from the
 * credentials passed in.
 */
package ch.garlevan.web.common.email;

import ch.garlevan.web.common.Tools;

import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.SmtpCredentials;

import java.util.Date;
import java.util.Properties;
import java.util.Random;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmtpSender {

	private static Logger logger = LoggerFactory.getLogger(SmtpSender.class);
	/**
	 * One generator shared by all instances; it only feeds the mail IDs that pair log lines.
	 */
	private static Random rnd = new Random();

	/** Swap out a ## label with the appropriate value **/
	public String interpolate(String body, String label, String value) {
		// Label name turns every ##name## into the value, through Tools.subst.
		return Tools.subst(body, "##" + label + "##", value);
	}

	/** Swap out a ## label with the appropriate value from an occurance of an HTTP field **/
	public String interpolate(String body, String label, HttpServletRequest r) {
		// The value is whatever Tools.getS reads from the request under the same name as the
		// label.
		return interpolate(body, label, Tools.getS(r, label));
	}

	String format(String key, String value) {
		return key + ": [" + value + "]\n";
	}


	/**
	 * Builds length random decimal digits and keeps leading zeros, so length 5 can give 04719;
	 * length zero gives an empty string.
	 */
	static public String getRandomNumber(int length) {
		StringBuilder d = new StringBuilder(length);
		for (int i=0;i<length;i++){
			d.append((char)('0'+rnd.nextInt(10)));
		}
		return d.toString();
	}


	/**
	 * Returns false instead of throwing. The id links the send log with any failure log. The send
	 * is logged at error level before sending, without the body.
	 */
	public boolean simpleSend(String from, String to, String subject, String body, SmtpCredentials smtpCredentials) {

		String id = getRandomNumber(5);
		logger.error("Mail ID {} - F: '{}' T: '{}' - '{}'\n------------", id, from, to, subject);

		try {
			// Both addresses are parsed before any connection; a malformed one throws
			// AddressException, which the catch turns into false.
			InternetAddress sself = new InternetAddress(from);
			InternetAddress recip = new InternetAddress(to);

			// Create a Properties object to contain connection configuration information.
			Properties props = new Properties();

			Authenticator auth= null; // Mai usato

			// Authentication is required and STARTTLS is switched on, with protocols narrowed to
			// TLS 1.2. These properties go into a Session built per call, so each send uses only
			// the credentials passed in.
			props.put("mail.smtp.auth", "true");
			props.put("mail.smtp.host", smtpCredentials.host);
			props.put("mail.smtp.port", smtpCredentials.port);
			props.put("mail.smtp.starttls.enable", "true");
			props.put("mail.smtp.debug","true");

            // To enforce TLS 1.2:
            props.put("mail.smtp.ssl.protocols", "TLSv1.2");

			// Create a Session object to represent a mail session with the specified properties.
			Session session = Session.getInstance(props, new SmtpAuthenticate(smtpCredentials));

			// Create a message with the specified information.
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(sself);
			msg.addRecipient(Message.RecipientType.TO,recip);

			msg.addHeader("Reply-To", sself.getAddress());
			msg.addHeader("Return-Receipt-To", sself.getAddress());

			msg.addHeader("X-Mailer",  SmtpSender.class.getCanonicalName());
			msg.setSentDate(new Date());

			msg.setSubject(subject);
			// setText stores the body as text/plain.
			msg.setText(body);

			// Transport.send connects with the session's properties and SmtpAuthenticate, then
			// sends; any failure reaches the catch, which logs it with the same mail ID.
			Transport.send(msg);
			return true;

		} catch (Exception e) {
			logger.error("Mail ID " + id + " - Sending Failed. " + e, e);
			return false;
		}

	}

	/**
	 * True when the string parses as an Internet address; the parsed object is discarded.
	 */
	public boolean checkEmailAddress(String addr) {
		try {
			InternetAddress o = new InternetAddress(addr);
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	// Will dump all the HTTP fields into the ##FIELD## placeholders
	public String interpAll(String body, HttpServletRequest r) {
		// Replacements run in order, so a placeholder inside a value already inserted can be
		// replaced by a later step.
		body = interpolate(body,"addr1",              r);
		body = interpolate(body,"addr2",              r);
		body = interpolate(body,"addr3",              r);
		body = interpolate(body,"vat",                r);
		body = interpolate(body,"ponum",              r);
		body = interpolate(body,"addressee",          r);
		body = interpolate(body,"notes",              r);
		body = interpolate(body,"stripeEmail",        r);
		body = interpolate(body,"stripeToken",        r);
		body = interpolate(body,"stripeTokenType",    r);
		body = interpolate(body,"stripeAmountChf",    r);
		body = interpolate(body,"stripePurchaseDesc", r);
		body = interpolate(body,"name",               r);
		body = interpolate(body,"name2",              r);
		body = interpolate(body,"surname",            r);
		body = interpolate(body,"company",            r);
		body = interpolate(body,"company2",           r);
		body = interpolate(body,"location",           r);
		body = interpolate(body,"town",               r);
		body = interpolate(body,"country",            r);
		body = interpolate(body,"email1",             r);
		body = interpolate(body,"email2",             r);
		body = interpolate(body,"size",               r);
		body = interpolate(body,"find",               r);
		body = interpolate(body,"telephone",          r);
		body = interpolate(body,"telephone3",         r);
		body = interpolate(body,"enduser",            r);
		body = interpolate(body,"minutes",            r);
		body = interpolate(body,"traffic",            r);
		body = interpolate(body,"distro",             r);
		body = interpolate(body,"version",            r);
		body = interpolate(body,"pkg",                r);
		body = interpolate(body,"download",           r);
		body = interpolate(body,"options",            r);
		body = interpolate(body,"notes",              r);
		body = interpolate(body,"title",              r);
		body = interpolate(body,"text",               r);
		body = interpolate(body,"profile",            r);
		body = interpolate(body,"address",            r);
		body = interpolate(body,"address2",           r);
		body = interpolate(body,"timezone",           r);

		Date d = new Date();

		// The client address comes from Web.getRealRemoteIp, is trimmed, with null becoming empty,
		// and is then shortened. The proxy value is the direct remote address, shortened the same
		// way.
		body = interpolate(body,"ipaddr",      truncateIpAddr( trimmed(getRealIp(r))) );  // IP Addr del web user se quest'ultimo passa da reverse proxy
		body = interpolate(body,"proxy",       truncateIpAddr(r.getRemoteAddr()) );       // IP Addr del reverse proxy
		body = interpolate(body,"datetime",    d.toString());

		// A network lookup for each interpAll call, using the full, untruncated client address;
		// failures show as IpInfo.ERROR_MARKER in the body.
		IpInfo remoteIpInfo = IpInfo.build(getRealIp(r));
		if (remoteIpInfo != null) {
			body = interpolate(body,"city_ip",     remoteIpInfo.getCity());
			body = interpolate(body,"country_ip",  remoteIpInfo.getCountry());
			body = interpolate(body,"region_ip",   remoteIpInfo.getRegion());
			body = interpolate(body,"loc_ip",      remoteIpInfo.getLoc());               // Latitudine / longitudine
			body = interpolate(body,"hostname_ip", remoteIpInfo.getHostname());
			body = interpolate(body,"ipaddr_ip",   truncateIpAddr( remoteIpInfo.getIp()));
			body = interpolate(body,"org_ip",      remoteIpInfo.getOrg());
			body = interpolate(body,"bogon_ip",    remoteIpInfo.getBogon());
		}
		else {
			body = interpolate(body, "city_ip", "N.A.");
			body = interpolate(body, "country_ip", "N.A.");
			body = interpolate(body, "region_ip", "N.A.");
			body = interpolate(body, "loc_ip", "N.A.");               // Latitudine / longitudine
			body = interpolate(body, "hostname_ip", "N.A.");
			body = interpolate(body, "ipaddr_ip", "N.A.");
			body = interpolate(body, "ipaddr", "N.A.");
			body = interpolate(body, "org_ip", "N.A.");
			body = interpolate(body, "bogon_ip", "N.A.");
		}

		return body;
	}


	private String getRealIp (HttpServletRequest request) {
		return Web.getRealRemoteIp(request);
	}


    /**
     * Takes the first entry of a comma-separated X-Forwarded-For list, then falls back to
     * X-REAL-IP and finally to the direct remote address. hdr starts as four nulls, so hdr[0] ==
     * null means nothing has been found yet.
     */
    private String getRealIp_ (HttpServletRequest request) {

        String hdr[] = new String[4] ;

        if(request.getHeader("x-forwarded-for")!= null){
            hdr = request.getHeader("x-forwarded-for").split("\\s*,\\s*");
        }

        if(hdr[0] == null){
            if(request.getHeader("X-FORWARDED-FOR")!= null){
                hdr = request.getHeader("X-FORWARDED-FOR").split("\\s*,\\s*");
            }
        }

        if(hdr[0] == null){
            if(request.getHeader("X-Forwarded-For")!= null){
                hdr = request.getHeader("X-Forwarded-For").split("\\s*,\\s*");
            }
        }
        if(hdr[0] == null){
            hdr[0] = request.getHeader("X-REAL-IP");
        }
        if(hdr[0] == null){
            hdr[0] = request.getRemoteAddr();
        }

        return hdr[0];
    }

	private String trimmed(String s) {
		String out;
		if (s==null) { out = ""; }
		else { out = s.trim(); }
		return out;
	}


	// Tolgo l'ultima parte dell'indirizzo
	private String truncateIpAddr (String inIp) {
		if (inIp==null) { return "N.A."; }
		String out = "";

		// IPv4 
		if (inIp.lastIndexOf('.')>0) {
			out = inIp.substring(0, inIp.lastIndexOf('.'))+".XX";
		}
		// IPv6
		else if (inIp.lastIndexOf(':')>0) {
			out = inIp.substring(0, inIp.lastIndexOf(':'))+".x";
		}

		// Otherwise the last two characters become xx, so localhost gives localhoxx.
		if (out.length()>0) { return out; }

		// Fall back: anonimizzazione ultimi due caratteri
		return inIp.substring(0, inIp.length()-2)+"xx";
	}


}
