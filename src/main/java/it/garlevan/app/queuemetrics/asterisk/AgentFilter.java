/*
 * Collects agent login names from up to four sources (queue membership, location, explicit filter
 * names and agent groups) and reduces them to the set of agents a query may cover. Queue
 * membership is read from the code_possibili table, where the members column and two spill-off
 * columns hold "|"-separated lists that getAgentsByQueue merges. Every setter stores names
 * lowercased and without duplicates through addAll_UniqueLowercase, so later intersections compare
 * like with like. getAllowedAgents intersects the non-empty sources in a fixed order. When a
 * restriction leaves nothing, it returns a one-element list holding EMPTY_SET so that queries
 * match no agent.
 */
package it.garlevan.app.queuemetrics.asterisk;

import ch.garlevan.app.queuemetrics.reports.settings.BasicSettings;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

/** Class which convert queue names into agent names, and also manage
 * additional filters
 *
 *
 */
public class AgentFilter {

    /**
     * Queue codes and locations recorded by addCoda and addLocation; in this class they are read
     * by dump and take no part in getAllowedAgents.
     */
    ArrayList arCodeSel = new ArrayList();
    ArrayList arLocationsSel = new ArrayList();

    /**
     * The four source lists intersected by getAllowedAgents; each holds lowercased unique names,
     * and an empty list means that source imposes no restriction.
     */
    ArrayList arAgCode = new ArrayList();           // Filtro esterno 1
    ArrayList arAgLocation = new ArrayList();       // Filtro esterno 2
    ArrayList arAgFiltro = new ArrayList();         // Filtro esterno 3
    ArrayList arAgAgentGroup = new ArrayList();     // Filtro esterno 4 (agent multi)

        /** If this object is filtered, return an array with
         * an invalid agent name (so that queries will not find anything)
     */
    public static final String EMPTY_SET = "#/empty/set/#";


    public void addCoda(String qcode) {
        arCodeSel.add(qcode);
    }

    public void addLocation(String location) {
        arLocationsSel.add(location);
    }

  /** Compute agent list by queue list from DB.
   *
   * @param con
   * @param sqComposition
   * @return
   * @throws TechException
   */
  public ArrayList getAgentsByQueueSql(Connection con, String sqComposition)
    throws TechException {

    // Only row 0 of the result is read, and the composition is escaped with SQL.quoteString before
    // being embedded in the quoted literal.
    LTable lt = SQL.selectLt(con , "SELECT agenti_membri,"+
        " agenti_spilloff_1, agenti_spilloff_2"+
        " FROM code_possibili"+
        " WHERE composizione_coda = '" + SQL.quoteString(sqComposition)+"'");

    return getAgentsByQueue( lt.getS(0,0), lt.getS(0,1), lt.getS(0,2));
  }

  /** Given a queue name, returns all agents working on that queue.
   *
   * @param con
   * @param stQId
   * @param user
   * @return
   * @throws TechException
   */
  public ArrayList getAgentsByQueueSql(Connection con, String stQId, LUser user)
    throws TechException {

    LTable lt = SQL.selectLt(con , "SELECT agenti_membri,"+
       " agenti_spilloff_1, agenti_spilloff_2"+
       " FROM code_possibili"+
       " WHERE id_coda  = '" + SQL.quoteString(stQId)+"'");
    // Merges direct members and both spill-off lists; a non-empty result ends the lookup here.
    ArrayList zA1 = getAgentsByQueue( lt.getS(0,0), lt.getS(0,1), lt.getS(0,2));
    if (zA1.size() > 0) return zA1;

    // Nothing? probably the queue is a comp
    String sqComp = SQL.selectLt(con,
     " SELECT composizione_coda FROM code_possibili"+
     " WHERE id_coda = '" + SQL.quoteString(stQId)+"'").getS(0,0);
    // The queue has no direct agents, so its composition string is expanded for wildcards for this
    // user and then split into component queue codes.
    sqComp = BasicSettings.espansioneWildcardNomiCodaAsString(con, sqComp, user);
    ArrayList arCode = U.split(sqComp, "|");
    ArrayList arAgenti = new ArrayList();
    // Only a composition of two or more codes is resolved further; a single code leaves the result
    // empty.
    if (arCode.size()>1) {
      arAgenti = this.getAgentsByQueueSql(con, arCode);
    }
    return arAgenti;
  }

    /**
     * Concatenates the agents of each code in turn without removing duplicates, so an agent
     * serving two queues appears twice.
     */
    public ArrayList getAgentsByQueueSql(Connection con, ArrayList arQueueCodes)
            throws TechException {
        ArrayList arTmpAgents = new ArrayList();
        for (int i = 0; i < arQueueCodes.size(); i++) {
            String qcode = (String) arQueueCodes.get(i);
            // The String argument selects the overload that matches the code against
            // composizione_coda.
            ArrayList arLoc1 = getAgentsByQueueSql(con, qcode);
            arTmpAgents.addAll(arLoc1);
        }
        return arTmpAgents;
    }

