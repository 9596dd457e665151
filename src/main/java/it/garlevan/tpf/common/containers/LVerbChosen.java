package it.garlevan.tpf.common.containers;

/**
 * Il verbo richiesto da una chiamata HTTP al TPF, con il suo parametro e l'URL
 * di chiamata.
 */
public class LVerbChosen {
    /**
     * All fields start as "".
     */
    private String verbo = "";
    private String reqParam = "";
    private String urlChiamata = "";

    public String getVerbo() {
        return verbo;
    }

    public void setVerbo(String verbo) {
        this.verbo = verbo;
    }

    /** Il parametro del verbo (TPF_XPAR1), "" se assente */
    public String getReqParam() {
        return reqParam;
    }

    public void setReqParam(String reqParam) {
        // Only reqParam is null-guarded; the other setters store a null as given.
        this.reqParam = reqParam == null ? "" : reqParam;
    }

    public String getUrlChiamata() {
        return urlChiamata;
    }

    public void setUrlChiamata(String urlChiamata) {
        this.urlChiamata = urlChiamata;
    }
}
