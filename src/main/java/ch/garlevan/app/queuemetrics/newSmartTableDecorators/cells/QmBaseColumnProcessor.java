/*
 * Holds the LDecoder passed to init so column processors can fetch it later through getLDecoder;
 * it stays null until init runs.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators.cells;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.presentation.html.st.ColumnProcessor;

public abstract class QmBaseColumnProcessor implements ColumnProcessor {

    public LDecoder oDec = null;

    @Override
    public void init(LDecoder oDec) {
        this.oDec = oDec;
    }

    @Override
    public LDecoder getLDecoder()
    {
        return(oDec);
    }
}
