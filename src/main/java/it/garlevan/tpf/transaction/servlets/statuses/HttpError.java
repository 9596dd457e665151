/*
 * HttpError pairs one of its own status codes with a plain-text description and turns that pair
 * into an HTTP reply. build assembles the description and may append a stringified throwable;
 * buildException wraps the result in an HttpTechException. TpfSvcExecutor.runService catches that
 * exception, takes its status, and calls toResponse.
 */
package it.garlevan.tpf.transaction.servlets.statuses;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.HttpTechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.transaction.servlets.svc.TpfSvcExecutor;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class HttpError implements HttpStatus {
    private CODE code;
    private String description;

    public enum CODE {
        NOT_FOUND(404),
        LOGIN_REQD(401),
        LOGIN_ERROR(403),
        MISSING_KEY(412),
        ERROR(500),
        OPTILOCK_EXCEPTION(502),
        DATABASE_ERROR(503),
        USER_EXCEPTION(504),
        LLM_ERROR(505),
        INVALID_INPUT(506),
        NO_SESSION(542)
        ;

        /**
         * The number toResponse passes to setStatus.
         */
        final int httpStatusCode;

        CODE(int httpStatusCode) {
            this.httpStatusCode = httpStatusCode;
        }
    }

    public HttpError() {
        description = "";
    }

    public static HttpError build(CODE code, String descr, Throwable t) {
        HttpError ret = new HttpError();
        ret.code = code;
        ret.description = descr;
        // A null throwable leaves descr unchanged; otherwise build(ERROR, "x", t) yields "x\n"
        // plus the exception text, and a null descr becomes "null\n...".
        if (t != null) {
            ret.description += "\n" + U.stringifyException(t);
        }
        return ret;
    }

    /** Get the tech exception equivalent of the status */
    public static HttpTechException buildException(CODE code, String description) {
        HttpError e = HttpError.build(code, description, null);
        return new HttpTechException(e);
    }

    /** Get the tech exception equivalent of the status - the code name is used as description */
    public static HttpTechException buildException(CODE code) {
        // For example, MISSING_KEY yields the description "MISSING_KEY\n\n".
        return buildException(code, code.toString()+"\n\n");
    }

    @Override
    public void toResponse(HttpServletResponse resp) throws TpfException, IOException {
        // The status is set before printString writes the body, because a servlet response cannot
        // change its status once output is committed.
        resp.setStatus(code.httpStatusCode);
        TpfSvcExecutor.printString(resp, "text/plain", description);
    }

    @Override
    public String toString() {
        return "HttpError{" +
                "code=" + code +
                ", description='" + description + '\'' +
                '}';
    }
}
