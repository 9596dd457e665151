package it.garlevan.app.queuemetrics.asterisk.manager;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class that handles various manager connection (TCP/FSW/FILE) URI
 * 
 */
public class TcpURI {
   /**
    * UNKNOWN also stands for any string that matches no known format.
    */
   public enum Type {FILE,TCP,FSW,UNKNOWN};

   /**
    * The Type that maches the vURI
    */
   public Type type=Type.UNKNOWN;

   
   // - Variables
   
   /**
    * Set depending on the Type
    */
   public String filename="";

   /**
    * Set depending on the Type
    */
   public String login="";

   /**
    * Set depending on the Type
    */
   public String pwd="";
   
   /**
    * Set depending on the Type
    */
   public String server="";

   /**
    * Set depending on the Type
    */
   public int port=0;
   
   // - /Variables
   
   private static final int default_ami_port=5038;
   private static final int default_esl_port=8021;
   /**
    * Non-greedy groups with ^...$ anchors still have to cover the whole string.
    */
   static final Pattern patFileUri=Pattern.compile("^file:(.+?)$");
   static final Pattern patFileAbsolute=Pattern.compile("^(/.+?)$");
   /**
    * The user may not contain ':', because the first group stops at the first colon; the password
    * may contain ':' but not '@' before the server.
    */
   static final Pattern patTcp=Pattern.compile("^tcp:(.+?):(.+?)@(.+?)$");
   static final Pattern patFsw=Pattern.compile("^fsw:(.+?)@(.+?)$");
   /**
    * The greedy first group splits at the last colon, so "host:5039" gives host and 5039, while a
    * value ending in non-digits keeps the default port.
    */
   static final Pattern patSrvPort=Pattern.compile("^(.+):(\\d+)$");
   

   /**
    * Create an objectified manager URI for various connection types
    * 
    * Possible formats are:
    *    file:/absolute/path
    *    /absolute/path
    *    tcp:user:password@server
    *    tcp:user:password@server:port
    *    fsw:user@server
    *    fsw:user@server:port
    * 
    * For convenience, when a URI doesn't meet any format, a TcpURI.Type.UNKNOWN will be 
    * returned. 
    * 
    * @param vURI The URI to objectify
    * @return
    */
   public static TcpURI build(String vURI) {
      // TCP URL  
      Matcher mc=patTcp.matcher(vURI);
      // The TCP form is tried before the file forms and the FSW form, so a "tcp:" string is never
      // read as a path.
      if (mc.matches()) {
         return fromTcp(mc.group(1), mc.group(2), mc.group(3));
      } else {
         Matcher mcFile=patFileUri.matcher(vURI);
         if (mcFile.matches()) {
            return fromFile(mcFile.group(1));
         } else {
            Matcher mcFileA=patFileAbsolute.matcher(vURI);
            if (mcFileA.matches()) {
               return fromFile(mcFileA.group(1));
            } else {
               Matcher mcFsw=patFsw.matcher(vURI);
               if (mcFsw.matches()) {
                  return fromFsw(mcFsw.group(1), mcFsw.group(2));
               } else {
                  // Best approach is to have an empty TcpURI telling we know nothing
                  TcpURI tu=new TcpURI();
                  tu.type=Type.UNKNOWN;
                  return tu;
               }
            }
         }
      }
   }
   
   private static TcpURI fromTcp(String stUser,String stPwd,String stServer) {
      TcpURI tu=new TcpURI();
      tu.type=Type.TCP;
      tu.login=stUser;tu.pwd=stPwd;
      Matcher mcPort=patSrvPort.matcher(stServer);
      if (mcPort.matches()) {
         tu.server=mcPort.group(1);
         // Only digits reach here, so the port is never negative.
         tu.port=U.cint(mcPort.group(2));
      } else {
         tu.server=stServer;
         tu.port=default_ami_port;
      }
      return tu;      
   }
   
   private static TcpURI fromFsw(String stUser,String stServer) {
      TcpURI tu=new TcpURI();
      tu.type=Type.FSW;
      // The FSW form has no password part, so it is always empty.
      tu.login=stUser;tu.pwd="";
      Matcher mcPort=patSrvPort.matcher(stServer);
      if (mcPort.matches()) {
         tu.server=mcPort.group(1);
         tu.port=U.cint(mcPort.group(2));
      } else {
         tu.server=stServer;
         tu.port=default_esl_port;
      }
      return tu;      
   }
   
   private static TcpURI fromFile(String stFile) {
      TcpURI tu=new TcpURI();
      tu.type=Type.FILE;
      tu.filename=stFile;
      return tu;
   }

   /**
    * Construct a TCP/IP URI with an exception if what passed is not a TCP or FSW URI
    * 
    * @param vTcpURI the TCP/URI string, such as "tcp:user:password@server"
    * @return a building TcpURI object
    * @throws TechException
    */
   public static TcpURI buildWithExceptionUnlessTcp(String vTcpURI) throws TechException {
      TcpURI tu=TcpURI.build(vTcpURI);
      // FSW URIs are accepted as well, even though the message speaks only of TCP.
      if (tu.type!=TcpURI.Type.TCP && tu.type!=TcpURI.Type.FSW) throw new TechException("Wrong format for manager URI: '"+vTcpURI+"' - we need TCP");
      
      return tu;
   }
   
   
   public String toString() {
      String stRis=null;
      
      switch (type) {
         case FILE:stRis=Str.str("file:",filename);break;
         // The port is added only when it differs from the default, so build(toString()) gives
         // back the same values.
         case TCP:stRis=Str.str("tcp:",login,":",pwd,"@",server);if (port!=default_ami_port) stRis=Str.str(stRis,":",Integer.toString(port));break;
         // No separator is written between login and pwd; pwd is always empty after fromFsw.
         case FSW:stRis=Str.str("fsw:",login,pwd,"@",server);if (port!=default_esl_port) stRis=Str.str(stRis,":",Integer.toString(port));break;
         default:stRis=("UNKNOWN:");
      }
      
      return stRis;
   }

   /**
    * Construct a TCP/IP URI 
    * 
    * @param vUser The username
    * @param vPwd The password
    * @param vServer The server IP
    * @param vPort The server port
    * @return a building TcpURI object
    */
   public static TcpURI buildTcpConnection(String vUser,String vPwd,String vServer,int vPort) {
      TcpURI tu=new TcpURI();
      tu.type=TcpURI.Type.TCP;
      tu.login=vUser;
      tu.pwd=vPwd;
      tu.server=vServer;
      tu.port=vPort;
      
      return tu;
   }
   
   
}
