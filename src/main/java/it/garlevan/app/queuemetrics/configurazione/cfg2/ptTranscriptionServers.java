/*
 * Backs the editor for AI transcription server records kept in the transcription_servers table,
 * built on the paged transactor base class. doRun reads the context, decoder and user from the
 * HTTP session and hands them to doRunExternal. doRunExternal first publishes three lookup tables:
 * the driver combo, the task combo and a JSON map from driver to supported tasks. It then runs the
 * requested verb and fills in default priority and channel values. PTSelectListSql builds the
 * paged list query, and PTValidateRecord checks a record before it is saved. PTImproveLoadedRecord
 * reverses the tag merging that validation performs.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import ch.garlevan.app.queuemetrics.chats.transcribe.AIDriver;
import ch.garlevan.app.queuemetrics.chats.transcribe.ReservationTag;
import ch.garlevan.app.queuemetrics.chats.transcribe.TagCleaner;
import ch.garlevan.app.queuemetrics.chats.transcribe.TranscriptionWorkers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manage the list of transcription servers
 */
public class ptTranscriptionServers extends CacheAwarePagedTransactor implements TpfProcessorInterface {

    private final static Logger logger = LoggerFactory.getLogger(ptUsers.class);

    /**
     * Each row maps a sort key to its ascending and descending ORDER BY clauses, and the table is
     * handed to PTSetup.
     */
    public static final String[][] SORTINGS = {
            {"sname", "ORDER BY server_name ASC", "ORDER BY server_name DESC"},
            {"driver", "ORDER BY driver ASC", "ORDER BY driver DESC"},
            {"mchannels", "ORDER BY max_channels ASC", "ORDER BY max_channels DESC"},
            {"priority", "ORDER BY priority ASC", "ORDER BY priority DESC"},
            {"tags", "ORDER BY tags ASC", "ORDER BY tags DESC"},
    };

    public ptTranscriptionServers() {
        // The prefix TABLEAISERVER is the one every context key below uses; server_id is the key
        // column and transcription_servers the table queried in this class.
        PTSetup(
                KA.TABELLA_TRANSCRIPTION_SERVERS_LISTS,
                "TABLEAISERVER",
                "server_id",
                "transcription_servers", 30, SORTINGS);
    }

    /**
     * Typical servlet-based execution
     * @throws it.garlevan.tpf.common.exceptions.UserException
     * @throws TechException
     */
    @Override
    @SuppressWarnings("CallToThreadDumpStack")
    public void doRun(HttpServletRequest req, ServletContext ctx, Connection conn) throws UserException, OptiLockException, TechException {
        // Missing session attributes arrive as null in doRunExternal; they are not checked here.
        HttpSession sess = req.getSession();

        LContext cx = (LContext)sess.getAttribute("TPF_CONTESTO");
        LDecoder dx = (LDecoder)sess.getAttribute("TPF_DECODER");
        LUser user = (LUser)sess.getAttribute("TPF_USER");

        doRunExternal(cx, conn, user, dx, FA.props(ctx));
    }

    /**
     * Row numbers follow each constant's position in AIDriver.values(), with the database value in
     * column 0 and the description in column 1; UNKNOWN gets no row.
     */
    private void setDriverTable(LContext cx) {

        // This is the table with the DRIVER_LIST
        AIDriver[] ais = AIDriver.values();
        LTable lt = new LTable();

        for (int i=0; i<ais.length; i++) {
            AIDriver aid = ais[i];
            if (aid != AIDriver.UNKNOWN) {
                lt.putObject(i, 0, aid.dbValue);
                lt.putObject(i, 1, aid.description);
            }
        }

        cx.putLt("AI_DRIVER_SERVER_carica_combo_ricerca", lt);
    }

    /**
     * Three fixed task rows hold a reservation tag value and a localized label with a short
     * suffix, e.g. the transcription label plus " (TR)".
     */
    private void setTaskCombo(LContext cx, LDecoder dx) {
        LTable lt = new LTable();

        lt.putObject(0, 0,  ReservationTag.TRANSCRIBE.dbValue);
        lt.putObject(0, 1,  Str.str(dx.k("edit_record_transcription_server_transcription"), " (TR)"));

        lt.putObject(1, 0,  ReservationTag.TRANSCRIBE_DIARIZE.dbValue);
        lt.putObject(1, 1,  Str.str(dx.k("edit_record_transcription_server_diarization"), " (TD)"));

        lt.putObject(2, 0,  ReservationTag.QA_LLM.dbValue);
        lt.putObject(2, 1,  Str.str(dx.k("edit_record_transcription_server_quality_grading"), " (QA)"));

        cx.putLt("TABLEAISERVER_task_combo", lt);
    }

