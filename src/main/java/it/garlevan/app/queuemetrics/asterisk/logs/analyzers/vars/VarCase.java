/*
 * Describes a case by its xref, with a display name and the xref of the client it belongs to, and
 * is created only through build. It reports itself as a QM_CASE key and implies one QM_CLIENT key
 * for its client, which is how VariableDecoder learns which clients to load after it has loaded
 * cases.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VarCase implements VarItem, Serializable {

    private VarCase() {
    }

    public static VarCase build(String name, String xref, String clientXref) {
        final VarCase varCase = new VarCase();
        varCase.name = name;
        varCase.xref = xref;
        varCase.clientXref = clientXref;
        return varCase;
    }

    private String xref;
    private String name;
    private String clientXref;

    @Override
    public String getXref() {
        return xref;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getClientXref() {
        return clientXref;
    }

    @Override
    public List<VKey> impliesVars() {
        // Always exactly one key; when clientXref is null, that key holds a null value.
        List<VKey> k = new ArrayList<>();
        k.add(new VKey(QmVariable.QM_CLIENT, clientXref));
        return k;
    }

    @Override
    public VKey asVkey() {
        return new VKey(QmVariable.QM_CASE, xref);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DbCase{");
        sb.append("xref='").append(xref).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", clientXref='").append(clientXref).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * All three fields take part, so two cases with the same xref but different names are not
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VarCase varCase = (VarCase) o;

        if (xref != null ? !xref.equals(varCase.xref) : varCase.xref != null) return false;
        if (name != null ? !name.equals(varCase.name) : varCase.name != null) return false;
        return clientXref != null ? clientXref.equals(varCase.clientXref) : varCase.clientXref == null;

    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal cases hash alike.
        int result = xref != null ? xref.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (clientXref != null ? clientXref.hashCode() : 0);
        return result;
    }
}
