package it.garlevan.app.queuemetrics.jdbcTester.createDb;

import ch.garlevan.tpf.dbcreator.DbAction;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/** Take care of uploading the "initial config" file we use to
 * populate a new database. The file is split on ";" and each
 * statement is executed in turn.
 */
public class UploadDatabase extends DbAction 
{
    String filename = "";

    public UploadDatabase( String fn ) {
        filename = fn;
    }

    @Override
    public String getDescription() 
    {
        return "Uploading initial schema";
    }

    /**
     * A plain split on ";" also cuts any statement whose text contains a semicolon, such as one
     * inside a string literal. Empty pieces, like the text after the last ";", are still passed to
     * execSql.
     */
    @Override
    public void doUpdate() throws TechException
    {
        String cmds[] = loadTextFileAsLargeString(filename).split(";");
        for ( String cmd : cmds ) {
            SQL.execSql(conn, cmd);
        }
        // Make sure we have no stored properties
        PropsCache.getInstance().reset();
    }

    /**
     * Reads the file as UTF-8 and ends every line with "\n", including the last one. Any read
     * error is rethrown as a TechException.
     */
    public static String loadTextFileAsLargeString(String fn) throws TechException
    {
      StringBuilder foo = new StringBuilder();
      String ret="";
      FileInputStream fis = null;
      BufferedReader br = null;
      try
      {
         fis = new FileInputStream( fn );
         br = new BufferedReader(new InputStreamReader(fis, U.UTF8));

         String line = null;
         while ((line = br.readLine()) != null) {
            foo.append(line).append("\n");
         }    
      }
      catch(Throwable e) {
         throw new TechException(U.stringifyException(e));
      }
      finally {
         U.close(br);
         U.close(fis);
      }
      return foo.toString();
  }
}
