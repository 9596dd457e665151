package it.garlevan.tpf.common.exceptions;

import it.garlevan.tpf.transaction.servlets.statuses.HttpStatus;

/**
 * A technical exception that carries the HTTP status to send back as it is.
 */
public class HttpTechException extends TechException {

    public final HttpStatus status;

    public HttpTechException(HttpStatus status) {
        // The message is the status in string form; a null status gives "null".
        super(String.valueOf(status));
        this.status = status;
    }
}
