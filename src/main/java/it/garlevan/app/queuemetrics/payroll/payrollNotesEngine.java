package it.garlevan.app.queuemetrics.payroll;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

/**
 * This collectis all the methods to handle payroll notes management
 *  
 *
 */
public class payrollNotesEngine {
    
    
    static final public int PRL_NOTE_ID_COL=0;
    static final public int PRL_NOTE_VALUE=1;
    static final public int PRL_NOTE_CREATION_TIMESTAMP=2;
    static final public int PRL_NOTE_CREATION_USER_ID=3;
    static final public int PRL_NOTE_CREATION_USER_NAME=4;
    
    
    
    /**
     * Scans a LTable [ AG | AG_NAME | SESSION START | SESSION END ] and add a column to indicate
     * if the session has one or more notes attached. 
     * 
     * @param sessioni the original LTable
     * @param dtInizioRiferimento start of the current data examination
     * @param dtFineRiferimento end of the current examination
     * @param conn
     * @return
     * @throws TechException 
     */
    public LTable updateSessionsInfoWithNotesFlag( LTable sessioni, String dtInizioRiferimento, String dtFineRiferimento, Connection conn ) throws TechException 
    {
        // Column 11 equal to "P", compared ignoring case, marks a row that is left untouched.
        // Every other row gets a result code written into column 12.
        for (int i1=0 ; i1<sessioni.numRows() ; i1++ ) 
        {
           // se non ? una riga di controllo, sistemo il flag...
           if ( sessioni.getS(i1, 11 ).compareToIgnoreCase("P")!=0 )
           {
                    // This runs one query per row, reading every enabled note for the agent in
                    // column 0, so the cost grows with the number of rows times the notes per
                    // agent.
                    LTable noteAgente = readAgentNotes( sessioni.getS(i1, 0 ), conn );
                    LTable noteSessione = this.filterAgentNotes(noteAgente, dtInizioRiferimento, dtFineRiferimento );
                    // The result code is 0 when the agent has no notes. It is positive, the count
                    // of notes, when some fall inside the window. It is negative when notes exist
                    // only outside it. Example: 5 notes, 2 inside the window, gives 2. 5 notes, 0
                    // inside, gives -5.
                    int codiceRisultato = 0;
                    
                    if ( noteAgente.numRows() ==0 )
                    {
                        // nessuna nota su questo agente...
                        codiceRisultato=0;
                    }
                    else 
                    {
                        int notePresenti = noteSessione.numRows();
                        // Notes outside the window are the agent's total minus those kept by the
                        // filter. This is never negative, because the filtered set is a subset of
                        // the total.
                        int noteAltrove = noteAgente.numRows()-noteSessione.numRows();
                        if ( notePresenti > 0 )
                        {
                            codiceRisultato=notePresenti;
                        }
                        else 
                        {
                            codiceRisultato=-noteAltrove;                            
                        }
                    }    
                // The code is written into column 12 of the input table itself, and that same
                // table is returned.
                sessioni.putI(i1, 12, codiceRisultato );
           }           
        }
        return sessioni;
    }
    
    /**
     * Add a new note on the agent. Should be logged with the operator that performed the action
     * 
     * @param agentCode
     * @param noteValue
     * @param conn
     * @param user
     * @return id del commento creato
     * @throws TechException
     * @throws OptiLockException 
     */
    public int addNote( String agentCode, String noteValue, Connection conn, LUser user ) throws TechException, OptiLockException
    {
        // The placeholders #INS_COLS# and #INS_VALS# are left for SQL.insertSql to fill in. New
        // notes always start enabled, with '1', and note_id NULL lets the database assign the id.
        String queryText = "INSERT INTO `prl_notes` ( `note_id`,`enabled`, `nome_agente`, `note` , #INS_COLS#) "+
                            "VALUES ( NULL, '1', '"+SQL.quoteString(agentCode)+"', '"+SQL.quoteString(noteValue)+"', #INS_VALS# )";
        // The value returned by insertSql is converted to int and passed back as the id of the new
        // note.
        return U.cint(SQL.insertSql(conn, queryText, user));
    }
    
    
    /**
     * Disables a note
     * @param noteId
     * @param conn
     * @param user
     * @throws TechException
     * @throws OptiLockException 
     */
    public void delNote( int noteId, Connection conn, LUser user ) throws TechException, OptiLockException
    {
        // The row is never deleted. It is only marked enabled = '0', so readAgentNotes skips it
        // from then on. The user argument is not used here.
        String queryText="UPDATE `prl_notes` SET `enabled` = '0' WHERE `prl_notes`.`note_id` = "+noteId;
        SQL.execSql(conn, queryText);
    }
    

