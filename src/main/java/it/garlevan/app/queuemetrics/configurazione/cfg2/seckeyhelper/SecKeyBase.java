/*
 * Shared base holding the blockId type name, which each subclass constructor sets; it defaults to
 * empty.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper;

public class SecKeyBase {

    public static final String blockIdName = "blockId";
    protected String blockId = "";

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }
}
