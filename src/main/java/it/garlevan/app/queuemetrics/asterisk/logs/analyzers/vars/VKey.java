/*
 * Pair of a variable and its value, used as the key of VariableDecoder's pending set and cache, so
 * equals and hashCode decide what counts as already known.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars;

import java.io.Serializable;

public class VKey implements Serializable {

    public final QmVariable var;
    public final String val;

    public VKey(QmVariable var, String val) {
        this.var = var;
        this.val = val;
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("VKey{");
        sb.append("var=").append(var);
        sb.append(", val='").append(val).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VKey vKey = (VKey) o;

        // Constants compare by identity and values null-safely, so two VKey(QM_CASE, null) are
        // equal.
        if (var != vKey.var) return false;
        return val != null ? val.equals(vKey.val) : vKey.val == null;

    }

    @Override
    public int hashCode() {
        int result = var != null ? var.hashCode() : 0;
        result = 31 * result + (val != null ? val.hashCode() : 0);
        return result;
    }
}
