/*
 * Builds an SConfiguration from the database and properties: readDb stores the connection and
 * properties on a fresh instance, then readConfiguration fills the tenant list from readTenants
 * and the PBX list from readPbx. Tenants come as one tenant with an empty id. Its agents are read
 * from agenti_noti and enriched row by row from arch_users, and its queues are read from
 * code_possibili together with their member agents. PBX entries come from the cluster.servers
 * property and each server's manager string.
 */
package ch.garlevan.app.queuemetrics.synchronizer.dbreader;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgent;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgentOnQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SPbx;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.STenant;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbReader {

    Connection conn = null;
    LProperties props = null;
    final static Logger logger = LoggerFactory.getLogger(DbReader.class);

    /**
     * Static entry point that sets conn and props before any read method runs, since each of those
     * methods uses the fields.
     */
    public static SConfiguration readDb (Connection conn, LProperties props) throws TechException
    {
        DbReader p = new DbReader();
        p.conn = conn;
        p.props = props;
        return p.readConfiguration();
    }

    protected SConfiguration readConfiguration ( ) throws TechException
    {
        SConfiguration conf = new SConfiguration();
        conf.getTenants().addAll(readTenants());
        conf.getPbx().addAll(readPbx());
        return conf;
    }

    protected ArrayList<SPbx> readPbx ( ) throws TechException
    {

        ArrayList <SPbx> listpbx = new ArrayList<>();
        // cluster.servers holds pipe-separated server ids; an empty value gives an empty list.
        String pto = props.getS("cluster.servers");
        if (!pto.isEmpty())
        {
            String [] ptos = pto.split("\\|");
            SPbx pbx;
            String pbx_temp = "";
            for ( int i = 0; i<ptos.length; i++)
            {
                pbx = new SPbx();
                String pto_temp = ptos[i];
                pbx.setPbx_id(pto_temp);

                // Formato atteso: tipo:utente:password@host[:porta]
                pbx_temp = props.getS("cluster."+pbx.getPbx_id()+".manager");
                // The manager string splits on colons, e.g. t:u:p@h:5038 gives user u, password p,
                // host h and port 5038. Password and host are set only when the third part holds
                // exactly one @, and the port only when there are exactly four parts. A port that
                // U.cint rejects is logged at debug and not set.
                String [] manager = pbx_temp.split(":");

                if(manager.length>=2)
                    pbx.setAmi_user(manager[1]);

                if (manager.length>=3) {
                    String [] pasHost = manager[2].split("@");
                    if (pasHost.length==2) {
                        pbx.setAmi_password(pasHost[0]);
                        pbx.setAmi_host(pasHost[1]);
                    }
                }
                if (manager.length==4) {
                    int amiPort;
                    try {
                        amiPort = U.cint(manager[3]);
                        pbx.setAmi_port(amiPort);
                    } catch (Exception e) {
                        logger.debug("Incorrect port format");
                    }
                }
                listpbx.add(pbx);
            }
        }
        return listpbx;
    }

    /**
     * Returns a single tenant with an empty id, so normalizeAgentsAndQueues leaves its names
     * unprefixed. Agents and queues are read with this tenant, so they carry the same empty id.
     */
    protected ArrayList<STenant> readTenants ( ) throws TechException
    {
        ArrayList <STenant> listTenants = new ArrayList<>();
        STenant tenant = new STenant();
        tenant.setTenant_id("");                //NON E' PRESENTE L'ATTRIBUTO TENANT, SE SI AGGIUNGE VA MODIFICATA QUI LA VARIABILE
        tenant.getAgents().addAll(readAgents(tenant));
        tenant.getQueues().addAll(readQueues(tenant));
        listTenants.add(tenant);
        return listTenants;
    }

    protected ArrayList<SAgent> readAgents ( STenant t ) throws TechException
    {
        ArrayList <SAgent> listAgents = new ArrayList<>();
        // Fields below are read by fixed column index, so they depend on agenti_noti's column
        // order.
        LTable tbAgents = SQL.selectLt(conn, "select * from agenti_noti");
        LTable tbAgentsFromUsers = new LTable();
        SAgent agent = new SAgent();


        for(int a = 0; a<tbAgents.numRows(); a++) //unico agente con singoli dati, aggiunge più avanti i dati di arch_users
        {
            agent.setAgent_id(tbAgents.getS(a,1));
            agent.setAgent_name(tbAgents.getS(a,2));
            agent.setTenant_id(t.getTenant_id());      // il tenant_id dell'agente lo prendo da quello del tenant
            agent.setAgent_sip_user(tbAgents.getS(a, 12));
            agent.setAgent_sip_pass(tbAgents.getS(a, 13));
            agent.setAgent_sip_realm(tbAgents.getS(a, 14));
            agent.setAgent_sip_uri(tbAgents.getS(a, 15));
            // Aliases are stored pipe-separated; an empty column gives a single empty alias.
            String [] a_a = tbAgents.getS(a,3).split("\\|");
            agent.setAgent_aliases(a_a);
            agent.setAgent_extension(tbAgents.getS(a, 7));
            agent.setAgent_vnc(tbAgents.getS(a,8));
            agent.setAgent_im(tbAgents.getS(a, 10));
            agent.setExternal_reference(tbAgents.getS(a, 22));
            agent.setProtectedFromDelete("1".equals(tbAgents.getS(a, 23))); //Ogni parametro risulta true solo se il campo è = 1
            agent.setProtectedFromUpdate("1".equals(tbAgents.getS(a, 24)));
            // Runs one arch_users query per agent, matching login to the agent id after it passes
            // through SQL.qq. When no row matches, password and user class stay unset. The class
            // is stored as the string form of its integer value.
            tbAgentsFromUsers =  SQL.selectLt(conn, "select * from arch_users where login = " + SQL.qq(agent.getAgent_id()));
            if(tbAgentsFromUsers.numRows()>0)
            {
                agent.setUser_password(tbAgentsFromUsers.getS(0, 2));
                agent.setUser_class(""+tbAgentsFromUsers.getI(0, 9));
            }
            listAgents.add(agent);
            // A fresh agent and table for each row keep every list entry a separate object.
            agent = new SAgent();
            tbAgentsFromUsers = new LTable();
        }
        return listAgents;
    }

    /**
     * Each code_possibili row becomes a queue whose members come from three pipe-separated
     * columns: column 3 as main with penalty 0, column 4 as wrap with penalty 1 and column 5 as
     * spill with penalty 2. Member names are decoded through FA.decodificaAgente against the
     * agenti_noti name and description table, which is read once for all queues.
     */
    protected ArrayList<SQueue> readQueues ( STenant t ) throws TechException
    {

        ArrayList <SQueue>listQueues = new ArrayList<>();
        LTable tbQueues=SQL.selectLt(conn, "select * from code_possibili");
        LTable tbAgents=SQL.selectLt(conn, "select nome_agente, descr_agente from agenti_noti");
        SQueue queue = new SQueue();

        for(int q = 0; q<tbQueues.numRows(); q++)
        {
            // Name and composition are set first because every member entry below copies them from
            // the queue.
            queue.setQueue_composition(tbQueues.getS(q,2));
            queue.setQueue_name(tbQueues.getS(q,1));
            queue.setTenant_id(t.getTenant_id());
            queue.setQueue_wrapup(tbQueues.getI(q,7));
            queue.setExternal_reference(tbQueues.getS(q,36));
            queue.setProtectedFromDelete("1".equals(tbQueues.getS(q,37)));
            queue.setProtectedFromUpdate("1".equals(tbQueues.getS(q,38)));
            // Only the exact value inbound marks the queue inbound; any other value, including
            // other casing, sets it not inbound.
            if(tbQueues.getS(q,10).equals("inbound"))
                queue.setQueue_inbound(true);
            else
                queue.setQueue_inbound(false);

            // Empty tokens are skipped, so an empty column yields no members, while 101|102 yields
            // two main entries, for 101 and 102.
            String [] mAgents = tbQueues.getS(q,3).split("\\|");

            for(int a_m = 0; a_m<mAgents.length; a_m++)
            {
                if(!mAgents[a_m].equals(""))
                {
                    SAgentOnQueue a_m_q = new SAgentOnQueue();
                    a_m_q.setAgent_id(mAgents[a_m]);
                    a_m_q.setAgent_name(FA.decodificaAgente(mAgents[a_m], tbAgents));

                    a_m_q.setQueue_composition(queue.getQueue_composition());
                    a_m_q.setQueue_name(queue.getQueue_name());
                    a_m_q.setType("main");
                    a_m_q.setAgent_penalty(0);
                    queue.getKnown_agents().add(a_m_q);
                }
            }
            String [] wraps = tbQueues.getS(q, 4).split("\\|");

            for(int a_w = 0; a_w<wraps.length; a_w++)
            {
                if (!wraps[a_w].equals(""))
                {
                    SAgentOnQueue a_w_q = new SAgentOnQueue();
                    a_w_q.setAgent_id(wraps[a_w]);
                    a_w_q.setAgent_name(FA.decodificaAgente(wraps[a_w], tbAgents));
                    a_w_q.setQueue_composition(queue.getQueue_composition());
                    a_w_q.setQueue_name(queue.getQueue_name());
                    a_w_q.setType("wrap");
                    a_w_q.setAgent_penalty(1);
                    queue.getKnown_agents().add(a_w_q);
                }
            }

            String [] spills = tbQueues.getS(q, 5).split("\\|");

            for(int a_s = 0; a_s<spills.length; a_s++)
            {
                if (!spills[a_s].equals(""))
                {
                    SAgentOnQueue a_s_q = new SAgentOnQueue();
                    a_s_q.setAgent_id(spills[a_s]);
                    a_s_q.setAgent_name(FA.decodificaAgente(spills[a_s], tbAgents));
                    a_s_q.setQueue_composition(queue.getQueue_composition());
                    a_s_q.setQueue_name(queue.getQueue_name());
                    a_s_q.setType("spill");
                    a_s_q.setAgent_penalty(2);
                    queue.getKnown_agents().add(a_s_q);
                }
            }

            listQueues.add(queue);
            // A fresh queue for each row, as in readAgents.
            queue = new SQueue();
        }
        return listQueues;
    }

}
