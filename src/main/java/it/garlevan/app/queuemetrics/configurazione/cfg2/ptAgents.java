/*
 * A paged editor for the agenti_noti table, the list of known agents. doRun takes the context,
 * decoder and user from the HTTP session, then hands off to doRunExternal. That method loads the
 * lookup lists into the context before PTSetEnvironment and PTProcessVerb run. The PT* hooks build
 * the list query, validate and normalise an edited agent, record group changes after a save and
 * attach the agent's queues when a record is loaded. Two static helpers work out which queues an
 * agent belongs to by matching the name against the pipe-separated member and spill-off lists of
 * code_possibili.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import ch.garlevan.app.queuemetrics.reports.settings.BasicSettings;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.AliasCache;
import it.garlevan.app.queuemetrics.configurazione.AgentHistory;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ptAgents extends CacheAwarePagedTransactor implements TpfProcessorInterface {

    final static Logger logger = LoggerFactory.getLogger(ptAgents.class);

    /**
     * Each row holds a sort key, then its ascending and descending ORDER BY clause. The sup, loc
     * and agp rows sort on columns of arch_users, locations and agent_groups, so they only work
     * with the LEFT JOINs that PTSelectListSql puts into both of its FROM clauses.
     */
    public static final String[][] SORTINGS = {
        { "agc", "ORDER BY nome_agente ASC", "ORDER BY nome_agente DESC" },
        { "agd", "ORDER BY descr_agente ASC", "ORDER BY descr_agente DESC" },
        { "ter", "ORDER BY current_terminal ASC", "ORDER BY current_terminal DESC" },
        { "vnc", "ORDER BY vnc_url ASC", "ORDER BY vnc_url DESC" },
        { "sup", "ORDER BY arch_users.login ASC", "ORDER BY arch_users.login DESC" },
        { "loc", "ORDER BY locations.loc_name ASC", "ORDER BY locations.loc_name DESC" },
        { "agp", "ORDER BY agent_groups.group_name ASC", "ORDER BY agent_groups.group_name DESC" },
        { "xmp", "ORDER BY xmpp_address ASC", "ORDER BY xmpp_address DESC" },
        { "key", "ORDER BY chiave_agente ASC", "ORDER BY chiave_agente DESC" }};

    public ptAgents () {
        // Registers the editor with the paged base class, using the TABAGENTI_NOTI field prefix
        // that every context key in this class uses, plus the SORTINGS table.
        PTSetup (KA.TABELLA_AGENTI_NOTI, "TABAGENTI_NOTI", "id_agente", "agenti_noti", 30, SORTINGS);
    }


    /**
     * The session attributes are cast as found and passed on unchanged, so doRunExternal receives
     * whatever the session holds under the TPF_* names.
     */
    public void doRun(HttpServletRequest req, ServletContext ctx,
                      Connection conn)
            throws UserException, OptiLockException, TechException {

        // Get all the bloody needings
        HttpSession ss = req.getSession();
        LContext oC = (LContext) ss.getAttribute ("TPF_CONTESTO");
        LDecoder oD = (LDecoder) ss.getAttribute ("TPF_DECODER");
        LUser  oU = (LUser) ss.getAttribute ("TPF_USER");
        LProperties oP = FA.props(ctx);

        doRunExternal(oC, conn, oU, oD, oP);

    }

    /**
     * The lookup lists go into the context first, so they are already there when the verb is
     * processed and the page is built.
     */
    public void doRunExternal (LContext oC, Connection conn,
            LUser  oU,
            LDecoder oD,
            LProperties oP) throws TechException, UserException, OptiLockException {

        // 1. Run all the necessary queries
        setupTabelleContesto(conn, oC);

        // 2. Go for the standard paged lookup
        PTSetEnvironment(oC, conn, oU, oD, oP);
        PTProcessVerb();
    }

    public EditorLoggingInfo getLoggingConfiguration () {
        // Points the editor log at the agent-code context field.
        return EditorLoggingInfo.build(4021, 4022, "TABAGENTI_NOTI_nome_agente");
    }

    public List<String> requiredSecurityKeys () {
        // Only users holding the USR_AGENT key may use this editor.
        return Str.iListOf("USR_AGENT");
    }


    private void setupTabelleContesto(Connection conn, LContext oC) throws TechException {
        // Builds the location drop-down as a union of three selects; the middle one adds a row
        // with id 0 and name '-', standing for no location, next to the real locations sorted by
        // name.
        oC.putLt("DATI_locations_agenti", FA.makeSqlUnionLt( conn, new String [] {
            "SELECT id_location, loc_name from locations WHERE id_location = -1 ",
            "SELECT 0 as id_location, '-' as loc_name ",
            "SELECT id_location, loc_name from locations order by loc_name "
        },""));

        // Same pattern for agent groups; the placeholder row has id 0, name '-', and an empty icon
        // and read key so that all three selects have the same four columns.
        oC.putLt("DATI_agentgroups_agenti", FA.makeSqlUnionLt( conn, new String [] {
            "SELECT `id_group`, `group_name`, `group_icon`, `read_key` FROM `agent_groups` WHERE `id_group` = -1 ",
            "SELECT 0 as `id_group`, '-' as `group_name`, '' as `group_icon`, '' as `read_key`",
            "SELECT `id_group`, `group_name`, `group_icon`, `read_key` FROM `agent_groups` ORDER BY `group_name` "
        },""));

        // Lookup for the 'supervised_by' field.
        oC.putLt( "DATI_supervisors",
                FA.caricaSupervisori(conn));
    }

    /**
     * Both branches use the same columns and the same default order, nome_agente ascending. A
     * current_terminal of 0 is shown as an empty string. With a "WithQuery" request and a
     * non-empty w, rows are kept when any of five text columns contains w. For example, w = "bob"
     * matches agent code "agent/bob" and also an agent whose supervisor's real name is "Bobby".
     */
    public void PTSelectListSql (String tipoQuery, String w) throws TechException {
        String sCampi = " id_agente, nome_agente , descr_agente , location , group_by," +
                "  if (current_terminal=0, '' , current_terminal) as current_terminal," +
                " " +
                " vnc_url , supervised_by ," +
                " " +
                " locations.loc_name, arch_users.real_name, xmpp_address, chiave_agente, agent_groups.group_name, agent_groups.group_icon, payroll_code ";

        String sOrdine = "ORDER BY nome_agente ASC";

        if ( tipoQuery.equalsIgnoreCase("WithQuery") &&
                w.length() > 0) {

            // The search text is passed through SQL.quoteString before it is placed inside the
            // LIKE patterns.
            String wq = SQL.quoteString(w);

            /* Add description, groupname and supervisor */
            PTSetPagedQuery(
                    "Restriction: "+w, sCampi,

                    " FROM agenti_noti " +
                    " LEFT JOIN locations ON agenti_noti.location = locations.id_location "+
                    " LEFT JOIN agent_groups ON agenti_noti.group_by = agent_groups.id_group " +
                    " LEFT JOIN arch_users ON agenti_noti.supervised_by = arch_users.user_id " +
                    " WHERE ( nome_agente like '%"+wq+"%' "+
                    "      OR descr_agente like '%"+wq+"%' "+
                    "      OR locations.loc_name like '%"+wq+"%' " +
                    "      OR arch_users.login like '%"+wq+"%' " +
                    "      OR arch_users.real_name like '%"+wq+"%' )",
                    sOrdine );

        } else {
            PTSetPagedQuery("", sCampi,
                            " FROM agenti_noti " +
                            " LEFT JOIN locations ON agenti_noti.location = locations.id_location "+
                            " LEFT JOIN agent_groups ON agenti_noti.group_by = agent_groups.id_group " +
                            " LEFT JOIN arch_users ON agenti_noti.supervised_by = arch_users.user_id "

                            , sOrdine );
        }
    }


    /**
     * The agent code is lowercased and trimmed, then written back into the context so the saved
     * value is the normalised one; " Agent/101 " becomes "agent/101". The code and the description
     * must each be 2 to 50 characters long; the description is checked as entered, without
     * trimming. The duplicate check on nome_agente runs on the normalised code and is given the
     * record id as well.
     */
    public void PTValidateRecord() throws TechException, UserException {

        /* The 'getS..' methods give you field values from the LContext of the request. */
        String AGENTE = pt_oC.getS(  "TABAGENTI_NOTI_nome_agente");
        String DESCRIZIONE = pt_oC.getS( "TABAGENTI_NOTI_descr_agente");
        int id = pt_oC.getI( "TABAGENTI_NOTI_id_agente");

        // Force lowercase
        AGENTE = AGENTE.toLowerCase().trim();
        pt_oC.putS("TABAGENTI_NOTI_nome_agente", AGENTE);

        // So that we may check if fields fit within the DB bounds
        if(AGENTE.length() > 50)
            throw new UserException(AGENTE+"\nThe agent code cannot be more than 50 characters long");

        if(DESCRIZIONE.length() > 50)
            throw new UserException(DESCRIZIONE+"\nThe agent description cannot be more than 50 characters long");

        if(AGENTE.length() < 2)
            throw new UserException("The agent code must be at least two characters long");

        if(DESCRIZIONE.length() < 2)
            throw new UserException("The agent description must be at least two characters long");

        if(isFieldValueAlreadyPresent(id, "nome_agente", AGENTE))
            throw new UserException ("The agent code you entered is already present.");
    }


    /**
     * The group held in the context is logged as a group change for the saved agent.
     * OptiLockException is rewrapped because this hook declares only TechException. The context
     * entries prefixed DATI_aliases are then dropped and the shared AliasCache is reset, so later
     * alias lookups are rebuilt with the saved data.
     */
    public void PTAfterRecordSaved (int idSalvato) throws TechException {
        int groupFrom = pt_oC.getI("TABAGENTI_NOTI_group_by");
        try {
            new AgentHistory(this.pt_conn, this.pt_oU).addAgentGroupChange(idSalvato, groupFrom, "");
        } catch (OptiLockException e) {
            throw new TechException(e.getMessage());
        }
        pt_oC.eliminaPrefisso("DATI_aliases");
        AliasCache.getInstance().reset();
    }

    /**
     * Reads the agent code by id, then stores the agent's queue list under ltCodeAssociate so the
     * detail view can show it alongside the record.
     */
    public void PTImproveLoadedRecord(int idDaAggiornare) throws TechException, UserException {
        // When loading a record details, also load the info about which queue
        // the agent belongs to.
        String agent = SQL.selectScalare(this.pt_conn,
                "SELECT nome_agente " +
                "  FROM agenti_noti " +
                " WHERE id_agente = '"+idDaAggiornare+"'");

        LTable q = getAllKnownQueuesForAgent(this.pt_conn, agent);
        pt_oC.putLt(  "TABAGENTI_NOTI_ltCodeAssociate", q);
    }

    /**
     * A new record starts with an empty terminal and an empty queue table, so the same context
     * keys exist as for a loaded record.
     */
    public void PTSetEmptyRecord() throws TechException {
        pt_oC.putS(  "TABAGENTI_NOTI_current_terminal", "");
        pt_oC.putLt( "TABAGENTI_NOTI_ltCodeAssociate", new LTable());
    }

    /**
     * Only the code and the description pass through fixNewRecordName; the other fields of the
     * clone stay as copied.
     */
    public void PTCloneThisRecord(int idDaClonare) throws TechException, UserException {
        fixNewRecordName("nome_agente");
        fixNewRecordName("descr_agente");
    }

    public void PTRecordJustCloned(int idOld, int idNew) throws TechException {
    }


    /** Get a list of all the queues an agent is assigned to */
    public static LTable getAllKnownQueuesForAgent(Connection conn,String agent) throws TechException {

        // The LIKE filter is only a broad substring prefilter: searching "agent/1" also returns
        // rows containing "agent/10". The loop below keeps only exact list members.
        String ag = SQL.quoteString(agent);

        LTable t = SQL.selectLt(conn,
            "SELECT q_direction, nome_coda,        agenti_membri ,        agenti_spilloff_1 ,        agenti_spilloff_2, "+
            "        composizione_coda  "+
            "  FROM code_possibili" +
            "  WHERE agenti_membri     LIKE '%"+ag+"%'" +
            "     OR agenti_spilloff_1 LIKE '%"+ag+"%'" +
            "     OR agenti_spilloff_2 LIKE '%"+ag+"%'"+
            "  ORDER BY nome_coda ASC ");

        LTable tOut = new LTable();
        for (int i=0; i<t.numRows(); ++i) {
            String tipo = "";

            // The three checks run in order and each one overwrites tipo, so an agent in both the
            // member list and a spill list is reported as "Spill", not "Main".
            String composizione = t.getS(i,5);
            if (isMemberOfQ(ag, t.getS(i,2))) tipo = "Main";
            if (isMemberOfQ(ag, t.getS(i,3))) tipo = "Wrap";
            if (isMemberOfQ(ag, t.getS(i,4))) tipo = "Spill";
            // Output columns are direction, queue name, membership type and queue composition;
            // queues where no exact match was found are left out.
            if (tipo.length()>0) {
                int r = tOut.numRows();
                tOut.putS(r,0, t.getS(i,0));
                tOut.putS(r,1, t.getS(i,1));
                tOut.putS(r,2, tipo);
                tOut.putS(r,3, composizione);
            }
        }
        return tOut;
    }
    
    
	/**
	 * Returns the queues the session user may see, together with every queue the agent belongs to,
	 * even when the user cannot see it. Only queues whose composition expands to a single name are
	 * kept.
	 */
	public static LTable getAllVisibleQueuesForUser(Connection conn, String agent, HttpServletRequest req) throws TechException {
		
		 LUser user =(LUser) req.getSession().getAttribute("TPF_USER");
		 // The user's keys are space-separated; split always returns at least one element, so the
		 // IN list below always gets one trailing comma to remove.
		 String keys[] = user.getChiaviUtente().split(" ");
		
		 StringBuilder keysInClause = new StringBuilder();
		 keysInClause.append("(");
		 for (String key : keys) {
			 keysInClause.append(SQL.qq(key)).append(",");
		 }
		 
		 keysInClause.deleteCharAt(keysInClause.lastIndexOf(","));
		 keysInClause.append(")");
		
		// First get all queues (regardless of user visibility)
		 LTable allQueues = SQL.selectLt(conn,
				"SELECT q_direction, nome_coda,        agenti_membri ,        agenti_spilloff_1 ,        agenti_spilloff_2, "+
				"      composizione_coda,         visibility_key "+
				" FROM code_possibili ");
		 
		 // Get queues visible by user
		 LTable visibleQueues = SQL.selectLt(conn,
				"SELECT q_direction, nome_coda,        agenti_membri ,        agenti_spilloff_1 ,        agenti_spilloff_2, "+
				"      composizione_coda,         visibility_key "+
				" FROM code_possibili "+
				" WHERE visibility_key IN "+ keysInClause +
				" OR visibility_key = \"\";");
		
		 // Filter queues associated to the agent
		 LTable agentQueues = new LTable();
		 String memberList = "";
		 String spillList1 = "";
		 String spillList2 = "";
		 
		 // Agent matching here is exact and case-sensitive against each pipe-separated element,
		 // unlike isMemberOfQ. hasAgent stops the later loops once a match is found, so a queue is
		 // added at most once even if the agent appears in several lists.
		 for(int i=0;i<allQueues.numRows();i++) {
			 String [] members = allQueues.getS(i,2).split("\\|");
			 String [] spills1 = allQueues.getS(i,3).split("\\|");
			 String [] spills2 = allQueues.getS(i,4).split("\\|");
			 
			 boolean hasAgent = false;
			  
			 memberList = "";
			 spillList1 = "";
			 spillList2 = "";
			 for(int m=0;!hasAgent && m<members.length;m++) {
				 if(agent.equals(members[m])) {
					 agentQueues.addLtRow(allQueues,i); 
					 hasAgent=true; 	
				 }
			 }
			 
			 for(int m=0;!hasAgent && m<spills1.length;m++) {
				 if(agent.equals(spills1[m])) {
					 agentQueues.addLtRow(allQueues,i);  
					 hasAgent=true; 
				 }
			 }
			 
			 for(int m=0;!hasAgent && m<spills2.length;m++) {
				 if(agent.equals(spills2[m])) {
					 agentQueues.addLtRow(allQueues,i);  
					 hasAgent=true; 
				 }
			 }
		 }
		 
		 
		 // Add the agent's queues that are not already among the visible queues
		 for(int i=0;i<agentQueues.numRows();i++) {
			 // Queues are compared by name (column 1); an agent's queue is appended only if the
			 // visibility query did not already return it.
			 boolean hasQueue= false; 
			 for(int j=0;j<visibleQueues.numRows();j++) {
				 if(visibleQueues.getS(j, 1).equals(agentQueues.getS(i,1))) 
					 hasQueue = true;
			 }
			 
			 if(!hasQueue)
				 visibleQueues.addLtRow(agentQueues,i);
		 }
		 
		 // Keep only queues whose composition does not expand to multiple queues
		 LTable queues = new LTable();
		 String spill = "";
		 for (int i=0;i<visibleQueues.numRows();i++) {
			 spill = "";
			 // The composition is expanded for the session user. A result containing "|" means it
			 // expanded to more than one queue, and such rows are skipped.
			 String qName = BasicSettings.espansioneWildcardNomiCodaAsString(conn,visibleQueues.getS(i,5), 
					 (LUser) req.getSession().getAttribute("TPF_USER"));
			 
			 int r = queues.numRows();
			 if(!qName.contains("|") ) {
				 // Output columns are direction, name, an always-empty third column and the
				 // expanded queue name.
				 queues.putS(r,0, visibleQueues.getS(i,0));
				 queues.putS(r,1, visibleQueues.getS(i,1));
				 queues.putS(r,2, spill);
				 queues.putS(r,3, qName);
			 } 
		 }
		 
		return queues;	 
	}

    /**
     * Case-insensitive exact match of agent against the elements of a pipe-separated list.
     */
    private static boolean isMemberOfQ (String agent, String lista) {
        return U.split(lista.toLowerCase(), "|").contains(agent.toLowerCase());
    }
}
