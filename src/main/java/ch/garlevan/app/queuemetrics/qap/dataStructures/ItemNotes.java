/*
 * Stores notes attached to an item, identified by a LinkedTo kind and an item id, reads them back
 * with who last changed them and when, and renders them as HTML. write saves through SqlHelper and
 * then reloads the note by the id that commit returns. readAll and readByItemNoteId both go
 * through doRead, which runs one joined query with the caller's WHERE fragment and then drops the
 * rows the user may not see. Markdown bodies go through one shared commonmark parser and renderer;
 * titles go through Str.safeHtml.
 */
package ch.garlevan.app.queuemetrics.qap.dataStructures;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.SqlHelper;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.List;
import java.util.stream.Collectors;

import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

import static it.garlevan.tpf.SQL.qq;
import static it.garlevan.tpf.SQL.selectLtt;
import static it.garlevan.tpf.Str.str;

public class ItemNotes {

    private ItemNotes() {}

    /**
     * The returned note is reloaded from the database, so it includes the last-updated fields that
     * the database fills in; it is null unless exactly one row comes back. OptiLockException can
     * only arise from the SqlHelper chain, since readByItemNoteId does not declare it.
     */
    public static ItemNote write(Connection cx, LUser user, LinkedTo to, int itemId,  ItemNote note) throws TechException, OptiLockException {
        return readByItemNoteId(cx, new SqlHelper()
            .setTable("qm_item_notes")
            .addKey("id", note.getId())
            .addField("item_type", to.name())
            .addField("item_id", itemId)
            .addField("note_type", note.getType().name())
            .addField("title", note.getTitle())
            .addField("note_body_md", note.getBodyMd())
            .addField("related_callid", note.getRelCId())
            .addField("related_tst_start", note.getRelTst())
            .addField("related_queue", note.getRelQ())
            .addField("related_agent", note.getRelAg())
            .addField("visibility_key", note.getVisKey())
            .withSysFields(user)
            .commit(cx)
        );
    }

    /**
     * Passing the user turns on visibility filtering, so the list can be shorter than the number
     * of matching rows; notes come newest id first.
     */
    public static List<ItemNote> readAll(Connection cx, LinkedTo to, int itemId, LUser user) throws TechException {
        return doRead(cx, 
            str(
                " WHERE N.item_type =", qq(to.name()),
                " AND item_id = ", qq(itemId)
            ), user);
    }

    /**
     * A null user turns off visibility filtering, so a note is returned whatever its visibility
     * key.
     */
    public static ItemNote readByItemNoteId(Connection cx, int noteId) throws TechException {
        List<ItemNote> res = doRead(cx, " WHERE N.id =" + qq(noteId), null);
        if(res.size() == 1) {
            return res.get(0);
        } else {
            return null;
        }
    }

    /**
     * whereClause is inserted between the joins and ORDER BY, so it must start with its own WHERE.
     * last_updated_by falls back to "#" plus the user id when arch_users has no name: a note
     * modified by user 42 with no user row gives "#42", and a note never modified uses the creator
     * instead.
     */
    private static List<ItemNote> doRead(Connection cx, String whereClause, LUser user) throws TechException {
        return selectLtt(cx,
                str(
                    """
                            SELECT  N.`id` ,
                            N.`item_type` ,
                            N.`item_id` ,
                            N.`note_type` ,
                            N.`title` ,
                            N.`note_body_md` ,
                            N.`related_callid` ,
                            N.`related_tst_start` ,
                            N.`related_queue` ,
                            N.`related_agent` ,
                            N.`visibility_key` ,N.`sys_optilock` ,CASE\s
                            	WHEN N.`sys_user_modifica` > 0 THEN N.sys_dt_modifica
                                ELSE N.sys_dt_creazione
                            END as last_updated_on,
                            CASE\s
                            	WHEN N.`sys_user_modifica` > 0 and UM.real_name IS NULL THEN CONCAT("#", N.`sys_user_modifica`)
                            	WHEN N.`sys_user_modifica` > 0 THEN UM.real_name
                            	WHEN UC.real_name IS NULL THEN CONCAT("#", N.`sys_user_creazione`)
                                ELSE UC.real_name
                            END as last_updated_by
                             FROM qm_item_notes N LEFT JOIN arch_users UC on N.`sys_user_creazione` = UC.user_id
                              LEFT JOIN arch_users UM on N.`sys_user_modifica` = UM.user_id\s""",
                    whereClause,
                    " ORDER BY id DESC")
            ).rows()
                .stream().filter(row -> isIncluded(user, row, "visibility_key"))
                .map(row -> {
                    ItemNote n = new ItemNote();
                    n.setId(row.getI("id"));
                    // Enum.valueOf throws IllegalArgumentException if the stored note_type is not
                    // exactly EVENT or NOTE.
                    n.setType(Enum.valueOf(NoteType.class, row.getS("note_type")));
                    n.setTitle(row.getS("title"));
                    n.setBodyMd(row.getS("note_body_md"));
                    n.setRelCId(row.getS("related_callid"));
                    n.setRelTst(row.getI("related_tst_start"));
                    n.setRelQ(row.getS("related_queue"));
                    n.setRelAg(row.getS("related_agent"));
                    n.setVisKey(row.getS("visibility_key"));
                    n.setlUpdBy(row.getS("last_updated_by"));
                    n.setlUpdOn(row.getS("last_updated_on"));
                    n.setOptLck(row.getI("sys_optilock"));
                    return n;
                })
                .collect(Collectors.toList());
    }

    /**
     * Keeps the row only if the user holds the key named in the given column; with a null user
     * every row is kept.
     */
    public static boolean isIncluded(LUser user, LRow<?> row, String visibilityField) {
        if(user == null) {
            return true;
        }
        return user.hasKey(row.getS(visibilityField));
    }

    /**
     * Built once and shared by every renderMarkdown call.
     */
    final static Parser markdownParser = Parser.builder().build();
    /**
     * escapeHtml makes raw HTML inside markdown show as text, and sanitizeUrls cleans link and
     * image URLs.
     */
    final static HtmlRenderer markdownRenderer = HtmlRenderer.builder()
            .escapeHtml(true)
            .sanitizeUrls(true)
            .build();

    public static String renderMarkdown(String  bodyMd) {
        Node document = markdownParser.parse(bodyMd);
        return markdownRenderer.render(document);
    }

    /**
     * EVENT notes show only the title, in small text. NOTE notes show the bold title followed by
     * the rendered markdown body, and the header is dropped when the title is empty. For NOTE,
     * getTitle must not return null, since isEmpty is called on it.
     */
    public static String renderCaseCommentForPtEditor(ItemNote itemNote) {
        switch (itemNote.getType()) {
            case EVENT: {
                return str("<small>", Str.safeHtml(itemNote.getTitle()), "</small>");
            }
            case NOTE: {
                // For example, the title "Call" gives "<b>Call</b><p>", and the body HTML follows
                // it.
                String header = (itemNote.getTitle().isEmpty()) ? "" : str("<b>", Str.safeHtml(itemNote.getTitle()), "</b><p>");
                String body = renderMarkdown(itemNote.getBodyMd());
                return str(header, body);
            }
            // Both NoteType values shown are handled above, so this branch is not reached with
            // them.
            default: {
                return "Unknown note type: " + itemNote.getType();
            }
        }
    }

}
