/*
 * Reads a configuration from a chosen source and returns it as JSON. The request names a reader
 * type and a source string. CfgReaderFactory supplies the reader, and a switch casts it to its
 * concrete class to call that class's setup. Only then is read() called, so setup must precede
 * read.
 */
package ch.garlevan.app.queuemetrics.svc.synchronizer;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.AmiReader;
import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.CfgReader;
import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.CfgReaderFactory;
import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.LocalFileReader;
import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.QlogDbReader;
import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.QlogReader;
import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.TestReader;
import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.UrlJsonReader;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;
import ch.garlevan.app.queuemetrics.synchronizer.handler.SynchronizerHandler;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

public class SyncReadConfigurationInSessionSvc extends JsonSvcV2_InSessionSvc<SyncSourceInput> {

    @Override
    public String[] withSecurityKeys() {
        return new String[]{
                "USRADMIN",
                "SYNCHRONIZER"
        };
    }

    @Override
    public void setRequest(HttpServletRequest r) throws TpfException {
        doLoadFromJsonParm(r, "sourceInput", SyncSourceInput.class);
    }

    @Override
    public Object processRequest() throws TechException {
        CfgReaderFactory factory = new CfgReaderFactory();
        LProperties props = getProps();
        // sourceType must be set, because switching on a null enum reference throws
        // NullPointerException.
        SynchronizerHandler.Reader readerType = getInput().sourceType;
        String source = getInput().source;

        CfgReader reader = factory.getCfgReader(readerType);

        // Depending on the reader type we now have to use setup()
        switch (readerType) {
            // Each cast must match the class the factory returns for this type; otherwise a
            // ClassCastException is thrown.
            case SOURCETYPE_FILE:
                ((LocalFileReader) reader).setup(source, props);
                break;
            case SOURCETYPE_AMI_CLUSTER:
                ((AmiReader) reader).setup(source, props);
                break;
            // The cluster and single AMI types share AmiReader and the same setup call.
            case SOURCETYPE_AMI_SINGLE:
                ((AmiReader) reader).setup(source, props);
                break;
            case SOURCETYPE_URL:
                ((UrlJsonReader) reader).setup(source, props);
                break;
            case SOURCETYPE_QUEUELOG:
                ((QlogReader) reader).setup(source, props);
                break;
            // The SOURCETYPE_QUEUELOGDB and SOURCETYPE_CURRENT readers ignore source and take this
            // request's database connection instead.
            case SOURCETYPE_QUEUELOGDB:
                ((QlogDbReader) reader).setup(getConnection(), props);
                break;
            case SOURCETYPE_CURRENT:
                ((TestReader) reader).setup(getConnection(), props);
                break;
        }

        SyncGetConfJsonResponse resp = new SyncGetConfJsonResponse();
        // The configuration that read() builds is returned unchanged, and the status is OK once
        // read() returns without throwing.
        resp.configuration = reader.read();
        resp.setup(OutputReply.Status.OK, 0);
        return resp;
    }

    /**
     * Reply shared by both read services, holding the configuration that was read.
     */
    public static class SyncGetConfJsonResponse extends OutputReply implements Serializable {
        public SConfiguration configuration;
    }
}
