/*
 * Reads the Authorization header of a servlet request into HttpCredentials, accepting only the
 * Basic scheme.
 */
package it.garlevan.tpf.transaction.servlets.auth;

import it.garlevan.tpf.Str;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class HttpAuth {

    public static HttpCredentials getCredentials(HttpServletRequest req) {
        HttpCredentials ret;
        String stAutorizzato;

        stAutorizzato = req.getHeader("authorization");
        // A missing header gives NOAUTH, which is kept apart from AUTHFAILED for a header that is
        // present but unusable.
        if(stAutorizzato == null) return HttpCredentials.NOAUTH;

        ret = getPlainAuth(stAutorizzato);

        return ret;
    }

    /**
     * Needs "Basic" followed by a token that decodes to user:password. The split is at the first
     * colon, so passwords may contain colons, and both parts are trimmed. Any other shape gives
     * AUTHFAILED.
     */
    private static HttpCredentials getPlainAuth(String stAuth) {
        String stUserPass, stUser, stPass;
        int iDotPos;
        StringTokenizer st;

        if(stAuth != null) {
            st = new StringTokenizer(stAuth);
            if(st.hasMoreTokens()) {
                String stBasic = st.nextToken();

                if(stBasic.equalsIgnoreCase("Basic") && st.hasMoreTokens()) {
                    String stUserPassEncoded = st.nextToken();
                    stUserPass = Str.b64decodeStr(stUserPassEncoded);
                    iDotPos = stUserPass.indexOf(':');

                    if(iDotPos != -1) {
                        stUser = stUserPass.substring(0, iDotPos).trim();
                        stPass = stUserPass.substring(iDotPos+1).trim();
                        return new HttpCredentials(stUser, stPass, HttpCredentials.AuthType.BASIC);
                    }
                }
            }
        }

        return HttpCredentials.AUTHFAILED;
    }
}
