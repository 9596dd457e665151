/*
 * Renders a queue cell. The queue id in the cell is resolved to a name against ltQ, and a title
 * attribute shows the queue's SLA when FA.getSLAForQueue returns non-zero. For realtime call
 * tables a line of tag and skill badges is added under the name. The constructor builds maps from
 * column 0 to column 1 of the tag and skill lookup tables once. Each row then translates its codes
 * through these maps, and a code with no entry is shown as it stands.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsRealtime;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.Tag;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.Map;

public class queueNamesDecor extends InternationalizedDecor {

    private final LTable ltQ;
    private final String defaultQueueId;
    private final String defaultQueueComposition;

    private final Map<String, String> decodedTags;
    private final Map<String, String> decodedSkills;

    private queueNamesDecor() {
        ltQ = null;
        defaultQueueComposition = null;
        defaultQueueId = null;
        decodedTags = null;
        decodedSkills = null;
    }

    public queueNamesDecor(LTable ltQ, String defaultQueueId, String defaultQueueComposition, LTable lkpTags, LTable lkpSkills) {
        this.ltQ = ltQ;
        this.defaultQueueId = defaultQueueId;
        this.defaultQueueComposition = defaultQueueComposition;

        // Built once per decorator, so the lookups for each row read these maps instead of the
        // lookup tables.
        decodedTags = FA.ltAsMap(lkpTags, 0, 1);
        decodedSkills = FA.ltAsMap(lkpSkills, 0, 1);
    }

    private String risolviNomeCoda(String queue) {
        // An empty queue id gives an empty name without calling FA.trovaNomeCoda.
        if (queue.isEmpty()) {
            return "";
        }
        return FA.trovaNomeCoda(queue, ltQ);
    }

    @Override
    public String decorate(LTable lt, int rowIdx, int colIdx, String sColWidth) throws TechException {
        String queueId = lt.getS(rowIdx, colIdx);
        String queueName = Tag.safeHtml(risolviNomeCoda(queueId));
        int slaForQueue = FA.getSLAForQueue(queueId, ltQ);
        String slaTag = "";

        // An SLA of 0 adds no title; an SLA of 20 gives title = '<localized label>: 20'.
        if (slaForQueue != 0) {
            slaTag = " title = '" + oLDec.k("decorator_queue_sla") + ": " + slaForQueue + "' ";
        }

        String htmlTagsSkills = getHtmlTagsSkills(lt, rowIdx);
        // The line break is added only when there is at least one badge, so plain queue cells stay
        // on one line.
        if (htmlTagsSkills.length() > 0) {
            queueName += "<br>" + htmlTagsSkills;
        }
        String sRet = "  <td class='stData' style='width: " + sColWidth + ";' " + slaTag + "> " + queueName + " </td>\n";
        return sRet;
    }

    /*
    Recupera e formatta i tags e skills di una chiamata
     */
    private String getHtmlTagsSkills(LTable lt, int rowIdx) {
        String htmlTagsSkills = "";
        // Tags and skills come from the InfoRecord behind each row, so only LtCallsRealtime tables
        // get badges; any other LTable yields "".
        if (lt instanceof LtCallsRealtime) {
            LtCallsRealtime callsRealtime = (LtCallsRealtime) lt;
            InfoRecord record = (InfoRecord) callsRealtime.fetchRow(rowIdx);

            String tag = record.getCallTag();
            if (tag.length() > 0) {
                // A tag with no decoded entry is still shown, using its raw code.
                if (decodedTags.containsKey(tag)) {
                    tag = decodedTags.get(tag);
                }
                htmlTagsSkills += "<span class='dec_rt_tag'>" + Tag.safeHtml(tag) + "</span>";
            }

            Map<String, Integer> skills = record.getSkills();

            // Adds one badge per skill key, in the map's iteration order; the Integer values are
            // not used here.
            for (String skill : skills.keySet()) {
                if (decodedSkills.containsKey(skill)) {
                    skill = decodedSkills.get(skill);
                }
                htmlTagsSkills += "<span class='dec_rt_skill'>" + Tag.safeHtml(skill) + "</span>";
            }
        }
        return htmlTagsSkills;
    }
}
