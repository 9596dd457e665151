/*
 * Base for a grading target: a subclass picks the rows it covers through considerThisRow and names
 * itself by a code and a parameter. updateCounters is fed rows and counts how many the target
 * covers and how many of those already have completed forms. addTargetHits reads those counters
 * and adds up to two hits to each covered row without a completed form, one for each unmet goal,
 * absolute or percentage. getRemainingAbsolute turns the same counters into the number of forms
 * still needed.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.grader.BO;

import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

public abstract class QATarget
{
    /**
     * Each code maps to a short string stored in the database; buildFromDb passes UNKNOWN as the
     * fallback for the lookup.
     */
    public enum Code implements WithPersistentDatabaseValue {
        UNKNOWN("--")
        ,AGENT_GROUP("AG")
        ,ALL_CALLS("AC")
        ,INDIVIDUAL_AGENTS("IA")
        ,OUTCOMES("OU")
        ;

        private final String dbValue;

        Code(String dbValue) {
            this.dbValue = dbValue;
        }

        public static Code buildFromDb(String dbValue) {
            return WithPersistentDatabaseValue.fromDatabaseValue(dbValue,values(),UNKNOWN);
        }

        public String toDatabaseValue() { return dbValue; }
    }

    private int target_absoluteNum = 0;
    private float target_percentage = 0;
    private int measured_absoluteNum = 0;
    private int measured_referenceRows = 0;
    private String stDecoratedParameter = null;


    /**
     * The base covers no rows, so its counters stay at zero and it adds no hits.
     */
    public boolean considerThisRow(GraderRow row) {
        return false;
    }

    public Code getTargetCode() { return Code.UNKNOWN; }
    public abstract String getTargetParameter();

    /**
     * Example: an agent group target with parameter support gives AG:support, while an all-calls
     * target has an empty parameter and gives just AC.
     */
    public String getTargetInfo() {
        String code = getTargetCode().toDatabaseValue();
        String parm = getTargetParameter();
        if (parm.length() > 0) {
            return code+":"+parm;
        } else {
            return code;
        }
    }

    /**
     * Always returns 0; the hits of a row are added by {@link #addTargetHits(GraderRow)}.
     */
    public int hitsTarget(GraderRow row) {
        return 0;
    }

    /**
     * Each covered row adds to the reference total, and only covered rows with a completed form
     * add to the measured number.
     */
    public void updateCounters(GraderRow row) {
        if (considerThisRow(row)) {
            measured_referenceRows++;

            if (row.getFormCompleted()) {
                measured_absoluteNum++;
            }
        }
    }

    public void addTargetHits(GraderRow row) {
        int num = 0;

        if (row.getFormCompleted()) return;  // this must be completed

        // Example: an absolute goal of 5 with 3 measured adds one hit. With 40 reference rows and
        // 3 measured, the rate is 300 / 40 = 7 percent, below a goal of 10, which adds a second.
        if (considerThisRow(row)) {
            if (measured_absoluteNum < target_absoluteNum) num++;
            if (this.getCurrentPercentage(measured_absoluteNum) < target_percentage) num++;
        }

        row.addNTargets(num);
    }

    /**
     * True when neither goal is positive, because addTargetHits could then never add a hit.
     */
    public boolean isUseless() {
        return (target_absoluteNum <= 0 && target_percentage <= 0);
    }

    public void setTargetAbsolute(int target) {
        this.target_absoluteNum = target;
    }

    public void setTargetPercent(float target) {
        this.target_percentage = target;
    }

    public int getRequestedAbsolute() {
        return this.target_absoluteNum;
    }

    public float getRequestedPercent() {
        return this.target_percentage;
    }

    public int getMeasuredTotalRows() {
        return measured_referenceRows;
    }

    /**
     * Returns how many rows are still missing from the target: takes into consideration both percentage and absolutes.
     */
    public int getRemainingAbsolute() {
        int realRowNum  = measured_absoluteNum;

        // Example: 40 reference rows at 25 percent require 10. With 3 measured and an absolute
        // goal of 5, the two deltas are 7 and 2, and the larger one, 7, is returned.
        int requiredByPercentage = (int) (measured_referenceRows * (this.target_percentage /100));
        int requiredByAbsolute = this.target_absoluteNum;

        int deltaByPercent = requiredByPercentage - realRowNum;
        int deltaByAbsolute = requiredByAbsolute - realRowNum;

        // Value can't be below 0
        if (deltaByPercent < 0) deltaByPercent = 0;
        if (deltaByAbsolute < 0) deltaByAbsolute = 0;




        if (deltaByAbsolute > deltaByPercent) {
            return deltaByAbsolute;
        } else {
            return deltaByPercent;
        }

    }


    protected float getCurrentPercentage(int numRows) {
        if (measured_referenceRows == 0) {
            return 0;
        }

        // The division is done in integers before conversion to float, so it truncates: 1 of 3
        // rows gives 33, not 33.33.
        return (numRows * 100) / measured_referenceRows;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("QATarget{");
        sb.append("target_absoluteNum=").append(target_absoluteNum);
        sb.append(", target_percentage=").append(target_percentage);
        sb.append(", measured_absoluteNum=").append(measured_absoluteNum);
        sb.append(", measured_referenceRows=").append(measured_referenceRows);
        sb.append(", stDecoratedParameter='").append(stDecoratedParameter).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public float getMeasuredPercentage() {
        return getCurrentPercentage(measured_absoluteNum);
    }

    public int getMeasuredNum() {
        return measured_absoluteNum;
    }

    /**
     * Returns the value that we should display in the input field for the final user: the decorated value if set, otherwise the raw parameter.
     */
    public String getDecoratedParameter() {
        if (stDecoratedParameter != null) return stDecoratedParameter;

        return getTargetParameter();
    }

    public void setDecoratedParameter(String stDecoratedParameter) {
        this.stDecoratedParameter = stDecoratedParameter;
    }
}
