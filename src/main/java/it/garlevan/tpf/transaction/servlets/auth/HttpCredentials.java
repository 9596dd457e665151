package it.garlevan.tpf.transaction.servlets.auth;

import it.garlevan.tpf.common.containers.LContext;

/**
 * Login and password read from the HTTP request, with the kind of authentication they came from.
 */
public class HttpCredentials {

    /**
     * The shared NOAUTH and AUTHFAILED instances carry an empty login and password.
     */
    public enum AuthType { NONE, FAILED, BASIC }

    /** No authorization header at all */
    public static final HttpCredentials NOAUTH = new HttpCredentials("", "", AuthType.NONE);
    /** A header was present but could not be read */
    public static final HttpCredentials AUTHFAILED = new HttpCredentials("", "", AuthType.FAILED);

    public final String login;
    public final String password;
    public final AuthType type;

    public HttpCredentials(String login, String password, AuthType type) {
        this.login = login;
        this.password = password;
        this.type = type;
    }

    /** Puts login and password where the logon classes read them (AUTH_logon, AUTH_password). */
    public void loadToTpf(LContext ctx) {
        // Both values are written as held, empty ones included.
        ctx.putS("AUTH_logon", login);
        ctx.putS("AUTH_password", password);
    }
}
