/*
 * Constant names and values for the framework's configuration and runtime context: servlet paths,
 * resource folders, session attribute keys, init and JVM property names, service endpoints,
 * request and context keys, servlet status values, licence record codes and content types. Every
 * member is a static final compile-time constant, so other classes copy the values in when they
 * are compiled and must be recompiled after a change. Only two members are built from other
 * constants; the rest are literals.
 */
package it.garlevan.tpf;

/**
 * La classe contiene le costanti relative alla configurazione
 * ed al contesto di esecuzione del TPF, IVC e degli usi residuali
 * tramite DelegateExecutor.
 */

public class K {
    /**
     * This is a literal, not built from DEBUG.VERSION or DEBUG.SYS_DEBUG_TYPE, so changing those
     * does not change it.
     */
    public final static String VERSIONE_ARCHITETTURA = "518p/P"; // Nessuno, Produzione, Sviluppo
    /**
     * This is a constant expression, so DEBUG.BUILD_N is folded in at compile time. Its value is
     * "TPF 518p/P B:" followed by the whole build string.
     */
    public final static String BUILD_ARCHITETTURA    = "TPF 518p/P B:"  +  DEBUG.BUILD_N;

    /**
     * These are servlet path prefixes, each starting with a slash and having no trailing one.
     */
    public  static final String TRANSACTION_CONTROLLER = "/tpf";
    public  static final String  STREAMING_SERVLET     = "/lbs"; // Passare file con contesto
    
    /**
     * Each folder path is relative to the web application root and ends with a slash, so a file
     * name can be appended directly.
     */
    public static final String PATH_TABELLE       = "/WEB-INF/LDec/";
    public static final String PATH_I18N          = "/WEB-INF/LIntl/";
    public static final String PATH_VERBI         = "/WEB-INF/LVerbs/";
    public static final String PATH_TEMPLATES     = "/WEB-INF/LTempl/";
    public static final String PATH_PROPERTIES    = "/WEB-INF/";         
    /**
     * This is a single file inside the same folder as PATH_PROPERTIES.
     */
    public static final String PATH_PROPS_ADDIZ   = "/WEB-INF/tpf.properties";
    // IN SESSION PUBLISHED OBJECTS
    public  static final String SESSION_CONTESTO   = "TPF_CONTESTO";
    /**
     * These are attribute names under which objects are stored in and read from the HTTP session,
     * all sharing the TPF_ prefix.
     */
    public  static final String SESSION_ERRORI     = "TPF_ERRORI";
    public  static final String SESSION_DECODER    = "TPF_DECODER";
    public  static final String SESSION_USER       = "TPF_USER";
    public  static final String SESSION_LAST_PAGE  = "TPF_LAST_PAGE";
    public  static final String SESSION_MUTEX      = "TPF_SESSION_MUTEX"; // Synch object in sessione

    /**
     * These are the names of initialization parameters, not their values.
     */
    public  static final String INIT_JDBC_URL      = "JDBC_URL";
    public  static final String INIT_JDBC_DRIVER   = "JDBC_DRIVER";

    public  static final String INIT_SMTP_HOST     = "SMTP_HOST";
    public  static final String INIT_SMTP_AUTH     = "SMTP_AUTH";
    public  static final String INIT_SMTP_USER     = "SMTP_USER";
    public  static final String INIT_SMTP_PASSWORD = "SMTP_PASSWORD";
    public  static final String INIT_SMTP_PORT     = "SMTP_PORT";
    public  static final String INIT_SMTP_USE_SSL  = "SMTP_USE_SSL";
    public  static final String INIT_SMTP_FROM     = "SMTP_FROM";

    public  static final String INIT_SMTP_DEBUG    = "SMTP_DEBUG";

    public  static final String INIT_LICENZA       = "LICENZA_ARCHITETTURA";
    public  static final String INIT_LICENZA_DB    = "LICENZA_ARCHITETTURA_DB";
    public  static final String INIT_START_TRANS   = "START_TRANSACTION";
    public  static final String INIT_ENCODING      = "PAGE_ENCODING";
    public  static final String INIT_PRODUCT_VERSION="PRODUCT_VERSION";

    /**
     * These are names of JVM system properties, read by key.
     */
    public static final String JVM_PROP_VERSION_TAG = "tpf.versionTag";

    public static final String JVM_PROP_USER_AGENT  = "tpf.useragent";

    public static final String JVM_PROP_SAFE_HOSTS = "tpf.safeHosts";  // Safe hosts, lista di hosts  , separati


    /**
     * It has the same value as ENCODING_UTF8 but is a separate constant.
     */
    public static final String DEFAULT_ENCODING  =  "UTF-8"; // Platform dipendent: ie. Tomcat may not be a UTF-8 default env


