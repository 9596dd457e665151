/*
 * Sends plain-text e-mails with an optional attachment over SMTP through JavaMail, and records
 * outcomes through SysLog. init copies host, port, credentials, sender, SSL, debug and quota
 * settings from the properties, so it must run before send; until then the host is empty and send
 * only logs an error. debugToString captures the session dialogue in memory so that getDebugText
 * can return it. OutputStreamDataSource wraps an in-memory buffer, so that generated content can
 * be handed to send as the attachment.
 */
package ch.garlevan.app.queuemetrics.misc;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple SMTP sender
 */
public class SimpleSmtpSender {
  
  /**
   * This is a value in milliseconds, held as a String because Properties.getProperty, which
   * JavaMail uses to read its settings, returns null for values that are not Strings.
   */
  public static final String TIMEOUT_SMTP = Str.s(15000);
  
  String stSmtpHost = "";
  String stSmtpPort = "";
  String stSmtpUser = "";
  String stSmtpPass = "";
  String stSmtpFrom = "";
  /**
   * Both quotas stay at -1 until init runs, and both are passed unchanged to
   * SysLog.checkUserQuota.
   */
  int dailySystemQuota = -1;
  int dailyUserQuota = -1;

  boolean smtpUseSSL = false;
  boolean debugMail = false;
  /**
   * This stays null unless debugToString is called; with only debugMail set, the session debug
   * output goes to JavaMail's default stream instead of this buffer.
   */
  ByteArrayOutputStream debugStream = null;
  
  // Log
  protected final static Logger logger = LoggerFactory.getLogger(SimpleSmtpSender.class);
  
  
  public SimpleSmtpSender () 
  {
    
  }
  
  /**
   * Every setting is overwritten on each call, including the debug flag that debugToString sets,
   * so debugToString has to be called after init for its capture to stay on.
   */
  public void init (LProperties pG)
  {
    stSmtpHost = Props.smtpHost(pG);
    stSmtpPort = Str.s(Props.smtpPort(pG));
    stSmtpUser = Props.smtpUser(pG);
    stSmtpPass = Props.smtpPassword(pG);
    stSmtpFrom = Props.smtpFrom(pG);
    smtpUseSSL = Props.smtpSSL(pG);
    debugMail = Props.smtpDebug(pG);
    this.dailySystemQuota = Props.smtpDailyQuota(pG); 
    this.dailyUserQuota = Props.smtpDailyUserQuota(pG);
  }
  
  /** Enable this obj to catch all the SMTP traffic */
  public void debugToString()
  {    
    debugMail = true;
    debugStream = new ByteArrayOutputStream();    
  }
  
  /** Returns the debug of communications with SMTP */
  public String getDebugText ()
  {
    if (debugStream == null) {
      return "";
    } else {
      // The buffer is decoded as UTF-8 to match the PrintStream that send wraps around it.
      return new String(debugStream.toByteArray(), StandardCharsets.UTF_8);
    }
  }
  
  /**
   * Returns the configured user and password whenever JavaMail asks for credentials; it is created
   * only when a user is set.
   */
  private static class EmailAuth extends javax.mail.Authenticator 
  {
    String sUsername = null; 
    String sPassword = null; 

    public EmailAuth(String pU, String pP) 
    {
      sUsername = pU;
      sPassword = pP;
    }

    @Override
    protected javax.mail.PasswordAuthentication getPasswordAuthentication() {
        return new javax.mail.PasswordAuthentication(sUsername, sPassword);
    }
  }
    