    /**
     * Returns all the notes associated to an agent
     * 
     * @param agentCode
     * @param conn
     * @return
     * @throws TechException
     */
    public LTable readAgentNotes( String agentCode, Connection conn ) throws TechException
    {
        // The column order must match the PRL_NOTE_* indexes above. The inner join on arch_users
        // leaves out notes whose creating user has no row there. Rows come newest first.
        String queryText="SELECT A.note_id, A.note, A.sys_dt_creazione, A.sys_user_creazione, U.login FROM prl_notes AS A, arch_users AS U "+
                            "WHERE A.sys_user_creazione = U.user_id AND A.enabled = 1 AND A.nome_agente = '"+SQL.quoteString(agentCode)+"' ORDER BY sys_dt_creazione DESC";
        return SQL.selectLt(conn, queryText);
    }
    
    
    /**
     * Scans an LTable filtering out only the one we'll see in this session
     *  
     * @param notes
     * @param dtInizio
     * @param dtFine
     * @return 
     */
    static public LTable filterAgentNotes( LTable notes, String dtInizio, String dtFine )
    {
       int tstmpInizio = FA.getTstsDataMysql(dtInizio );
       // The end bound is widened by 1800 seconds, half an hour, past dtFine. Both bounds are
       // strict, so a note stamped exactly at the start or exactly at the padded end is excluded.
       int tstmpFine = 1800 + FA.getTstsDataMysql(dtFine);
        
       LTable tmpRet = new LTable();
       for ( int i1=0 ; i1 < notes.numRows() ; i1++ )
       {
           int tstmpNota = FA.getTstsDataMysql( notes.getS(i1, PRL_NOTE_CREATION_TIMESTAMP ) );
           if ( tstmpInizio < tstmpNota && tstmpNota < tstmpFine )
           {
               // The kept rows stay in the same order as the input, so newest first is preserved.
               tmpRet.addLtRow(notes, i1);
           }   
       }
        
       return tmpRet;
    }
    
    
    /**
     * Scans a LTable already containing comments, and evicts references from another LTable
     * 
     * @param noteEsistenti
     * @param nuoveNote
     * @return 
     */
    static public LTable removeSimilarComments( LTable noteEsistenti, LTable nuoveNote )
    {
        LTable tmpRet = new LTable();
        for ( int i1=0 ; i1<nuoveNote.numRows() ; i1++ ) 
        {
            boolean riscontrata=false;
            for ( int i2=0 ; i2 < noteEsistenti.numRows() && !riscontrata ; i2++ ) 
            {
                boolean sovrapposta = true;
                for ( int i3=0 ; i3 < noteEsistenti.nCols() && sovrapposta ; i3++ )
                {
                    // Once one column differs, this loop stops, and so does the search once a
                    // match has been found.
                    sovrapposta &= ( nuoveNote.getS(i1, i3).compareTo(noteEsistenti.getS(i2, i3))==0 );
                }
                riscontrata = sovrapposta;
            }
            
            if (!riscontrata)
            {
                tmpRet.addLtRow(nuoveNote, i1);
            }
        }
        
        return tmpRet;
    }
    
    
    
    
    
    
}
