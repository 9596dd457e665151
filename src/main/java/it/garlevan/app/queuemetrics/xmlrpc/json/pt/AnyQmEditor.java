/*
 * Abstract base for JSON editors that wrap a paged transactor. It supplies factory methods for
 * translators that turn a column's stored id into a readable label and back, plus the init classes
 * run before editing. Subclasses choose the transactor and register the translators their columns
 * need.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.autenticazione.caricaDatiIniziali;
import it.garlevan.app.queuemetrics.autenticazione.controllaChiaveRobot;
import it.garlevan.app.queuemetrics.autenticazione.effettuaLogOn;
import it.garlevan.app.queuemetrics.validazione.logon;
import it.garlevan.tpf.transaction.db.json.JsonPagedTransactorWrapper;
import it.garlevan.tpf.transaction.db.json.translators.AnyJsonTranslator;
import it.garlevan.tpf.transaction.db.json.translators.DecoderTranslator;
import it.garlevan.tpf.transaction.db.json.translators.JsonSqlTranslator;

import java.util.Arrays;
import java.util.List;

abstract public class AnyQmEditor extends JsonPagedTransactorWrapper {

    public AnyJsonTranslator buildUserTranslator() {
        // Each buildSimple call names a table, its id column and its label column; here user_id
        // maps to login in arch_users.
        return JsonSqlTranslator.buildSimple("arch_users", "user_id", "login", true);
    }

    public AnyJsonTranslator buildClassTranslator() {
        return JsonSqlTranslator.buildSimple("arch_classes", "id_classe", "nome_classe", false);
    }

    public AnyJsonTranslator buildGroupTranslator() {
        return JsonSqlTranslator.buildSimple("agent_groups", "id_group", "group_name", true);
    }

    public AnyJsonTranslator buildLocationTranslator() {
        return JsonSqlTranslator.buildSimple("locations", "id_location", "loc_name", true);
    }

    public AnyJsonTranslator buildQueueTranslator() {
        return JsonSqlTranslator.buildSimple("code_possibili", "id_coda", "nome_coda", false);
    }

    public AnyJsonTranslator buildReportTranslator() {
        // Reports and screens share qm_reports and differ only by item_type 'rep' or 'scr'; #VAL#
        // stands for the value being translated, with the first query mapping an id to a title and
        // the second a title back to an id.
        String sqlSelect = "select title from qm_reports where item_id = #VAL# and item_type='rep'";
        String sqlMatch = "select item_id from qm_reports where title = #VAL# and item_type='rep'";

        return new JsonSqlTranslator(sqlSelect, sqlMatch, true);
    }

    public AnyJsonTranslator buildScreenTranslator() {
        String sqlSelect = "select title from qm_reports where item_id = #VAL# and item_type='scr'";
        String sqlMatch = "select item_id from qm_reports where title = #VAL# and item_type='scr'";

        return new JsonSqlTranslator(sqlSelect, sqlMatch, true);
    }

    public AnyJsonTranslator buildClientTranslator() {
        return JsonSqlTranslator.buildSimple("qm_clients", "id", "name", false);
    }

    public AnyJsonTranslator buildRecordStatusDecoder() {
        // Decodes record_status_icon through the record_status.txt table, passing 0 and 2
        // unchanged to DecoderTranslator.
        return new DecoderTranslator("record_status_icon", "record_status.txt", 0, 2);
    }


    /**
     * Every subclass shown inherits these four init classes in this order, since none overrides
     * setupClasses.
     */
    @Override
    public List<Class> setupClasses() {
        return Arrays.asList(
                logon.class, effettuaLogOn.class, controllaChiaveRobot.class, caricaDatiIniziali.class);
    }
}
