package it.garlevan.tpf.common.exceptions;

/**
 * An error to be rendered as a JSON answer with its own status code.
 */
public class JsonRenderException extends TpfException {

    private final int code;

    public JsonRenderException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "JsonRenderException " + code + ": " + getMessage();
    }
}
