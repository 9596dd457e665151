/*
 * Jackson mix-in for ConfKeyBase: nodes are read and written with a "blockId" property naming
 * their type, which maps "key", "category", "feature" and "config" to ConfKey, ConfKeyCategory,
 * ConfKeyFeature and ConfKeyConfig.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY,
				property = ConfKeyBase.blockIdName )
@JsonSubTypes({ @JsonSubTypes.Type(value = ConfKey.class, name = ConfKey.key),
				@JsonSubTypes.Type(value = ConfKeyCategory.class, name = "category"),
				@JsonSubTypes.Type(value = ConfKeyFeature.class, name = ConfKeyFeature.keyfeature),
				@JsonSubTypes.Type(value = ConfKeyConfig.class, name = ConfKeyConfig.rootName)})
public abstract class ConfKeyJsonMixIn {

	
}
