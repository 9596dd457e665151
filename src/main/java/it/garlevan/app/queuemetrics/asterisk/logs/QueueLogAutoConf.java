/*
 * Reads a pipe-separated queue log file line by line, takes a queue name and a member code from
 * fixed positions of each line, and keeps members that look like Agent, Local, SIP or PJSIP
 * channels after rewriting them to one Agent/ form. The results go into a map from queue to a
 * sorted set of members and into one sorted set of all members. Call loadData before the getters;
 * a second load adds to the same collections.
 */
package it.garlevan.app.queuemetrics.asterisk.logs;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.templates.LSplitter;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Carico tutto il file dei membri di una coda per velocizzare i startup degli
 * agenti
 * 
 */
public class QueueLogAutoConf {

    private static final Logger logger = LoggerFactory.getLogger(QueueLogAutoConf.class);

    /**
     * Queue name to TreeSet of converted member codes; the entry is created before the member is
     * checked, so a queue whose members all fail the check still appears with an empty set.
     */
    private HashMap queues = new HashMap();

    /**
     * Union of the converted codes of all queues; the TreeSet keeps an agent that sits in several
     * queues only once.
     */
    private TreeSet agents = new TreeSet();

    /**
     * All four patterns are matched against lowercased text with matches(), so the whole string
     * must fit; for example "local/200@ctx" gives "200", and "sip/1001" gives "1001".
     */
    private Pattern ptLocalAgents = Pattern
        .compile("^\\s*local/(.+)@.+\\s*");

    private Pattern ptNormalAgents = Pattern.compile("^\\s*agent/(.+)\\s*");

    private Pattern ptSipAgents = Pattern.compile("^\\s*sip/(.+)\\s*");

    private Pattern ptPjsipAgents = Pattern.compile("^\\s*pjsip/(.+)\\s*");

    /**
     * Carica tutti i dati dal membership
     * 
     * @param queueFileName
     * @throws TechException
     */
    public void loadData(String queueFileName) throws TechException {

        String sLine = "";

        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        LSplitter spl = new LSplitter();

        try {
            fis = new FileInputStream(queueFileName);
            isr = new InputStreamReader(fis, U.UTF8);
            br = new BufferedReader(isr);

            while ((sLine = br.readLine()) != null) {

                // When the first field cannot be read, the loop ends for the whole file instead of
                // skipping that line.
                spl.split(sLine, '|');

                if (!spl.getNext()) {
                    break;
                }

                spl.getNext();
                spl.getNext();

                String queue = spl.retrieve();

                spl.getNext();

                String queueAgent = spl.retrieve();

                // Rows whose queue or member is NONE, in any case, are skipped before any queue
                // entry is created.
                if (queue.equalsIgnoreCase("NONE")) {
                    continue;
                }
                if (queueAgent.equalsIgnoreCase("NONE")) {
                    continue;
                }

                if (!queues.containsKey(queue)) {
                    queues.put(queue, new TreeSet());
                }

                //////
                // Gestisco i vari casi
                if (isValidAgentCode(queueAgent)) {

                    String toAdd = convertAgentsCode(queueAgent);

                    agents.add(toAdd);
                    ((TreeSet) queues.get(queue)).add(toAdd);
                }

            }

        } catch (EOFException eofe) {
            // Queues and agents added before the failure stay in the collections.
            logger.error("",eofe);
            throw new TechException("EOF Exception: " + eofe.toString());
        } catch (IOException ioe) {
            logger.error("",ioe);
            throw new TechException("I/O Exception: " + ioe.toString());

        } finally {
            // Each close has its own try, so a failed close is logged and the later ones still
            // run.
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                logger.error("",e);
            }
            try {
                if (isr != null) {
                    isr.close();
                }
            } catch (Exception e) {
                logger.error("",e);
            }
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                logger.error("",e);
            }
        }

    }

    /**
     * Restituisce le queues
     * 
     * @return
     */
    public Set getQueueNames() {
        return queues.keySet();
    }

    /**
     * Restituisce i membri
     * 
     * @param queueName
     * @return
     */
    public Set getQueueMembers(String queueName) {
        // Returns the stored set itself, or null for a queue that was not loaded.
        return (TreeSet) queues.get(queueName);
    }

    /**
     * Restituisce la lista degli agenti
     * 
     * @return
     */
    public TreeSet getAgents() {
        return agents;
    }

    /**
     * Verifica se il codice agente è da usare
     * 
     * @param queueAgent
     * @return
     */
    private boolean isValidAgentCode(String queueAgent) {

        String aa = queueAgent.toLowerCase();

        Matcher mNormal = ptNormalAgents.matcher(aa);
        Matcher mLocal = ptLocalAgents.matcher(aa);
        Matcher mSip = ptSipAgents.matcher(aa);
        Matcher mPjsip = ptPjsipAgents.matcher(aa);

        // Because the text is lowercased first, "Agent/x" and "AGENT/x" both pass; any member with
        // another prefix is dropped.
        return (mNormal.matches() || mLocal.matches() || mSip.matches() || mPjsip.matches());
    }

    /**
     * Converte gli agenti Sip/, PJSIP/ e Local/ in Agent/
     * 
     * @param queueAgent
     * @return
     */
    private String convertAgentsCode(String queueAgent) {

        String aa = queueAgent.toLowerCase();

        Matcher mLocal = ptLocalAgents.matcher(aa);
        Matcher mSip = ptSipAgents.matcher(aa);
        Matcher mPjsip = ptPjsipAgents.matcher(aa);

        // Local, SIP, PJSIP and plain agent members all become "Agent/<name>" with the name
        // lowercased, so the same agent is stored under a single code.
        if (mLocal.matches()) {
            return "Agent/" + mLocal.group(1);
        } else if (mSip.matches()) {
            return "Agent/" + mSip.group(1);
        } else if (mPjsip.matches()) {
            return "Agent/" + mPjsip.group(1);
        } else {
            Matcher mNormal = ptNormalAgents.matcher(aa);
            return mNormal.matches() ? "Agent/" + mNormal.group(1) : aa;
        }
    }
}
