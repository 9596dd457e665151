package it.garlevan.app.queuemetrics.asterisk.logs.casiTest;

/**
 * No code here.
 *
 */
public class testMemoriaAnalizzaLogCode {
}
