/*
 * Holds the Jackson annotations that make a QLoader request polymorphic. The JSON property
 * commandId carries a short name, and Jackson uses the table below to pick which concrete vector
 * class to build. These annotations take effect as a mix-in on whatever target type the mapper
 * registers this class for.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.qloader;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderCheckExistingRowVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderCheckFeedbackVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderCheckHearbeatVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderCheckHighWaterMark;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderFeedbackActionResult;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderInsertAllRowsVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderInsertRowVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderRetractAllRowsVector;

/**
 * For example {"commandId":"checkHWM", ...} is read as a QmQLoaderCheckHighWaterMark, and on
 * output the same name is written back into commandId.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,include = JsonTypeInfo.As.PROPERTY,property = "commandId" )
@JsonSubTypes({
    // These names are the wire protocol with the client, so renaming one breaks the requests that
    // use it.
    @JsonSubTypes.Type(value = QmQLoaderInsertRowVector.class, name = "insertRow"),
    @JsonSubTypes.Type(value = QmQLoaderCheckHighWaterMark.class, name = "checkHWM"),
    @JsonSubTypes.Type(value = QmQLoaderCheckHearbeatVector.class, name = "checkHb"),
    @JsonSubTypes.Type(value = QmQLoaderCheckExistingRowVector.class, name = "checkRow"),
    @JsonSubTypes.Type(value = QmQLoaderCheckFeedbackVector.class, name = "checkFb"),
    @JsonSubTypes.Type(value = QmQLoaderFeedbackActionResult.class, name = "checkFbResCon"),
    @JsonSubTypes.Type(value = QmQLoaderInsertAllRowsVector.class, name = "insertAll"),
    @JsonSubTypes.Type(value = QmQLoaderRetractAllRowsVector.class, name = "retractAll"),
})
public abstract class QmQLoaderVectorMixIn { }
