package ch.garlevan.app.queuemetrics.chats;

import ch.garlevan.app.queuemetrics.chats.bo.Chat;
import ch.garlevan.app.queuemetrics.chats.bo.ChatMimeType;
import ch.garlevan.app.queuemetrics.chats.bo.ChatRelation;
import ch.garlevan.app.queuemetrics.chats.bo.ChatSegment;
import ch.garlevan.app.queuemetrics.chats.bo.ChatStatus;
import ch.garlevan.app.queuemetrics.chats.bo.ChatType;
import ch.garlevan.app.queuemetrics.chats.bo.Transcription;
import ch.garlevan.app.queuemetrics.chats.bo.TranscriptionSegment;
import ch.garlevan.app.queuemetrics.chats.transcribe.TranscriptionWorkers;
import ch.garlevan.app.queuemetrics.svc.apiJson.chats.TranscriptionAction;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.SqlHelper;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.TimeFormat;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logica di dominio dei chat: ricerca, storage, validazione.
 * Le entita persistenti stanno in {@link Chat} e {@link ChatSegment}.
 */
public class Transcripts {

    private static final Logger logger = LoggerFactory.getLogger(Transcripts.class);

    /** Pattern regexp per estrarre l'uniqueId dal nome file (da <code>file_name</code>). Configurato
     *  via {@link #setRegexpToExtractUid(String)}. */
    private Pattern regexpToExtractUid = null;

    /** Valore speciale di oldExtSegmentId per indicare l'inserzione (vedi {@link #changeSegment}). */
    public static final String NEW_SEGMENT_MARKER = "--NEW--";

    /** Compila il pattern regexp usato per estrarre l'uniqueId dal nome file. */
    public void setRegexpToExtractUid(String regexp) {
        // An empty or null pattern turns extraction off.
        if (regexp == null || regexp.isEmpty()) {
            regexpToExtractUid = null;
            return;
        }
        try {
            regexpToExtractUid = Pattern.compile(regexp);
        } catch (PatternSyntaxException e) {
            logger.error("Invalid regexp to extract UniqueId '" + regexp + "': " + e.getMessage(), e);
            regexpToExtractUid = null;
        }
    }

    /**
     * Applica un pattern regexp e restituisce il primo gruppo catturato non nullo, se presente.
     *
     * @param re       pattern da applicare
     * @param toSearch stringa sulla quale applicare il pattern
     * @return il primo group trovato nel pattern, o stringa vuota se non presente
     */
    static String extractFirstMatch(Pattern re, String toSearch) {
        // Without a pattern or a file name the unique id is left empty instead of failing the
        // upload.
        if (re == null || toSearch == null) {
            return "";
        }

        Matcher m = re.matcher(toSearch);
        if (!m.find()) {
            return "";
        }

        // Group 0 is the whole match and is skipped; the first non-null capture group wins, so
        // alternatives such as (a)|(b) work.
        for (int i = 1; i <= m.groupCount(); i++) {
            String match = m.group(i);
            if (match != null) {
                return Str.s(match);
            }
        }

        return "";
    }

    public List<Chat> findValidChat(Connection con, String id, ChatType type) throws TechException {
        return queryValidChats(con, "ext_chat_id = " + SQL.qq(id), type);
    }

    /** true se nel DB esiste un chat valido di tipo TRANSCRIPTION con ext_chat_id uguale a quello passato **/
    public static boolean hasValidTranscriptionChat(Connection con, String callId) throws TechException {
        // An empty id never matches a chat, so the query is skipped.
        if (Str.isEmpty(callId)) return false;
        return !new Transcripts().findValidChat(con, callId, ChatType.TRANSCRIPTION).isEmpty();
    }

    /**
     * Cerca un chat valido del tipo indicato per <code>ext_chat_id</code> o per <code>unique_id</code>.
     */
    public List<Chat> findChatByCallIdOrUniqueId(Connection con, String id, ChatType type) throws TechException {
        return queryValidChats(con,
            "(ext_chat_id = " + SQL.qq(id) + " OR unique_id = " + SQL.qq(id) + ")",
            type);
    }

