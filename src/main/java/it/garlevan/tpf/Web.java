package it.garlevan.tpf;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.XssFilter;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Funzioni varie per la gestione del web
 */
public class Web {
    private static final Logger logger = LoggerFactory.getLogger(Web.class);

    // Classe di sole funzioni statiche, istanza inesistente
    private Web() {
    }

    /**
     * Ritorna l'identificativo preceduto del tipo applicazione (-Dtpf.useragent=) da utilizzare cone user agent per le richieste.
     * Es : "PicoloApp/1.0 - tpf/518p - jre/1.8.171-b11"
     *
     * @return il parametro di sistema
     */
    public static String getUserAgent() {
        final String appUserAgent = System.getProperty("tpf.useragent", "").trim();
        final String tpfVers = "tpf/518p";
        final String jreVers = "jre/" + System.getProperty("java.runtime.version");
        String finalPrefix = "";
        if (appUserAgent.isEmpty()) {
            finalPrefix = tpfVers + " - " + jreVers;
        } else {
            finalPrefix = appUserAgent + " - " + tpfVers + " - " + jreVers;
        }
        return finalPrefix;
    }

    /**
     * Ritorna il parametro passato via HTTP GET o POST.
     * Attiva la fix XSS.
     *
     * @param request la richiesta
     * @param nome    il nome del parametro da prendere dalla richiesta
     * @return il parametro stesso (filtrato contro XSS)
     */
    public static String get(HttpServletRequest request, String nome) {
        return get(request, nome, "");
    }

    /**
     * Ritorna il parametro passato via HTTP GET o POST.
     * Attiva la fix XSS.
     *
     * @param request        la richiesta
     * @param nome           il nome del parametro da prendere dalla richiesta
     * @param valoreDefault il valore da ritornare se il parametro non esiste
     * @return il parametro stesso oppure il valoredefault (filtrato contro XSS)
     */
    public static String get(HttpServletRequest request, String nome, String valoreDefault) {
        String result = valoreDefault;
        if (def(request, nome))
            result = XssFilter.decodePossibleXss(request.getParameter(nome));
        return result;
    }

    /**
     * Ritorna true se il parametro passato via HTTP GET o POST e' definito
     *
     * @param request la richiesta
     * @param nome    il nome del parametro da testare
     * @return true se il parametro e' definito
     */
    public static boolean def(HttpServletRequest request, String nome) {
        return request.getParameter(nome) != null;
    }

    /**
     * Ritorna il parametro passato via HTTP GET o POST come intero
     *
     * @param request la richiesta
     * @param nome    il nome del parametro da prendere dalla richiesta
     * @return il parametro stesso
     */
    public static int getI(HttpServletRequest request, String nome) {
        return U.cint(Web.get(request, nome));
    }

    /**
     * Ritorna il parametro (dopo averlo riconvertito da eventuali entita') passato via HTTP GET o POST.
     * Fix XSS.
     *
     * @param request la richiesta
     * @param nome    il nome del parametro da prendere dalla richiesta
     * @return il parametro stesso (filtrato contro XSS)
     */
    public static String getE(HttpServletRequest request, String nome) {
        return getE(request, nome, "");
    }

    /**
     * Ritorna il parametro (dopo averlo riconvertito da eventuali entita') passato via HTTP GET o POST.
     * Fix XSS.
     *
     * @param request         la richiesta
     * @param nome            il nome del parametro da prendere dalla richiesta
     * @param valoreDefault il valore da usare se il parametro non esiste
     * @return il parametro stesso (filtrato contro XSS)  -- attenzione, viene
     * sostituito il carattere doppio apice con il suo HTML
     * escape %22  -- diventa compito del riciclatore fare l'unquoting del
     * parametro in Javascript per usare questa stringa come array
     */
    public static String getE(HttpServletRequest request, String nome, String valoreDefault) {
        String nomePar = get(request, nome, valoreDefault);
        String nomeRicodificato = U.subst(nomePar, "\"", "%22");
        return (nomeRicodificato);
    }

