package it.garlevan.tpf;

/**
 * La classe DEBUG contiene parametri utili solo ed esclusivamente per il debug
 * o in casi residuali che richiedono comportamenti non standard.
 */
public class DEBUG {
    
    /**
     * VERSION and BUILD_N are compile-time constants. K inlines BUILD_N into its own build string,
     * so classes that read them keep the old value until they are recompiled.
     */
    public  static    final String  VERSION                 = "518p";
    
    /**
     * BUILD_N should start with the same tag as VERSION. Nothing checks that they agree.
     */
    public static     final String  BUILD_N                 = "518p - 2026.10.01-16:40 - 614449cb1b9@master";
    
    // DUMP
    /**
     * Abilita il dump di informazioni di sistema (lato TransactionController)
     */
    public  static    final boolean SYS_LOG_STDOUT          = false;
    /**
     * Mostra le informazioni relative ad ogni richiesta all'entrata del pattern-matcher
     */
    public  static    final boolean SYS_LOG_REQUEST         = false;
    /**
     * Visualizza il dump del contesto di sessione ad ogni chiamata
     */
    public  static    final boolean SYS_DUMP_CONTESTO       = false;
    /**
     * Visualizza l'sql che viene generata per il database
     */
    public  static    final boolean SYS_DUMP_SQL            = false;
    /**
     * Se true abilita la messa in shutdown del server mediante
     * invio del segnale SIGUSR2 al processo Java che è in esecuzione.
     */
    public  static    final boolean SYS_SIGBOOT             = true;
    /** N se nessuno, P se produzione, D se sviluppo, A se analisi */
    public  static    final String SYS_DEBUG_TYPE           = "P";
    /**
     * se true abilita la validazione ridondante che tipicamente fa anche il db
     */
    public static     final boolean SYS_VAL                 = false;
    /**
     * Se true, in caso di errori JRuntime rileva un errore e forza il TPF a ripartire.
     */
    public static     final boolean SYS_RESTART_TPF_ERR     = true;
}
