/*
 * Gives one fixed username and password to JavaMail whenever a session built with it asks for SMTP
 * authentication.
 */
package ch.garlevan.web.common.email;

import it.garlevan.tpf.common.containers.SmtpCredentials;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class SmtpAuthenticate extends Authenticator {

    String sUsername = null;
    String sPassword = null;

    public SmtpAuthenticate(String username, String password) {
        sUsername = username;
        sPassword = password;
    }

    /**
     * Copies the username and password out of the credentials object when constructed.
     */
    public SmtpAuthenticate(SmtpCredentials sc) {
        sUsername = sc.username;
        sPassword = sc.password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(sUsername, sPassword);
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SmtpAuthenticate{");
        sb.append("sUsername='").append(sUsername).append('\'');
        // The password shows as **** when set and as null otherwise, so the password itself is
        // never printed.
        sb.append(", sPassword='").append(sPassword == null ? null : "****").append('\'');
        sb.append('}');
        return sb.toString();
    }

}
