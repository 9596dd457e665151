/*
 * Public-field holder for one item's code, value, na flag and comment.
 */
package ch.garlevan.app.queuemetrics.svc.qa.dto;

public class QaItemCommitDTO {
	
	public String code;
	public String value;
	public boolean na = false;
	public String comment;
}
