package it.garlevan.tpf.common.containers;

/**
 * Descrive un file su disco da mandare al browser: percorso, nome con cui
 * presentarlo, tipo MIME ed eventuale filtro eseguibile (uno script shell da cui
 * far passare il contenuto).
 */
public class LBlob {
    /**
     * All fields start as "".
     */
    private String file = "";
    private String fileName = "";
    private String mimeType = "";
    private String executableFilter = "";

    /** Il percorso del file su disco */
    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    /**
     * Imposta nome file da mostrare e tipo MIME.
     *
     * @param fileName il nome con cui l'utente riceve il file
     * @param mimeType il tipo MIME dell'output
     */
    public void setParms(String fileName, String mimeType) {
        // Neither value is null-checked, unlike the filter.
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    /** Lo script da cui far passare il file, "" se nessuno */
    public String getExecutableFilter() {
        return executableFilter;
    }

    public void setExecutableFilter(String executableFilter) {
        // null becomes "", so no filter can be tested with isEmpty().
        this.executableFilter = executableFilter == null ? "" : executableFilter;
    }
}
