/*
 * Declares an empty class with no fields or methods.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers;

public class CompareLogRuns
{
	
}
