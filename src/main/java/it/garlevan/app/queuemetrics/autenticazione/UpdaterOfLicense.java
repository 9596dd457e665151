package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.tpf.U;
import it.garlevan.tpf.transaction.servlets.ValidaAttivazione;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe dedicata alla gestione del salvataggio della licenza nei file di properties.
 */
public class UpdaterOfLicense
{
    public static final String defaultScript = "/etc/init.d/queuemetrics restart";
    public static final String keyLabel = "LICENZA_ARCHITETTURA";
    
    public static final String defaultScriptAgaw = "/etc/init.d/qm-agaw restart";
    public static final String keyLabelAgaw = "runner.activation";
    
    /** Get an slf4j Logger */
    private static final Logger logger = LoggerFactory.getLogger(UpdaterOfLicense.class);
    /**
     * Check wether a file exists
     * @param file
     * @return
     */
    public boolean fileExists(String file)
    {
        File f = new File(file);
        // A file counts as existing only if it is a regular, readable file.
        if (f.exists() && f.isFile() && f.canRead()) return true;
        return false;
    }
    
    /**
     * Check wether a file is writable
     * @param file
     * @return
     */
    public boolean isFileWritable(String file) 
    {
        if (fileExists(file))
        {
            File f = new File(file);
            if (f.canWrite()) return true;
        }
        return false;
    }
    /**
     * Check wether a file is executable
     * @param file
     * @return
     */
    public boolean isFileExecutable(String file) 
    {
        // Only checks existence and readability, not the execute permission.
        return fileExists(file);
    }
    
    /**
     * Copy a file
     * @param fromFile
     * @param toFile
     * @return
     */
    public boolean copyFile(String fromFile, String toFile)
    {
        InputStream in = null;
        OutputStream out = null;

        try
        {
            File f1 = new File(fromFile);
            File f2 = new File(toFile);
            in = new FileInputStream(f1);
            out = new FileOutputStream(f2);

            byte[] buf = new byte[1024];
            int len;
            // Reading stops at end of stream, which returns -1.
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();

        } catch (FileNotFoundException ex)
        {
            logger.error(U.stringifyException(ex));
            return false;
        } catch (IOException e)
        {
            logger.error(U.stringifyException(e));
            return false;
        } catch (Throwable t)
        {
            logger.error(U.stringifyException(t));
            return false;
        } finally
        {
            try
            {
                // Closing again in finally is harmless after the close on success and covers early
                // failure.
                if (in != null) in.close();
            } catch (Throwable t)
            {
                logger.error(U.stringifyException(t));
            }
            
            try
            {
                if (out != null) out.close();
            } catch (Throwable t)
            {
                logger.error(U.stringifyException(t));
            }
        }

        return true;
    }
    
    /**
     * Read a text file and return the lines inside (null on error)
     * @param file
     * @param encoding
     * @return
     */
    public ArrayList readTextFileAsLinesArray(String file, String encoding)
    {
        ArrayList buffer = new ArrayList();
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            fis = new FileInputStream(new File(file));
            isr = new InputStreamReader(fis, encoding);
            br = new BufferedReader(isr);
            String text = null;
            
            while ((text = br.readLine()) != null) {
                buffer.add(text);
            }
            
        } catch (Throwable t) {
            logger.error(U.stringifyException(t));
            // A null result, not an empty list, signals a read error.
            buffer = null;
        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (Throwable t) {
                logger.error(U.stringifyException(t));
            }

            try {
                if (isr != null)
                    isr.close();
            } catch (Throwable t) {
                logger.error(U.stringifyException(t));
            }

            try {
                if (fis != null)
                    fis.close();
            } catch (Throwable t) {
                logger.error(U.stringifyException(t));
            }
        }

