/*
 * Describes a client by xref and display name, and is created only through build. It reports
 * itself as a QM_CLIENT key and implies no further keys, so resolving a client ends
 * VariableDecoder's chain of lookups.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class VarClient implements VarItem, Serializable {

    private String xref;
    private String name;

    private VarClient() {

    }

    public static VarClient build(String name, String xref) {
        final VarClient varClient = new VarClient();
        varClient.name = name;
        varClient.xref = xref;
        return varClient;
    }

    @Override
    public String getXref() {
        return xref;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<VKey> impliesVars() {
        // Collections.emptyList rejects additions, so callers must not add to the result.
        return Collections.emptyList();
    }

    @Override
    public VKey asVkey() {
        return new VKey(QmVariable.QM_CLIENT, xref);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DbClient{");
        sb.append("xref='").append(xref).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Both fields take part, so a placeholder whose name equals its xref differs from a loaded
     * entry that has a real name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VarClient varClient = (VarClient) o;

        if (xref != null ? !xref.equals(varClient.xref) : varClient.xref != null) return false;
        return name != null ? name.equals(varClient.name) : varClient.name == null;

    }

    @Override
    public int hashCode() {
        int result = xref != null ? xref.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
