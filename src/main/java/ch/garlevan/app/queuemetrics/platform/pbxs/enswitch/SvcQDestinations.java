package ch.garlevan.app.queuemetrics.platform.pbxs.enswitch;

/**
 * One destination of a queue, as listed by queues/destinations/list. The id is the destination's own,
 * queue is the queue id and queue_name its name; available is "1" when the destination takes calls.
 */
public class SvcQDestinations {

    public String id = "";
    public String queue = "";
    public String queue_name = "";
    public String dtype = "";
    public String dnumber = "";
    /**
     * Both kept as text: available is compared with "1", not parsed as a boolean.
     */
    public String priority = "";
    public String available = "";

    @Override
    public String toString() {
        return "SvcQDestinations{" +
                "id=" + id +
                ", queue=" + queue +
                ", queue_name=" + queue_name +
                ", dtype=" + dtype +
                ", dnumber=" + dnumber +
                ", priority=" + priority +
                ", available=" + available +
                '}';
    }
}
