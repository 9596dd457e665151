/*
 * Stores, lists and disables QA comments for a call in the qa_comments table. doRun takes the
 * context, decoder and user from the session and keeps the request and servlet context for audit
 * logging. It then delegates to doRunExternal, which applies the action chosen by QAE_mode and
 * then reloads the comment list into QAE_Comments. Comments are not deleted from the table:
 * removal sets enabled to 0, and readComments returns only enabled rows. addComment is static and
 * needs only a connection, a call id, a form id, a user and the text.
 */
package it.garlevan.app.queuemetrics.caricamento.QA;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Handles comments for QualityAssurance
 *
 *
 */
public class commentsHandler implements TpfProcessorInterface
{
    /**
     * These are set only in doRun; the deletion methods pass them to SysLog.init, so calling
     * doRunExternal alone leaves them as they were.
     */
    private HttpServletRequest request;
    private ServletContext servc;

    /**
     * Database columns
     */
    public static final int COMMENT_ID_COL=0;
    /**
     * Positions follow the SELECT list in readComments, from 0 for comment_id to 6 for item_code,
     * so reordering that query means renumbering these.
     */
    public static final int COMMENT_VALUE=1;
    public static final int COMMENT_CREATION_TIMESTAMP=2;
    public static final int COMMENT_CREATION_USER_ID=3;
    public static final int COMMENT_CREATION_USER_NAME=4;
    public static final int COMMENT_QA_FORM_ID=5;
    public static final int COMMENT_QA_FORM_ITEM_CODE=6;

    @Override
    public void doRun(HttpServletRequest httpreq, ServletContext servc, Connection conn)
           throws UserException, OptiLockException, TechException
    {
       HttpSession session=httpreq.getSession();
       LContext context =(LContext)session.getAttribute("TPF_CONTESTO");
       LDecoder decoder =(LDecoder)session.getAttribute("TPF_DECODER");
       LUser user=(LUser)session.getAttribute("TPF_USER");
        // Kept for deleteComment and deleteAllComments, which log through SysLog with this request
        // and servlet context.
        this.request=httpreq;
        this.servc=servc;

       doRunExternal(context,user,decoder,servc,conn);
    }

    /**
     * The servc argument is not stored here, so deletion logging still uses the field set by
     * doRun.
     */
    public void doRunExternal(LContext context, LUser user, LDecoder decoder, ServletContext servc, Connection conn)
           throws UserException, OptiLockException, TechException
    {

        String callId=context.getS("QAE_astclid");

        // The mode is lower-cased, so "C" and "c" act the same; any other mode changes nothing and
        // only reloads the list below.
        switch(context.getS("QAE_mode").toLowerCase()) {
            case "c":
                addCallComment(conn,callId,user,context.getS("QAE_comment"));
                // The text field is cleared after saving, so a later run that brings no new text
                // sees an empty comment and addComment skips it.
                context.putS("QAE_comment","");
                break;
            case "q":
                // Item comments carry the form id and item code as raw strings taken from the
                // context.
                String pricode=context.getS("QAE_itemCommentTextArea");

                addCommentForQAItem(conn,callId,context.getS("QAE_formId"), context.getS("QAE_commentItemId"),user,pricode);

                break;

            case "d":
                // The permission check for this action is made inside deleteComment, not here.
                deleteComment(conn,context.getI("QAE_CommentId"),user);
                break;

            case "e":
                deleteAllComments(conn,callId,user);
                break;
        }

        // This runs after every mode, deletions included, so QAE_Comments matches the database for
        // the current call and form.
        context.putLt("QAE_Comments",readComments(conn,callId,context.getS("QAE_formId")));

    }

    /**
     * Reads comments for a certain callid
     *
     * @param conn
     * @param callid
     * @return
     * @throws TechException
     */
    public static LTable readComments(Connection conn, String callid, String formId) throws TechException {
        LTable lt=new LTable();

        // An empty call id returns an empty table without querying.
        if (callid.length()>0) {
            String myQuery="SELECT A.comment_id, A.form_comment, A.sys_dt_creazione, A.sys_user_creazione, U.login, A.qaform_id, A.item_code " +
                                                   "FROM qa_comments as A " +
                                                   " LEFT JOIN arch_users AS U ON A.sys_user_creazione = U.user_id " +
                                                   "WHERE A.enabled = 1 AND A.call_id = " + SQL.qq(callid) ;
            // Example: formId "7" returns comments on form 7 first, then comments on every other
            // form, each block newest first; an empty id or one converting to 0 gives a single
            // list, newest first.
            if(formId.length()==0 || U.cint(formId)==0){
                // Normal behaviour: return all comments
                lt=SQL.selectLt(conn, myQuery + " ORDER BY A.sys_dt_creazione DESC");
            }
            else {
                // Extended behaviour: first return comments for the current qa form
                lt=SQL.selectLt( conn, myQuery + " AND A.qaform_id = '" + SQL.quoteString(formId) + "' ORDER BY A.sys_dt_creazione DESC" );
                // Then concatenates the rest (comments for form id != of the current one)
                lt.concat(SQL.selectLt(conn, myQuery + " AND A.qaform_id != '" + SQL.quoteString(formId) + "' ORDER BY A.sys_dt_creazione DESC"));
            }

            // The LEFT JOIN leaves the login empty when no matching user exists; such rows show
            // "#" and the numeric creator id instead, e.g. "#17".
            for (int i=0; i<lt.numRows(); i++) {

                if (lt.getS(i,COMMENT_CREATION_USER_NAME).length()==0) {
                    lt.putS(i, COMMENT_CREATION_USER_NAME, "#"+lt.getI(i, COMMENT_CREATION_USER_ID));
                }

            }

        }
        return lt;
    }