    private List<Chat> queryValidChats(Connection con, String where, ChatType type) throws TechException {
        LTitledTable ltt = SQL.selectLtt(con,
            "SELECT id, driver_id, ext_chat_id, unique_id, type, file_name, started_at, "
                + "       lang, status, speakers, "
                + "       sys_dt_creazione, sys_user_creazione, "
                + "       sys_dt_modifica,  sys_user_modifica,  sys_optilock "
                + "FROM chats WHERE "
                + where
                + "   AND type = " + SQL.qq(type)
                + "   AND status = " + SQL.qq(ChatStatus.OK)
                + "   AND is_deleted = 0"
        );

        List<Chat> out = new ArrayList<>();
        for (int i = 0; i < ltt.numRows(); i++) {
            Chat c = new Chat();
            c.id           = ltt.getI(i, "id");
            c.driverId     = ltt.getS(i, "driver_id");
            c.extChatId    = ltt.getS(i, "ext_chat_id");
            c.uniqueId     = ltt.getS(i, "unique_id");
            c.startedAt    = U.stringToDate(ltt.getS(i, "started_at"), TimeFormat.DATA_MYSQL);
            c.type         = ChatType.buildFromDb(ltt.getS(i, "type"));
            c.fileName     = ltt.getS(i, "file_name");
            c.lang         = ltt.getS(i, "lang");
            c.status       = ChatStatus.buildFromDb(ltt.getS(i, "status"));
            c.speakers     = ltt.getS(i, "speakers");
            c.sysDtCreazione   = ltt.getS(i, "sys_dt_creazione");
            c.sysUserCreazione = ltt.getI(i, "sys_user_creazione");
            c.sysDtModifica    = ltt.getS(i, "sys_dt_modifica");
            c.sysUserModifica  = ltt.getI(i, "sys_user_modifica");
            c.sysOptilock      = ltt.getI(i, "sys_optilock");
            out.add(c);
        }
        return out;
    }

    /**
     * Legge tutti i segmenti (riga + relazione, se presente) di un chat.
     * Il chat può avere o no una relazione; se non c'è, i campi di {@link ChatSegment} restano 0/null.
     */
    public List<ChatSegment> findChatRows(Connection con, int chatId) throws TechException {
        // LEFT JOIN keeps segments without a relation; their relation columns come back empty.
        LTitledTable ltt = SQL.selectLtt(con,
            "SELECT s.*, "
                + "     r.id                AS rel_id, "
                + "     r.to_segment_id, "
                + "     r.relation, "
                + "     r.sys_dt_creazione  AS rel_dt, "
                + "     r.sys_user_creazione AS rel_user "
                + "FROM chat_segments s "
                + "LEFT JOIN chat_segment_relations r "
                + "       ON r.chat_id = s.chat_id "
                + "      AND r.from_segment_id = s.id "
                + "WHERE s.chat_id = " + SQL.qq(chatId) + " "
                + "ORDER BY s.start_ms ASC"
        );

        List<ChatSegment> out = new ArrayList<>();
        for (int i = 0; i < ltt.numRows(); i++) {
            ChatSegment r = new ChatSegment();
            r.id           = ltt.getI(i, "id");
            r.extSegmentId = ltt.getS(i, "ext_segment_id");
            r.chatId       = ltt.getI(i, "chat_id");
            r.speakerId    = ltt.getI(i, "speaker_id");
            r.startMs      = ltt.getI(i, "start_ms");
            r.mimeType     = ChatMimeType.buildFromDb(ltt.getS(i, "mime_type"));
            r.body         = ltt.getS(i, "body");
            r.prob         = ltt.getI(i, "prob");

            // relazione (può essere null se il LEFT JOIN non ha matchato)
            r.relationId            = ltt.getI(i, "rel_id");
            r.toSegmentId           = ltt.getI(i, "to_segment_id");
            r.relation              = ltt.getS(i, "relation");
            r.relationDtCreazione   = ltt.getS(i, "rel_dt");
            r.relationUserCreazione = ltt.getI(i, "rel_user");

            out.add(r);
        }
        return out;
    }

    public int saveChat(Connection con, LUser u, Chat c) throws TechException, OptiLockException {
        SqlHelper sh = new SqlHelper();

        return sh
            .setTable("chats")
            .addKey("id", c.id)
            .addField("driver_id",   c.driverId)
            .addField("ext_chat_id", c.extChatId)
            .addField("unique_id",   c.uniqueId)
            .addDateTime("started_at", c.startedAt)
            .addField("type",        c.type)
            .addField("file_name",   c.fileName)
            .addField("lang",        c.lang)
            .addField("status",      c.status)
            .addField("speakers",    c.speakers)
            .withSysFields(u)
            .commit(con);

    }

