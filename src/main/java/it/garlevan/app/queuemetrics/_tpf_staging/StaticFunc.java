/*
 * Empty public class with no members or functions yet.
 */
package it.garlevan.app.queuemetrics._tpf_staging;

public class StaticFunc {

}
