/*
 * An empty settings type that holds no fields or methods.
 */
package ch.garlevan.app.queuemetrics.reports.settings;

public class QASettings {
}
