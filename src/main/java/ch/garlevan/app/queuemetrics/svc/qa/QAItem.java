/*
 * Holds one question of a QA form as a mutable, serializable bean. It carries an identifying code,
 * the question texts, the answer value, the scoring weight and status, and flags for shortcut,
 * mandatory, extra-score, non-scoring, not-applicable and dependency-rule handling. Every field is
 * public and also has a getter and setter, so callers can skip the setters. Only setStatus applies
 * a rule of its own. The constructors differ in which fields they seed, and the copy constructor
 * duplicates one item's whole state into a new instance.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import java.io.Serializable;

public class QAItem implements Serializable {
    /**
     * Identifies the item inside its form; UpdateQAForm appends it to build the QAE_item_ and
     * QAE_item_mdty_ context keys.
     */
    public String code;
    public String description = "";
    public String explanation = "";
    /**
     * -1 marks a status never assigned; once setStatus runs it can only hold 0 to 4, so -1 cannot
     * come back through the setter.
     */
    public int status = -1;
    /**
     * Placeholder label shown until a real status label is set.
     */
    public String statusLabel = "?";
    public String valueType = "freevalue";
    /**
     * Starts as null, unlike the other text fields, which start as empty strings.
     */
    public String ddRanges;
    public int weight = 1;
    public boolean isShortcut = false;
    public boolean isSectionShortcut = false;
    public boolean isMandatory = false;
    public boolean isExtraScore = false;
    public boolean isNonScoring = false;
    public boolean na = false;
    /**
     * Stays null with the single-code and code-plus-na constructors; only the no-argument
     * constructor turns it into an empty string, so getValue may return null.
     */
    public String value = null;
    public boolean hasDependencyRule = false;
    /**
     * Defaults to true, so an item with no dependency rule counts as satisfying one.
     */
    public boolean dependencyRuleStatus = true;


    public QAItem() {
        code = "";
        value = "";
    }

    public QAItem(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public QAItem(String code) {
        this.code = code;
    }

    /**
     * Seeds only the code and the na flag; every other field keeps its declared default.
     */
    public QAItem(String code, boolean na) {
        this.code = code;
        this.na = na;
        this.setMandatory(false); //disallows NA items at first because they are never mandatory
    }

    /**
     * Copies all seventeen fields by direct assignment, which bypasses setStatus, so a status of
     * -1 carries over unchanged; String fields are immutable, so sharing them is harmless.
     */
    public QAItem(QAItem qaItem) {
        this.code = qaItem.code;
        this.value= qaItem.value;
        this.na = qaItem.na;
        this.hasDependencyRule = qaItem.hasDependencyRule;
        this.weight = qaItem.weight;
        this.statusLabel = qaItem.statusLabel;
        this.status = qaItem.status;
        this.isExtraScore = qaItem.isExtraScore;
        this.isNonScoring = qaItem.isNonScoring;
        this.ddRanges = qaItem.ddRanges;
        this.valueType = qaItem.valueType;
        this.description = qaItem.description;
        this.explanation = qaItem.explanation;
        this.dependencyRuleStatus = qaItem.dependencyRuleStatus;
        this.isSectionShortcut = qaItem.isSectionShortcut;
        this.isShortcut = qaItem.isShortcut;
        this.isMandatory = qaItem.isMandatory;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getDdRanges() {
        return ddRanges;
    }

    public void setDdRanges(String ddRanges) {
        this.ddRanges = ddRanges;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public boolean isShortcut() {
        return isShortcut;
    }

    public void setShortcut(boolean shortcut) {
        isShortcut = shortcut;
    }

    public boolean isSectionShortcut() {
        return isSectionShortcut;
    }

    public void setSectionShortcut(boolean sectionShortcut) {
        isSectionShortcut = sectionShortcut;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public void setMandatory(boolean mandatory) {
        isMandatory = mandatory;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Accepts only 1 to 4 and maps anything else to 0: setStatus(3) stores 3, while setStatus(5),
     * setStatus(0) and setStatus(-1) all store 0.
     */
    public void setStatus(int status) {
        if(status>0 && status<=4) {
            this.status = status;
        } else {
            this.status = 0;
        }
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public void setStatusLabel(String statusLabel) {
        this.statusLabel = statusLabel;
    }

    public boolean isNa() {
        return na;
    }

    public void setNa(boolean na) {
        this.na = na;
    }

    public boolean isExtraScore() {
        return isExtraScore;
    }

    public void setExtraScore(boolean extraScore) {
        isExtraScore = extraScore;
    }

    public boolean isNonScoring() {
        return isNonScoring;
    }

    public void setNonScoring(boolean nonScoring) {
        isNonScoring = nonScoring;
    }

    public boolean isHasDependencyRule() {
        return hasDependencyRule;
    }

    public void setHasDependencyRule(boolean hasDependencyRule) {
        this.hasDependencyRule = hasDependencyRule;
    }

    public boolean isDependencyRuleStatus() {
        return dependencyRuleStatus;
    }

    public void setDependencyRuleStatus(boolean dependencyRuleStatus) {
        this.dependencyRuleStatus = dependencyRuleStatus;
    }

    @Override
    public String toString() {
        // Prints one field per line and ends with two newlines and a space, so consecutive items
        // in a log stay visually separated.
        return "QAItem{" +
                "\n    code='" + code + '\'' +
                ",\n    description='" + description + '\'' +
                ",\n    explanation='" + explanation + '\'' +
                ",\n    status=" + status +
                ",\n    statusLabel='" + statusLabel + '\'' +
                ",\n    valueType='" + valueType + '\'' +
                ",\n    ddRanges='" + ddRanges + '\'' +
                ",\n    weight=" + weight +
                ",\n    isShortcut=" + isShortcut +
                ",\n    isSectionShortcut=" + isSectionShortcut +
                ",\n    isMandatory=" + isMandatory +
                ",\n    isExtraScore=" + isExtraScore +
                ",\n    isNonScoring=" + isNonScoring +
                ",\n    na=" + na +
                ",\n    value='" + value + '\'' +
                ",\n    hasDependendyRule='" + hasDependencyRule + '\'' +
                ",\n    dependencyRuleStatus='" + dependencyRuleStatus + '\'' +
                '}' + '\n' + '\n' + ' ';
    }
}
