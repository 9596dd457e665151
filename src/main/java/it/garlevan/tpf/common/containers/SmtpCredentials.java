/*
 * Holds SMTP connection settings, splitting an optional ":port" suffix off the host and otherwise
 * using port 587.
 */
package it.garlevan.tpf.common.containers;

import it.garlevan.tpf.Rxp;

import java.util.regex.Pattern;

public class SmtpCredentials {
   public final String host;
   public final int port;
   public final String username;
   public final String password;

   public SmtpCredentials(String host, String username, String password) {
      // "host:porta" separa la porta; altrimenti si usa la 587
      Rxp rxp = Rxp.build(Pattern.compile("^(.+):(\\d+)$"));
      // The first group is greedy, so the last colon splits. Example: "mail.local:465" gives port
      // 465, "a:b:25" gives host "a:b" and port 25, and "mail.local" gives 587.
      if (rxp.matches(host)) {
         this.host = rxp.getGroup(1);
         port = rxp.getGroupI(2);
      } else {
         this.host = host;
         port = 587;
      }
      this.username = username;
      this.password = password;
   }

   @Override
   public String toString() {
      final StringBuilder sb = new StringBuilder("SmtpCredentials{");
      sb.append("host='").append(host).append('\'');
      sb.append(", port=").append(port);
      sb.append(", username='").append(username).append('\'');
      // The password is masked, and it prints as null only when none was given.
      sb.append(", password='").append(password == null ? null : "****").append('\'');
      sb.append('}');
      return sb.toString();
   }
}