    /**
     * Builds a JSON object keyed by driver database value, each listing the reservation tags that
     * driver supports, in the order transcribe, diarize, grade. For example, a driver that can
     * transcribe and grade maps to [TRANSCRIBE, QA_LLM] values. A driver with no capability maps
     * to an empty list. LinkedHashMap keeps enum order in the output.
     */
    private void setDriverTaskMap(LContext cx) throws TechException {

        Map<String, List<String>> map = new LinkedHashMap<>();

        for (AIDriver aid : AIDriver.values()) {
            if (aid != AIDriver.UNKNOWN) {
                List<String> ltasks = new ArrayList<>();

                if (aid.canTranscribe) {
                    ltasks.add(ReservationTag.TRANSCRIBE.dbValue);
                }
                if (aid.canDiarize) {
                    ltasks.add(ReservationTag.TRANSCRIBE_DIARIZE.dbValue);
                }
                if (aid.canGrade) {
                    ltasks.add(ReservationTag.QA_LLM.dbValue);
                }

                map.put( aid.dbValue, ltasks);
            }
        }

        try {
            cx.putS("AI_DRIVER_TASK_MAP_JSON", new ObjectMapper().writeValueAsString(map));
        } catch (JsonProcessingException e) {
            // The serialization error is replaced by a TechException without its cause.
            throw new TechException("Errore nella serializzazione di AI_DRIVER_TASK_MAP_JSON");
        }
    }

    public void doRunExternal(LContext cx, Connection conn, LUser user, LDecoder dx, LProperties props) throws TechException, UserException, OptiLockException {
        // The lookup tables are placed in the context before the verb runs, whatever the verb is.
        setDriverTable(cx);
        setTaskCombo(cx, dx);
        setDriverTaskMap(cx);
        PTSetEnvironment(cx, conn, user, dx, props);
        PTProcessVerb();

        // Defaults apply only when the field is still empty after the verb, e.g. a fresh record
        // gets priority "10" and max_channels "2".
        if (cx.getS("TABLEAISERVER_priority").isEmpty()) {
            cx.putS("TABLEAISERVER_priority", "10");
        }
        if (cx.getS("TABLEAISERVER_max_channels").isEmpty()) {
            cx.putS("TABLEAISERVER_max_channels", "2");
        }
    }

    @Override
    public EditorLoggingInfo getLoggingConfiguration() {
        // Logged edits identify the record by its server_name field.
        return EditorLoggingInfo
                .build(4233,4234, "TABLEAISERVER_server_name");
    }

    /** Who can access this transactor */
    @Override
    public List<String> requiredSecurityKeys() {
        // Only users holding the TRANS_SERVER key may use this editor.
        return Str.iListOf("TRANS_SERVER");
    }

    @Override
    public void PTSelectListSql(String listType, String searchFor)
            throws TechException {
        final String my_fields = "server_id, server_name, driver, max_channels, priority, tags, server_status";
        final String order_by = "ORDER BY server_name ASC";

        // Filtering applies only for list type "WithQuery" (any case) with a non-empty search. The
        // quoted search text goes into LIKE patterns over five columns, including the numeric
        // max_channels and priority. Any other case lists the whole table, always ordered by
        // server_name.
        if (listType.equalsIgnoreCase("WithQuery") && !searchFor.isEmpty()) {
            String quoted = SQL.quoteString(searchFor);
            String query =
                    "FROM transcription_servers " +
                    " WHERE ( " +
                    "         server_name 	like '%" + quoted + "%' " +
                    "    OR driver 	like '%" + quoted + "%' " +
                    "    OR max_channels 	like '%" + quoted + "%' " +
                    "    OR priority 	like '%" + quoted + "%' " +
                    "    OR tags like '%" + quoted + "%' " +
                    "  ) ";

            PTSetPagedQuery("Restriction: " + searchFor, my_fields, query, order_by);
           
        } else {
            String query =
                    "FROM transcription_servers ";
            PTSetPagedQuery("", my_fields, query, order_by);
        }
    }

