/*
 * Picks the processor for a decoded QLoader request vector. It tests the vector's runtime class
 * against each known vector type and creates a fresh processor for the first match.
 * QmQLoaderService.process calls it once per request, then initialises the processor with itself
 * and the vector and runs it. A null result makes that caller throw a TechException naming the
 * vector.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.qloader;

import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors.QMQLoaderInsertAllRowsProcessor;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors.QMQLoaderInsertRowVectorProcessor;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors.QMQLoaderRetractAllRowsProcessor;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors.QmQLoaderCheckExistingRowProcessor;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors.QmQLoaderCheckFeedbackProcessor;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors.QmQLoaderCheckHeartbeatProcessor;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors.QmQLoaderCheckHighWaterMarkProcessor;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors.QmQLoaderProcessorBase;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderCheckExistingRowVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderCheckFeedbackVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderCheckHearbeatVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderCheckHighWaterMark;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderInsertAllRowsVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderInsertRowVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderRetractAllRowsVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderVectorBase;

/**
 * Given a vector this class returns the processor that will handle it
 */
public class QmQLoaderProcessorFactory {

   /**
    * Each call builds a new processor, so requests share no processor state. A null vector fails
    * every instanceof test and falls through to the null return.
    */
   static QmQLoaderProcessorBase getProcessor( QmQLoaderVectorBase v ) {

       // We use the old "instance of" familly here

       if ( v instanceof QmQLoaderInsertRowVector ) return new QMQLoaderInsertRowVectorProcessor();
       if ( v instanceof QmQLoaderCheckHighWaterMark ) return new QmQLoaderCheckHighWaterMarkProcessor();
       if ( v instanceof QmQLoaderCheckHearbeatVector ) return new QmQLoaderCheckHeartbeatProcessor();
       if ( v instanceof QmQLoaderCheckExistingRowVector ) return new QmQLoaderCheckExistingRowProcessor();
       if ( v instanceof QmQLoaderCheckFeedbackVector ) return new QmQLoaderCheckFeedbackProcessor();
       if ( v instanceof QmQLoaderRetractAllRowsVector ) return new QMQLoaderRetractAllRowsProcessor();
       if ( v instanceof QmQLoaderInsertAllRowsVector ) return new QMQLoaderInsertAllRowsProcessor();

       // Reached by any vector whose class matches none of the tests above; the caller then
       // rejects the request.
       return null;
   }

}
