/*
 * Declares an empty class with no members or behavior.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.fmrs;

public class FmrAG17 {
}
