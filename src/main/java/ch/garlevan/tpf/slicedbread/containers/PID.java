package ch.garlevan.tpf.slicedbread.containers;

/**
 * Process identifier handed out by the MessagingConsole: a unique number plus the name
 * the process was registered under.
 */
public class PID {

    /**
     * equals and hashCode are not overridden, so mailboxes are found by this exact instance. A new
     * PID with the same id and name matches nothing.
     */
    private final int id;
    private final String descr;

    public PID(int id, String descr) {
        this.id = id;
        this.descr = descr;
    }

    public int getId() {
        return id;
    }

    public String getDescr() {
        return descr;
    }

    @Override
    public String toString() {
        return descr + "#" + id;
    }
}
