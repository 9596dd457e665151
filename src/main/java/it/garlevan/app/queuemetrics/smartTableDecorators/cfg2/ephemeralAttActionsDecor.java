/*
 * Renders the per-row delete action for ephemeral attribute data. When the user holds the
 * EPHEMERAL_WRITE key, the cell gets a trash icon whose htmx attributes ask for a localized
 * confirmation, post the row's attribute, queue and agent to deleteEphemeralData.do, and then fire
 * a refreshEphemeralTable event on the body. The instance is created empty and configured through
 * init, which sets the user and the three source columns. Without the key, or before init sets a
 * user, each row gets an empty placeholder cell.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.cfg2;

import ch.garlevan.app.queuemetrics.svc.BaseJsonService;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ephemeralAttActionsDecor extends InternationalizedDecor {

    static final Logger logger = LoggerFactory.getLogger(ephemeralAttActionsDecor.class);
    private int attributeCol;
    private int queueCol;
    private int agentCol;
    private LUser user;

    public ephemeralAttActionsDecor() {
    }

    /**
     * Returns this so that construction and configuration can be chained; until this runs, all
     * three column indexes stay 0.
     */
    public ephemeralAttActionsDecor init(LUser user, int attributeCol, int queueCol, int agentCol) {
        this.user = user;
        this.attributeCol = attributeCol;
        this.queueCol = queueCol;
        this.agentCol = agentCol;
        return this;
    }

    @Override
    public String decorate(LTable data, int row, int col, String firstColLen) throws TechException {

        if (user != null && user.hasKey("EPHEMERAL_WRITE")) {
            final String attribute = data.getS(row, attributeCol);
            final String queue = data.getS(row, queueCol);
            final String agent = data.getS(row, agentCol);
            final String deleteCommand = "deleteEphemeralData.do";

            // LinkedHashMap keeps attribute, queue and agent in insertion order, and the outer map
            // nests them under a single data key.
            final Map<String, String> data2 = new LinkedHashMap<>();
            data2.put("attribute", attribute);
            data2.put("queue", queue);
            data2.put("agent", agent);

            final Map<String, Object> data1 = new LinkedHashMap<>();
            data1.put("data", data2);

            // The JSON is HTML-escaped because it sits inside the single-quoted hx-vals attribute,
            // and the browser unescapes the attribute before htmx reads it.
            final String deletePayloadJson = Str.safeHtml(BaseJsonService.toJson(data1));

            final String deleteConfirmMessage = Str.safeHtml(oLDec.k("ephatt_attribute_confirm_delete"));

            final StringBuilder deleteTd = new StringBuilder();

            // Colonna "DELETE"
            deleteTd
                    .append("<td class='stData' style='width: 40px; text-align: center;'>")
                    .append("<div class='Q-button-icon'>")
                    .append("<span class='garlevan-icon' ")
                    .append(" garlevan-icon='trash' ")
                    .append(" title='").append(deleteConfirmMessage).append("' ")
                    .append(" hx-post='").append(deleteCommand).append("' ")
                    .append(" hx-vals='").append(deletePayloadJson).append("' ")
                    .append(" hx-trigger='click' ")
                    .append(" hx-swap='none' ")
                    .append(" hx-confirm='").append(deleteConfirmMessage).append("' ")
                    .append(" hx-on::after-request=\"htmx.trigger('body', 'refreshEphemeralTable')\" ")
                    .append("></span>")
                    .append("</div>")
                    .append("</td>");

            return deleteTd.toString();
        } else {
            return "<td class='stData'>&nbsp;</td>";
        }
    }
}
