/*
 * Declares the Reader enum, which pairs each source type with a fixed integer code from 0 to 6,
 * read back through getNumVal.
 */
package ch.garlevan.app.queuemetrics.synchronizer.handler;

public class SynchronizerHandler {

        public enum Reader {
        SOURCETYPE_FILE(0),
        SOURCETYPE_AMI_SINGLE(1),
        SOURCETYPE_AMI_CLUSTER(2),
        SOURCETYPE_QUEUELOG(3),
        SOURCETYPE_QUEUELOGDB(4),
        SOURCETYPE_URL(5),
        SOURCETYPE_CURRENT(6);

        private final int numVal;

        Reader ( int numval)
        {this.numVal = numval;}

        public int getNumVal() {
            return numVal;
        }
    }
}
