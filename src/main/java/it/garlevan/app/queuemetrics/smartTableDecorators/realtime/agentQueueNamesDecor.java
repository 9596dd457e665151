/*
 * Turns a colon-separated list of queue codes in a cell into a comma-separated list of queue
 * names, each looked up in a queue table. When a map of queues known for each agent is given,
 * codes outside the agent's set are wrapped as unknown. Queues in the set but absent from the cell
 * are added to the cell tooltip and flagged with a down-arrow marker. The tooltip starts as the
 * visible list with HTML tags stripped.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.tpf.Esc;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class agentQueueNamesDecor extends InternationalizedDecor {
  /**
   * Queue table whose column 1 holds the code and column 0 the display name; decodedQueue scans it
   * row by row.
   */
  final LTable ltQ;
  final String icon;
  /**
   * May be null, which turns off both the unknown marking and the missing-queue tooltip.
   */
  final Map<String, Set<String>> knownQueuesForAgents;
  final int columnOfAgentCode;
  final String cssClassName;

  public agentQueueNamesDecor(LTable lt, String icon, Map<String, Set<String>> knownQueuesForAgents, String cssClassName, int columnOfAgentCodeIfLookupNeeded) {
    ltQ = lt;
    this.icon = icon;
    this.knownQueuesForAgents = knownQueuesForAgents;
    this.cssClassName = cssClassName;
    this.columnOfAgentCode = columnOfAgentCodeIfLookupNeeded;
  }

  @Override
  public String decorate(LTable lt, int x, int y, String width) throws TechException {
    String qList = lt.getS(x, y);
    String agentCode = lt.getS(x, columnOfAgentCode);
    // A copy, so removing matched codes below leaves the map untouched and what remains is exactly
    // the expected queues not found in the cell.
    Set<String> terms = fetchKnownQs(agentCode);
    StringBuilder qNames = new StringBuilder();
    List<String> qld = U.split(qList, ":");

    for (int ti = 0; ti < qld.size(); ti++) {
      if (ti > 0) {
        qNames.append(", ");
      }

      String f = qld.get(ti);
      boolean rem = terms.remove(f);
      // Example: list "q1:q9" with agent set {q1,q2}: q1 is known, q9 is marked unknown, q2 stays
      // in terms for the tooltip. A repeated code is marked unknown the second time, since it was
      // already removed.
      if (knownQueuesForAgents == null) rem = true;
      qNames.append(decodedQueue(f, rem));
    }

    // Taken before the marker is appended, so the tooltip never contains the arrow span.
    String att = Esc.stripHTMLTags(qNames.toString());

    /* Provide tooltips for missing queues */
    if (!terms.isEmpty()) {
      StringBuilder sb = new StringBuilder();
      sb.append(oLDec.k("realtime_missing_queues")).append(": ");
      for (String s : terms) {
        sb.append(decodedQueue(s, true)).append(" ");
      }
      att += sb;

      /* And also mark visually */
      qNames.append(" <span class='rt_missingQ'>&dArr;</span>");
    }

    String d = "<td class='stData " + cssClassName + "' style='width: " + width + ";' title=\"" + att + "\"><div class=\"L-text-nowrap\">" + qNames.toString() + "</div> </td>\n";
    return d;
  }

  /**
   * The wildcard *ALL* returns the icon markup as given; otherwise the first case-insensitive
   * match in column 1 supplies the name, and a code with no match is shown as itself,
   * HTML-escaped.
   */
  private String decodedQueue(String fName, boolean isKnown) {
    /* Translate the queue code into its name */
    if (fName.equalsIgnoreCase("*ALL*")) {
      return icon;
    }

    for (int ti = 0; ti < ltQ.numRows(); ti++) {
      if (ltQ.getS(ti, 1).equalsIgnoreCase(fName)) {
        fName = ltQ.getS(ti, 0);
        break;
      }
    }

    String out = Str.safeHtml(fName);
    if (!isKnown) out = "<span class='rt_unknownQ'>" + out + "</span>";
    return out;
  }

  /**
   * Retrieve the set of queue codes that the current agent is reported to handle
   *
   * @param agentCode
   * @return
   */
  private Set<String> fetchKnownQs(String agentCode) {
    // Empty when the map is null or has no entry for the agent.
    Set<String> out = new HashSet<String>();

    if (knownQueuesForAgents != null) {
      if (knownQueuesForAgents.containsKey(agentCode)) {
        out.addAll(knownQueuesForAgents.get(agentCode));
      }
    }

    return out;
  }
}