    /**
     * Ritorna l'indirizzo IP del client effettivo che ha fatto la richiesta.
     * Usando un proxy la riconosce in base alla gestione degli header extra.
     *
     * @param request l'oggetto request ricevuto dal server
     * @return l'indirizzo IP del client se e' passato un qualche tipo di proxy
     * oppure il normale indirizzo IP del client RemoteAddr
     */
    public static String getRealRemoteIp(HttpServletRequest request) {
        String realIP = Str.s(request.getHeader("X-Real-IP"));
        String forwardedFor = Str.s(request.getHeader("X-Forwarded-For"));
        String remoteAddr = request.getRemoteAddr();

        String result;
        if (realIP.length() > 0) {
            result = realIP;
        } else if (forwardedFor.length() > 0) {
            result = clientForwardedFor(forwardedFor);
        } else {
            result = remoteAddr;
        }
        return result;
    }

    /**
     * Dato l'header forwardedFor ritorna l'IP del client.
     * In particolare, cerca la stringa fino alla prima virgola.
     * Nel caso di catene di proxy (p1[,p2[,p3, ....]], il client
     * e' il primo.
     *
     * @param forwardedFor la stringa X-Forwarded-For
     * @return l'indirizzo IP del client che nella stringa
     * e' il primo elemento della lista (P1[, P2[, ...]])
     */
    protected static String clientForwardedFor(String forwardedFor) {
        int firstComma = forwardedFor.indexOf(',');
        if (firstComma == -1) {
            return forwardedFor;
        }
        return forwardedFor.substring(0, firstComma);
    }

    /**
     * Ritorna la URL verso il webapp in esecuzione, ad es.
     * http: // www.server.example:8080/tpftest
     * oppure, per un IPV6
     * http: // [0:0:0:0:0:0:0:1]:8080/tpftest
     *
     * @param request     oggetto request passato a ogni servlet
     * @param addProtocol indica se aggiungere il protocollo alla URL
     *                    aggiungendo anche ':' (vedi esempio sopra)
     * @return la stringa con la URL (protocollo + :, host, porta, contextPath)
     */
    public static String getWebappUrl(HttpServletRequest request, boolean addProtocol) {
        String result;


        String schema;
        String serverPort;
        String serverName;
        String contextPath;

        String remoteHost = Str.s(request.getHeader("X-Forwarded-Host"));
        if (remoteHost.length() > 0) {
            // C'e' un host esterno, usiamo X-Forwarded-* per ricostruire
            String remoteProto = Str.s(request.getHeader("X-Forwarded-Proto"));
            String localProto  = Str.first(remoteProto, "http");
            String remotePort  = Str.s(request.getHeader("X-Forwarded-Port"));
            String localPort   = Str.first(remotePort, defaultPortFor(localProto)); // Default http: 80, https: 443
            String localHost   = remoteHost;

            schema = localProto;
            serverPort = ":" + localPort;
            serverName = localHost;
            contextPath = getWebApp(request);
        } else {
            // No external host
            schema = request.getScheme();
            serverPort = (request.getServerPort() == 80 ? "" : ":" + request.getServerPort());
            serverName = request.getServerName();
            contextPath = request.getContextPath();
        }

        String url;
        if (!addProtocol) {
            url = "";
        } else {
            url = schema + ":"; // Es: http:
        }
        result = Str.str(url, "//", serverName, serverPort, contextPath);
        return result;
    }

    /**
     * Estrae l'host da una URL
     * Es: hostOf("http://www.host.example/tpf/") --> "www.host.example"
     * Es: hostOf("../index") --> ""
     *
     * @param url la url
     * @return l'host (sempre in lower case) oppure stringa vuota quando la URL e' invalida
     */
    private static String hostOf(String url) {
        String host;
        try {
            URI uri = new URI(url);
            host = Str.lc(uri.getHost());
        } catch (URISyntaxException e) {
            // Possiamo ignorare l'eccezione perche' ritorna "" se
            // l'url e' invalida e quindi nessun host -> return false
            host = "";
        }
        return host;
    }

