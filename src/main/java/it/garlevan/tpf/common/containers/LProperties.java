package it.garlevan.tpf.common.containers;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe che contiene le proprieta' caricate tramite il file <b>configuration.properties</b>.<br>
 * Prima di essere utilizzata deve essere inizializzata con il metodo load( ServletContext ), che cerca il
 * file di properties tra quelli del WEB-INF.<br>
 * Per recuperare i dati si usano i metodi getS e getB.<br><br>
 *
 */
public class LProperties implements Serializable
{
    /**
     * One logger is shared by every instance; only a failed file load writes to it.
     */
    static final Logger logger = LoggerFactory.getLogger(LProperties.class);

    /**
     * Keys and values are interned, and values are trimmed. A null value is never stored, because
     * putS turns it into "".
     */
    Map<String, String> props = null;
    String stFile = "configuration.properties";

    public LProperties()
    {
        props = new HashMap<String, String>();
    }

    public void load(ServletContext context)
        throws TechException
    {
        // The path is resolved inside WEB-INF from stFile, so setFilename must run before this to
        // read a different file.
        String stPath = context.getRealPath("/WEB-INF/" + stFile);
        load(new File(stPath));
    }

    /**
     * This is a shortcut that creates and loads in one step. A load failure propagates as
     * TechException and no half-built object is returned.
     */
    public static LProperties build(ServletContext context)
        throws TechException
    {
        LProperties lp = new LProperties();
        lp.load(context);
        return lp;
    }

    /**
     * Crea LProperties da una lista di stringhe nel formato "chiave=valore"
     */
    public static LProperties setup(String... arProps)
    {
        // Later entries with the same key overwrite earlier ones.
        LProperties p = new LProperties();
        for (String var : arProps)
        {
            // The entry is split at the first '=', so "a=b=c" gives key "a" and value "b=c". Every
            // entry must contain '=', because an index of -1 makes substring throw.
            int a = var.indexOf('=');
            p.putS(var.substring(0, a), var.substring(a + 1));
        }

        return p;
    }

    /**
     * Crea LProperties da una mappa che associa il nome di una proprietà al suo valore in codice
     */
    public static LProperties setup(Map<String, String> mp)
    {
        // Entries go through putS, so null values become "" and the other values are trimmed.
        LProperties out = new LProperties();
        out.loadFromMap(mp);
        return out;
    }

    /***
     * Set a different filename for loading the properties.
     * @param stFile the name of the file or the full path.
     */
    public void setFilename(String stFile)
    {
        this.stFile = stFile;
    }

    /**
     * Carica le proprieta' dal file specificato.
     *
     * @throws TechException se non riesce a leggere il file di properties
     */
    public void load(File fiProperties)
        throws TechException
    {
        // Keys from the file are added on top of those already held. Existing keys with the same
        // name are overwritten and nothing is cleared first.
        Properties prop = new Properties();
        try (FileInputStream fis = new FileInputStream(fiProperties))
        {
            prop.load(fis);

            // Memorizzo tutte le chiavi
            Enumeration<?> enu = prop.keys();
            for (; enu.hasMoreElements(); )
            {
                String stChiave = (String) enu.nextElement();
                if (stChiave == null)
                    continue; // Non dovrebbe succedere ma sai mai..
                String stValore = (String) prop.get(stChiave);

                putS(stChiave, stValore);
            }
        }
        catch (IOException ie)
        {
            // The failure is logged with its stack trace and then rethrown. The TechException
            // keeps only the cause's message text.
            logger.error("Failed loading property file {}", fiProperties, ie);
            throw new TechException("Cannot load property file: " + fiProperties + " - " + ie.getMessage());
        }
    }

    /**
     * Carica le proprietà da una mappa che associa il nome di una proprietà al suo valore in codice
     */
    public void loadFromMap(Map<String, String> mpParametri)
    {
        // This uses the same overwrite, trim and null rules as putS. A null key in the map is
        // skipped by putS.
        for (String stNome : mpParametri.keySet())
        {
            this.putS(stNome, mpParametri.get(stNome));
        }
    }

    /**
     * Restituisce una mappa che associa il nome di una proprietà al suo valore in codice
     */
    public Map<String, String> toMap()
    {
        // The caller gets a copy, so changes to the returned map do not reach this object.
        Map<String, String> mp = new HashMap<String, String>(props);
        return mp;
    }

    /**
     * Cerca un valore in base alla chiave specificata. Se non lo trova restituisce il default specificato
     *
     * @param stChiave          la chiave da recuperare
     * @param stValoreIfMissing il valore di default che si vuole ricevere
     * @return il valore richiesto, se c'e', altrimenti il valore di default
     */
    public String getS(String stChiave, String stValoreIfMissing)
    {
        // The default is used only when the key is absent. A key present with "" returns "", not
        // the default.
        String stValore = stValoreIfMissing;
        if (props.containsKey(stChiave))
        {
            String nuovo = props.get(stChiave);
            if (nuovo != null)
                stValore = nuovo;
        }

        return stValore;
    }

