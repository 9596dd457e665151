package it.garlevan.app.queuemetrics.caricamento.QA;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.configurazione.QAFormInfo;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Elabora cube query
 */
public class QAQueryBuilder
    {

    // =============================================================================
    // COSTANTI
    // =============================================================================
    /** posizione colonna descrittore qlel'indicatore della sezione */
    public static final int DESC_SECTION=0;

    /** posizione colonna descrittore della lunghezza della sezione */
    public static final int DESC_LENGTH=1;

    /** posizione colonna descrittore della colonna con la somma dei livelli della prima sezione */
    public static final int DESC_COL_START=3;

    /** posizione colonna descrittore della colonna con la media della sezione */
    public static final int DESC_COL_AVG=4;

    /** flag periodo - data chiamata */
    public static final int QAR_DATE_CALL=1;

    /** flag periodo - data form */
    public static final int QAR_DATE_FORM=2;

    /** posizione della prima coloanna con l'itemval_1 */
    static final int COLONNA_INIZIALE_DATI_MEDIE=13;

    // =============================================================================
    // CAMPI
    // =============================================================================
    /** code */
    List<String> arQueues=new ArrayList<String>();

    /** arAgentiAmmessi */
    List<String> arAgentiAmmessi=new ArrayList<String>();

    /** idForm */
    int idForm=0;

    /** idAgentGroup */
    int idAgentGroup=0;

    /** idGrader */
    int idGrader=0;

    /** outcome */
    String stOutcomeCode="";

    /** Who added the form */
    String formAddedBy="";

    /** caller id filter */
    String callerId="";

    /** asterisk call id filter */
    String asteriskCallId="";

    /** connessione db */
    Connection conn=null;

    /** form info */
    QAFormInfo QAF=null;

    /** lista degli item del form */
    LTable qaItemsInfo=null;

    /** min tst */
    int tstMin=0;

    /** max tst */
    int tstMax=0;

    /** date type flag */
    int dateTypeFlag=QAR_DATE_CALL;

    /** livelli di rating */
    int r0,r1,r2;

    /** livelli di rating */
    LTable ltRatings=new LTable();

    /** numero item */
    int nElem=0;

    /** List of items that are scoring or not */
    private List<Boolean> arNonScoringItems=new ArrayList<Boolean>();

    /** Any non scoring items are present? */
    private boolean nonScoringItemsPresents=false;

    // =============================================================================
    // Metodi get/set
    // =============================================================================
    /** {en} Set the connection to use {/en}
     *  {it} Imposta la connessione da usare {/it}
     * @param conn
     */
    public void setConnection(Connection conn)
    {
        this.conn=conn;
    }
    
    /** add agent */
    public void addAgent (String st)
        {
            arAgentiAmmessi.add(st);
        } // addAgent

    /** add agents */
    public void addAgents (List<String> lst)
        {
            arAgentiAmmessi.addAll(lst);
        } // addAgent

    /** add an agent's group */
    public void addAgentGroupFilterId (int id)
        {
            this.idAgentGroup=id;
        } // addGroup

    /** add grader filter */
    public void addGraderFilterId (int id)
        {
            this.idGrader=id;
        } // addGroup

    /** 
     * Add a filter for the FULL call outcome code 
     * @param st
     */
    public void addOutcomeFilterCode (String st)
        {
            this.stOutcomeCode=st;
        } // addOutcomeFilterCode

    /** 
     * Add a filter for who added this form 
     * @param st
     */
    public void addFormAddedByFilter (String st)
        {
            this.formAddedBy=st;
        } // addFormAddedByFilter




    public void addQueue (String st)
        {
            arQueues.add(st);
        } // addQueue

    public void addCaller (String st)
        {
            this.callerId=st;
        } // addCaller

    public void addAsteriskId (String st)
        {
            this.asteriskCallId=st;
        } // addAsteriskId

    public void setPeriod (int min,int max,int typ)
        {
            // Out-of-range types fall back to the call date.
            if (typ<QAR_DATE_CALL||typ>QAR_DATE_FORM) typ=QAR_DATE_CALL;
            this.dateTypeFlag=typ;
            this.tstMin=min;
            this.tstMax=max;
        } // setPeriod()

    public void setPeriod (Date min,Date max,int typ)
        {
            // Dates are turned into whole seconds since the epoch, dropping milliseconds.
            setPeriod(tst(min),tst(max),typ);
        } // setPeriod()

    public void loadForm (int idForm) throws TechException
        {
            this.idForm=idForm;
            this.QAF=new QAFormInfo();
            this.QAF.DBLoad(conn, this.idForm);
            this.qaItemsInfo=QAF.loadItemsInfo(conn);
            this.ltRatings=QAFormInfo.loadRatings(conn,idForm);
            // Rows 0 to 2 of the ratings table hold the upper bounds r0, r1, r2 of the first three
            // quality levels; the fourth level goes up to 100.
            this.r0=ltRatings.getI(0,0);
            this.r1=ltRatings.getI(1,0);
            this.r2=ltRatings.getI(2,0);
            String st="SELECT "+buildNumOfItems()+" AS nElem "+
                "  FROM `qa_forms` "+
                " WHERE form_id ='"+this.idForm+"'";
            // nElem must be set before the non scoring list is built, because that loop runs over
            // nElem items.
            this.nElem=SQL.selectLt(conn,st).getI(0,0);
            // Generate non scoring items information
            generateNonScoringItemsInformation();
        } // loadForm()

    /** creates the list of non scoring items */
    private void generateNonScoringItemsInformation ()
        {
        String attribute;
        // The list is rebuilt on every load, so loading another form does not keep the old flags.
        arNonScoringItems.clear();
        nonScoringItemsPresents=false;
        for (int i=0; i<this.nElem; i++)
            {
            attribute=QAFormInfo.retrieveItemInfo(qaItemsInfo,i,0);
            attribute=QAF.fetchItemAttribute(attribute,"nonscoring");
            // An item counts as non scoring when its "nonscoring" attribute is "1" or "true" in
            // any letter case.
            if (attribute.compareTo("1")==0 || attribute.compareToIgnoreCase("true")==0)
                {
                arNonScoringItems.add(true);
                nonScoringItemsPresents=true;
                }
            else
                arNonScoringItems.add(false);
            } // for
        } // generateNonScoringItemsInformation()

    /** per il degub */
    public String dump ()
        {
        return "== $Id: QAQueryBuilder.java,v 1.28 2014/05/09 12:02:28 builder Exp $ ==\n"+
               " Code  : "+serialize(arQueues)+"\n"+
               " Agenti: "+serialize(arAgentiAmmessi)+"\n"+
               " Time  : min "+tstMin+"\n"+
               "         max "+tstMax+"\n"+
               " Form  : #"+idForm+"\n"+
               " Rating: 0-"+r0+", "+r0+"-"+r1+", "+r1+"-"+r2+", "+r2+"-100\n"+
               " Elem  : "+nElem+"\n"+
               " AstClid "+asteriskCallId+" CLID:"+callerId+" Sections follow:\n"+getDescriptor().dump(" -- ")+"\n";
        } // dump()

    /** per il dump */
    private String serialize (List<String> lst)
        {
            String ret="[";
            for (int i=0; i<lst.size(); i++)
                {
                    if (i>0) ret+=", ";
                    ret+=lst.get(i);
                } // for
            ret+="]";
            return ret;
        } // serialize()

    /**
     * Restituisce il descrittore delle sezioni: per ogni sezione
     * nome, numero di item, colonna iniziale dei dati e colonna della media.
     */
    public LTable getDescriptor ()
        {
        LTable lt=new LTable();
        int nCol=0;
        // Always ten sections. The first data column starts at 13 and each section's start is
        // moved on by the items before it; for example, lengths 3 and 4 give starts 13, 16 and 20.
        for (int n=0; n<10; n++)
            {
            String stSec=QAF.getSectionName(n);
            int nItems=QAF.countItemsPerSection(stSec);
            lt.putS(n,DESC_SECTION,stSec);
            lt.putI(n,DESC_LENGTH,nItems);
            lt.putI(n,DESC_COL_START,COLONNA_INIZIALE_DATI_MEDIE+nCol);
            // The average column for section n is 3+n, matching the media_s0..media_s9 columns
            // after the first three columns.
            lt.putI(n,DESC_COL_AVG,3+n);
            nCol+=nItems;
            } // for
        return lt;
        } // getDescriptor()

    /** nomi delle sezioni e degli item della form */
    public LTable getQASectionsAndItemsNames () throws TechException
        {
        return QAF.getSectionsAndItemsNames(conn);
        } // getQASectionsAndItemsNames()

    /** attributi degli item della form */
    public LTable getQAItemsAttributes ()
        {
        return QAF.serializeItemsAttributes("");
        } // getQAItemsAttributes()

    /** informazioni sugli item della form */
    public LTable getQAItemsInfo ()
        {
        return qaItemsInfo;
        } // getQAItemsInfo()

    // =============================================================================
    // runQueryTrackedCallsByAgent
    // =============================================================================
    /**
     * Restituisce un LTable di questo tipo:
     * 
     * get(<linea>,<colonna>
     *  0 - Agente
     *  1 - Nome agente
     *  2 - Numero chiamate valutate
     *  3 - Punteggio medio
     *  4 - Livello 0
     *  5 - Livello 1
     *  6 - Livello 2
     *  7 - Livello 3
     *
     * Ogni riga sono i totali per un agente 
     */
    public LTable runQueryTrackedCallsByAgent () throws TechException
        {
        // Crea tabella temporanea
        String ttmp="temp_qa_"+U.getRandomString(5);
        // A random name lets reports on the same connection create separate temporary tables.
        SQL.execSql(conn,
             "CREATE TEMPORARY TABLE "+ttmp+" (call_agent CHAR(100), call_queue CHAR(100), call_agent_group_id INT, "+
             "r0 INT, r1 INT, r2 INT, r3 INT, score INT, avgForm INT )");
        // Trova i livelli di qualita
        String st=genQueryTempTableTrovaLivelli(ttmp);
        SQL.execSql(conn,st);
        // Calcola le medie per agente
        st=" SELECT call_agent, '' as agent_name, count( * ) as N , cast( avg(avgForm) as unsigned) as sco ,"+
           "         sum( r0 ) as sr0 , sum( r1 ) as sr1 , sum( r2 ) as sr2, sum( r3 ) as sr3 "+
           "   FROM "+ttmp+
           "  GROUP BY call_agent ";
        LTable lt=SQL.selectLt(conn,st);
        // Distruggi tabella temporanea
        st="DROP TABLE "+ttmp;
        SQL.execSql(conn,st);
        // Translate agents
        FA.massDecodeAgente(conn,lt,0,1); 
        // Done
        return lt;
        } // runQueryTrackedCallsByAgent()
    
    // =============================================================================
    // runQueryTrackedCallsByQueue
    // =============================================================================
    /**
     * Restituisce un LTable di questo tipo:
     * 
     * get(<linea>,<colonna>
     *  0 - Coda
     *  1 - Nome coda
     *  2 - Numero chiamate valutate
     *  3 - Punteggio medio
     *  4 - Livello 0
     *  5 - Livello 1
     *  6 - Livello 2
     *  7 - Livello 3
     *
     * Ogni riga sono i totali per una coda
     */
    public LTable runQueryTrackedCallsByQueue () throws TechException
        {
        // Crea tabella temporanea
        String ttmp="temp_qaq_"+U.getRandomString(5);
        SQL.execSql(conn,
             "CREATE TEMPORARY TABLE "+ttmp+" (call_agent CHAR(100), call_queue CHAR(100), call_agent_group_id INT, "+
             "r0 INT, r1 INT, r2 INT, r3 INT, score INT, avgForm INT )");
        // Trova i livelli di qualita
        SQL.execSql(conn,genQueryTempTableTrovaLivelli(ttmp));
        // Calcola le medie per coda
        String st=" SELECT call_queue, '' as queue_name, count( * ) as N , cast( avg(avgForm) as unsigned) as sco ,"+
           "         sum( r0 ) as sr0 , sum( r1 ) as sr1 , sum( r2 ) as sr2, sum( r3 ) as sr3 "+
           "  FROM "+ttmp+" "+
           " GROUP BY call_queue ";
        LTable lt=SQL.selectLt(conn,st);
        // Distruggi tabella temporanea
        st="DROP TABLE "+ttmp;
        SQL.execSql(conn,st);
        // Translate queue names
        FA.massDecodeCoda(conn,lt,0,1); 
        // Done
        return lt;
        } // runQueryTrackedCallsByQueue()


    // =============================================================================
    // runQueryTrackedCallsByAgentGroup
    // =============================================================================
    /**
     * Restituisce un LTable di questo tipo:
     *
     * get(<linea>,<colonna>
     *  0 - Coda
     *  1 - Nome coda
     *  2 - Numero chiamate valutate
     *  3 - Punteggio medio
     *  4 - Livello 0
     *  5 - Livello 1
     *  6 - Livello 2
     *  7 - Livello 3
     *  8 - Agent group id
     *  9 - Agent group name
     *  10 - Agent group icon 
     *
     * Ogni riga sono i totali per un gruppo di agenti
     */
    public LTable runQueryTrackedCallsByAgentGroup (LTable ltAgentGroup) throws TechException
        {
    
            // Crea tabella temporanea
            String ttmp="temp_qaq_"+U.getRandomString(5);
            SQL.execSql(conn,
                 "CREATE TEMPORARY TABLE "+ttmp+" (call_agent CHAR(100), call_queue CHAR(100), call_agent_group_id INT, "+
                 "r0 INT, r1 INT, r2 INT, r3 INT, score INT, avgForm INT )");
            // Trova i livelli di qualita
            SQL.execSql(conn,genQueryTempTableTrovaLivelli(ttmp));
            // Calcola le medie per gruppo
            String st=" SELECT call_queue, '' as queue_name, count( * ) as N , cast(avg(avgForm) as unsigned) as sco ,"+
               "        sum( r0 ) as sr0 , sum( r1 ) as sr1 , sum( r2 ) as sr2, sum( r3 ) as sr3, "+
               " call_agent_group_id    FROM "+ttmp+
               "  GROUP BY call_agent_group_id ";
            LTable lt=SQL.selectLt(conn,st);
            // Distruggi tabella temporanea
            st="DROP TABLE "+ttmp;
            SQL.execSql(conn,st);
            // Translate group names
            String name;
            String code;
            int gid;
            for (int i=0; i<lt.numRows(); i++)
                {
                gid=lt.getI(i,8);
                name=FA.translateToAgentGroupName(ltAgentGroup, gid);
                code=FA.translateToAgentGroupIcon(ltAgentGroup, gid);
                lt.putS(i,9,name);
                lt.putS(i,10,code);
                } // for
            // Done
            return lt;
        } // runQueryTrackedCallsByAgentGroup()


    // =============================================================================
    // runQueryCallTrackers
    // =============================================================================
    /**
     * Restituisce un LTable di questo tipo:
     * 
     * get(<linea>,<colonna>
     * 0 - Tracker
     * 1 - Nome del tracker
     * 2 - Numero
     * 3 - Punteggio totale
     * 4 - Media delle form
     *
     * Dove 0 è un id per il nome del tracker (che serve
     * a chi invoca per capire chi è)
     *
     * <br>
     *
     * Per il punteggio:
     * - Il punteggio è pari all'ostenimento sulla form
     * - Il punteggio totale è la media ponderata per
     *   numero di sessioni di tracking della classifica
     * - Per massimizzare questo punteggio, bisogna
     *   massimizzare tutti i sottopunteggi di tutti gli
     *   element contenuti nella form
     * <br>
     *
     */
    public LTable runQueryCallTrackers () throws TechException
        {
            String st="";
        st="SELECT sys_user_creazione, '' as N, count(*) as C, "+
               "avg("+buildSum()+") AS tot, CAST(avg("+buildFormsAvg("")+") as unsigned) AS med "+
               addFromWhere()+
               " GROUP BY sys_user_creazione ";
            LTable lt=SQL.selectLt(conn,st);
        FA.massDecodeUserId(conn, lt, 0, 1);
        // Rows are sorted by the decoded user name, not by id.
        lt.sort(1,true);
        return lt;
        } // runQueryCallTrackers()


    // =============================================================================
    // runQueryAveragesByItem
    // =============================================================================
    /**
     * Restituisce un LTable di questo tipo:
     * 
     * get(<linea>,<colonna>
     *
     * 0 - Descr 
     * 1 - Nome
     * 2 - N chiamate
     * 3+ - Medie di tutte le sezioni
     * 13+ - Medie degli item: itemval_1, itemval_2, ecc...
     *
     */
    public LTable runQueryAveragesByItem_perAgent () throws TechException
        {
            String st="SELECT call_agent, '' as nome, count(*) as C, "+
            buildSectionsAverage(true)+
            buildFields(" cast(avg(",") as unsigned) ")+
            " 0 as dummy "+
            addFromWhere()+
            " GROUP BY call_agent ";
            LTitledTable lt=SQL.selectLtt(conn,st);
            FA.massDecodeAgente(conn, lt, 0,1);
        lt.sort(1,true);
            return lt;
        } // runQueryAveragesByItem_perAgent()

    public LTable runQueryAveragesByItem_perQueue () throws TechException
        {
            String st="SELECT call_queue, '' as nome, count(*) as C, "+
            buildSectionsAverage(true)+
            buildFields(" cast(avg(",") as unsigned) ")+
            " 0 as dummy "+
            addFromWhere()+
            " GROUP BY call_queue ";
            LTitledTable lt=SQL.selectLtt(conn,st);
            FA.massDecodeCoda(conn,lt,0,1);
        lt.sort(1,true);
            return lt;
        } // runQueryAveragesByItem_perQueue()



    /**
     * Restituisce i dettagli di un agente
     */
    public LTable runAgentDetails (String agent) throws TechException
        {
        LTable lt;
        String st="SELECT call_tst, call_queue, call_caller, '' as queue_name, '' as reviewer_name, "+
            "        sys_user_creazione, UNIX_TIMESTAMP(sys_dt_creazione), form_comment, "+
            buildSum("sSUM")+", "+
            buildFormsAvg("AVERAGESCORE,")+
            genSQLCalcolaLivelli("r0",0,r0)+
            genSQLCalcolaLivelli("r1",r0+1,r1)+
            genSQLCalcolaLivelli("r2",r1+1,r2)+
            genSQLCalcolaLivelli("r3",r2+1,100)+
            " qadata_id, call_id, "+r0+" as issuelimit "+
            addFromWhere (agent)+
            " ORDER BY call_tst";
        lt=SQL.selectLt(conn,st);
        FA.massDecodeCoda(conn,lt,1,3);
        FA.massDecodeUserId(conn,lt,5,4);
        return lt;      
        } // runAgentDetails()


    /**
     * Genera SQL per trovare i quality issue
     */
    private String genSQLCalcolaLivelli (String colName,int lowlev,int highlev)
        {
            StringBuffer buf=new StringBuffer();

        for (int i=0; i<nElem; i++)
            {
            // Non scoring items contribute a constant 0, so they never count towards a quality
            // level. The trailing "0" closes the chain of " + " terms.
            if (arNonScoringItems.get(i)) {buf.append("0 + ");}
            else {buf.append("IF( itemval_"+(i+1)+" >= "+lowlev+" AND itemval_"+(i+1)+" <= "+highlev+", 1, 0) + ");}
            } // for
        buf.append("0 AS "+colName+", ");
        return buf.toString();
        } // genSQLCalcolaLivelli()


    
    /** 
     * Genera una summary of non scoring items usage.
     * @return The query
     */
    private String genNonScoringItemsValues ()
        {
        StringBuffer sb=new StringBuffer();
        boolean first=true;
        sb.append("SELECT ");
        for (int i=1; i<=nElem; i++)
            {
            // One UNION branch per non scoring item. Callers must only run this when at least one
            // such item exists, or the query has no branches.
            if (arNonScoringItems.get(i-1))
                {
                if (first==false) {sb.append(" UNION SELECT ");}
                first=false;
                sb.append("\""+"itemval_"+i+"\"").append(" AS item, ");
                // NULL values are reported as an empty string so they group into one visible
                // entry.
                sb.append("IFNULL(itemval_"+i+",'')").append(" AS value, ");
                sb.append("COUNT(*)").append(" AS numitems ");
                sb.append(addFromWhere());
                sb.append(" GROUP BY itemval_"+i);
                }
            }
        sb.append(" ORDER BY item ASC");
        return sb.toString();
        } // genNonScoringItemsValues()




    /**
     * Genera la SUM() SQL per calcolare i quality issues
     */
    private String genSumSQLCalcolaLivello (String colName, int eln,int lowlev,int highlev)
        {
            // Bounds are inclusive on both ends, matching the bands used by genSQLCalcolaLivelli.
            return "SUM(IF( (itemval_"+eln+" >= "+lowlev+") && (itemval_"+eln+" <= "+highlev+"), 1, 0)) AS "+colName+", ";
        } // genSumSQLCalcolaLivello()


    private String genSumSQLCheckItemShortcut (String colName, int eln, int threshold, boolean active)
        {
        if (active)
            {
            // Counts ratings strictly below the threshold, which callers pass as r0.
            return "SUM(IF( itemval_"+eln+" < "+threshold+", 1, 0) ) AS "+colName+", ";
            }
        else
            {
            return "'0' AS "+colName+", ";
            }
        } // genSumSQLCheckItemShortcut()


    /**
     * Genera la COUNT() SQL per calcolare il profilo della distribuzione quladl'insieme
     */
    private String genCountSQLCalcolaLivello (String colName,int itemno)
        {
        // Counts only forms where the item was actually rated; NULL means the item was not given.
        return "SUM( IF( itemval_"+itemno+" IS NULL, 0, 1 ) ) AS "+colName+", ";
        } // genCountSQLCalcolaLivello()




    // =============================================================================
    // genQueryTempTableTrovaLivelli
    // =============================================================================
    /**
     * Genera le fasi per trovare i livelli di qualita in
     * una tabella temporanea
     */
    private String genQueryTempTableTrovaLivelli (String ttmp)
        {
        StringBuffer buf=new StringBuffer();
        // Column order must match the temporary table: agent, queue, group, r0..r3, score,
        // avgForm. The buildFormsAvg alias is ignored by the INSERT; position decides where it
        // goes.
        buf.append("INSERT INTO "+ttmp).append(" SELECT `call_agent`, call_queue, call_agent_group_id, ");
        buf.append(genSQLCalcolaLivelli("r0",0,r0));
            buf.append(genSQLCalcolaLivelli("r1",r0+1,r1));
            buf.append(genSQLCalcolaLivelli("r2",r1+1,r2));
            buf.append(genSQLCalcolaLivelli("r3",r2+1,100));
            buf.append(buildSum("score"));
            buf.append(",");
            buf.append(buildFormsAvg("media_forms"));
            buf.append(addFromWhere());
        return buf.toString();
        } // genQueryTempTableTrovaLivelli()



    // =============================================================================
    // buildSum
    // =============================================================================
    /**
     * Genera la sezione di SQL che calcola la somma di tutti
     * i score_<n>
     */
    private String buildSum (String virtname)
        {
        StringBuffer buf=new StringBuffer();
        // Forms with a shortcut present always score 0 here, regardless of the section scores.
        buf.append("IF(shortcut_present=0,");
        // Always sums all ten score columns, even for forms with fewer sections.
        for (int i=0; i<10; i++) buf.append("score_").append(i+1).append("+");
        buf.append(" 0,0) AS ").append(gName(virtname));
        return buf.toString();
        } // buildSum()

    // =============================================================================
    // buildSum
    // =============================================================================
    /**
     * Genera la sezione di SQL che calcola la somma di tutti
     * i score_<n> ma SENZA ALIAS
     */
    private String buildSum ()
        {
        StringBuffer buf=new StringBuffer();
        buf.append("IF(shortcut_present=0,");
        for (int i=0; i<10; i++) buf.append("score_").append(i+1).append("+");
        buf.append(" 0 ");
        buf.append(",0)");
        return buf.toString();
        } // buildSum()

    // =============================================================================
    // buildFormsAvg
    // =============================================================================
    /**
     * Genera la sezione di SQL che calcola la media degli score dati alle form
     */
    private String buildFormsAvg (String virtname)
        {
        StringBuffer buf1=new StringBuffer();
        StringBuffer buf2=new StringBuffer();
        for (int i=0; i<10; i++)
            {
            buf1.append("score_").append(i+1).append("+");
            buf2.append("sectionweight_").append(i+1).append("+");
            }
        // Form average is the sum of section scores over the sum of section weights. Example:
        // scores 40+30 with weights 50+50 gives 70/100 = 0.7 before the cast. Zero total weight or
        // a shortcut gives 0.
        String ret="CAST(IF(shortcut_present=0,IF(("+buf2.toString()+"0)!=0,"+
                        "("+buf1.toString()+"0)/("+buf2.toString()+"0),0),0)AS unsigned) ";
        // An empty name returns the bare expression, so it can be embedded inside AVG() and
        // similar calls.
        if (virtname.length()!=0)
            ret+=" AS "+virtname;
        return ret;
        } // buildFormsAvg()

    /**
     * Costruisci tutti i "campi" per qa_data
     * @param A prefisso di ogni campo
     * @param B suffisso di ogni campo
     * @return la lista dei campi
     */
    private String buildFields (String A, String B)
        {
        StringBuffer sb=new StringBuffer();
        String a="",b="";
        // The suffix is only used when a prefix is given; with an empty prefix the plain column is
        // selected.
        if (A.length()>0) { a=A; b=B; }
        int i=1;
        for (int n=0; n<10; n++)
            {
            String stSec=QAF.getSectionName(n);
            for (int k=0; k<QAF.countItemsPerSection(stSec); k++)
                {
                // Items are numbered consecutively across all sections in section order, so this i
                // must match the numbering used by nElem-based loops.
                sb.append(a).append("itemval_").append(i).append(b).append(" AS ").append("'"+gName(QAF.fetchElement(stSec,k))+"'")
                .append(" , ");
                i++;
                }
            }
        return sb.toString();
        } // buildFields

    // =============================================================================
    // buildSectionsAverage
    // =============================================================================
    /**
     * Genera le medie di sezione
     */
    private String buildSectionsAverage (boolean pConCast)
        {
            StringBuffer buf=new StringBuffer();
            for (int i=0; i<10; i++)
                {
                    if (pConCast) buf.append("CAST(");
                    // Section averages are weighted sums of scores over weights across all
                    // matching forms, and 0 when the total weight is 0.
                    buf.append("IF(SUM(sectionweight_").append(i+1).append(")!=0,SUM(score_").append(i+1).append(")/");
                    buf.append("SUM(sectionweight_").append(i+1).append("),0) ");
                    if (pConCast) buf.append("as unsigned)");
                    // Aliases are media_s0..media_s9, zero-based, while score and weight columns
                    // are one-based.
                    buf.append(" as media_s").append(i).append(",");
                }
            return buf.toString();
        } // buildSectionsAverage




    // =============================================================================
    // buildNumOfItems
    // =============================================================================
    /**
     * Costruisce la porzione di SQL per calcolare
     * il numero di elementi totali della form
     */
    private String buildNumOfItems ()
        {
        StringBuffer buf=new StringBuffer();
        // The SQL adds the lengths of sections 1 to 10 to give the item count; the last term has
        // no trailing "+".
        for (int i=1; i<10; i++)
            buf.append("section_"+i+"_len + ");
        buf.append("section_10_len ");
        return buf.toString();
        } // buildNumOfItems()
        

    // =============================================================================
    // buildCalibrationRepItemsFraction
    // =============================================================================
    /**
     * Crea il numero di punti positivi su numero di elementi (es. 7/14) presi a campione
     * per calcolare la coerencia tra i revisori
     */
    private String buildCalibrationRepItemsFraction (int perchi, int qualch)
        {
            StringBuffer buf1    =new StringBuffer((qualch-perchi+1)*2);
        StringBuffer buf2    =new StringBuffer((qualch-perchi+1)*2);
        boolean nonScoringItem;

        // An empty range, for example a section with no items where qualch=perchi-1, gives the
        // literal 0.
        if (qualch<perchi) return "0"; // Specificati elementi negativi
        // Crea la selezione
        for (int i=perchi; i<=qualch; i++)
            {
            // Controlla se l'elemento è scoring o non scoring
            if (i<=nElem) nonScoringItem=arNonScoringItems.get(i-1);
            else nonScoringItem=false;
            // Crea il numeratore
            if (nonScoringItem) 
                {
                buf1.append("0 ");
                buf2.append("0 ");
                }
            else
                {
                // The numerator sums the given values and the denominator counts how many were
                // given, so missing items do not lower the fraction. Example: 1 + 0 + NULL over 1
                // + 1 + 0 gives 1/2.
                buf1.append("IF( itemval_"+i+" IS NULL, 0, itemval_"+i+" ) ");
                buf2.append("IF( itemval_"+i+" IS NULL, 0, 1) ");
                }
            if (i!=qualch) 
                {
                buf1.append(" + "); 
                buf2.append(" + ");
                }
            } // for
        // This only triggers for an empty range; a range of only non scoring items gives 0/0,
        // which SQL evaluates as NULL.
        if ( buf1.length()==0 ) return "0"; // Nessun elemento scoring
        // Combina divisione
        return "( "+buf1.toString()+" )/("+buf2.toString()+" )";
        } // buildCalibrationRepItemsFraction()




    // =============================================================================
    // addFromWhere
    // =============================================================================
    /**
     * Aggiunge la parte from-where
     */
    private String addFromWhere ()
        {
        return addFromWhere("");
        } // addFromWhere()

    /**
     * Aggiunge la parte from-where
     */
    private String addFromWhere (String agent)
        {
        // Every query shares this clause, so all reports apply the same filters for form, queues,
        // period and agents.
        String st="    FROM `qa_data` "+
                  "    WHERE form_id = '"+idForm+"' ";
        if (arQueues.size()>0)
            {
            st+="    AND call_queue IN (";
            for (int i=0; i<arQueues.size(); i++)
                {
                if (i>0) st+=" , ";
                st+="'"+SQL.quoteString(arQueues.get(i))+"'";
                } // for
            st+=" ) ";
            }
        // Call time is compared as a unix timestamp, while form creation time is compared as a
        // formatted date string. Both bounds are inclusive.
        if (dateTypeFlag==QAR_DATE_CALL)
            st+=
            "    AND ( call_tst >= "+tstMin+" and call_tst <= "+tstMax+") ";
        else
            st+=
            "    AND ( sys_dt_creazione >= '"+U.gtData("yyyy-MM-dd HH:mm:ss",new Date((long)tstMin*1000))+"' "+
            "and sys_dt_creazione <= '"+U.gtData("yyyy-MM-dd HH:mm:ss",new Date((long)tstMax*1000))+"') ";
        // Asking for a single agent replaces the agent list and skips the group, outcome, grader,
        // caller id and call id filters; the queue, period and added-by filters still apply.
        if (agent.length()>0) {
            st+=" AND call_agent = '"+SQL.quoteString(agent)+"'";
        } else {
            // Agenti
            if (arAgentiAmmessi.size()>0)
                {
                st+="    AND call_agent IN (";
                for (int i=0; i<arAgentiAmmessi.size(); i++)
                    {
                    if (i>0) st+=" , ";
                    st+="'"+SQL.quoteString(arAgentiAmmessi.get(i))+"'";
                    } // for
                st+=" ) ";
                }
            // Group
            if (idAgentGroup!=0) 
                st+="    AND call_agent_group_id="+idAgentGroup+"  ";
            // Compeletly tracked call outcome
            if (stOutcomeCode.length()!=0)
                st+="    AND call_status_code='"+SQL.quoteString(stOutcomeCode)+"'  ";
            // Grader
            if (idGrader!=0) 
                st+="    AND sys_user_creazione="+idGrader+"  ";
            // Caller id
            if (callerId.isEmpty()==false) 
                st+="    AND call_caller LIKE '%"+SQL.quoteString(callerId)+"%'  ";
            if (asteriskCallId.isEmpty()==false) 
                st+="    AND call_id  LIKE '%"+SQL.quoteString(asteriskCallId)+"%'  ";
            } // else agent name is not specified
        // Added by filter
        if (formAddedBy.length()==0 || formAddedBy.compareToIgnoreCase(GraderType.UNKNOWN.toDatabaseValue())==0)
            ; // No filter
        else
            st+="    AND grader_type='"+SQL.quoteString(formAddedBy)+"' ";
        // Done
        return st;
        } // addFromWhere()
        

        
    // =============================================================================
    // runFormReportForNonScoringItems
    // =============================================================================
    /**
     * Produce a query to calculate the usage statistics for non scoring items
     * It returns a LTable with the following structure
     *
     *  0 - "itemid"
     *  1 - "item name"
     *  2 - avg of the item
     *  3 - # of calls on which this item was given
     *  4 - value minteger value of the item
     *  5 - value string of the item
     *  6 - # of all calls
     *  7 - description
     *  8 - tags
     *  9 - tagvals
     * 
     */
    public LTable runFormReportForNonScoringItems () throws TechException
        {
        String st;
        LTable lt=new LTable();
        
        // If no non scoring items are present, just give back an empty table
        if (!this.nonScoringItemsPresents) {return lt;}
        
        // Avg and count
        StringBuffer sb=new StringBuffer();
        sb.append("SELECT ");
        // Avg and count of non scoring items
        for (int i=1; i<=nElem; i++)
            {
            sb.append("avg( itemval_"+i+" ) AS avg_"+i+", ");
            sb.append(genCountSQLCalcolaLivello("ni_"+i,i));
            }
        // Total number of forms
        sb.append("COUNT(*) AS NFormTot");
        // Build query from where
        sb.append(addFromWhere());
        st=sb.toString();
        LTitledTable ltCount=SQL.selectLtt(conn,st);
        LTable ltForm=QAF.getResults();
        // Generate list of non scoring items grouped by values
        st=genNonScoringItemsValues();
        LTable ltValues=SQL.selectLt(conn,st);
        // The map keys are item ids as strings and the values are LTables of value/count pairs.
        HashMap hmGroupedValues=new HashMap();
        // Organize results in an hashmap that contains the value 
        for (int i=0; i<ltValues.numRows(); i++)
            {
            String item=ltValues.getS(i,0);    // item id
            String value=ltValues.getS(i,1);   // value
            String cnt=ltValues.getS(i,2);     // # of occurrences of that value
            LTable lttmp=new LTable();         // New entry in the hashmap
            // Rows from the UNION query are grouped per item; each map entry collects value and
            // count pairs in arrival order, sorted by item name.
            if (hmGroupedValues.containsKey(item)) lttmp=(LTable)hmGroupedValues.get(item);
            else hmGroupedValues.put(item, lttmp);
            int r=lttmp.numRows();
            lttmp.putS(r, 0, value);
            lttmp.putS(r, 1, cnt);
            } // for
            
        // Create the result table
        int itemCount=0,outRow=0;
        // Total forms matching the filters, reused in every section and value row.
        int NFormTot=ltCount.getI(0,"NFormTot");
        for (int iSection=0; iSection<QAF.getValidSectionsNumber(); iSection++)
            {
            int section_len=QAF.countItemsPerSection(iSection);
            String sectionName=QAF.getSectionName(iSection);
            if (sectionName.length()==0 && section_len==0) continue;
            // Insert a row for the section
            int sectionRow=outRow++;
            // Process items
            boolean usefullItem;
            for (int item=0; item<section_len; item++,itemCount++)
                {
                // Only non scoring items are reported
                usefullItem=true;
                boolean hasGroupedValues=false; // If set, it has grouped values
                String itemNonScoringCount="0";
                String tmpst=ltForm.getS(itemCount,2);
                String itemCode=QAF.decodeItemName(conn, tmpst);
                // Check if this is a non scoring item
                if (arNonScoringItems.get(itemCount)) 
                    {
                    itemNonScoringCount=ltCount.getS(0,"ni_"+(itemCount+1));
                    if (itemNonScoringCount.length()==0) itemNonScoringCount="0";
                    }
                else
                    {
                    usefullItem=false;
                    }
                // Write item
                if (usefullItem) 
                    {
                    // Write entries in the result table
                    lt.putS(outRow, 0, tmpst);
                    lt.putS(outRow, 1, itemCode);
                    lt.putS(outRow, 2, ltCount.getS(0,"avg_"+(itemCount+1)));
                    lt.putS(outRow, 3, itemNonScoringCount);
                    // List of possible values
                    String value="", descr="", tags="";
                    int valoccur=0;
                    hasGroupedValues=false;
                    LTable lttmp=new LTable();
                    tmpst="itemval_"+(itemCount+1);
                    // Keys in the map are the literal strings "itemval_<n>" produced by the UNION
                    // query, so the key built here must match that spelling.
                    if (hmGroupedValues.containsKey(tmpst)) lttmp=(LTable)hmGroupedValues.get(tmpst);
                    for (int j=0; j<lttmp.numRows(); j++)
                        {
                        value=QAFormInfo.retrieveItemInfo(qaItemsInfo,itemCount,1);
                        descr=QAFormInfo.retrieveItemInfo(qaItemsInfo,itemCount,2);
                        tags=QAFormInfo.retrieveItemInfo(qaItemsInfo,itemCount,5);
                        // Write value
                        lt.putS(outRow, 4, lttmp.getS(j,0));
                        // Value occurrences
                        lt.putS(outRow, 5, lttmp.getS(j,1));
                        // Total number of forms
                        lt.putI(outRow, 6, NFormTot);
                        lt.putS(outRow, 7, value);
                        lt.putS(outRow, 8, descr);
                        lt.putS(outRow, 9, tags);
                        hasGroupedValues=true;
                        // Don't write item average
                        if (valoccur!=0) lt.putS(outRow, 2, "-");
                        outRow++;
                        valoccur++;
                        } // for
                    // An item with no recorded values still gets one row with just columns 0 to 3
                    // filled.
                    if (hasGroupedValues==false) 
                        { 
                        outRow++;
                        }                    
                    } // if
                } // for
            // Add section summary 
            lt.putS(sectionRow, 1, sectionName);
            lt.putS(sectionRow, 2, "-");
            lt.putI(sectionRow, 3, NFormTot);
            lt.putS(sectionRow, 4, "-");
            lt.putS(sectionRow, 5, "-");
            lt.putI(sectionRow, 6, NFormTot);
            lt.putS(sectionRow, 7, "-");
            lt.putS(sectionRow, 8, "");
            lt.putS(sectionRow, 9, "-");
            } // for
        
        // Done
        return lt;
        } // runFormReportForNonScoringItems()
        
        
        
    // =============================================================================
    // runFormReportOverallAverage
    // =============================================================================
    /**
     * Produce a minimal report or a form. Its purpose is to return the overall average
     * of the form.
     */
    public LTable runFormReportOverallAverage (String agent) throws TechException
        {
        StringBuffer sb=new StringBuffer();
        String st;
        sb.append("SELECT ").append(idForm).append(" as FID, ");
        sb.append("'").append(SQL.quoteString(QAF.getFormName())).append("' as FNAME, ");
        sb.append("COUNT(*) AS NFormTot, ");
        sb.append("ROUND(AVG(").append(buildFormsAvg("")).append("),2) AS FAVG ");
        // Single quotes are removed from the agent before it reaches the filter.
        sb.append(addFromWhere(agent.replace("'","")));
        st=sb.toString();
        // Execute query
        return SQL.selectLtt(conn,st);
        } // runFormReportOverallAverage()
        
        
    // =============================================================================
    // runFormReportForScoringItems
    // =============================================================================
    /**
     * Produce a query to calculate the per-item averages
     * It returns a LTable always organised as follows:
     *
     * 0 - item
     * 1 - item name
     * 2 - col average
     * 3 - # valutazioni
     * 4 - # r0
     * 5 - # r1
     * 6 - # r2
     * 7 - # r3
     * 8 - Shortcut rating low called
     * 
     */
    public LTable runFormReportForScoringItems () throws TechException
        {
        StringBuffer sb=new StringBuffer();
        String st;
        // Calcola l'avg e il count. Per ogni singolo item.
        sb.append("SELECT ");
        // Ottieni i dati items
        for (int i=1; i<=nElem; i++)
            {
            // Items are numbered from 1 in SQL (itemval_1) but from 0 in the item info table,
            // hence i-1.
            boolean hasShortcut = U.cint(QAFormInfo.retrieveItemInfo(qaItemsInfo,i-1,4))!=0;
            sb.append("avg( itemval_"+i+" ) AS avg_"+i+", ");
            sb.append(genCountSQLCalcolaLivello("ni_"+i,i));
            // Level bands are inclusive and contiguous: 0..r0, r0+1..r1, r1+1..r2, r2+1..100. With
            // r0=50, r1=70, r2=90 a rating of 70 lands in sr1 and 91 in sr3.
            sb.append(genSumSQLCalcolaLivello("sr0_"+i ,i,   0,r0));
            sb.append(genSumSQLCalcolaLivello("sr1_"+i ,i,r0+1,r1));
            sb.append(genSumSQLCalcolaLivello("sr2_"+i ,i,r1+1,r2));
            sb.append(genSumSQLCalcolaLivello("sr3_"+i ,i,r2+1,100));
            // The shortcut count only applies to items whose column 4 in the item info is
            // non-zero; other items produce a constant '0' so every shct_<n> column exists in the
            // result.
            sb.append(genSumSQLCheckItemShortcut("shct_"+i,i,r0,hasShortcut));
            }
        sb.append("COUNT(*) AS NFormTot");
        sb.append(addFromWhere());
        st=sb.toString();
        // Produci query
        LTitledTable ltCount= SQL.selectLtt(conn,st);
        // Adesso calcola l'avg per sezioni
        st="SELECT "+buildSectionsAverage(false)+" 0 as dummy "+
           addFromWhere();
        LTitledTable ltSectionsAverages=SQL.selectLtt(conn,st);
        LTable ltForm=QAF.getResults();
        // Crea il result set
        LTable lt=new LTable();
        int itemCount=0,outRow=0;
        int NFormTot=ltCount.getI(0,"NFormTot");
        for (int iSection=0; iSection<QAF.getValidSectionsNumber(); iSection++)
            {
            int section_len=QAF.countItemsPerSection(iSection);
            String sectionName=QAF.getSectionName(iSection);
            // A slot with neither a name nor items is skipped without taking an output row;
            // itemCount is not advanced because such a slot holds no items.
            if (sectionName.length()==0 && section_len==0) continue;
            // inserisci riga per la sezione
            int sectionRow=outRow++;
            // conteggio dei pesi delle sezioni (pesato per il peso dell'item)
            float[] sectionCount=new float[10];
            for (int k=0; k<10; k++) sectionCount[k]=0;
            // Poi copia gli item
            boolean usefullItem;
            for (int item=0; item<section_len; item++,itemCount++)
                {
                // Controlla se l'item è scoring o meno
                usefullItem=true;
                int iWeight=0;
                String nItems="0";
                String tmpst=ltForm.getS(itemCount,2);
                String itemCode=QAF.decodeItemName(conn, tmpst);
                // Non scoring items still advance itemCount, so the itemval_<n> index stays
                // aligned with the position of the item in the form.
                if (arNonScoringItems.get(itemCount)) {usefullItem=false; }
                else
                    {
                    nItems=ltCount.getS(0,"ni_"+(itemCount+1));
                    if (nItems.length()==0) nItems="0"; // caso in cui non sono arrivate alla query
                    iWeight=U.cint(QAFormInfo.retrieveItemInfo(qaItemsInfo,itemCount,3));
                    }
                // scrivi item
                if (usefullItem) 
                    {
                    // Scrivi gli elementi del result set
                    lt.putS(outRow, 0, tmpst);
                    lt.putS(outRow, 1, itemCode);
                    lt.putS(outRow, 2, ltCount.getS(0,"avg_"+(itemCount+1)));
                    lt.putS(outRow, 3, nItems);
                    lt.putS(outRow, 4, ltCount.getS(0,"sr0_"+(itemCount+1))); 
                    lt.putS(outRow, 5, ltCount.getS(0,"sr1_"+(itemCount+1)));
                    lt.putS(outRow, 6, ltCount.getS(0,"sr2_"+(itemCount+1)));
                    lt.putS(outRow, 7, ltCount.getS(0,"sr3_"+(itemCount+1)));
                    lt.putS(outRow, 8, ltCount.getS(0,"shct_"+(itemCount+1)));
                    // Sposta la riga per il risultato
                    outRow++;
                        // Incrementa contatore della sezione
                    sectionCount[3]+=(float)(ltCount.getI(0,"ni_"+(itemCount+1))*iWeight);
                    sectionCount[4]+=(float)(ltCount.getI(0,"sr0_"+(itemCount+1))*iWeight);
                    sectionCount[5]+=(float)(ltCount.getI(0,"sr1_"+(itemCount+1))*iWeight);
                    sectionCount[6]+=(float)(ltCount.getI(0,"sr2_"+(itemCount+1))*iWeight);
                    sectionCount[7]+=(float)(ltCount.getI(0,"sr3_"+(itemCount+1))*iWeight);
                    sectionCount[8]+=(float)(ltCount.getI(0,"shct_"+(itemCount+1))*iWeight);
                    } // if
                } // for fine item
            // Evita la divisione per zero
            if (sectionCount[3]==0) sectionCount[3]++;
            // Main section information
            lt.putS(sectionRow, 1, sectionName);
            lt.putS(sectionRow, 2, ltSectionsAverages.getS(0,"media_s"+(iSection+0)));
            lt.putI(sectionRow, 3, NFormTot);
            // Each level count is the weighted fraction of item ratings in that level, scaled to
            // the number of forms. Example: weighted counts of 30 in r0 over 120 rated items, with
            // 40 forms, gives (30/120)*40 = 10.
            lt.putS(sectionRow, 4, ""+(sectionCount[4]/sectionCount[3])*NFormTot);
            lt.putS(sectionRow, 5, ""+(sectionCount[5]/sectionCount[3])*NFormTot);
            lt.putS(sectionRow, 6, ""+(sectionCount[6]/sectionCount[3])*NFormTot);
            lt.putS(sectionRow, 7, ""+(sectionCount[7]/sectionCount[3])*NFormTot);
            lt.putS(sectionRow, 8, ""+(sectionCount[8]/sectionCount[3])*NFormTot);
            } // for
        // fai riportare tutti i livelli di qualita
        return lt;
        } // runFormReportForScoringItems




    // =============================================================================
    // countGradedCalls
    // =============================================================================
    /**
     * Ritorna il numero di call valutate
     */
    public int countGradedCalls () throws TechException
        {
            String st="SELECT COUNT(*) "+addFromWhere();
            return U.cint(SQL.selectScalare(conn,st));
        } // countGradedCalls




    /**
     * Produce un report di round robin questo è un report
     * particolare, che lavora <br>
     * - calcola la media totale della form
     * - calcola la media totale della form per revisore
     */
    public LTable runCalibrationFormReport (int minCalls) throws TechException
        {
            // The overall row is always the first row of the result; per-grader rows from the
            // grouped query are appended after it by concat, so callers must read row 0 as the
            // form total.
            String st="SELECT '"+SQL.quoteString(QAF.getFormName())+"', \"\", COUNT(*), CAST(AVG( "+buildCalibrationRepItemsFraction(1,nElem)+" ) AS UNSIGNED) AS formavg "+
                addFromWhere();
            LTable lt1=SQL.selectLt(conn,st);
            // Media totale della form, serve per fare le percentuali
            float SUM=U.cfloat(lt1.getS(0,3));
            // -----------------
            st="SELECT \"\", `sys_user_creazione`, COUNT(*), CAST(AVG( "+buildCalibrationRepItemsFraction(1,nElem)+" ) AS UNSIGNED) AS formavg "+
                addFromWhere()+" GROUP BY `sys_user_creazione` HAVING COUNT(*) >= "+minCalls;
            LTable lt2=SQL.selectLt(conn,st);
            // Medie singole
            float MD, perc;
            for (int i=0; i<lt2.numRows(); i++)
                {
                MD=U.cfloat(lt2.getS(i,3));
                perc=0;
                // Percentage deviation of a grader from the overall average. Example: overall 80,
                // grader 72 gives ((72-80)/80)*100 = -10. A zero overall average leaves the
                // deviation at 0 instead of dividing by zero.
                if (SUM!=0) perc=((MD-SUM)/SUM)*100;
                lt2.putS(i,4, U.formattaNumero(perc,0));
                } // for
            lt1.concat(lt2);
            return lt1;
        } // runCalibrationFormReport()



    /**
     * Produce un report di round robin questo è un report
     * particolare, che lavora <br>
     * - calcola la media totale della sezion
     * - calcola la media totale della sezione per revisore
     */
    public LTable runCalibrationSectionsReport (int minCalls) throws TechException
        {
        int itemnum1;
        StringBuffer buf=new StringBuffer();
        // --------------------
        itemnum1=1; // Primo elemento della sezione
        for (int iSez=0; iSez<10; iSez++)
            {
            int s_len=QAF.countItemsPerSection(iSez);
            buf.append("CAST(AVG(");
            // The section's item range is from itemnum1 to itemnum1+s_len-1. Example: lengths 3
            // and 4 give items 1..3 and 4..7.
            buf.append(buildCalibrationRepItemsFraction(itemnum1,itemnum1+s_len-1));
            buf.append(") AS UNSIGNED) AS sectionavg_"+(iSez+0));
            // ---
            itemnum1+=s_len;
            if (iSez!=(10-1)) buf.append(", ");
            } // for
        // Punteggio atteso
        String st="SELECT \"\", "+buf.toString()+addFromWhere();
        LTable lt1=SQL.selectLt(conn,st);
        // -----------------------------
        st="SELECT `sys_user_creazione`, "+buf.toString()+addFromWhere()+" GROUP BY `sys_user_creazione` HAVING COUNT(*) >= "+minCalls;
        LTable lt2=SQL.selectLt(conn,st);
        // -----------------------------
        // Numero di call per sezione
        buf=new StringBuffer();
        itemnum1=1; // Primo elemento della sezione
        for (int iSez=0; iSez<10; iSez++)
            {
            int s_len=QAF.countItemsPerSection(iSez);
            buf.append("COUNT(");
            buf.append(buildCalibrationRepItemsFraction(itemnum1,itemnum1+s_len-1));
            buf.append(")" );
            // ---
            itemnum1+=s_len;
            if (iSez!=(10-1)) buf.append(", ");
            } // for
        st="SELECT \"\", "+buf.toString()+addFromWhere();
        LTable lt3=SQL.selectLt(conn,st);
        // -----------------------------
        st="SELECT `sys_user_creazione`, "+buf.toString()+addFromWhere()+" GROUP BY `sys_user_creazione` HAVING COUNT(*) >= "+minCalls;
        LTable lt4=SQL.selectLt(conn,st);
        // -----------------------------
        // Crea result set
        float SUM,M,perc;
        LTable lt=new LTable();
        int nRow=0;
        // Column 0 of lt1 is the empty label, so the section index maps to column iSez+1; the loop
        // bound is the column count, not 10.
        for (int iSez=0; iSez<lt1.nCols(); iSez++)
            {
            if (QAF.countItemsPerSection(iSez)==0) continue;
            lt.putS(nRow, 0, QAF.getSectionName(iSez));
            // Exec this section
            lt.putS(nRow, 2, lt1.getS(0,iSez+1)); // avg totale
            lt.putS(nRow++, 3, lt3.getS(0,iSez+1)); // numero di call
            SUM=U.cfloat(lt1.getS(0,iSez+1));
                for (int i=0; i<lt2.numRows(); i++)
                    {
                    // Graders who rated nothing in this section are left out.
                    if (lt4.getI(i,iSez+1)==0) continue; // Non è presente in questa sezione di codice
                    lt.putS(nRow, 1, lt2.getS(i,0)); // Agent id
                    lt.putS(nRow, 2, lt2.getS(i,iSez+1)); // avg
                    lt.putI(nRow, 3, lt4.getI(i,iSez+1)); // numero di call
                    M=U.cfloat(lt2.getS(i,iSez+1));
                    perc=0;
                    if (SUM!=0) perc=((M-SUM)/SUM)*100;
                    lt.putS(nRow++, 4, U.formattaNumero(perc,0));
                    } // fine for
            } // fine for
        // Done
            return lt;
        } // runCalibrationSectionsReport()



    /**
     * Produce un report di round robin questo è un report
     * particolare, che lavora <br>
     * - calcola la media totale dell'item
     * - calcola la media totale dell'item per revisore
     */
    public LTable runCalibrationItemsReport (int minCalls) throws TechException
        {
            StringBuffer buf=new StringBuffer();
            // --------------------
            for (int i=1; i<=130; i++)
                {
                buf.append("CAST(AVG(itemval_"+(i+0)+") AS UNSIGNED) AS avgitem_"+i);
                if (i!=130) buf.append(", ");
                } // for
            // avg totale
            String st="SELECT \"\", "+buf.toString()+addFromWhere();
            LTable lt1=SQL.selectLt(conn,st);
            // ---
            st="SELECT `sys_user_creazione`, "+buf.toString()+addFromWhere()+" GROUP BY `sys_user_creazione` HAVING COUNT(*) >= "+minCalls;
            LTable lt2=SQL.selectLt(conn,st);
            // -----------------------------
            buf=new StringBuffer();
            for (int i=1; i<=130; i++)
                {
                buf.append("COUNT(itemval_"+i+")");
                if (i!=130) buf.append(", ");
                } // for
            // Numero di call per item
            st="SELECT \"\", "+buf.toString()+addFromWhere();
            LTable lt3=SQL.selectLt(conn,st);
            // ---
            st="SELECT `sys_user_creazione`, "+buf.toString()+addFromWhere()+" GROUP BY `sys_user_creazione` HAVING COUNT(*) >= "+minCalls;
            LTable lt4=SQL.selectLt(conn,st);
            // -----------------------------
            // Crea result set
            float SUM,M,perc;
            String code, nonScoring;
            LTable lt=new LTable();
            int nRow=0;
            for (int i=0; i<130; i++)
                {
                code=QAFormInfo.retrieveItemInfo(qaItemsInfo,i,0);
                // Slots with no item code are skipped, so the output only lists items that exist.
                if (code.length()==0) continue;
                // Attributo non scoring dell'elemento
                nonScoring=QAF.fetchItemAttribute(code,"nonscoring");
                lt.putS(nRow, 0, code);
                lt.putS(nRow, 1, QAF.decodeItemName(conn, code));
                // exec this section
                lt.putS(nRow, 3, lt1.getS(0,i+1)); // avg of the item, total column
                lt.putS(nRow, 4, lt3.getS(0,i+1)); // # of calls
                lt.putS(nRow++, 6, nonScoring);
                SUM=U.cfloat(lt1.getS(0,i+1));
                for (int k=0; k<lt2.numRows(); k++)
                    {
                    if (lt4.getI(k,i+1)==0) continue; // Non è presente in questa sezione di codice
                    lt.putS(nRow, 2, lt2.getS(k,0)); // agent id
                    lt.putS(nRow, 3, lt2.getS(k,i+1)); // avg
                    lt.putI(nRow, 4, lt4.getI(k,i+1)); // numero of the calls
                    lt.putS(nRow, 6, nonScoring);
                    M=U.cfloat(lt2.getS(k,i+1));
                    perc=0;
                    if (SUM!=0) perc=((M-SUM)/SUM)*100;
                    lt.putS(nRow++, 5, U.formattaNumero(perc,0));
                    } // fine for
                } // fine for
            return lt;
        } // runCalibrationItemsReport()






        
    // =============================================================================
    // UTILITY
    // =============================================================================
    /** restituisce un unix timestamp per una data */
    private int tst (Date D)
        {
        return (int)(D.getTime()/1000L);
        }

    /** genera un nome temporaneo */
    private String gName (String S)
        {
            if (S.length()>0) return SQL.quoteString(S);
            // Without a name, a random alias is made up; it is not unique across calls.
            return "ZEBRAX_"+U.randomNumber(10000,99999);
        } // gName()

    } // End of the class QAQueryBuilder
