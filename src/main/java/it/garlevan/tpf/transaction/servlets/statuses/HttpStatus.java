package it.garlevan.tpf.transaction.servlets.statuses;

import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * A status that knows how to write itself back to the client, status code and body.
 */
public interface HttpStatus {

    /**
     * Writes both the status code and the body to resp. It may throw I/O errors from the response
     * stream.
     */
    void toResponse(HttpServletResponse resp) throws TpfException, IOException;
}