    public static final String URL_NOTIFY = "https://licence.vendor.example/licence/notify/";

    public static final String URL_NOTIFY_ERR = "https://licence.vendor.example/licence/notify-error/";

    public static final String URL_CHECK_REACHABILITY = "https://licence.vendor.example/licence/tester-tpf.jsp";

    // LICENCE 2
    public static final String URL_L2_DL  = "https://licence.vendor.example/licence/licence2/fetch/";
    public static final String URL_L2_CHK = "https://licence.vendor.example/licence/licence2/verify/";

    public static final String INIT_XML_DEFAULT = "DEFAULT";

    // PARAMETRI REQUEST
    public static final String REQ_VERBO = "TPF_VERBO";
    /**
     * This is the name of a request parameter, next to the verb parameter above.
     */
    public static final String REQ_PARAM = "TPF_XPAR1";

    // CONTEXT VALUES
    public static final String CONTESTO_DESTINAZIONE = "SYS_DESTINAZIONE";
    /**
     * These context keys all share the SYS_ prefix, the same as the licence keys further down.
     */
    public static final String CONTESTO_LOGIN = "SYS_LOGIN";
    public static final String CONTESTO_SESSION_ABANDON = "SYS_SESSION_ABANDON";
    public static final String CONTESTO_DIRECT_PRINT = "SYS_DIRECT_PRINT";

    public static final String CONTESTO_DIRECT_PRINT_RESPONSE_CODE = "SYS_DIRECT_PRINT_RCODE";
    public static final String CONTESTO_DIRECT_PRINT_FILENAME = "SYS_DIRECT_PRINT_FILENAME";
    public static final String CONTESTO_FILE_PRINT = "SYS_FILE_PRINT";
    public static final String CONTESTO_FILE_PRINT_FILENAME = "SYS_FILE_PRINT_FILENAME";
    public static final String CONTESTO_FILE_PRINT_FILTER = "SYS_FILE_PRINT_FILTER";
    public static final String CONTESTO_MIME_TYPE = "SYS_MIME_TYPE";
    public static final String CONTESTO_ENCODING = "SYS_ENCODING";
    public static final String CONTESTO_URL_CHIAMATA = "SYS_URL_CHIAMATA";

    
    // Pagina unica di errore che viene fornita all'utente in qualsivoglia eccezione gestita
    public static final String PAGINA_ERRORE = "$WEBAPP/sys_errore.jsp"; 

    // APPLICATION-LEVEL INITIALIZED OBJECTS
    public    static final String APPLICATION_SERVLET_STATUS    = "TpfServletStatus";
    /**
     * These are the three status values kept under APPLICATION_SERVLET_STATUS, so code compares
     * them as strings.
     */
    public    static final String SERVLET_STARTUP               = "Starting";
    public    static final String SERVLET_SHUTDOWN              = "Closing";
    public    static final String SERVLET_ACTIVE                = "Active";


    /**
     * Se true visualizza il dump in modalità debug del contesto di ogni richiesta elaborata dal TPF.
     */
    public  final  static boolean SYS_DUMP_CONTESTO = false;

    /**
     * Il tipo di default utilizado per la presentazione dei risultati.
     * text/html è il default.
     */
    public  final  static String SYS_DEFAULT_MIME_TYPE = "text/html";


        // LICENZA
    // --------------------------------------------------------------------------------------------------------------

    // Prefissi
    public  final static  String  ARCH_RECORD_VERSIONE         = "1";
    /**
     * These one-character codes start the licence record lines.
     */
    public  final static  String  ARCH_RECORD_CLIENTE          = "2";
    public  final static  String  ARCH_RECORD_SCAD             = "3";
    /**
     * In a regular expression, for example in String.split, this separator must be quoted because
     * | means alternation there.
     */
    public  final static  String  ARCH_RECORD_SEPARATORE       = "|";


    // Valori di contesto
    public static final String LIC_APPL = "SYS_LIC_appl";
    /**
     * These are licence context keys with the SYS_LIC_ prefix.
     */
    public static final String LIC_USER = "SYS_LIC_user";
    public static final String LIC_KEYS = "SYS_LIC_keys";
    public static final String LIC_SCAD = "SYS_LIC_scad";
    public static final String LIC_PLEX = "SYS_LIC_plex";

    public static final String ENCODING_UTF8 = "UTF-8";

    public static final String CONTENT_TYPE_JSON = "application/json";
    /**
     * This is built at compile time as application/json; charset="UTF-8", with the charset value
     * in double quotes.
     */
    public static final String CONTENT_TYPE_JSON_UTF8 = CONTENT_TYPE_JSON+"; charset=\""+ENCODING_UTF8+"\"";

}