    /** Given a list of agents coming out of a queue construction string or
     * of the queue_member_table, merges them into a single list
   * @param sqMembers
   * @param sqSpilloff1
   * @param sqSpilloff2
   * @return
   */
  public ArrayList getAgentsByQueue(String sqMembers, String sqSpilloff1, String sqSpilloff2)  {

    // The merged list is neither deduplicated nor lowercased; members "a|b", spill-off 1 "B" and
    // spill-off 2 "c" give [a, b, B, c], which setAgentsByQueue later normalises.
    ArrayList arAgentiLoc1 = U.split(sqMembers, "|");
    ArrayList arAgentiLoc2 = U.split(sqSpilloff1, "|");
    ArrayList arAgentiLoc3 = U.split(sqSpilloff2, "|");

    arAgentiLoc1.addAll(arAgentiLoc2);
    arAgentiLoc1.addAll(arAgentiLoc3);
    return arAgentiLoc1;
  }

  public void setAgentsByQueue(String sqMembers, String sqSpilloff1, String sqSpilloff2) {
      setAgentsByQueue(getAgentsByQueue(sqMembers, sqSpilloff1, sqSpilloff2));
  }

  public void setAgentsByQueue(ArrayList arAgents) {
      // Adds to what earlier calls stored rather than replacing it, so each further queue widens
      // the code list.
      addAll_UniqueLowercase(arAgCode, arAgents);
  }

        /**
         * Lowercases each name and appends it only if it is not already in dest, keeping
         * first-seen order. A null element throws NullPointerException, and because contains is
         * linear, the cost grows with the product of both sizes.
         */
        public void addAll_UniqueLowercase(ArrayList dest, ArrayList src) {
            for (int i=0; i<src.size(); i++) {
                String loginId = (String)src.get(i);
                loginId = loginId.toLowerCase();
                if (!dest.contains(loginId)) {
                    dest.add(loginId);
                }
            }
        }

    public ArrayList getAgentsByLocationSql(Connection con, int pLocId) throws TechException {
        // A location id of zero or less yields an empty list without querying; otherwise the names
        // come back lowercased by LCASE.
        if (pLocId > 0) {
            return LTableToArrayList(SQL.selectLt(con, "SELECT LCASE(nome_agente)"+
                " FROM agenti_noti WHERE location='" + pLocId + "'"));
        } else {
            return new ArrayList();
        }
    }

        /**
         * Copies column 0 of every row, in row order.
         */
        public ArrayList LTableToArrayList(LTable lt) {
            ArrayList res = new ArrayList();
            for (int i = 0; i < lt.numRows(); i++) {
                res.add(lt.getS(i, 0));
            }
            return res;
        }

    public void setAgentsByLocation(LTable lt) {
        setAgentsByLocation(LTableToArrayList(lt));
    }

        public void setAgentsByLocation(ArrayList arAgents) {
            addAll_UniqueLowercase(arAgLocation, arAgents);
        }

        public void setAgentsByAgentGroup(LTable lt) {
            setAgentsByAgentGroup(LTableToArrayList(lt));
        }

        public void setAgentsByAgentGroup(ArrayList arAgents) {
            addAll_UniqueLowercase(arAgAgentGroup, arAgents);
        }

    /**
     * Uses the elements as HashMap keys to drop duplicates; the values are never read, and the
     * result follows hash order, not input order.
     */
    public static ArrayList ArrayUnion(ArrayList ar1, ArrayList ar2) {
        HashMap hsMap = new HashMap();
        Integer i1 = 1;
        for (int i = 0; i < ar1.size(); i++) {
            hsMap.put(ar1.get(i), i1);
        }
        for (int i = 0; i < ar2.size(); i++) {
            hsMap.put(ar2.get(i), i1);
        }
        ArrayList keyz = new ArrayList(hsMap.keySet());
    return keyz;
  }

  /**
   * Keeps ar1's order and drops repeats, so [a, b, a] and [a, c] give [a].
   */
  public static ArrayList ArrayIntersection(ArrayList ar1, ArrayList ar2) {
    ArrayList rz = new ArrayList();
    for (int i=0; i<ar1.size(); i++) {
      if (ar2.contains(ar1.get(i)))
        if (!rz.contains(ar1.get(i)))
          rz.add(ar1.get(i));
    }
    return rz;
  }

  /** Intersects two arrays, if one is empty, it is considered to match
   * everything, and so the other is passed through
   *
   */
  public static ArrayList ArrayIntersectionEmptyPassAll(ArrayList ar1, ArrayList ar2) {
    // The TreeSet also deduplicates and sorts the list passed through, so [] and [c, a, c] give
    // [a, c]; two empty lists give an empty list.
    if (ar1.size() == 0) {
        return new ArrayList(new TreeSet(ar2));
    }
    if (ar2.size() == 0) {
        return new ArrayList(new TreeSet(ar1));
    }
    return ArrayIntersection(ar1, ar2);
  }


