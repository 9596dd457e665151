package it.garlevan.app.queuemetrics.tasks;

/**
 * A CBT (computer-based training) as stored in qm_cbts. seqKey is the key needed to read it
 * (column read_key); track counts how many times it was assigned.
 */
public class CBTDao {
    /**
     * Numbers start at 0 and strings at "", so a fresh object holds no nulls.
     */
    private int id;
    private String name = "";
    private String description = "";
    private String seqKey = "";
    private String url = "";
    private boolean deleted;
    private int track;
    private int optilock;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getSeqKey() { return seqKey; }
    /**
     * Setters store whatever they get, so a null replaces the "" default.
     */
    public void setSeqKey(String seqKey) { this.seqKey = seqKey; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public boolean isDeleted() { return deleted; }
    public void setDeleted(boolean deleted) { this.deleted = deleted; }
    public int getTrack() { return track; }
    public void setTrack(int track) { this.track = track; }
    public int getOptilock() { return optilock; }
    public void setOptilock(int optilock) { this.optilock = optilock; }

    /** Counts one more use. */
    public void incTrack() {
        // Changes only this object; nothing here writes the count back.
        track++;
    }
}