    /**
     * Inserts a new comment for a call
     *
     * @param conn
     * @param callid
     * @param user
     * @param comment
     */
    public static void addComment(Connection conn, String callid, int formId, LUser user, String comment)
            throws TechException, OptiLockException
    {
        // An empty call id or empty text makes the insert a silent no-op.
        if (callid.length()==0) return;

        if (comment.length()==0) return;
        // Negative form ids are stored as 0, the same value addCallComment uses for a comment tied
        // to the call rather than to a form.
        if (formId < 0)
            formId=0;

        SQL.insertSql(conn, "INSERT INTO qa_comments (call_id, qaform_id, form_comment, #INS_COLS#) VALUES ('" +
                                SQL.quoteString(callid)+ "','" + formId + "','"+SQL.quoteString(comment)+"', #INS_VALS# )", user);
    }

    public void addCallComment(Connection conn, String callid, LUser user, String comment) throws TechException, OptiLockException
    {
        addComment( conn, callid, 0, user, comment );
    }

    /**
     * Inserisce un nuovo commento per una determinata voce del form QA
     *
     * @param conn
     * @param callid
     * @param formId
     * @param itemCode
     * @param user
     * @param comment
     */
    public void addItemComment(Connection conn, String callid, String formId, String itemCode, LUser user, String comment)
            throws TechException, OptiLockException
    {
        addCommentForQAItem( conn, callid, formId, itemCode, user, comment );
    }

    /**
     * Same empty-input rules as addComment, but formId is stored as given, not normalised, and
     * item_code is filled in.
     */
    private void addCommentForQAItem(Connection conn, String callid, String formId, String itemCode, LUser user, String comment)
            throws TechException, OptiLockException
    {
        if (callid.length()==0) return;
        if (comment.length()==0) return;

        SQL.insertSql(conn, "INSERT INTO qa_comments (call_id, qaform_id, item_code, form_comment, #INS_COLS#) VALUES ('" +
                                SQL.quoteString(callid)+ "','" + SQL.quoteString(formId) + "','"+SQL.quoteString(itemCode)+"','"+SQL.quoteString(comment)+"', #INS_VALS# )", user);

    }

    /**
     * Deletes a comment
     *
     * @param conn
     * @param commentId
     * @param user
     */
    private void deleteComment(Connection conn, int commentId, LUser user) throws TechException, OptiLockException {


        // Without the QA_REMOVE key the method returns with nothing changed and nothing logged.
        if (!user.hasKey("QA_REMOVE")) return;

        if (commentId==0) return;

        // The current sys_optilock value is passed to updateSql along with the #OPTILOCK#
        // condition, tying the update to the row version just read.
        int optilock = SQL.selectInt(conn, "SELECT `sys_optilock` FROM `qa_comments` WHERE `comment_id` = " + commentId );
        SQL.updateSql(conn, "UPDATE `qa_comments`" +
                            " SET `enabled` =  '0', #UPD_FIELDS# WHERE `comment_id` = '" + commentId + "' AND #OPTILOCK#",  user, Integer.toString(optilock) );

        // Logging happens only after the update returns without an exception.
        SysLog syslog=new SysLog();
        syslog.init(user, request, servc);
        syslog.logQACommentDeletion(conn, commentId);
    }

    private void deleteAllComments(Connection conn, String callId, LUser user) throws TechException, OptiLockException {


        if (!user.hasKey("QA_REMOVE")) return;

        // Unlike deleteComment, no optimistic-lock check is made here: the counter is increased
        // directly, and every row for the call is disabled, including rows that are already
        // disabled.
        SQL.execSql( conn, "UPDATE `qa_comments` SET `enabled` = '0', `sys_dt_modifica` = " + SQL.now() + ", `sys_user_modifica` = '" + user.getNumericUserId() +
                "', `sys_optilock` = sys_optilock+1 WHERE call_id = '" + SQL.quoteString(callId)+"'" );

        SysLog syslog=new SysLog();
        syslog.init(user, request, servc);
        syslog.logQACommentsDeletion(conn, callId);
    }

}