        return buffer;
    }
    
    /**
     * Write the lines as a text file (false on error)
     * @param file
     * @param encoding
     * @param lines
     * @return
     */  
    public boolean writeTextFileFromLinesArray(String file, String encoding, ArrayList lines)
    {
        // The lines are joined without a final newline.
        return writeTextFile(file,encoding,U.join(lines,"\n"));
    }
    
    /** Write to a text file */
    public boolean writeTextFile(String file, String encoding, String body)
    {
        boolean res = true;
        
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        
        try {
            // The target is truncated on opening, so a failed write can leave it partial; the
            // earlier backup keeps the previous content.
            fos = new FileOutputStream(new File(file));
            osw = new OutputStreamWriter(fos, encoding);
            osw.write(body);   
            osw.close();
            fos.close();
        } catch (Throwable t) {
            logger.error(U.stringifyException(t));
            res = false;
        } finally {
            try {
                if (osw != null)
                    osw.close();
            } catch (Throwable t) {
                logger.error(U.stringifyException(t));
            }

            try {
                if (fos != null)
                    fos.close();
            } catch (Throwable t) {
                logger.error(U.stringifyException(t));
            }
        }        
        return res;
    }
        
    /**
     * Aggiorna fisicamente il file solo se ho letto e riscritto il file con la nuova chiave
     * @param pathOfProperties
     * @param value
     * @param label
     */
    private boolean updatePropertiesFile(String pathOfProperties, String value, String label)
    {
        // STEP 1 copia il file originale in formato temp
        String fileOldSuff = ".bak."+U.subst(U.subst(""+new Date()," ","_"),":",".");
                
        // The file is rewritten only after a successful backup and read; any failure leaves it
        // untouched and returns false.
        if (copyFile(pathOfProperties,pathOfProperties+fileOldSuff))
        {
            // step 2 leggilo
            ArrayList arrLines = readTextFileAsLinesArray(pathOfProperties,"UTF-8");
            
            if (arrLines != null)
            {
                // step 3 scrivilo con le modifiche
                if(writeTextFileFromLinesArray(pathOfProperties,"UTF-8",rewriteActivationKeyInFile(arrLines,value,label)))
                {
                    // tutto ok
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Aggiorna fisicamente il file tpf.properties, solo se ho letto e riscritto il file con la nuova chiave
     * @param pathQM
     * @param value
     * @param label
     */
    public boolean updateTpfProperties(String pathQM, String value, String label)
    {
        return updatePropertiesFile(pathQM+"/tpf.properties",value,label);
    }
    
    /**
     * Aggiorna fisicamente il file agaw.properties
     * @param pathQM
     * @param value
     * @param label
     */
    public boolean updateAgawProperties(String pathQM, String value, String label)
    {
        return updatePropertiesFile(pathQM+"/agaw.properties",value,label);
    }
    
    /**
     * Riscrivi il file sostituento ai valori
     * @param src
     * @param value
     * @return
     */
    private ArrayList rewriteActivationKeyInFile(ArrayList src, String value, String label)
    {
        ArrayList res = new ArrayList(src.size()+5);
    
        // linee precedenti a quella data
        for (int i=0;i<src.size();i++)
        {
            String line = ((String)src.get(i));
            // Commento le vecchie righe con la stessa chiave
            if (line.startsWith(label+"="))
            {
                line = "# "+line;                
            }
            
            res.add(line);
        }
        
        // inserisci la nuova
        res.add("");
        res.add("# updated "+new Date());
        res.add(label+"="+value);

        return res;
    }
    
    /**
     * Indica se la stringa di attivazione è valida e non scaduta
     * @param pkt0
     * @return false se serve rinnovare la chiave di attivazione
     */
    public boolean controllaStringaAttivazione(String pkt0)
    {
        // Any failure while validating counts as needing renewal.
        try {
            ValidaAttivazione servletAttiva = new ValidaAttivazione();
            servletAttiva.setActivationCode(pkt0);
            return !servletAttiva.estServletScaduta();
        } catch (Throwable t)
        {
            return false;
        }
    }
}
