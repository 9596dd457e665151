/*
 * Target covering only rows whose agent group exactly equals the group given at construction; that
 * group name is also its parameter under the AG code.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.grader.BO;

public class QATargetAgentGroup extends QATarget
{

    private String localAgentGroup = "";

    public QATargetAgentGroup(String agentGroup) {
        this.localAgentGroup = agentGroup;
    }

    @Override
    public boolean considerThisRow(GraderRow row) {
        // A row whose agent was missing from the group map carries -, so it matches only a target
        // built on -.
        return localAgentGroup.equals(row.getAgentGroup());
    }

    @Override
    public Code getTargetCode() {
        return Code.AGENT_GROUP;
    }

    @Override
    public String getTargetParameter() {
        return this.localAgentGroup;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("QATargetAgentGroup{");
        sb.append("localAgentGroup='").append(localAgentGroup).append('\'');
        sb.append(super.toString());
        sb.append('}');
        return sb.toString();
    }

}
