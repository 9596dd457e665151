package it.garlevan.tpf.transaction.workflow;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;

public class SimpleWorkFlow
{
    String  stTabellaDB = "";
    LTable  ltWorkflow = new LTable();
    String  stStatoCorrente = "";
    String  stNomeStatoCorrente = "";
    ArrayList<String> arStatiAmmissibili = null;

    String stNomeWf = "";


    static int COL_STATO   = 0,
               COL_DECOD   = 1,
               COL_AMMESSI = 2;

    /**
     * NOTA.
     *     Se il workflow viene letto da un file di testo, allora è sufficiente chiamare prima il modulo che carica i file,
     *     e poi costruire tutto il workflow richiesto. Successivamente basta un <code>setStatoCorrente</code> passando lo stato iniziale
     *     e già si è pronti per le operazioni.<br>
     *
     *
     * @param loader -> un loader già configurato per lavorare con i file
     * @param stNomeWf -> viene usato per la creazione dei nomi delle decodifiche e del file del workflow
     */
    public SimpleWorkFlow( LDecoder loader, String stTabellaDB, String stNomeWf )
    {
        this.stNomeWf = stNomeWf;
        this.stTabellaDB = stTabellaDB;
        // Both decodings read the same file: column 1 gives the display name, column 2 the
        // comma-separated list of states reachable from the key state.
        loader.load( "workflow_" + stNomeWf, "workflow_" + stNomeWf + ".txt", 0, 1 );
        loader.load( "workflow_st_" + stNomeWf, "workflow_" + stNomeWf + ".txt", 0, 2 );

        ArrayList<String> arStatiNome,
                                    arStatiDecod,
                                    arStatiAmmissibili;
        arStatiNome       = loader.keysAsArrayList( "workflow_" + stNomeWf );
        arStatiDecod      = loader.valuesAsArrayList( "workflow_" + stNomeWf );
        arStatiAmmissibili = loader.valuesAsArrayList( "workflow_st_" + stNomeWf );

        int i=0;
        while( i < arStatiNome.size() )
        {
            // Rows follow the loader's key order; rows are matched by index, so the three lists
            // must be the same length and in the same order.
            ltWorkflow.putS( i, COL_STATO, arStatiNome.get( i ) );
            ltWorkflow.putS( i, COL_DECOD, arStatiDecod.get( i ) );
            ltWorkflow.putS( i, COL_AMMESSI, arStatiAmmissibili.get( i ) );
            ++i;
        } // while
    } // WorkFlow



   /**
    * @param String stStatoCorrente -> il nuovo stato corrente. Data la complessità di un worfklow, questo stato deve già esistere
    */
   public void setStatoCorrente( String stStatoCorrente ) throws TechException
   {
       boolean boTrovato = false;
       int i=0;
       while( i < ltWorkflow.numRows() )
       {
           // Matching ignores case, but the name stored is the caller's spelling, not the one in
           // the table.
           if ( ltWorkflow.getS( i, COL_STATO ).equalsIgnoreCase( stStatoCorrente ) )
           {
               this.stStatoCorrente = stStatoCorrente;
               stNomeStatoCorrente = ltWorkflow.getS( i, COL_DECOD );

               // inizializza qui l'array degli stati ammissibili
               arStatiAmmissibili = U.split( stStatoCorrente + "," + ltWorkflow.getS( i, COL_AMMESSI ), "," );

               boTrovato = true;
               break;
           }

           ++i;
       } // while

       if ( !boTrovato )
       {
           // When the state is unknown, the previous current state and admissible list are left
           // unchanged.
           throw new TechException( "Lo stato '" + stStatoCorrente + "' non è stato trovato nel workflow '" + stNomeWf + "'" );
       }

   } // setStatoCorrente


   /**
    * Viene restituita la lista degli stati ammissibili a partire dallo stato corrente
    */
   public LTable getStatiAmmissibili()
   {
       LTable ltAmmessi = new LTable();

       int i=0,
           j=0;

       while( i < ltWorkflow.numRows() )
       {
           // Output keeps workflow file order, not the order of the admissible list.
           if ( estStatoAmmissibile( ltWorkflow.getS( i, COL_STATO ) ) )
           {
               ltAmmessi.putS( j, 0, ltWorkflow.getS( i, COL_STATO ) );
               ltAmmessi.putS( j, 1, ltWorkflow.getS( i, COL_DECOD ) );
               ++j;
           }

           ++i;
       } // while

       return ltAmmessi;
   } // getStatiAmessibili




   /**
    * Before the first successful setStatoCorrente the list is null, so this throws
    * NullPointerException.
    */
   public boolean estStatoAmmissibile( String stStato )
   {
       boolean boTrovato = false;
       int i=0;
       while( i < arStatiAmmissibili.size() )
       {
           if ( stStato.equalsIgnoreCase( arStatiAmmissibili.get( i ) ) )
           {
               // è ammissibile il passaggio a questo stato (incluso lo stato corrente stesso)
               boTrovato = true;
               break;
           }

           ++i;
       } // while

       return boTrovato;
   } // estStatoAmmissibile


   public void logLavorazione( Connection conn, LUser luUtente, int iIdTabella, int iIdPKTabella, String stStatoFinale, String stCommento ) throws TechException, OptiLockException
   {
       // The starting state recorded is the in-memory current state; it is not changed to
       // stStatoFinale after logging.
       SQL.insertSql( conn, "INSERT INTO " + stTabellaDB + " ( id_tabella, id_pk_tabella, stato_iniziale, stato_finale, commento, tst_lavorazione, #INS_COLS# )" +
                            "  VALUES " +
			    " ( '" + iIdTabella + "', '" + iIdPKTabella + "', '" + stStatoCorrente + "', " +
			    "   '" + SQL.quoteString( stStatoFinale ) + "', '" + SQL.quoteString( stCommento ) + "', " + SQL.now() + ", #INS_VALS# ) ", luUtente );
   } // logLavorazione

} // Class
