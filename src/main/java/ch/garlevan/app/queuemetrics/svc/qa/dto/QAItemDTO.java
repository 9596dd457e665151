package ch.garlevan.app.queuemetrics.svc.qa.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * NON_DEFAULT fields are left out of the JSON while they keep their type's default (false or
 * null); status and statusLabel are left out while they keep their initial values, -1 and "?".
 */
public class QAItemDTO {
    public String code;
    public String description;
    public String explanation;
    public String valueType;
    public int weight;

    /**
     * Values -1 and "?" are the defaults, so an unset status and its label are not serialized.
     */
    @JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = Unset.class)
    public int status = -1;

    @JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = Unset.class)
    public String statusLabel = "?";
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public String ddRanges;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public String value = null;

    @JsonProperty("isShortcut")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public boolean isShortcut = false;

    @JsonProperty("isSectionShortcut")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public boolean isSectionShortcut = false;

    @JsonProperty("isMandatory")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public boolean isMandatory = false;

    @JsonProperty("isExtraScore")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public boolean isExtraScore = false;

    @JsonProperty("isNonScoring")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public boolean isNonScoring = false;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public boolean na = false;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public boolean hasDependencyRule = false;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public boolean dependencyRuleStatus = false;

    /** Equal to the values left out of status and statusLabel: null and the initial -1 and "?". */
    static class Unset {
        @Override
        public boolean equals(Object o) {
            return o == null || Integer.valueOf(-1).equals(o) || "?".equals(o);
        }
    }
}
