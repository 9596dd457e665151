/*
 * Holds one QA evaluation form as a serializable bean. It carries the form definition (name,
 * access keys, lock flag, rating bands, sections and items). Once the form has been filled in for
 * a call, it also carries the stored answers, comments, call details and score totals. Every field
 * is public and also has a getter and a setter, so both access styles read and write the same
 * state. The list fields start as an immutable empty list, so callers must replace a list through
 * its setter rather than add to it.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class QAForm implements Serializable {

    /**
     * Taken from the first column of the form row; QAHelper uses it as the key for the qa_forms,
     * qa_data and per-form item attribute lookups.
     */
    public String formId;
    public String formName;
    /**
     * Key the user must hold (checked with LUser.hasKey) for the form to be offered for input or
     * listed in period results.
     */
    public String securityKeyInput;
    public String securityKeyReport;
    /**
     * Space-separated list of queues the form applies to. When the split yields no entries the
     * form is accepted for any queue; otherwise the requested queue, trimmed, must match one entry
     * exactly.
     */
    public String securityKeyQueues;
    /**
     * True only when the is_locked column is exactly "y". Locked forms are left out of the
     * selectable list unless the call already has stored data for them.
     */
    public boolean isLocked;
    /**
     * Set when the context's QAE_editing value is non-empty, equals formDataId and the form is
     * compiled; QAHelper.setQaFormDataInEditMode is what puts that value in the context.
     */
    public boolean isEditing;
    /**
     * Four score bands built from the rating_1 to rating_3 thresholds, with the last band always
     * ending at 100.
     */
    public List<QARating> ratings = Collections.emptyList();
    public List<QAItem> items = Collections.emptyList();
    /**
     * When filled by QAHelper this has ten entries, one per section slot; slots whose title is
     * empty are still present.
     */
    public List<QASection> sections = Collections.emptyList();
    public List<QAComment> comments = Collections.emptyList();
    
    
    /**
     * qadata_id of the stored evaluation row for this form and call.
     */
    public String formDataId;
    /**
     * True when a qa_data row exists for this form and call id.
     */
    public boolean isCompiled     = false;
    public String callId;
    /**
     * Copied from the context's QAE_call_tst value, not from the stored data row.
     */
    public int    callTst;
    public String caller;
    public String agent;
    public String agentGroupId;
    public String queue;
    public String statusCode;
    public String status;
    public String graderType;
    public String formComment;
    public String trackedBy;
    /**
     * Creation time of the stored evaluation as whole seconds since the epoch, in string form. It
     * is an empty string when the stored text could not be parsed.
     */
    public String trackDate;
    /**
     * Sum of all resolved item values as text; each item adds its value converted with U.cint.
     */
    public String totSum;
    /**
     * Adds 100 for each resolved item, so a form with 12 resolved items yields "1200".
     */
    public String totMaxSum;
    /**
     * Integer quotient of the item sum and the total of positive section weights; for example, sum
     * 452 and weight total 5 give "90". It is "0" when no section has a positive weight.
     */
    public String average;
    public String decodedAgent;
    public String decodedQueue;
    public String decodedStatusCode;
    
    public boolean shortcutPresent;
    
    public String getFormDataId() {
        return formDataId;
    }

    public void setFormDataId(String formDataId) {
        this.formDataId = formDataId;
    }

    public boolean isCompiled() {
        return isCompiled;
    }

    public void setCompiled(boolean isCompiled) {
        this.isCompiled = isCompiled;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public int getCallTst() {
        return callTst;
    }

    public void setCallTst(int callTst) {
        this.callTst = callTst;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getAgentGroupId() {
        return agentGroupId;
    }

    public void setAgentGroupId(String agentGroupId) {
        this.agentGroupId = agentGroupId;
    }

    public String getQueue() {
        return queue;
    }

    public void setQueue(String queue) {
        this.queue = queue;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGraderType() {
        return graderType;
    }

    public void setGraderType(String graderType) {
        this.graderType = graderType;
    }

    public String getTrackedBy() {
        return trackedBy;
    }

    public void setTrackedBy(String trackedBy) {
        this.trackedBy = trackedBy;
    }

    public String getTrackDate() {
        return trackDate;
    }

    public void setTrackDate(String trackDate) {
        this.trackDate = trackDate;
    }

    public String getFormComment() {
        return formComment;
    }

    public void setFormComment(String formComment) {
        this.formComment = formComment;
    }
    
    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getSecurityKeyInput() {
        return securityKeyInput;
    }

    public void setSecurityKeyInput(String securityKeyInput) {
        this.securityKeyInput = securityKeyInput;
    }

    public String getSecurityKeyReport() {
        return securityKeyReport;
    }

    public void setSecurityKeyReport(String securityKeyReport) {
        this.securityKeyReport = securityKeyReport;
    }

    public String getSecurityKeyQueues() {
        return securityKeyQueues;
    }

    public void setSecurityKeyQueues(String securityKeyQueues) {
        this.securityKeyQueues = securityKeyQueues;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public boolean isEditing() {
        return isEditing;
    }

    public void setEditing(boolean isEditing) {
        this.isEditing = isEditing;
    }

    public List<QAItem> getItems() {
        return items;
    }

    public void setItems(List<QAItem> items) {
        this.items = items;
    }

    public List<QAComment> getComments() {
        return comments;
    }

    public void setComments(List<QAComment> comments) {
        this.comments = comments;
    }
    
    public boolean isShortcutPresent() {
        return shortcutPresent;
    }

    public void setShortcutPresent(boolean shortcutPresent) {
        this.shortcutPresent = shortcutPresent;
    }
    
    public List<QASection> getSections() {
        return sections;
    }

    public List<QARating> getRatings() {
        return ratings;
    }

    public void setRatings(List<QARating> ratings) {
        this.ratings = ratings;
    }

    public void setSections(List<QASection> sections) {
        this.sections = sections;
    }

    public String getTotSum() {
        return totSum;
    }

    public void setTotSum(String totSum) {
        this.totSum = totSum;
    }

    public String getTotMaxSum() {
        return totMaxSum;
    }

    public void setTotMaxSum(String totMaxSum) {
        this.totMaxSum = totMaxSum;
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public String getDecodedAgent() {
        return decodedAgent;
    }

    public void setDecodedAgent(String decodedAgent) {
        this.decodedAgent = decodedAgent;
    }

    public String getDecodedQueue() {
        return decodedQueue;
    }

    public void setDecodedQueue(String decodedQueue) {
        this.decodedQueue = decodedQueue;
    }

    public String getDecodedStatusCode() {
        return decodedStatusCode;
    }

    public void setDecodedStatusCode(String decodedStatusCode) {
        this.decodedStatusCode = decodedStatusCode;
    }
    
    /**
     * Lists most fields; trackedBy, trackDate and the three decoded fields are left out.
     */
    @Override
    public String toString() {
        return "QAForm{" +
                "comments=" + comments +
                ", formId='" + formId + '\'' +
                ", formName='" + formName + '\'' +
                ", securityKeyInput='" + securityKeyInput + '\'' +
                ", securityKeyReport='" + securityKeyReport + '\'' +
                ", securityKeyQueues='" + securityKeyQueues + '\'' +
                ", isLocked=" + isLocked +
                ", isEditing=" + isEditing +
                ", ratings=" + ratings +
                ", items=" + items +
                ", sections=" + sections +
                ", formDataId='" + formDataId + '\'' +
                ", isCompiled=" + isCompiled +
                ", callId='" + callId + '\'' +
                ", callTst=" + callTst +
                ", caller='" + caller + '\'' +
                ", agent='" + agent + '\'' +
                ", agentGroupId='" + agentGroupId + '\'' +
                ", queue='" + queue + '\'' +
                ", statusCode='" + statusCode + '\'' +
                ", status='" + status + '\'' +
                ", graderType='" + graderType + '\'' +
                ", formComment='" + formComment + '\'' +
                ", totSum='" + totSum + '\'' +
                ", totMaxSum='" + totMaxSum + '\'' +
                ", average='" + average + '\'' +
                ", shortcutPresent=" + shortcutPresent +
                '}';
    }
}
