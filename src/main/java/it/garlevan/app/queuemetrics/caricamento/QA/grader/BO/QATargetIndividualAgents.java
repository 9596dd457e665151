/*
 * Target covering only rows whose agent exactly equals the agent given at construction; that agent
 * is also its parameter and follows the IA code in the target info.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.grader.BO;

public class QATargetIndividualAgents extends QATarget
{

    private String stAgente = "";

    public QATargetIndividualAgents(String stAgente) {
        this.stAgente = stAgente;
    }

    @Override
    public boolean considerThisRow(GraderRow row) {
        return this.stAgente.equals(row.getAgent());
    }

    @Override
    public Code getTargetCode() {
        return Code.INDIVIDUAL_AGENTS;
    }

    @Override
    public String getTargetParameter() {
        return this.stAgente;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("QATargetIndividualAgents{");
        sb.append("stAgente='").append(stAgente).append('\'');
        sb.append(super.toString());
        sb.append('}');
        return sb.toString();
    }


}
