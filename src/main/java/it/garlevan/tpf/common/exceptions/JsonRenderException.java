package it.garlevan.tpf.common.exceptions;

/**
 * An error to be rendered as a JSON answer with its own status code.
 */
public class JsonRenderException extends TechException {

    public final int httpRespCode;

    public JsonRenderException(int httpRespCode, String msg) {
        super(msg);
        this.httpRespCode = httpRespCode;
    }

    @Override
    public String toString() {
        // Unlike Throwable's default, this shows the simple class name and the status code before
        // the message.
        return "JsonRenderException " + httpRespCode + ": " + getMessage();
    }
}