    /**
     * Inserisce il segmento e, se {@link ChatSegment#relation} e' valorizzato, popola anche
     * chat_segment_relations, agganciando il segmento corrente a to_segment_id.
     * Se relation e' null o vuoto non crea nessun record in chat_segment_relations.
     */
    public int saveChatRow(Connection con, LUser u, ChatSegment seg) throws TechException, OptiLockException {

        SqlHelper sh = new SqlHelper();

        int segId = sh
            .setTable("chat_segments")
            .addKey("id", seg.id)
            .addField("ext_segment_id", seg.extSegmentId)
            .addField("chat_id",        seg.chatId)
            .addField("speaker_id",     seg.speakerId)
            .addField("start_ms",       seg.startMs)
            .addField("mime_type",      seg.mimeType)
            .addField("body",           seg.body)
            .addField("prob",           seg.prob)
            .commit(con);



        // A relation row is written only when a relation is set, and it uses the id just saved as
        // from_segment_id.
        if (seg.relation != null && !seg.relation.isEmpty()) {
            SqlHelper shr = new SqlHelper();
            shr
                .setTable("chat_segment_relations")
                .addKey("id", seg.relationId)
                .addField("chat_id",           seg.chatId)
                .addField("from_segment_id",   segId)
                .addField("to_segment_id",     seg.toSegmentId)
                .addField("relation",          seg.relation)
                .addFunc("sys_dt_creazione",   "NOW()")
                .addField("sys_user_creazione", u.getNumericUserId())
                .commit(con);
        }

        return segId;
    }

    public String validateSegment(Connection con, Chat chat, TranscriptionSegment row) throws TechException {
        String s = chat.extChatId + "/" + row.id;

        if (Str.isEmpty(row.id))      return "Segment id must be present";
        if (Str.isEmpty(row.speaker)) return "Speaker must be set in segment " + s;
        if (Str.isEmpty(row.text))    return "Text must be set in segment " + s;

        // Prob is a percentage; any value outside 0 to 100 is refused.
        if (row.prob < 0 || row.prob > 100) return "Prob should be between 0 and 100 in " + s;

        // An ext_segment_id may appear only once per chat, including in rows that were later
        // replaced or deleted.
        int exists = SQL.selectInt(con,
            "SELECT count(*) FROM chat_segments "
                + "WHERE ext_segment_id = " + SQL.qq(row.id)
                + " AND chat_id = "         + SQL.qq(chat.id));

        if (exists > 0) return "Segment already found for " + s;

        return "";
    }

    /**
     * Dispatcha l'inserimento di una trascrizione ricevuta via API in base all'azione richiesta.
     * <ul>
     *   <li>{@link TranscriptionAction#INSERT}: crea un nuovo chat (errore se già esiste).</li>
     *   <li>{@link TranscriptionAction#APPEND}: aggiunge i segmenti a un chat già presente.</li>
     * </ul>
     *
     * @param con    connessione
     * @param u      utente che esegue le operazioni
     * @param trust  trascrizione ricevuta
     * @param action INSERT o APPEND
     * @return id (interno, da <code>chats.id</code>) del chat modificato
     */
    public int processUpload(Connection con, LUser u, Transcription trust, TranscriptionAction action) throws TechException, OptiLockException {

        List<Chat> other = findValidChat(con, trust.id, trust.type);

        switch (action) {
            case INSERT:
                // INSERT refuses any existing valid chat with this id, so uploading the same id
                // twice fails.
                if (!other.isEmpty()) {
                    throw new IllegalArgumentException("A chat with id '" + trust.id + "' already exists");
                }
                return insertNewChat(con, u, trust);

            case APPEND:
                // APPEND needs exactly one match; zero or more than one chat with the same id is
                // refused.
                if (other.size() != 1) {
                    throw new IllegalArgumentException("No chat with id '" + trust.id + "' found");
                }
                return appendChat(con, u, other.get(0), trust);

            default:
                throw new IllegalArgumentException("Unknown action: " + action);
        }
    }

    /** INSERT: scrive prima il chat (per ottenere l'id), poi i segmenti. **/
    private int insertNewChat(Connection con, LUser u, Transcription trust) throws TechException, OptiLockException {
        // First-seen order fixes each speaker's position, which becomes its speaker_id through
        // mkSpeakerIndex.
        List<String> uniqueSpeakers = new ArrayList<>();
        for (TranscriptionSegment tr : trust.segments) {
            if (!uniqueSpeakers.contains(tr.speaker)) uniqueSpeakers.add(tr.speaker);
        }

        Chat c = new Chat();
        c.extChatId = trust.id;
        c.uniqueId  = extractFirstMatch(regexpToExtractUid, trust.fileName);
        c.driverId  = trust.driverId;
        c.type      = trust.type;
        c.fileName  = trust.fileName;
        c.startedAt = trust.startedAt;
        c.lang      = trust.lang;
        c.status    = trust.status;
        c.speakers  = String.join("|", uniqueSpeakers);

        // The chat must be saved first because each segment row stores chats.id as chat_id.
        int chatId = saveChat(con, u, c);
        c.id = chatId;

        // The index is rebuilt from the joined string so ids match exactly what is stored in
        // chats.speakers.
        insertAllSegments(con, u, trust, c, mkSpeakerIndex(c.speakers));
        return chatId;
    }

