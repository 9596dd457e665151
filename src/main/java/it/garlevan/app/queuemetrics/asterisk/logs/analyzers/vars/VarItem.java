/*
 * Common shape of decoded entries: an xref, a name, their own key and their implied keys.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars;

import java.io.Serializable;
import java.util.List;

public interface VarItem extends Serializable {
    String getXref();
    String getName();
    List<VKey> impliesVars();
    VKey asVkey();
}