  /** 
   * Send an e-mail using the OutputStreamDataSource
   * Config is done at this time.
   */
  public void send (List<String> peRcpt, String pSub, String pBody, DataSource pDs, SysLog pSysLog, Connection pQmConn) throws Throwable
  {
    // Without a host nothing is sent, and the reason goes to both the logger and SysLog, but send
    // returns normally, so callers see no exception.
    if (stSmtpHost.length() == 0) {
      // No host configured: syslog and return without throwing.
      syslogErr(pSysLog, pQmConn, peRcpt, pSub, "No SMTP Host Specified. Could not send any e-mail");
      return;
    }
    
    // A null or empty recipient list returns silently with no log entry, unlike the missing-host
    // case.
    if (peRcpt == null || peRcpt.size() == 0 ) {
      // We need some destination to send this email to!
      return;
    }
    
    // first check for quotas anyway
    if (pQmConn != null) {
      // The quota check runs only when a database connection is given; a non-empty reason is
      // logged and then thrown, so nothing is sent.
      String stQuotaReason = pSysLog.checkUserQuota(pQmConn, dailyUserQuota, dailySystemQuota);
      if (!stQuotaReason.isEmpty()) {
        syslogErr(pSysLog, pQmConn, peRcpt, pSub, stQuotaReason);
        throw new TechException(stQuotaReason);
      }
    }
    
    // Compose the address list
    ArrayList<InternetAddress> oTo = new ArrayList<InternetAddress> ();    
    for (String s : peRcpt) {
      // Blank entries are skipped here but still appear in the recipient text written to SysLog,
      // because the logging helpers receive peRcpt and not oTo.
      if (s.length() == 0) {
        continue;
      }
      oTo.add(new InternetAddress(s));
    }
    
    // Setup the connection
    Properties props = new Properties();  
    props.put("mail.smtp.host", stSmtpHost);
    props.put("mail.smtp.port", stSmtpPort);
    // This is set on every session, but it matters only when the connection below uses SSL or
    // STARTTLS.
    props.put("mail.smtp.ssl.protocols", "TLSv1.2");
    
    props.put("mail.smtp.timeout", TIMEOUT_SMTP);
    props.put("mail.smtp.connectiontimeout", TIMEOUT_SMTP);
        
    EmailAuth auth = null;
    
    // Auth, SSL or STARTTLS are only configured when a user is set; without one the connection is plain.
    if (stSmtpUser.length() > 0) {
      props.put("mail.smtp.auth", "true");
      
      // With SSL, the socket is wrapped in TLS from the start on the configured port; otherwise
      // STARTTLS upgrades a plain connection after it opens.
      if (smtpUseSSL) {
        props.put("mail.smtp.socketFactory.port", stSmtpPort);        
        props.put("mail.smtp.socketFactory.class",
                "javax.net.ssl.SSLSocketFactory");
      } else {
        props.put("mail.smtp.starttls.enable", "true");
      }
      
      auth = new EmailAuth(stSmtpUser, stSmtpPass);
    }
    
    // With no user, auth stays null and the session is created without an authenticator.
    Session oSmtpSession = Session.getInstance(props, auth);
    
    if (debugMail) {
      oSmtpSession.setDebug(true);
      if (debugStream != null) {
        // The stream is UTF-8 to match getDebugText, and autoflush keeps the buffer current as the
        // dialogue proceeds.
        oSmtpSession.setDebugOut(new PrintStream(debugStream, true, "UTF-8"));
      }
    }
    
    // creates a new e-mail message
    MimeMessage msg = new MimeMessage(oSmtpSession);
 
    msg.setFrom(new InternetAddress(stSmtpFrom));
    
    msg.addRecipients(Message.RecipientType.TO, oTo.toArray(new InternetAddress[oTo.size()]));
    msg.setSubject(pSub, "UTF-8");
    msg.setSentDate(new Date());
    
    // creates message part
    MimeBodyPart messageBodyPart = new MimeBodyPart();
    messageBodyPart.setText(pBody, "UTF-8");
    
    // creates multi-part
    Multipart multipart = new MimeMultipart();
    // The text part goes in first, so it forms the body and any attachment follows it.
    multipart.addBodyPart(messageBodyPart);    
    msg.setContent(multipart);
    
    // adds attachments
    if (pDs != null) {
      MimeBodyPart attachPart = new MimeBodyPart();
      attachPart.setDataHandler(new DataHandler(pDs));
      // The attachment's name and bytes come from the DataSource; with OutputStreamDataSource,
      // each read gets a fresh copy of its buffer.
      attachPart.setFileName(pDs.getName());
      multipart.addBodyPart(attachPart);
    }
     
    // Finally send the message
    int iMessageLen = msg.getSize();
    try {
      Transport.send(msg);    
      syslogSent(pSysLog, pQmConn, peRcpt, pSub, iMessageLen);
    } catch (Throwable t) {
      // log the error then throw again
      syslogErr(pSysLog, pQmConn, peRcpt, pSub, iMessageLen , t);
      // The Throwable is rethrown unchanged after logging, which is why send declares throws
      // Throwable.
      throw t;
    }
  }
  
  /**
   * Each SysLog helper does nothing when pSysLog is null, and recipients are joined with ", ", so
   * ["a@x", "b@y"] is logged as "a@x, b@y".
   */
  private void syslogSent (SysLog pSysLog, Connection pQmConn, List<String> pDest, String pSubj, int pBytes)
  {
    if (pSysLog != null) {
      String stDest =  Str.join(pDest, ", ");
      pSysLog.logEmailSent(pQmConn, stDest, pSubj, pBytes);            
    }
  }
  
  private void syslogErr (SysLog pSysLog, Connection pQmConn, List<String> pDest, String pSubj, int pBytes, Throwable t)
  {
    if (pSysLog != null) {
      String stDest =  Str.join(pDest, ", ");
      pSysLog.logEmailFailed(pQmConn, stDest, pSubj, pBytes, t);            
    }
  }
  
  /**
   * This variant covers failures that occur before a message exists, so it passes -1 as the size
   * and also writes the reason to the logger.
   */
  private void syslogErr (SysLog pSysLog, Connection pQmConn, List<String> pDest, String pSubj, String pMsg)
  {
    logger.error(pMsg);
    if (pSysLog != null) {
      String stDest =  Str.join(pDest, ", ");
      pSysLog.logEmailFailed(pQmConn, stDest, pSubj, -1, pMsg);            
    }
  }
  
    
  /**
   * A simple data source that sends the data straight on the wire
   */
  public static class OutputStreamDataSource implements DataSource 
  {
    /**
     * This buffer is both the source of the attachment bytes and the target for writers;
     * getOutputStream hands out this same object, so writes add to what getInputStream reads
     * later.
     */
    private ByteArrayOutputStream outputStream;
    private String contentType;
    private String name;
        
    private OutputStreamDataSource () {
      
    }
    
    public OutputStreamDataSource (ByteArrayOutputStream pOs, String pCt, String pN)
    {
      outputStream = pOs;
      contentType = pCt;
      name = pN;
    }

    @Override
    public InputStream getInputStream() throws IOException {
      // Each call returns a new stream over a snapshot of the buffer, so JavaMail can read the
      // content more than once.
      return new ByteArrayInputStream(outputStream.toByteArray());
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
      return outputStream;
    }

    @Override
    public String getContentType() {
      return contentType;
    }

    @Override
    public String getName() {
      return name;
    }
  }
  
}