    /**
     * Lavora in-place su <code>segments</code>: calcola <code>start</code> (ms dall'inizio chiamata)
     * dai segmenti che hanno <code>startAt</code>, poi sposta in avanti di 1 ms gli start duplicati.
     * Ogni segmento deve avere esattamente uno fra <code>start</code> e <code>startAt</code>.
     *
     * @param segments  segmenti della trascrizione
     * @param startedAt la data di inizio della chiamata
     */
    static void resolveSegmentTimes(List<TranscriptionSegment> segments, Date startedAt) {
        for (TranscriptionSegment tr : segments) {
            // A start of -1 means "no millisecond offset given"; exactly one of start and startAt
            // must be set, checked before any conversion.
            boolean hasMs   = tr.start   != -1;
            boolean hasDate = tr.startAt != null;
            if (hasMs && hasDate)   throw new IllegalArgumentException("Segment '" + tr.id + "': startMs and startAt cannot both be provided");
            if (!hasMs && !hasDate) throw new IllegalArgumentException("Segment '" + tr.id + "': one of startMs or startAt must be provided");

            if (hasDate) {
                // Converts an absolute startAt into milliseconds since the call start; e.g. call
                // at 10:00:00.000 and startAt 10:00:02.250 give start 2250. The cast to int limits
                // the offset to about 24 days.
                long deltaMs = parseStartAt(tr.startAt, tr.id).getTime() - startedAt.getTime();
                if (deltaMs < 0) throw new IllegalArgumentException("Segment '" + tr.id + "': startAt is before the call start time");
                else tr.start = (int) deltaMs;
            }
        }

        Set<Integer> chk = new LinkedHashSet<>();
        for (TranscriptionSegment tr : segments) {
            while (chk.contains(tr.start)) tr.start++;
            chk.add(tr.start);
        }
    }

