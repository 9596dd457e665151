package it.garlevan.app.queuemetrics.xmlrpc.json.qloader;

import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors.QmQLoaderProcessorBase;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderVectorBase;
import it.garlevan.app.queuemetrics.xmlrpc.services.AnyService;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * QueueMetrics QLoader backend.
 * Authenticates a user with WQLOADER key on a per-call basis.
 *
 */
public class QmQLoaderService extends AnyService {

    private final Logger logger = LoggerFactory.getLogger(QmQLoaderService.class);


    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Map fromJson() throws UserException, TechException, OptiLockException {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /**
     * Verifies that the given user has a key of WQLOADER
     */
    public void authenticate() throws TechException {
        
        // userAuthenticate runs first so getLUser() is populated before the key check; the
        // credentials are kept only for the error message.
        HttpCredentials credentials = userAuthenticate();
        if ( ! super.getLUser().hasKey("WQLOADER") ) {
            throw new TechException("Missing key WQLOADER for " + credentials.login );
        }
    }

    /**
     * Identifies the processor and processes the vector
     */
    public QmQLoaderVectorBase process( QmQLoaderVectorBase vector ) throws TechException, UserException {


        // This is the processor to handle the current request
        QmQLoaderProcessorBase processor = QmQLoaderProcessorFactory.getProcessor(vector);

        // Guards the null from the factory so an unmapped command fails with a named error instead
        // of a NullPointerException.
        if ( processor == null ) throw new TechException("Invalid processor found for the request " + vector.getName());
        // init must run before process so the processor can reach this service's connection and
        // the request vector.
        processor.init(this, vector);

        QmQLoaderVectorBase vout = processor.process();
        // The status is set only after the processor returned without throwing; any exception
        // skips it.
        vout.setResultStatus("OK");

        return vout;
    }


}
