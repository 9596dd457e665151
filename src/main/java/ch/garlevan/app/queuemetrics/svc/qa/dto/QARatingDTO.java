/*
 * Public-field DTO carrying one rating entry of a QA form.
 */
package ch.garlevan.app.queuemetrics.svc.qa.dto;

public class QARatingDTO {
    public String rating;
    public String range;
    public String label;
    public String shortLabel;
}
