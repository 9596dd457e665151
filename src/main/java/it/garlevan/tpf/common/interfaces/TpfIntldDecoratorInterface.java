package it.garlevan.tpf.common.interfaces;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * A cell decorator that needs the user's decoder to translate its output.
 */
public interface TpfIntldDecoratorInterface {

    /**
     * May throw TechException, so the caller setting the decoder must handle a failure before
     * rendering.
     */
    void setDecoder(LDecoder decoder) throws TechException;
}
