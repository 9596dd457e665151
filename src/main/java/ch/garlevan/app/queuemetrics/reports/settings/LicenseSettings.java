/*
 * Gathers license limits and one runtime flag into a plain holder. build asks FA for the agent and
 * cluster limits from the given context, and reads the Teams flag from JvmProps.
 */
package ch.garlevan.app.queuemetrics.reports.settings;

import ch.garlevan.app.queuemetrics.JvmProps;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LContext;

public class LicenseSettings {

    /**
     * Both limits stay 0 unless build fills them.
     */
    public int maxAgents = 0;
    public int maxCluster = 0;

    public boolean ignoreMsTeamsArtifacts = false;

    public static LicenseSettings build(LContext ctx)
    {
        LicenseSettings out = new LicenseSettings();
        out.maxAgents = FA.getMaxAgenti(ctx);
        out.maxCluster = FA.getMaxCluster(ctx);

        // MS Teams artifacts are ignored when running in Teams mode
        out.ignoreMsTeamsArtifacts = JvmProps.isTeamsMode();

        return out;
    }

    @Override
    public String toString() {
        return "LicenseSettings{" +
                "maxAgents=" + maxAgents +
                ", maxCluster=" + maxCluster +
                ", ignoreMsTeamsArtifacts=" + ignoreMsTeamsArtifacts +
                '}';
    }
}
