/*
 * Target covering rows whose outcome type equals the given outcome. Rows filled by loadFromCallsOk
 * with an unmapped completion code have type KN, so a target built on KN covers them.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.grader.BO;

public class QATargetOutcomes extends QATarget
{

    private String localOutcome = "";


    public QATargetOutcomes(String outcome) {
        this.localOutcome = outcome;
    }

    @Override
    public boolean considerThisRow(GraderRow row) {
        return this.localOutcome.equals(row.getCallOutcomeType());
    }

    @Override
    public Code getTargetCode() {
        return Code.OUTCOMES;
    }

    @Override
    public String getTargetParameter() {
        return this.localOutcome;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("QATargetOutcomes{");
        sb.append("localOutcome='").append(localOutcome).append('\'');
        sb.append(super.toString());
        sb.append('}');
        return sb.toString();
    }
}