    @Override
    public void PTValidateRecord() throws TechException, UserException {

        // Base validation runs before the server-specific checks.
        super.PTValidateRecord();

        final int serverId = pt_oC.getI( "TABLEAISERVER_server_id" );
        final String serverName = pt_oC.getS("TABLEAISERVER_server_name" ).trim();
        final String serverUrl  = pt_oC.getS("TABLEAISERVER_url" ).trim();
        final String freshToken = pt_oC.getS("TABLEAISERVER_auth_token_new" ).trim();
        final String existingToken = pt_oC.getS("TABLEAISERVER_auth_token" ).trim();
        final AIDriver drv = AIDriver.buildFromDb( pt_oC.getS("TABLEAISERVER_driver" ).trim() );

        final String mainTag = pt_oC.getS("TABLEAISERVER_main_tag").trim();
        // Extra tags pass through TagCleaner.removeSpecificTags before joining, so the main tag
        // comes first; e.g. main "TR" and extra "foo" give "TR, foo".
        final String extraTag = TagCleaner.removeSpecificTags(pt_oC.getS("TABLEAISERVER_extra_tags").trim());
        final String allTags = Str.str(mainTag, ", ", extraTag).trim();

        // Combine the main tag and the extra tags into the tags field
        pt_oC.putS("TABLEAISERVER_tags", allTags);

        // The tags field is written before any check below can fail.
        final String parms = pt_oC.getS("TABLEAISERVER_driver_parms");

        try {
            // The parsed map is discarded. Only a parse failure matters, and it is reported as a
            // UserException.
            TranscriptionWorkers.ServerCandidate.parameterMap(parms);
        } catch (IllegalArgumentException ex) {
            throw new UserException("Invalid JSON driver parameter value");
        }        

        if (serverName.isEmpty()) {
            throw new UserException("You must enter a Server Name");
        }

        // A token is present if either a new one was entered or one is already stored
        if (drv.tokenRequired) {
            if (freshToken.isEmpty() && existingToken.isEmpty()) {
                throw new UserException("For this driver Server token is required");
            }
        }

        if (drv.urlRequired) {
            if (serverUrl.isEmpty()) {
                throw new UserException("For this driver Server url is required");
            }
        }

        // A newly entered token replaces the stored one
        if (!freshToken.isEmpty()) {
            pt_oC.putS("TABLEAISERVER_auth_token", freshToken);
        }

        // The uniqueness query runs last, only after every local check has passed.
        assertServerNameNotUsedElsewhere(serverId, serverName);
    }
    
	/**
	 * Check that the server_name is unique
	 * @throws TechException 
	 * @throws UserException 
	 */
	
	public void assertServerNameNotUsedElsewhere(int id, String nome) throws TechException, UserException {
		checkFieldPresence("server_name", nome, id);

	}
	
	/**
	 * Fails if the value is already used in the given field by another record
	 * @throws TechException
	 * @throws UserException
	 */
	private void checkFieldPresence(String where, String value, int id) throws UserException, TechException {
		// An empty value skips the query entirely.
		if (Str.isEmpty(value)) {
			return;
		}
		
		String qry;
		// With id 0 every row is counted. Any other id excludes its own row, so re-saving a server
		// under its own name passes. Renaming server 5 to a name held by server 7 gives count 1
		// and fails.
		if (id == 0) {
			qry = String.format("SELECT COUNT(*) FROM transcription_servers WHERE %s = '%s'",
					SQL.quoteString(where),
					SQL.quoteString(value));
		} else {
			qry = String.format("SELECT COUNT(*) FROM transcription_servers WHERE %s = '%s' AND server_id != %d",
					SQL.quoteString(where),
					SQL.quoteString(value), id);
		}

		int count = SQL.selectInt(pt_conn, qry);

		if (count > 0) {
			throw new UserException("The value '" + value + "' is already present in field '" + where + "'. Please use another one.");
		}
		

	}    

    @Override
    public void PTSetEmptyRecord() throws TechException {
        super.PTSetEmptyRecord();

        // Records created empty start with status "active" and healthy "1".
        pt_oC.putS("TABLEAISERVER_server_status", "active");
        pt_oC.putS("TABLEAISERVER_healthy", "1");
    }

    @Override
    public void PTCloneThisRecord(int newID) throws TechException, UserException {
    	// Only non-empty name and url fields go through fixNewRecordName; server_name uniqueness
    	// is still enforced when the clone is saved.
    	if (!Str.isEmpty(pt_oC.getS("TABLEAISERVER_server_name"))) {
            fixNewRecordName("server_name");
        }
    	if (!Str.isEmpty(pt_oC.getS("TABLEAISERVER_url"))) {
            fixNewRecordName("url");
        }
    }

    @Override
    public void PTImproveLoadedRecord(int id) throws TechException, UserException {
        // Splits the stored tags back into the two edit fields. The first tag TagCleaner matches
        // becomes the main tag, and the remainder, minus the tags it removes, becomes the extra
        // tags. This mirrors the merge done in PTValidateRecord.
        super.PTImproveLoadedRecord(id);

        final String allTag = pt_oC.getS("TABLEAISERVER_tags");
        final String mainTag = TagCleaner.findFirstMatch(allTag);
        final String extraTags = TagCleaner.removeSpecificTags(allTag).trim();

        pt_oC.putS("TABLEAISERVER_main_tag", mainTag);
        pt_oC.putS("TABLEAISERVER_extra_tags", extraTags);
    }

    /**
     * Post-save handling is left entirely to the base class.
     */
    @Override
    public void PTAfterRecordSaved(int id) throws TechException, UserException {
        super.PTAfterRecordSaved(id);
    }
}
