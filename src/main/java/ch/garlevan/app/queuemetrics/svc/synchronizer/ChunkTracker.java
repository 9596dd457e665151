package ch.garlevan.app.queuemetrics.svc.synchronizer;

import java.io.Serializable;

/**
 * Counts the chunks of a chunked configuration comparison received so far, kept in the session
 * context until all of them have arrived.
 */
public class ChunkTracker implements Serializable {

    private final int totalChunks;
    /**
     * Never capped at totalChunks; the caller compares the two to see when the comparison is
     * complete.
     */
    private int chunksReceived = 0;

    public ChunkTracker(int totalChunks) {
        this.totalChunks = totalChunks;
    }

    public int getTotalChunks() {
        return totalChunks;
    }

    public int getChunksReceived() {
        return chunksReceived;
    }

    public void incrementChunksReceived() {
        chunksReceived++;
    }
}
