/*
 * Reads queue and agent definitions from queue_table and queue_member_table over a single JDBC
 * connection. Call connect first, since every read uses the stored connection, and call close when
 * done. readAgents lists each distinct member interface once with penalty 0. readQueues builds one
 * Queue per row and runs a second query per queue to collect its members with their penalties.
 */
package it.garlevan.app.queuemetrics.asterisk.realtime;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.DriverManager;

public class RealtimeDbTool
{
    /**
     * A member identified by its interface string. The one-argument constructor leaves penalty at
     * 0.
     */
    public static class Agent {
        private String agentCode="";
        private int penalty=0;

        public Agent(String agentCode) {
            this.agentCode = agentCode;
        }

        public Agent(String agentCode, int penalty) {
            this.agentCode = agentCode;
            this.penalty = penalty;
        }

        public String getAgentCode() {
            return agentCode;
        }

        public int getPenalty() {
            return penalty;
        }
    }

    public static class Queue {
        private String queueName;
        private int wrapUpTime;
        private Agent[] members;

        public Queue(String queueName, int wrapUpTime, Agent[] members) {
            this.queueName = queueName;
            this.wrapUpTime = wrapUpTime;
            this.members = members;
        }

        public String getQueueName() {
            return queueName;
        }

        public int getWrapUpTime() {
            return wrapUpTime;
        }

        public Agent[] getMembers() {
            return members;
        }
    }

    private Connection conn = null;

    public void RealTimeDbTool() {}

    /**
     * Calls U.newInstance with the class name before opening the connection string through
     * DriverManager. Any exception from either step is rethrown as a TechException carrying only
     * its toString text.
     */
    public void connect(String className, String connString)
            throws TechException
    {
        try {
            U.newInstance(className);
            conn = DriverManager.getConnection(connString);
        } catch (Exception e) {
            throw new TechException(e.toString());
        }
    }

    /**
     * Does nothing when no connection was ever opened.
     */
    public void close()
            throws TechException
    {
        try {
            if (conn != null)
                conn.close();
        } catch (Exception e) {
            throw new TechException(e.toString());
        }
    }

    public Agent[] readAgents()
            throws TechException
    {
        String query = "SELECT DISTINCT interface FROM queue_member_table";
        LTable lt = SQL.selectLt(conn, query);
        Agent[] ret = new Agent[lt.numRows()];

        for (int i=0; i<lt.numRows(); i++) {
            ret[i] = new Agent(lt.getS(i, 0));
        }
        return ret;
    }

    public Queue[] readQueues()
            throws TechException
    {
        // DISTINCT covers the pair, so a name stored with two different wrap-up times yields two
        // Queue entries, each with the full member list.
        String query = "SELECT DISTINCT name, wrapuptime FROM queue_table";
        LTable lt = SQL.selectLt(conn, query);
        Queue[] queues = new Queue[lt.numRows()];

        for (int i=0; i<lt.numRows(); i++) {
            String name = lt.getS(i,0);
            int wuptime = lt.getI(i,1);

            // escape single quotes so the queue name stays a literal
            String quotedName = (name == null) ? null : name.replace("'", "''");
            query = "SELECT interface, penalty FROM queue_member_table WHERE queue_name LIKE '" + quotedName + "'";
            LTable ltm = SQL.selectLt(conn, query);
            // Arrays are sized from the row count, so a queue with no members gets an empty array
            // rather than null.
            Agent[] agents = new Agent[ltm.numRows()];

            for (int j=0; j<agents.length; j++) {
                agents[j] = new Agent(ltm.getS(j,0), ltm.getI(j,1));
            }

            queues[i] = new Queue(name, wuptime, agents);
        }

        return queues;
    }
}
