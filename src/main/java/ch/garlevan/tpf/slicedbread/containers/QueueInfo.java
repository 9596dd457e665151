package ch.garlevan.tpf.slicedbread.containers;

/**
 * Snapshot of a registered process: its pid, its parent, the messages waiting in its queue
 * and whether its thread is alive.
 */
public class QueueInfo {

    public final PID pid;
    /**
     * null for a thread registered with registerExistingThread and for a task started without a
     * parent.
     */
    public final PID parent;
    /**
     * The queue size when the snapshot was taken.
     */
    public final int pending;
    public final boolean alive;

    public QueueInfo(PID pid, PID parent, int pending, boolean alive) {
        this.pid = pid;
        this.parent = parent;
        this.pending = pending;
        this.alive = alive;
    }

    @Override
    public String toString() {
        return pid + " parent: " + parent + " pending: " + pending + (alive ? " alive" : " dead");
    }
}
