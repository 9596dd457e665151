/*
 * Sends single-part plain-text mail over SMTP with JavaMail. Settings are stored through the
 * chainable setSmtpServer and setCharset, which must run before simpleSend because it reads the
 * host, credentials and encoding on each call. interpolateAndSend fills ##key## placeholders in
 * subject and body through interpolate and then calls simpleSend, which reports failure by
 * returning false instead of throwing. checkEmailAddress checks an address with the same
 * InternetAddress parsing that simpleSend relies on.
 */
package it.garlevan.tpf.web;

import it.garlevan.tpf.U;

import java.util.Date;
import java.util.Map;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per l'invio della posta interna.
 * 
 * NOTA: usa come "Reply-To" l'indirizzo sorgente
 *
 */
public class EmailSender
{
    private static final Logger logger = LoggerFactory.getLogger( EmailSender.class );
    /**
     * Used both in the text part's Content-Type header and in the MIME type given to setContent.
     */
    String  emailEncoding = "UTF-8";
    /**
     * Stays empty unless setSmtpServer is called, and is put into mail.smtp.host as it is.
     */
    String  smtpHost = "";
    /**
     * An empty value turns SMTP authentication off in simpleSend.
     */
    String  stmpUser = "";
    String  smtpPass = "";

    public EmailSender setSmtpServer( String host, String sUser, String sPass )
    {
        smtpHost = host;
        stmpUser = sUser;
        smtpPass = sPass;
        return this;
    }


    public EmailSender setCharset( String enc )
    {
        emailEncoding = enc;
        return this;
    }


    public boolean simpleSend( String stFrom, String stTo, String stSubject, String body )
    {

        InternetAddress inHdrFrom = null,            // intestazione "Da"
                        inHdrTo = null;              // intestazione "A"

        
        // Sender, recipient, subject and the full body are written to the info log before sending.
        logger.info( "Mail from: " + stFrom );
        logger.info( "Mail to: " + stTo );
        logger.info( "Mail subj: " + stSubject );
        logger.info( "------------------------" );
        logger.info( body );
        logger.info( "------------------------" );


        Session mailSession = null;
        MimeMessage mimeMsg = null;

        try
        {
            // These constructors throw AddressException for a malformed address, which returns
            // false before any session is made.
            inHdrFrom = new InternetAddress( stFrom );
            inHdrTo = new InternetAddress( stTo );

            // Create the JavaMail session
            Properties props = new Properties();

            props.put( "mail.smtp.host", smtpHost );

                       // if smtp auth is turned on, needs email authentication to send a message
            Authenticator auth = null;
            // With a user, mail.smtp.auth is enabled and JAuthenticate supplies the credentials;
            // without one the session gets a null authenticator and no auth property.
            if (stmpUser.length() > 0)
            {
                 // Turn on authentication
                 props.put("mail.smtp.auth", "true");

                 // Set Authenticator
                 auth = new JAuthenticate(stmpUser, smtpPass);

                 // Get MailSession
                 mailSession = Session.getInstance(props, auth);
            }
            else
            {
                // Get MailSession
                mailSession = Session.getInstance(props, auth);
            }


            mimeMsg = new MimeMessage( mailSession );


            // Add From: header...
            mimeMsg.setFrom( inHdrFrom );

            // Add To: header...
            mimeMsg.addRecipient( Message.RecipientType.TO, inHdrTo );
            // Both headers point back at the sender's address.
            mimeMsg.addHeader(  "Reply-To", inHdrFrom.getAddress() );
            mimeMsg.addHeader(  "Return-Receipt-To", inHdrFrom.getAddress() );
            mimeMsg.addHeader(  "X-Mailer", "JavaMail API - TPF 518p/P" );


            // Set the message date -> right now
            mimeMsg.setSentDate( new Date() );

            // Set subject
            mimeMsg.setSubject( stSubject );

            //si parte a comporre la parte del testo
            MimeBodyPart   mbpText    = new	MimeBodyPart();
            // The multipart holds just the one text part.
            MimeMultipart  mpMultPart = new MimeMultipart();

            mpMultPart.addBodyPart( mbpText );

            //aggiungere tutti i contenuti al mimeBodyPart
            mbpText.setHeader( "Content-Type", "text/plain; charset=\"" + emailEncoding + "\"");
            // The text part is declared quoted-printable, with the configured charset in its
            // Content-Type.
            mbpText.setHeader( "Content-Transfer-Encoding", "quoted-printable");
            mbpText.setContent(body, "text/plain; charset=" + emailEncoding );


            //Va fatto solo alla fine di tutto
            //aggiungere il multipart al messaggio
            mimeMsg.setContent( mpMultPart );

            // Send message
            Transport.send( mimeMsg );

        }
        catch( AddressException e )
        {
            // AddressException extends MessagingException, so it has to be caught first; runtime
            // exceptions are not caught and reach the caller.
            logger.error( "Errore indirizzo", e );
            return false;
        }
        catch ( MessagingException e )
        {
            logger.error( "Errore invio", e );
            return false;
        }

        return true;
    } // simpleSend


    /**
     * True when InternetAddress accepts the string; any exception, not only AddressException,
     * gives false.
     */
    public boolean checkEmailAddress( String stIndirizzo )
    {
        boolean boResult = true;

        try {
            new InternetAddress( stIndirizzo );
        } catch ( Exception e ) {
            boResult = false;
        }

        return boResult;
    } // checkEmailAddress


    /**
     * Classe usata per lo SMTP_Auth
     *
     */
    static class JAuthenticate extends javax.mail.Authenticator
    {
       String sUsername = null;
       String sPassword = null;

       public JAuthenticate(String sUsername, String sPassword)
       {
          super();
          this.sUsername = sUsername;
          this.sPassword = sPassword;
       } // constructor

       @Override
       protected PasswordAuthentication getPasswordAuthentication()
       {
          // Called by JavaMail when the server asks for a login, and returns the pair given to the
          // constructor.
          return new PasswordAuthentication(sUsername, sPassword);
       } // getPasswordAuthentication
    } // jAuthenticate


    public boolean interpolateAndSend( String stFrom, String stTo, String stSubject, String stBody, Map<String,String> interpolations )
    {
        // Subject and body are filled from the same map before sending.
        stSubject = interpolate( stSubject, interpolations );
        stBody = interpolate( stBody, interpolations );
        return simpleSend( stFrom, stTo, stSubject, stBody );
    } // interpolateAndSend

    public String interpolate( String stTemplate, Map<String,String> interpolations )
    {
        String stResult = stTemplate;
        for( String key: interpolations.keySet() )
        {
            // Each key becomes the token ##key##, so key name gives ##name##, which is handed with
            // its value to U.subst; keys are taken in the map's iteration order.
            stResult = U.subst( stResult, "##"+key+"##", interpolations.get( key ) );
        }
        return stResult;
    } // interpolate


}
