package ch.garlevan.app.queuemetrics.platform.pbxs.enswitch;

/**
 * One queue, as listed by queues/list; the name is matched against the QueueMetrics queue id.
 */
public class SvcQueuesList {

    public String id = "";
    /**
     * The value compared with the QueueMetrics queue id; id is the Enswitch one.
     */
    public String name = "";

    @Override
    public String toString() {
        return "SvcQueuesList{id=" + id + ", name=" + name + '}';
    }
}
