/*
 * Target covering every counted row, so its percentage goal is measured against all calls; its
 * parameter is empty, so its target info is just the code.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.grader.BO;

public class QATargetAllCalls extends QATarget
{

    @Override
    public boolean considerThisRow(GraderRow r) {
        return true;
    }

    @Override
    public Code getTargetCode() {
        return Code.ALL_CALLS;
    }

    @Override
    public String getTargetParameter() {
        return "";
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("QATargetAllCalls{");
        sb.append(super.toString());
        sb.append('}');
        return sb.toString();
    }
}
