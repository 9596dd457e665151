/*
 * Value object grouping a column's alignment, typography and cell content type, with equality and
 * hashing over all three fields so equal styles can share map keys.
 */
package it.garlevan.app.queuemetrics.caricamento.reportsV2;

import it.garlevan.tpf.presentation.html.st.Cell;

import java.util.Objects;

class StyleInfo {

    public StyleInfo(ColumnAlignment a, ColumnTypography t, Cell.Contents c) {
        this.alignment = a;
        this.typography = t;
        this.contentType = c;
    }

    ColumnAlignment alignment;
    ColumnTypography typography;
    Cell.Contents contentType;

    /**
     * Fields are compared with ==, so equality is identity of each of the three values.
     */
    @Override public boolean equals(Object o) {

        if(this == o) return true;
        if(!(o instanceof StyleInfo)) return false;
        StyleInfo that = (StyleInfo)o;
        return alignment == that.alignment && typography == that.typography && contentType == that.contentType;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, so equal instances always hash equally.
        return Objects.hash(alignment, typography, contentType);
    }
}
