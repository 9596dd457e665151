/*
 * Holder that cannot be instantiated, through a private constructor, with no members.
 */
package it.garlevan.app.queuemetrics._tpf_staging;

public class StreamU_staging {

   private StreamU_staging() {}
   

}
