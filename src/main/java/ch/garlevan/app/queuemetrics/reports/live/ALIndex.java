/*
 * Cache key for one data partition. Equality and hash depend only on the partition string, null
 * included, so two indexes for the same partition reach the same map entry. toCacheDescription
 * prints the key as "P:" followed by the partition.
 */
package ch.garlevan.app.queuemetrics.reports.live;

import it.garlevan.tpf.Str;

public class ALIndex {
    public final String partition;

    public ALIndex(String partition) {
        this.partition = partition;
    }

    public String toCacheDescription() {
        return Str.str("P:", partition);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ALIndex alIndex = (ALIndex) o;

        // Two null partitions compare equal, and hashCode maps null to 0 to stay consistent with
        // that.
        return partition != null ? partition.equals(alIndex.partition) : alIndex.partition == null;

    }

    @Override
    public int hashCode() {
        return partition != null ? partition.hashCode() : 0;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ALIndex{");
        sb.append("partition='").append(partition).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
