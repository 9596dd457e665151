/*
 * Builds the field list for the call action popup: depending on POPUP_func it describes either a
 * hangup ("H") or a transfer ("N") form and stores it in the context as POPUP_CALL_ACTIONS_FIELDS,
 * where renderHTMLFields can later turn it into HTML rows. Each CallActionPopupField holds its
 * label, input name and type and generates its own input through HtmlGenerator;
 * CallActionPopupFields keeps them in order together with the caption and button label. Users
 * without the RT_HANGUPCALL key get nothing stored.
 */
package it.garlevan.app.queuemetrics.liveData;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.presentation.html.HtmlGenerator;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class openCallActionsPopup implements TpfProcessorInterface {

    private static class CallActionPopupField implements Serializable {

        /**
         * TYPE_UNKNOWN is the default until one of the init methods runs, and it renders no input
         * at all.
         */
        public enum fieldTypes {

            TYPE_UNKNOWN,
            TYPE_TEXT,
            TYPE_DROPDOWN,
            TYPE_HIDDEN
        }

        /**
         * Sets only the names; the type comes from one of the init methods, which return this so
         * they can be chained onto the constructor.
         */
        public CallActionPopupField(String fn, String fni, String fol) {
            fieldName = fn;
            fieldInputName = fni;
            fieldOutputLabel = fol;
        }

        public CallActionPopupField initTextField() {
            fieldType = fieldTypes.TYPE_TEXT;
            return this;
        }

        public CallActionPopupField initHiddenField() {
            fieldType = fieldTypes.TYPE_HIDDEN;
            return this;
        }

        /**
         * pf is the name of an LTable kept in the context, not the table itself; fkv and fkl are
         * the column indices of the option value and the visible label, in that order.
         */
        public CallActionPopupField initDropDownField(String pf, int fkv, int fkl) {
            fieldType = fieldTypes.TYPE_DROPDOWN;
            possibleFieldList = pf;
            fieldKeyLabel = fkl;
            fieldKeyVal = fkv;
            return this;
        }

        public String renderHTMLField(HtmlGenerator html, LContext contesto) {

            StringBuffer sb = new StringBuffer();
            // The class attribute is left open so L-hidden can be appended for hidden fields; a
            // hidden row still carries the label cell, which is empty for the hidden fields built
            // in doRun.
            sb.append("<div class='L-row L-gap-8");
            if (fieldType == fieldTypes.TYPE_HIDDEN) {
                // nascondiamolo
                sb.append(" L-hidden");
            }
            sb.append("'>");
            sb.append("<div class='L-tertiary-text L-flex-1'>").append(fieldName).append("</div>");
            sb.append("<div class='L-flex-1'>");
            sb.append(generateInputField(html, contesto));
            sb.append("</div>");
            sb.append("</div>");
            return sb.toString();
        }

        private String generateInputField(HtmlGenerator html, LContext contesto) {
            if (fieldType == fieldTypes.TYPE_TEXT) {
                return html.textBox(fieldInputName, true, "width: 300px;", 100);
            }
            if (fieldType == fieldTypes.TYPE_DROPDOWN) {
                // Both the option table and the preselected value are read from the context at
                // render time, so they must be set before rendering; the control is named after
                // fieldOutputLabel while the selection is read under fieldInputName.
                LTable dd = contesto.getLt(possibleFieldList);
                String sel = contesto.getS(fieldInputName);
                return html.combo(fieldOutputLabel, true, "width: 300px", dd, fieldKeyVal, fieldKeyLabel, sel);
            }
            if (fieldType == fieldTypes.TYPE_HIDDEN) {
                return html.hidden(fieldInputName);
            }
            return "";
        }

        private String fieldName = "";
        private fieldTypes fieldType = fieldTypes.TYPE_UNKNOWN;
        private String fieldInputName = ""; // Nome di input
        private String possibleFieldList = ""; // nome LTable con liste possibili
        private String fieldOutputLabel = ""; // nome di contesto da stampare
        private int fieldKeyVal = 0;
        private int fieldKeyLabel = 0;
    }

    public static class CallActionPopupFields extends ArrayList<CallActionPopupField> implements Serializable {

        private String caption = "";
        private String buttonLabel = "";

        public String renderHTMLFields(HtmlGenerator html, LContext contesto) {
            StringBuffer sb = new StringBuffer();
            // Rows are emitted in insertion order, so the order of the add calls in doRun decides
            // the form layout.
            for (CallActionPopupField caf : this) {
                sb.append(caf.renderHTMLField(html, contesto));
            }
            return sb.toString();
        }

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public String getButtonLabel() {
            return buttonLabel;
        }

        public void setButtonLabel(String buttonLabel) {
            this.buttonLabel = buttonLabel;
        }
    }

    /**
     * doRun adds its fields to this list and then puts this same object into the context.
     */
    CallActionPopupFields fields = new CallActionPopupFields();

    @Override
    public void doRun(HttpServletRequest request, ServletContext servletContext, Connection con) throws UserException, OptiLockException, TechException {
        HttpSession session = request.getSession();
        LContext context = (LContext) session.getAttribute("TPF_CONTESTO");

        LDecoder decoderObj = (LDecoder) session.getAttribute("TPF_DECODER");

        // Controllo se l'utente ha la chiave per fare ste cose..
        LUser userObj = (LUser) session.getAttribute("TPF_USER");
        // Without the key the method returns before touching the context, so no
        // POPUP_CALL_ACTIONS_FIELDS is stored.
        if (userObj.hasKey("RT_HANGUPCALL") == false) {
            return;
        }
        // Strips everything up to the first '/', e.g. "agent/101" becomes "101", so the hidden
        // agentcode field carries the bare code.
        int i = context.getS("POPUP_agentcode").indexOf('/');
        if (i > -1) {
            context.putS("POPUP_agentcode", context.getS("POPUP_agentcode").substring(i + 1));
        }

        String f = context.getS("POPUP_func");
        // Function letters are matched ignoring case; any other value adds no fields and leaves
        // caption and button label empty, yet the list is still stored below.
        if (f.compareToIgnoreCase("H") == 0) {
            // Ritorno i dati per l'hangup
            fields.setCaption(decoderObj.k("rt_pop_hangup_title"));
            fields.setButtonLabel(decoderObj.k("rt_pop_hangup_runbtn"));
            fields.add(new CallActionPopupField(decoderObj.k("rt_pop_unique_id"), "POPUP_callId", "POPUP_callId").initTextField());
            // Agent code and extension are carried as hidden inputs, rendered as rows with the
            // L-hidden class.
            fields.add(new CallActionPopupField("", "POPUP_agentcode", "POPUP_agentcode").initHiddenField());
            fields.add(new CallActionPopupField("", "POPUP_extension", "POPUP_extension").initHiddenField());
        } else if (f.compareToIgnoreCase("N") == 0) {
            // Ritorno i dati per il transfer
            fields.setCaption(decoderObj.k("rt_pop_transfer_title"));
            fields.setButtonLabel(decoderObj.k("rt_pop_transfer_runbtn"));
            fields.add(new CallActionPopupField(decoderObj.k("rt_pop_unique_id"), "POPUP_callId", "POPUP_callId").initTextField());
            // The transfer form differs from the hangup form only by this extra text field for the
            // target extension.
            fields.add(new CallActionPopupField(decoderObj.k("rt_pop_transfer_extension"), "POPUP_transfer_extension", "POPUP_transfer_extension").initTextField());

            fields.add(new CallActionPopupField("", "POPUP_agentcode", "POPUP_agentcode").initHiddenField());
            fields.add(new CallActionPopupField("", "POPUP_extension", "POPUP_extension").initHiddenField());
        }

        context.put("POPUP_CALL_ACTIONS_FIELDS", fields);
    }
}
