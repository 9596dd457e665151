package ch.garlevan.app.queuemetrics.backend.threads.cron;

/**
 * List of types of job. each job type may have several implementations (for
 * example for each type of report).
 *
 */
public enum CronJobTypes { REPORTS, MAINT }