    /**
     * Verifica se due URL hanno lo stesso dominio/host.
     * Se url e' una URL scorretta per Java.net.URI, ritorna false.
     *
     * @param url    l'indirizzo da verificare
     * @param thisUrl l'indirizzo attuale
     * @return true se url e thisUrl hanno lo stesso host, oppure se url e' vuota
     * o e' un path relativo senza host
     */
    public static boolean isSameHost(String url, String thisUrl) {
        // Il campo Referer e' vuoto -> OK, la richiesta e' valida
        if (Str.isEmpty(url))   return true;

        // Il campo referer e' non-vuoto, ma non e' una url riconoscibile -> return false
        try {
            URI uri = new URI(url);

            // Non cattura casi come "www.host.example/tpf" senza protocollo
            String refererHost = uri.getHost();
            if (Str.isEmpty(refererHost)) {
                // Puo' anche essere un path relativo, es: "../relative/path"
                return Str.isEmpty(uri.getAuthority());
            }
            String urlHost = Str.lc(refererHost);
            return urlHost.equals(hostOf(thisUrl));
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Se il referer esiste (non e' null e non e' la stringa vuota) deve essere tra i referer locali previsti
     * dall'applicazione (ad es. la propria webapp o la propria applicazione mobile).
     * Se il referer non e' tra quelli previsti, genera un'eccezione
     *
     * @param request l'oggetto request corrente
     * @param referer l'URL da validare
     * @throws TechException se il Referer non e' tra quelli accettabili
     */
    public static void assertRefererIsLocal(HttpServletRequest request, String referer) throws TechException {
        // Nessun referer ricevuto
        if (Str.isEmpty(referer)) {
            // OK, possiamo essere nella landing page di arrivo
            return;
        }

        String refererValido = getWebappUrl(request, true);
        boolean refererOK    = isSameHost(referer, refererValido);

        if (!refererOK) {
            logger.error("Invalid referer rejected. Referer='" + referer + "' Webapp='" + refererValido + "'");
            throw new TechException("Invalid referer - see server log");
        }
    }

    /**
     * Ritorna il nome del webapp effettivo, col valore corretto
     * o perche' viene passato in request.ContextPath o
     * perche' c'e' un header X-Forwarded-Webapp se si sta usando Apache HTTP Server.
     *
     * @param request l'oggetto request
     * @return il nome del webapp ("" se l'header vale "ROOT", "-" se la request e' null)
     */
    public static String getWebApp(HttpServletRequest request) {
        if (request == null)   return "-";

        String webapp = Str.s(request.getHeader("X-Forwarded-Webapp"));
        String risultato;
        if (webapp.isEmpty()) {
            risultato = request.getContextPath();
        } else if (webapp.equals("ROOT")) {
            risultato = "";
        } else {
            risultato = webapp;
        }
        return risultato;
    }

    /**
     * Ritorna il valore della richiesta completa, valido anche se si usa un reverse proxy Apache
     * HTTPD che imposta l'header X-Forwarded-Webapp.
     *
     * @param request l'oggetto request
     * @return Se X-Forwarded-Webapp e' definito il suo valore,
     * altrimenti il normale contextPath. A
     * questa stringa vengono aggiunti
     * il servletPath, pathInfo e queryString.
     */
    public static String getWebappURI(HttpServletRequest request) {
        String forwardedWebapp = Str.s(request.getHeader("X-Forwarded-Webapp"));

        String ctxPath         = Str.first( forwardedWebapp, request.getContextPath());
        String servletPathNull = Str.s( request.getServletPath());
        String pathInfoNull    = Str.s( request.getPathInfo());
        String qs              = Str.s( request.getQueryString());
        boolean hasQs          = !qs.isEmpty();
        String qm              = (hasQs ? "?" : "");

        return Str.str(ctxPath, servletPathNull, pathInfoNull, qm, qs);
    }

    /**
     * Ritorna esattamente la URL con cui e' stata richiesta questa risorsa
     * (request.getRequestURL()).
     *
     * @param request l'oggetto request
     * @return l'URL dell'applicazione (del servlet), ad es.
     * https://www.host.example/webtest/login.jsp
     */
    public static String getLocalURL(HttpServletRequest request) {
        return request.getRequestURL().toString();
    }

    /**
     * Ritorna la URL piu' corta, che comprende protocollo, host, nome del
     * webapp in esecuzione (lo slash finale escluso), ad es. le seguenti
     * url tutte valide e corte
     * - http://host.example:8080/webtest
     * - https://test.host.example/ROOT
     */
    public static String getLocalWebappUrl(HttpServletRequest request) {
        String schema = request.getScheme();
        String serverPort = (request.getServerPort() == 80 ? "" : ":" + request.getServerPort());
        String serverName = request.getServerName();
        String contextPath = request.getContextPath();
        return Str.str(schema, "://", serverName, serverPort, contextPath);
    }

    /**
     * Ritorna il percorso richiesto dall'URI del tipo
     * /webapp/sottocartella/servlet
     *
     * @param request l'oggetto request
     * @return l'URI del tipo /webapp/sottocartella/servlet
     * in base alla cartella dove si trova l'applet
     */
    public static String getLocalURI(HttpServletRequest request) {
        return request.getRequestURI();
    }

    /**
     * Ritorna l'IP di proxy o "" se non c'e' un proxy che forwarda le richieste
     *
     * @return l'IP di proxy se presente, altrimenti "" se non c'e' un proxy
     */
    public static String getProxyIP(HttpServletRequest request) {
        String realIP = Str.s(request.getHeader("X-Real-IP"));
        String forwardedFor = Str.s(request.getHeader("X-Forwarded-For"));
        String remoteAddr = request.getRemoteAddr();

        String result;
        if (realIP.length() > 0 || forwardedFor.length() > 0) {
            // Se c'e' un indirizzo di forward, la Remote Addr e' il proxy
            result = remoteAddr;
        } else {
            // Altrimenti, non c'e' il forward e non c'e' un proxy di mezzo
            result = "";
        }
        return result;
    }

    /** Ritorna la porta di default da utilizzare per uno schema (protocollo) ricevuto,
     * Es: "http" --> 80, "https" --> 443 */
    private static String defaultPortFor(String schema) {
        String defaultPort;
        if (schema.equalsIgnoreCase("https"))
            defaultPort = "443";
        else
            defaultPort = "80";
        return defaultPort;
    }

    /**
     * Converte una stringa del tipo "schema://host:port" in #{@link Set},
     * scartando gli host che non sono validi.
     *
     * @param safeHostsCsv la stringa con "schema://host:port" opzionalmente separati da virgola
     * @return un elenco di stringhe che sono del tipo schema://host:port (l'eventuale slash finale e le path sono state
     * rimosse),
     * oppure null quando nessun host fidato e' ricevuto
     */
    public static Set<String> parseSafeHosts(String safeHostsCsv) {
        // Non c'e' la lista di safe hosts, isRequestFromSafeHost si comportera' correttamente
        if (Str.isEmpty(safeHostsCsv)) return null;

        Set<String> safeHosts = new HashSet<>();
        String[] singleHosts = safeHostsCsv.split(",");
        for (String singleHost : singleHosts) {
            String host = singleHost.trim();
            if (!host.isEmpty()) {
                String formattedHost = toSafeHostString(host, true);
                if (formattedHost == null) {
                    // Host inatteso, log e proseguire a controllare gli altri
                    logger.error("Invalid safe host ignored (expected proto://host:port): '" + host + "'");
                } else {
                    safeHosts.add(formattedHost);
                }
            }
        }
        return safeHosts;
    }

    /**
     * Ritorna il valore degli HTTP header Origin oppure Referer nel formato 'schema://host:port',
     * senza path e con la porta di default esplicitata se mancante.
     *
     * @param request la @{@link HttpServletRequest} ricevuta
     * @return il valore dell'Origin/Referer ripulito pronto per i confronti, oppure null se entrambi gli header
     * mancano
     */
    public static String originRefererAsSafeHost(HttpServletRequest request) {
        String origin = Str.s(request.getHeader("Origin"));
        if (!origin.isEmpty())
            return Str.s(toSafeHostString(origin, false));

        String referer = Str.s(request.getHeader("Referer"));
        // Origin non ricevuto, proseguire con l'header Referer
        if (!referer.isEmpty())
            return Str.s(toSafeHostString(referer, false));

        // Nesusn Origin/Referer, richiesta accettata come sicura
        return null;
    }

    /**
     * Ritorna l'URL corrente di questa applicazione in formato "schema://host:port" senza path
     * e con tutti i dettagli (porta sempre impostata, valore tenuto in considerazione di eventuali server proxy).
     *
     * @param request la richiesta
     * @return l'URL formattata (ad es. "http://www.host.example:80")
     */
    public static String currentWebappAsSafeHost(HttpServletRequest request) {
        return toSafeHostString(getWebappUrl(request, true), false);
    }

    /**
     * Ritorna true da-permetere quando l'origin della richiesta e' esplicitamente indicata nell'Origin o nel Referer
     * oppure la richiesta arriva da questo host (ricostruito dalla /request), oppure - se
     * safeHosts non e' null - l'host e' esplicitamente presente in safeHosts.
     * Quando ritorna false, significa che l'header Origin/Referer significa che l'host
     * di provenienza o Referer non corrisponde a safeHosts nel caso sia definito
     * o all'host corrente. Considerare questi casi come possibili attacchi CORS e rifiutare
     * la richiesta.
     * In via del tutto eccezionale, quando non ci sono
     * Origin/Referer, la richiesta e' considerata sicura e si ritorna true,
     * ma e' opportuno che fonti esterne specifichino questi header quando
     * richiedono un REST API.
     * Da utilizzare come controllo di sicurezza nei REST API che vengono chiamati
     * via browser, qualora safeHosts sia null.
     *
     * @param request   la richiesta http
     * @param safeHosts gli host da considerare fidati, ad es. elenco di "https://www.somehost.example:443"
     * @return true se l'host di provenienza e' esplicitamente presente negli header della richiesta
     * oppure la richiesta proviene da questo host
     */
    public static boolean isRequestFromSafeHost(HttpServletRequest request, Set<String> safeHosts) {
        String originReferer = originRefererAsSafeHost(request);
        if (originReferer == null) {
            // NOTA: se si usa comunque la chiamata AJAX via browser, indicare un errore per correggere il codice
            // dell'applicativo che opera via browser
            return true;
        } else {
            // Eseguiamo il controllo, specialmente quando Origin/Referer e' diverso da origin()
            Set<String> safeHostsOrCurrent = (safeHosts != null ? safeHosts : Collections.singleton(currentWebappAsSafeHost(request)));
            return safeHostsOrCurrent.contains(originReferer);
        }
    }

    /**
     * Riformatta un URL nel formato 'schema://host:port' univoco per certificare l'host/porta,
     * usando la porta esplicitata o quella di default in base allo schema.
     *
     * @param urlWithPath l'URL, ad es. 'http://host.example/WEB-INF/login.jsp'
     * @param portMandatory true se l'indicazione della porta e' obbligatoria
     * @return ad es. null se invalido, altrimenti 'http://host.example:80' (senza path)
     */
    private static String toSafeHostString(String urlWithPath, boolean portMandatory) {
        String hostString;
        try {
            URI uri = new URI(urlWithPath);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            int port = uri.getPort();

            // Dobbiamo avere almeno host e scheme
            if (Str.isEmpty(scheme) || Str.isEmpty(host))    return null;

            // Porta non definita
            if (port == -1) {
                // Obbligatoria ma non definita, richiesta invalida
                if (portMandatory) {
                    return null;
                }
                // Impostiamo la porta di default da http.80 oppure https.443
                port = Integer.parseInt(defaultPortFor(scheme));
            }
            hostString = Str.lc(scheme) + "://" + Str.lc(host) + ":" + port;
        } catch (URISyntaxException e) {
            return null;
        }
        return hostString;
    }
}
