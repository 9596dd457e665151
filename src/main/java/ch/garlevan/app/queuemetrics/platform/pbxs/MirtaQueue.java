/*
 * Holds one queue entry from the PBX's LISTQUEUES JSON answer, with public fields named like the
 * JSON keys so that Jackson fills them directly. Equality, hashing and the text form all cover all
 * three fields.
 */
package ch.garlevan.app.queuemetrics.platform.pbxs;

import java.io.Serializable;
import java.util.Objects;

public class MirtaQueue implements Serializable {

    /**
     * Only this field is read in pause and unpause, where it is sent as the queue parameter.
     */
    public String qu_id;
    public String qu_name;
    public String qu_number;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MirtaQueue queue = (MirtaQueue) o;
        return Objects.equals(qu_id, queue.qu_id) && Objects.equals(qu_name, queue.qu_name) && Objects.equals(qu_number, queue.qu_number);
    }

    @Override
    public int hashCode() {
        return Objects.hash(qu_id, qu_name, qu_number);
    }

    @Override
    public String toString() {
        return "MirtaQueue{"
                + "qu_id='" + qu_id + '\''
                + ", qu_name='" + qu_name + '\''
                + ", qu_number='" + qu_number + '\''
                + '}';
    }
}