  /**
   * Returns ar1 minus ar2, in ar1's order and without repeats.
   */
  public static ArrayList ArraySub(ArrayList ar1, ArrayList ar2) {
    ArrayList rz = new ArrayList();
    for (int i=0; i<ar1.size(); i++) {
      if (!ar2.contains(ar1.get(i)))
        if (!rz.contains(ar1.get(i)))
          rz.add(ar1.get(i));
    }
    return rz;
  }

  public void addFilterAgent(String pName) {
      // An empty name is ignored; a null name throws NullPointerException.
      if (pName.length() > 0) {
        ArrayList ar1 = new ArrayList();
        ar1.add(pName);
        addFilterAgents(ar1);
      }
  }

  public void addFilterAgents(ArrayList a) {
      addAll_UniqueLowercase(arAgFiltro, a);
  }

  /**
   * Computes the agents allowed for mining in this object
   *
   * @return Array of allowed agents
   */
  public ArrayList getAllowedAgents() {
    ArrayList rz = new ArrayList();

    // With no source set at all, the result is an empty list, not EMPTY_SET.
    if (arAgCode.size() == 0 && arAgLocation.size() == 0 && arAgFiltro.size() == 0 && arAgAgentGroup.size() == 0)
        return rz;

    // The early returns are needed because ArrayIntersectionEmptyPassAll would treat an empty
    // intermediate result as no restriction and pass the next source through. Trace: codes [a, b],
    // no locations, filter [c]; step one gives [a, b], step two gives [], the filter is non-empty,
    // so the result is [EMPTY_SET].
    rz = ArrayIntersectionEmptyPassAll(arAgCode, arAgLocation);
    if (rz.size() == 0 && (arAgCode.size() > 0 || arAgLocation.size() > 0))
        return this.nonEmpty(rz);
    rz = ArrayIntersectionEmptyPassAll(rz, arAgFiltro);
    if (rz.size() == 0 && (arAgCode.size() > 0 || arAgLocation.size() > 0 || arAgFiltro.size() > 0))
        return this.nonEmpty(rz);
    // If only the agent-group list is set, the earlier steps give empty lists and this step
    // returns that group sorted.
    rz = ArrayIntersectionEmptyPassAll(rz, arAgAgentGroup);
    rz = this.nonEmpty(rz);
    return rz;
  }

  /**
   * Decision table over the first three lists only, ignoring agent groups; when codes are set and
   * locations are not, a non-empty filter list is returned on its own rather than intersected with
   * the codes.
   */
  public ArrayList getAllowedAgents_Old() {
      ArrayList rz = new ArrayList();

      if (arAgCode.size() == 0) {
          if (arAgLocation.size() > 0) {
              if (arAgFiltro.size() > 0) {
                  rz = nonEmpty(ArrayIntersection(arAgLocation, arAgFiltro));
              } else {
                  rz = nonEmpty(arAgLocation);
              }
          } else {
              if (arAgFiltro.size() > 0) {
                  rz = nonEmpty(arAgFiltro);
              } else {
                  rz = new ArrayList();
              }
          }
      } else {
          if (arAgLocation.size() > 0) {
              if (arAgFiltro.size() > 0) {
                  ArrayList q = ArrayIntersection(arAgCode, arAgLocation);
                  rz = nonEmpty(ArrayIntersection(q, arAgFiltro));
              } else {
                  rz = nonEmpty(ArrayIntersection(arAgCode, arAgLocation));
              }
          } else {
              if (arAgFiltro.size() > 0) {
                  rz = nonEmpty(arAgFiltro);
              } else {
                  rz = nonEmpty(arAgCode);
              }
          }
      }
      return rz;
  }

  /** Make sure that the agent list is never empty. If it is,
   * add an invalid agent entry to force the queries to return nothing
   *
   * @param a
   * @return
   */
  private ArrayList nonEmpty(ArrayList a) {
    if (a.size() == 0) {
      ArrayList zA1 = new ArrayList();
      zA1.add(EMPTY_SET);
      return zA1;
    } else {
      return a;
    }
  }

  public String dump() {
    // Runs getAllowedAgents, so the last line shows the result computed from the current lists.
    String dump =
        "P Code selez: '" + U.join(arCodeSel, "|") + "'\n" +
        "P Loc selez:  '" + U.join(arLocationsSel, "|") + "'\n" +
        "I Ag code:    '" + U.join(arAgCode, "|") + "'\n" +
        "I Ag locat:   '" + U.join(arAgLocation, "|") + "'\n" +
        "I Ag filtro:  '" + U.join(arAgFiltro, "|") + "'\n" +
        "I Ag aggroup: '" + U.join(arAgAgentGroup, "|") + "'\n" +
        "-> Results:   '" + U.join(getAllowedAgents(), "|") + "'\n";

    return dump;
  }

}