    /*** Accetta una chiave di tipo PersistentDatabaseValue.
     * Vedi metodo {@link LProperties#getS(String,String)}
     */
    public String getS(WithPersistentDatabaseValue objStPrKey, String stValoreIfMissing)
    {

        // The key is the object's database value, so it must match how the key was stored.
        return getS(objStPrKey.toDatabaseValue(), stValoreIfMissing);
    }

    /*** Un metodo alternativo a getS(String, String);
     *
     * @param stChiave il nome del parametro da recuperare
     * @return il valore del parametro, se trovato, altrimenti una stringa vuota.
     */
    public String getS(String stChiave)
    {
        return getS(stChiave, "");
    }

    /** Accetta una chiave di tipo PersistentDatabaseValue.
     * Vedi metodo {@link LProperties#getS(String)}
     */
    public String getS(WithPersistentDatabaseValue objStPrKey)
    {
        return getS(objStPrKey, "");
    }

    /**
     * A missing key falls back to the default. A present value is true only for true, yes, y, t or
     * 1 in any case. For example, "on", "2" or "" all give false.
     */
    public boolean getB(String stChiave, boolean bFalseIfMissing)
    {
        // Cerco il valore
        String stValore = getS(stChiave, bFalseIfMissing ? "true" : "false");
        stValore = stValore.toLowerCase();

        // Valori accettati come vero
        boolean vero = stValore.equalsIgnoreCase("true") ||
                       stValore.equalsIgnoreCase("yes") ||
                       stValore.equalsIgnoreCase("y") ||
                       stValore.equalsIgnoreCase("t") ||
                       stValore.equalsIgnoreCase("1");

        return vero;
    }

    /*** Accetta una chiave di tipo PersistentDatabaseValue.
     * Vedi metodo {@link LProperties#getB(String,boolean)}
     */
    public boolean getB(WithPersistentDatabaseValue objStPrKey, boolean bFalseIfMissing)
    {
        return getB(objStPrKey.toDatabaseValue(), bFalseIfMissing);
    }

    /***
     * Restituisce il set delle chiavi delle proprieta' configurate nel WEB-INF/
     * @return il set contenente tutte le chiavi
     */
    public Set<String> keySet()
    {
        // This is the map's live key set, so removing from it removes the property.
        return props.keySet();
    }

    /**
     * Comunica se esiste certamente un valore associato ad una certa chiave.
     * Questo N.B. non significa che il valore non sia vuoto..
     *
     * @param stNomeParametro il nome della chiave
     * @return vero se esiste il parametro, falso altrimenti
     */
    public boolean hasKey(String stNomeParametro)
    {
        return props.containsKey(stNomeParametro);
    }

    /** Accetta una chiave di tipo PersistentDatabaseValue.
     * Vedi metodo {@link LProperties#hasKey(String)}
     */
    public boolean hasKey(WithPersistentDatabaseValue objStPrKey)
    {
        return hasKey(objStPrKey.toDatabaseValue());
    }

    /** Inserts a parameter inside this list. It overrides existing parameters. If the value is Null, it's translated into an empty string.
     *
     * @param stNomeParametro the parameter name
     * @param stNuovoValore   the value of the parameter
     */
    public void putS(String stNomeParametro, String stNuovoValore)
    {
        // A null name is ignored without error. A value like " x " is stored as "x".
        if (stNomeParametro != null)
        {
            stNomeParametro = stNomeParametro.intern();
            if (stNuovoValore == null)
                stNuovoValore = "";
            else
                stNuovoValore = stNuovoValore.trim().intern();

            props.put(stNomeParametro, stNuovoValore);
        }
    }

    /**
     * The copy has its own map, so later putS calls on either object do not affect the other.
     */
    public LProperties duplicate()
    {
        LProperties dup = new LProperties();
        dup.setFilename(stFile); // Solo per completezza.
        dup.props.putAll(this.props);

        return dup;
    }

    // TODO incompletezza logica: qui non vado a scandire tutte le proprietà ma solo quelle che sono chiavi.
    // nel caso "sql.*.textFile" è presente una terza componente dopo l'ultima stella che viene scartata.
    private static Pattern iSqlProperty = Pattern.compile("^.+?\\.(.+?)\\..+");

    /** Returns the list of all the allowed parameter names for a provided prefix.
     * @param stPrefixWithDot the prefix to search for. A dot is added at the end if missing.
     * @return a set of all the values where the value is the truncated form of the key.
     */
    public Set<String> allKnownPresetsFor(String stPrefixWithDot)
    {
        // A prefix of "sql" becomes "sql.". The pattern always takes the key's second segment,
        // whatever the prefix length, so prefix "a.b." with key "a.b.c.d" yields "b".
        stPrefixWithDot = Str.ensureEndsWith(stPrefixWithDot, ".");
        Set<String> setNomiQuery = new HashSet<String>();
        Matcher mtKey;

        String stChiave;
        for (Iterator<String> iChiavi = props.keySet().iterator(); iChiavi.hasNext(); )
        {
            stChiave = iChiavi.next();
            if (stChiave.startsWith(stPrefixWithDot))
            {
                mtKey = iSqlProperty.matcher(stChiave);
                if (mtKey.matches())
                    setNomiQuery.add(mtKey.group(1));
            }
        }

        return setNomiQuery;
    }
}
