/*
 * Maps a SynchronizerHandler.Reader type to a new, unconfigured reader: both AMI types share
 * AmiReader, and a null or unmatched type gives null. Because setup is declared only on the
 * concrete classes, callers must configure the returned reader through its own type before calling
 * read.
 */
package ch.garlevan.app.queuemetrics.synchronizer.cfgReaders;

import ch.garlevan.app.queuemetrics.synchronizer.handler.SynchronizerHandler;

public class CfgReaderFactory {

    public CfgReader getCfgReader(SynchronizerHandler.Reader rType) {
        // Checked first so that none of the equals calls below runs on null.
        if (rType == null) {
            return null;
        }
        else if (rType.equals(SynchronizerHandler.Reader.SOURCETYPE_QUEUELOG)) {
            return new QlogReader();
        }
        else if (rType.equals(SynchronizerHandler.Reader.SOURCETYPE_QUEUELOGDB)) {
            return new QlogDbReader();
        }
        else if (rType == SynchronizerHandler.Reader.SOURCETYPE_AMI_SINGLE) {
            return new AmiReader();
        }
        else if (rType == SynchronizerHandler.Reader.SOURCETYPE_AMI_CLUSTER) {
            return new AmiReader();
        }
        else if (rType == SynchronizerHandler.Reader.SOURCETYPE_FILE) {
            return new LocalFileReader();
        }
        else if (rType == SynchronizerHandler.Reader.SOURCETYPE_URL) {
            return new UrlJsonReader();
        }
        else if (rType == SynchronizerHandler.Reader.SOURCETYPE_CURRENT) {
            return new TestReader();
        }
        return null;
    }
    
}
