package ch.garlevan.app.queuemetrics.svc.qa;

import java.io.Serializable;

/**
 * A comment left on a call, or on one item of a QA form for that call (itemId is then the item
 * code; it is empty for a call comment).
 */
public class QAComment implements Serializable {
    /**
     * Every field is public and unchecked; after the no-argument constructor all of them are null
     * until set. toString prints the full comment text.
     */
    public String commentId;
    public String itemId;
    public String comment;
    public String user;
    /** Creation time, as stored (yyyy-MM-dd HH:mm:ss). */
    public String timestamp;

    public QAComment() {
    }

    public QAComment(String commentId, String itemId, String comment, String user, String timestamp) {
        this.commentId = commentId;
        this.itemId = itemId;
        this.comment = comment;
        this.user = user;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "QAComment{commentId='" + commentId + "', itemId='" + itemId + "', comment='" + comment
                + "', user='" + user + "', timestamp='" + timestamp + "'}";
    }
}
