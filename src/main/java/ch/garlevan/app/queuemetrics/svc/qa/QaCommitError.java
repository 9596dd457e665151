/*
 * Fixed set of error categories for QA form commit outcomes.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

public enum QaCommitError {
    FORM_ALREADY_EXISTS,
    CONSTRAINT_VIOLATION,
    INVALID_CALL_REFERENCE,
    INVALID_FORM_ID,
    UNAUTHORIZED_QUEUE,
    GENERIC_ERROR
}