    /**
     * Accetta i formati yyyy-MM-dd.HH:mm:ss.SSS e yyyy-MM-dd.HH:mm:ss (parsing non lenient).
     *
     * @param startAt un orario in formato stringa
     * @param tid     l'id del segmento
     * @return un oggetto Date
     */
    private static Date parseStartAt(String startAt, String tid) {
        // The format with milliseconds is tried first; non-lenient parsing rejects a string that
        // only partly matches, so the pattern without .SSS is then tried.
        for (String fmt : new String[]{"yyyy-MM-dd.HH:mm:ss.SSS", "yyyy-MM-dd.HH:mm:ss"}) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(fmt);
                sdf.setLenient(false);
                return sdf.parse(startAt);
            } catch (ParseException e) {
                // try next
            }
        }
        throw new IllegalArgumentException(
            "Segment '" + tid + "': startAt '" + startAt + "' must be yyyy-MM-dd.HH:mm:ss[.SSS]");
    }

    /** Valida e scrive tutti i segmenti di una trascrizione su {@code chat}. Backbone
     *  condiviso fra {@link #insertNewChat} e {@link #appendChat}: differiscono solo
     *  nella scelta del chat target e dell'update di {@code speakers}. **/
    private void insertAllSegments(Connection con, LUser u, Transcription trust, Chat chat, Map<String, Integer> speakerIndex) throws TechException, OptiLockException {
        // Times are resolved before validation, so each segment's start is in milliseconds when
        // the rows are written.
        resolveSegmentTimes(trust.segments, chat.startedAt);
        // pre-validation di tutti i segmenti prima di scrivere
        for (TranscriptionSegment tr : trust.segments) {
            String errs = validateSegment(con, chat, tr);
            if (Str.notEmpty(errs)) throw new IllegalArgumentException("Validation error: " + errs);
        }

        for (TranscriptionSegment tr : trust.segments) {
            ChatSegment r = new ChatSegment();
            r.chatId       = chat.id;
            r.extSegmentId = tr.id;
            // The speaker index is built from the chat's speaker list, which already holds every
            // speaker of this upload, so the lookup finds a value for each segment.
            r.speakerId    = speakerIndex.get(tr.speaker);
            r.startMs      = tr.start;
            r.mimeType     = tr.mime;
            r.body         = tr.text;
            r.prob         = tr.prob;

            saveChatRow(con, u, r);
        }
    }

    /** Unisce il set di speaker correnti ({@code speakers} separati da "|", possibilmente
     *  vuoto) con i nuovi nomi presenti in {@code inbound}, che viene modificato. I duplicati
     *  vengono rimossi. Se non ci sono nomi nuovi, ritorna {@code speakers} invariato. **/
    protected static String updateSpeakersList(String speakers, Set<String> inbound) {
        // first calculate the unique list
        Set<String> newones = inbound;
        // The inbound set passed in is modified: names already in speakers are removed from it.
        newones.removeAll(Str.split(speakers, "|"));

        if (!newones.isEmpty()) {
            // add the unique set at the end
            String unique = newones
                    .stream()
                    .sorted()
                    .collect(Collectors.joining("|"));

            if (Str.notEmpty(speakers))   speakers = Str.str(speakers, "|", unique);
            else                                            speakers = unique;
        }

        return speakers;
    }

    /** speaker -> indice positionale (0-based) in {@code c.speakers}. **/
    private Map<String, Integer> mkSpeakerIndex(String speakers) {
        Map<String, Integer> index = new HashMap<>();
        int i = 0;
        // The index is 0-based and follows the order in the string, e.g. "alice|bob" maps alice to
        // 0 and bob to 1. A repeated name would keep only its last position.
        for (String speaker : Str.split(speakers, "|")) {
            index.put(speaker, i++);
        }
        return index;
    }

    /**
     * APPEND: aggiunge i segmenti in coda al chat esistente.
     * - Se ci sono nuovi speaker, li accoda a {@code chats.speakers}.
     * - NON crea alcuna riga in {@code chat_segment_relations}.
     *
     * @return id del chat esistente (non un nuovo id), o -1 se non ci sono segmenti
     */
    private int appendChat(Connection con, LUser u, Chat chat, Transcription trust) throws TechException, OptiLockException {

        // A null segment list leaves the chat unchanged and returns -1.
        if (trust.segments == null) {
            logger.warn("No segments to add");
            return -1;
        }

        // Collected as a set, so a speaker repeated across segments counts once.
        Set<String> chatSegments = trust.segments
                .stream()
                .map(ts -> ts.speaker)
                .collect(Collectors.toSet());

        String speakers = chat.speakers;
        String updated = updateSpeakersList(speakers, chatSegments);
        // Comparing lengths is enough here: updateSpeakersList only ever appends, so a longer
        // string means new names were added.
        if (updated.length() != speakers.length()) {
            chat.speakers = updated;
            saveChat(con, u, chat);
        }

        // indice di tutti gli speaker, con gli eventuali nuovi aggiunti
        insertAllSegments(con, u, trust, chat, mkSpeakerIndex(chat.speakers));

        return chat.id;
    }

    /** Rinomina in blocco TUTTI i relatori di una chat già esistente, nell'ordine
     *  in cui sono salvati in {@code chats.speakers} (separati da "|"). La lista
     *  dei nuovi nomi deve avere la STESSA lunghezza e l'ordine deve corrispondere
     *  alla lista attuale. I nomi non possono essere null, contenere il separatore "|"
     *  (che romperebbe la lista) o essere duplicati.
     *
     *  @param transcription  trascrizione (id + type) identificante il chat
     *  @param newSpeakers    i nuovi nomi, nello stesso ordine dei relatori attuali
     *  @return la trascrizione aggiornata (con i nuovi nomi) **/
    public Transcription changeNames(Connection con, LUser u, Transcription transcription, List<String> newSpeakers) throws TechException, OptiLockException {
        // Relation and audit rows record the user id, so an anonymous rename is refused.
        if (u.getNumericUserId() <= 0) throw new IllegalArgumentException("A valid user is required to rename speakers");

        Chat chat = findSingleChat(con, transcription);
        List<String> curSpeakers = Str.split(chat.speakers, "|");
        // Speaker ids are positions in the list, so a different count would leave segments
        // pointing to a missing or wrong name.
        if (newSpeakers.size() != curSpeakers.size()) {
            throw new IllegalArgumentException(
                "Expected " + curSpeakers.size() + " speaker names but got " + newSpeakers.size());
        }

        for (String s : newSpeakers) {
            if (s == null)              throw new IllegalArgumentException("Speaker cannot be null");
            // The pipe is the list separator; a name containing it would split into two speakers
            // when read back.
            if (s.contains("|"))        throw new IllegalArgumentException("Speaker name cannot contain '|': " + s);
        }

        // We don't want two speakers with the same name
        if (new HashSet<>(newSpeakers).size() != newSpeakers.size()) {
            throw new IllegalArgumentException("All speaker names must be unique");
        }

        // Renaming keeps positions, so every segment's speaker_id now points to the new name in
        // the same slot.
        chat.speakers = String.join("|", newSpeakers);
        saveChat(con, u, chat);

        return loadTranscription(con, transcription.id, transcription.type);
    }

    /**
     * Modifica una singola riga di trascrizione. Scrive sempre una NUOVA riga (INSERT)
     * con {@code ext_segment_id} impostato a {@link TranscriptionSegment#id}.
     *
     * <p><b>Casi gestiti</b> (basati su {@link #NEW_SEGMENT_MARKER}):</p>
     *
     * <ul>
     *   <li><b>Modifica di un segmento esistente</b>: {@code oldExtSegmentId} è l'id ext del
     *       segmento da sostituire. Crea una nuova riga con {@code segment.id} come ext id
     *       e aggancia la vecchia come {@link ChatRelation#REPLACED_BY}. Errore se il segmento
     *       non esiste o ha già una relazione (modificato o cancellato).</li>
     *
     *   <li><b>Inserzione di un nuovo segmento</b>: {@code oldExtSegmentId == NEW_SEGMENT_MARKER}.
     *       Crea una nuova riga senza relazione. Non serve cercare il vecchio segmento.
     *       Errore se chiamato con segment == null (cancellare nulla è un'operazione illegale).</li>
     *
     *   <li><b>Cancellazione</b>: {@code segment == null} (e {@code oldExtSegmentId != "--NEW--"}).
     *       Nessuna nuova riga; viene creata una relazione {@link ChatRelation#DELETED} sulla
     *       riga indicata da {@code oldExtSegmentId}.</li>
     * </ul>
     */
    public Transcription changeSegment(Connection con, LUser u, Transcription trs, String oldExtSegmentId, TranscriptionSegment segment) throws TechException, OptiLockException {

        Chat chat   = findSingleChat(con, trs);
        List<ChatSegment> rows = findChatRows(con, chat.id);

        boolean isInsertNewSegment = NEW_SEGMENT_MARKER.equals(oldExtSegmentId);
        ChatSegment origSegment    = null;

        // resolution del segmento di origine (non vale per "--NEW--")
        if (!isInsertNewSegment) {
            // Only rows of this chat are searched, matched on ext_segment_id.
            origSegment = findSegmentByExtId(rows, oldExtSegmentId);
            if (origSegment == null) {
                throw new IllegalArgumentException("Segment '" + oldExtSegmentId + "' not found");
            }
            // A segment can be replaced or deleted only once; a second change would give one row
            // two relations.
            if (isAlreadyModified(rows, origSegment.id)) {
                throw new IllegalArgumentException("Segment '" + oldExtSegmentId + "' has already been modified");
            }
        }

        // "--NEW--" senza segmento da scriver non avrebbe nessun senso
        if (segment == null && isInsertNewSegment) {
            String s = "Cannot delete with oldExtSegmentId = " + NEW_SEGMENT_MARKER;
            throw new IllegalArgumentException(s);
        }

        // CASO CANCELLAZIONE: niente nuova riga, solo relation sul vecchio.
        if (segment == null) {
            // A deletion writes no new row; to_segment_id 0 marks that no replacement exists.
            insertRelation(con, u, chat.id, origSegment.id, 0, ChatRelation.DELETED);
            return loadTranscription(con, trs.id, trs.type);
        }

        // CASO INSERIMENTO o MODIFICA: scrive nuova riga, eventualmente relation REPLACED_BY.
        int newId = insertSegment(con, u, chat, segment);
        if (!isInsertNewSegment) {
            // The old row stays in the table and is linked to its replacement, so the change
            // history can still be read.
            insertRelation(con, u, chat.id, origSegment.id, newId, ChatRelation.REPLACED_BY);
        }

        return loadTranscription(con, trs.id, trs.type);
    }

    /**
     * Cancella uno specifico chat
     *
     * @param id l'identificativo del chat
     */
    public Chat deleteChat(Connection con, LUser u, ChatType type, String id) throws TechException, OptiLockException {
        List<Chat> res = findChatByCallIdOrUniqueId(con, id, type);
        if (res.size() != 1) throw new IllegalArgumentException("No chat with id '" + id + "' found");
        Chat chat = res.get(0);

        SqlHelper sh = new SqlHelper();
        // The chat is only marked deleted; its segments stay in place.
        sh
            .setTable("chats")
            .addKey("id", chat.id)
            .addField("is_deleted", 1)
            .withSysFields(u)
            .commit(con);

        // Se è di tipo trascrizione, marchiam come cancellati anche i canali
        if (type == ChatType.TRANSCRIPTION) {
            new TranscriptionWorkers().markChannelsDeletedForFile(con, chat.extChatId);
        }

        new SysLog().logChatDeleted(con, id, chat.id + "", TranscriptionWorkers.ChannelState.DONE);

        return chat;
    }

    /** Trova in DB il chat corrispondente alla trascrizione. Errore se non c'e' esattamente uno. **/
    private Chat findSingleChat(Connection con, Transcription trs) throws TechException {
        List<Chat> res = findValidChat(con, trs.id, trs.type);
        if (res.size() != 1) {
            throw new IllegalArgumentException("No chat with id '" + trs.id + "' found");
        }
        return res.get(0);
    }

    /** Cerca per ext_segment_id (lo stesso del match per ChatSegment.extSegmentId). **/
    private static ChatSegment findSegmentByExtId(List<ChatSegment> rows, String extId) {
        for (ChatSegment r : rows) {
            if (Objects.equals(r.extSegmentId, extId)) return r;
        }
        return null;
    }

    /** Un segmento e' "modificato" se la sua riga ha gia' una relation
     *  REPLACED_BY o DELETED (cioe' e' il segmento sorgente di una modifica o di una cancellazione). **/
    private static boolean isAlreadyModified(List<ChatSegment> rows, int segmentId) {
        for (ChatSegment r : rows) {
            if (r.id == segmentId && Str.notEmpty(r.relation)) {
                ChatRelation rel = ChatRelation.buildFromDb(r.relation);
                if (rel == ChatRelation.REPLACED_BY || rel == ChatRelation.DELETED) return true;
            }
        }
        return false;
    }

    /** Inserisce una nuova riga di segmento. Riusa speaker esistenti sfruttando l'indice
     *  positionale in {@code chat.speakers}: non aggiunge mai nuovi speaker. **/
    private int insertSegment(Connection con, LUser u, Chat chat, TranscriptionSegment segment) throws TechException, OptiLockException {
        // solo speaker gia' esistenti, niente add automatico
        Map<String, Integer> index = mkSpeakerIndex(chat.speakers);
        // Edits may only use existing speakers; adding one would need chats.speakers to change
        // too.
        if (!index.containsKey(segment.speaker)) {
            String msg = "Unknown speaker '" + segment.speaker + "' in chat " + chat.extChatId;
            throw new IllegalArgumentException(msg);
        }

        // An absolute startAt is converted to milliseconds from the call start, as on upload.
        if (segment.start == -1 && segment.startAt != null) {
            resolveSegmentTimes(Collections.singletonList(segment), chat.startedAt);
        }
        String errs = validateSegment(con, chat, segment);
        if (Str.notEmpty(errs)) throw new IllegalArgumentException("Validation error: " + errs);

        ChatSegment r = new ChatSegment();
        r.chatId       = chat.id;
        r.extSegmentId = segment.id;
        r.speakerId    = index.get(segment.speaker);
        r.startMs      = segment.start;
        r.mimeType     = segment.mime;
        r.body         = segment.text;
        r.prob         = segment.prob;

        return saveChatRow(con, u, r);
    }

    /** Crea un record in chat_segment_relations col tipo dato. **/
    private void insertRelation(Connection con, LUser u, int chatId, int fromSegmentId, int toSegmentId, ChatRelation relation) throws TechException, OptiLockException {
        SqlHelper sh2 = new SqlHelper();
        sh2
            .setTable("chat_segment_relations")
            .addKey("id", 0)
            .addField("chat_id",            chatId)
            .addField("from_segment_id",    fromSegmentId)
            .addField("to_segment_id",      toSegmentId)
            .addField("relation",           relation)
            .addFunc("sys_dt_creazione",    "NOW()")
            .addField("sys_user_creazione", u.getNumericUserId())
            .commit(con);
    }

    /** Carica la trascrizione di un chat in oggetto. **/
    public Transcription loadTranscription(Connection con, String id, ChatType type) throws TechException {
        List<Chat> chats = findValidChat(con, id, type);

        return buildTranscription(con, chats, id, type);
    }

    /** Carica la trascrizione di un chat cercandolo per call id (ext_chat_id) o unique id. **/
    public Transcription loadTranscriptionByCallId(Connection con, String callId, ChatType type) throws TechException {
        List<Chat> chats = findChatByCallIdOrUniqueId(con, callId, type);

        return buildTranscription(con, chats, callId, type);
    }

    private Transcription buildTranscription(Connection con, List<Chat> chats, String id, ChatType type) throws TechException {
        // A missing chat gives an empty Transcription instead of an error.
        if (chats.isEmpty()) {
            logger.warn("Chat non trovata per id={} type={}", id, type);
            return new Transcription();
        }

        // When several chats match, only the first is used.
        Chat c = chats.get(0);
        List<String> speakers = Str.split(c.speakers, "|");

        Transcription trs = new Transcription();
        trs.id        = c.extChatId;
        trs.driverId  = c.driverId;
        trs.type      = c.type;
        trs.fileName  = c.fileName;
        trs.startedAt = c.startedAt;
        trs.lang      = c.lang;
        trs.status    = c.status;
        trs.segments  = new ArrayList<TranscriptionSegment>();

        List<ChatSegment> rows = findChatRows(con, c.id);

        Map<Integer, TranscriptionSegment> byRowId = new HashMap<>();
        Map<Integer, String>               extById = new HashMap<>();

        for (ChatSegment i : rows) {
            TranscriptionSegment tr = new TranscriptionSegment();
            tr.id      = i.extSegmentId;
            // A speaker_id outside the list gives an empty speaker name instead of an exception.
            tr.speaker = (i.speakerId >= 0 && i.speakerId < speakers.size()) ? speakers.get(i.speakerId) : "";
            tr.start   = i.startMs;
            tr.mime    = i.mimeType;
            tr.text    = i.body;
            tr.prob    = i.prob;

            trs.segments.add(tr);
            byRowId.put(i.id, tr);
            extById.put(i.id, i.extSegmentId);
        }

        applyRelations(con, rows, byRowId, extById);

        return trs;
    }

    /** Applica le relation (REPLACED_BY / DELETED) sui segmenti della trascrizione:
     *  per ogni relation valorizza sul {@code TranscriptionSegment} relativo il campo
     *  action, toSegment, editedBy/editedAt **/
    private void applyRelations( Connection con, List<ChatSegment> rows, Map<Integer, TranscriptionSegment> byId, Map<Integer, String> extById ) throws TechException {

        Set<Integer> userIds = new HashSet<>();
        for (ChatSegment i : rows) {
            // User ids are collected first so all logins are read in one query.
            if (Str.notEmpty(i.relation)) userIds.add(i.relationUserCreazione);
        }

        Map<Integer, String> loginsById = loadLoginsByUserId(con, userIds);

        for (ChatSegment i : rows) {
            if (Str.isEmpty(i.relation)) continue;
            TranscriptionSegment tr = byId.get(i.id);
            // The relation is set on the segment that was changed or deleted.
            tr.action = ChatRelation.buildFromDb(i.relation);

            // A to_segment_id of 0 means deletion, so there is no target to mark as edited.
            if (i.toSegmentId > 0) {
                tr.toSegment = extById.get(i.toSegmentId);
                TranscriptionSegment orig = byId.get(i.toSegmentId);
                if (orig != null) {
                    // The edit author and time go on the replacement segment, taken from the
                    // relation row.
                    orig.editedBy = loginsById.get(i.relationUserCreazione);
                    orig.editedAt = U.stringToDate(i.relationDtCreazione, TimeFormat.DATA_MYSQL);
                }
            }
        }
    }

    /** Carica in un colpo solo le login di tutti gli user_id richiesti. **/
    private Map<Integer, String> loadLoginsByUserId(Connection con, Set<Integer> userIds) throws TechException {
        Map<Integer, String> out = new HashMap<>();
        if (userIds.isEmpty()) return out;
        LTitledTable ltt = SQL.selectLtt(con,
            "SELECT user_id, login FROM arch_users WHERE user_id IN ("
                + userIds.stream().map(String::valueOf).collect(Collectors.joining(","))
                + ")");
        for (int k = 0; k < ltt.numRows(); k++) {
            out.put(ltt.getI(k, "user_id"), ltt.getS(k, "login"));
        }
        return out;
    }
}
