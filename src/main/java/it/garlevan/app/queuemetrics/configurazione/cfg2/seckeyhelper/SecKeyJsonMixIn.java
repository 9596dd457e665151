/*
 * Jackson annotations which, used as a mix-in, write and read a blockId property naming the
 * concrete SecKeyBase subtype. For SecKeyConfig, SecKey and SecKeyClasses the names are the same
 * constants their constructors store in blockId. If a name is changed, JSON written under the old
 * name no longer maps to a type.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY,
        property = SecKeyBase.blockIdName)
@JsonSubTypes({
        @JsonSubTypes.Type(value = SecKeyConfig.class, name = SecKeyConfig.rootName),
        @JsonSubTypes.Type(value = SecKeyCategory.class, name = "category"),
        @JsonSubTypes.Type(value = SecKey.class, name = SecKey.key),
        @JsonSubTypes.Type(value = SecKeyClass.class, name = "secKeyClass"),
        @JsonSubTypes.Type(value = SecKeyClasses.class, name = SecKeyClasses.secKeyClasses),
})
public abstract class SecKeyJsonMixIn {

}
