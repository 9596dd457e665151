/*
 * Converts QA form objects into plain public-field DTOs meant for JSON output. Form-level values
 * are copied one to one, while ratings, sections and items are rebuilt as DTO lists. Items arrive
 * as one flat list on the form, and each section states only how many of them it owns. The builder
 * walks the sections in order with a single cursor into that list, so section order and section
 * lengths together decide which item lands in which section. Booleans marked NON_DEFAULT are left
 * out of the JSON while they are false.
 */
package ch.garlevan.app.queuemetrics.svc.qa.dto;

import ch.garlevan.app.queuemetrics.svc.qa.QAComment;
import ch.garlevan.app.queuemetrics.svc.qa.QAForm;
import ch.garlevan.app.queuemetrics.svc.qa.QAItem;
import ch.garlevan.app.queuemetrics.svc.qa.QARating;
import ch.garlevan.app.queuemetrics.svc.qa.QASection;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.garlevan.tpf.U;

import java.util.ArrayList;
import java.util.List;

public class QAFormDTO {
    
    public String formId;
    public String formName;
    public String securityKeyInput;
    public String securityKeyReport;
    public String securityKeyQueues;

    /**
     * Left out of the JSON while false, like the other NON_DEFAULT flags here; the JSON name is
     * set explicitly as isLocked.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("isLocked")
    public boolean isLocked;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("isEditing")
    public boolean isEditing;

    /**
     * Holds the form's QAComment objects themselves, not DTOs; the builder assigns the form's
     * list, or a new empty list when that is null, so it is never null after building.
     */
    public List<QAComment> comments = new ArrayList<QAComment>();

    /**
     * Starts empty and stays empty when the form has no ratings.
     */
    public List<QARatingDTO> ratings = new ArrayList<>();

    /**
     * Only titled sections with a positive length are added here, in the form's section order.
     */
    public List<QASectionDTO> sections = new ArrayList<>();

    public String formDataId;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("isCompiled")
    public boolean isCompiled;

    public String callId;
    public int callTst;
    public String caller;
    public String agent;
    public String decodedAgent;
    public String agentGroupId;
    public String queue;
    public String decodedQueue;
    public String statusCode;
    public String decodedStatusCode;
    public String status;
    public String graderType;
    public String formComment;
    public String totSum;
    public String totMaxSum;
    public String average;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("shortcutPresent")
    public boolean shortcutPresent;

    /**
     * Returns one DTO per form, in list order; a null list gives an empty result, and each form in
     * the list must itself be non-null.
     */
    public static List<QAFormDTO> buildQaFormDTOList(List<QAForm> qaFormList) {
        List<QAFormDTO> result = new ArrayList<>();

        if (qaFormList == null)
            return result;

        for (QAForm qaForm: qaFormList) {
            QAFormDTO qaFormDTO = new QAFormDTO();
            qaFormDTO.formId = qaForm.getFormId();
            qaFormDTO.formName = qaForm.getFormName();
            qaFormDTO.securityKeyInput = qaForm.getSecurityKeyInput();
            qaFormDTO.securityKeyReport = qaForm.getSecurityKeyReport();
            qaFormDTO.securityKeyQueues = qaForm.getSecurityKeyQueues();
            qaFormDTO.isLocked = qaForm.isLocked();
            qaFormDTO.isEditing = qaForm.isEditing();
            qaFormDTO.comments = qaForm.getComments() != null ? qaForm.getComments() : new ArrayList<>();
            qaFormDTO.formDataId = qaForm.getFormDataId();
            qaFormDTO.isCompiled = qaForm.isCompiled();
            qaFormDTO.callId = qaForm.getCallId();
            qaFormDTO.callTst = qaForm.getCallTst();
            qaFormDTO.caller = qaForm.getCaller();
            qaFormDTO.agent = qaForm.getAgent();
            qaFormDTO.decodedAgent = qaForm.getDecodedAgent();
            qaFormDTO.agentGroupId = qaForm.getAgentGroupId();
            qaFormDTO.queue = qaForm.getQueue();
            qaFormDTO.decodedQueue = qaForm.getDecodedQueue();
            qaFormDTO.statusCode = qaForm.getStatusCode();
            qaFormDTO.decodedStatusCode = qaForm.getDecodedStatusCode();
            qaFormDTO.status = qaForm.getStatus();
            qaFormDTO.graderType = qaForm.getGraderType();
            qaFormDTO.formComment = qaForm.getFormComment();
            qaFormDTO.totSum = qaForm.getTotSum();
            qaFormDTO.totMaxSum = qaForm.getTotMaxSum();
            qaFormDTO.average = qaForm.getAverage();
            qaFormDTO.shortcutPresent = qaForm.isShortcutPresent();

            // Each rating is copied field by field into a new DTO; a null rating list leaves
            // ratings empty.
            if (qaForm.getRatings() != null) {
                for (QARating rating : qaForm.getRatings()) {
                    QARatingDTO ratingDto = new QARatingDTO();
                    ratingDto.rating = rating.rating;
                    ratingDto.range = rating.range;
                    ratingDto.label = rating.label;
                    ratingDto.shortLabel = rating.shortLabel;

                    qaFormDTO.ratings.add(ratingDto);
                }
            }

            // Shared cursor into the flat item list, carried across all sections. Example: with
            // section lengths 2 and 3 and five items, the first section takes items 0 to 1 and the
            // second takes items 2 to 4.
            int i = 0;
            List<QAItem> items = qaForm.getItems();
            // Both lists are needed; if either is null, sections stay empty even when the other
            // has entries.
            if (qaForm.getSections() != null && items != null) {
                for ( QASection section: qaForm.getSections()) {

                    // Untitled sections are skipped, but the item cursor still moves past their
                    // items so that the following sections get their own.
                    if (section.getTitle() == null || section.getTitle().trim().isEmpty()) {
                        // Math.max stops a negative length from moving the cursor backwards.
                        // Example: lengths 2 (untitled) and 3 move the cursor to 2, so the titled
                        // section takes items 2 to 4.
                        i += Math.max(U.cint(section.getLength()), 0);
                        continue;
                    }

                    int nItems = U.cint(section.getLength());

                    // add only sections with at least one item
                    if ( nItems <= 0 )
                        continue;

                    QASectionDTO sectionDto = new QASectionDTO();
                    sectionDto.title = section.getTitle();
                    sectionDto.weight = section.getWeight();
                    sectionDto.average = section.getAverage();
                    sectionDto.sum = section.getSum();

                    // Stops at the section's count or at the end of the items, whichever comes
                    // first. Example: four items and two sections of length 3 give the first
                    // section items 0 to 2 and the second only item 3.
                    for (int j = 0; j < nItems && i < items.size(); j++, i++) {
                        QAItem item = items.get(i);

                        QAItemDTO itemDTO = new QAItemDTO();
                        itemDTO.code = item.code;
                        itemDTO.description = item.description;
                        itemDTO.explanation = item.explanation;
                        itemDTO.valueType = item.valueType;
                        itemDTO.weight = item.weight;
                        itemDTO.status = item.status;
                        itemDTO.statusLabel = item.statusLabel;
                        itemDTO.ddRanges = item.ddRanges;
                        itemDTO.value = item.value;
                        itemDTO.isShortcut = item.isShortcut;
                        itemDTO.isSectionShortcut = item.isSectionShortcut;
                        itemDTO.isMandatory = item.isMandatory;
                        itemDTO.isExtraScore = item.isExtraScore;
                        itemDTO.isNonScoring = item.isNonScoring;
                        itemDTO.na = item.na;
                        itemDTO.hasDependencyRule = item.hasDependencyRule;
                        itemDTO.dependencyRuleStatus = item.dependencyRuleStatus;

                        sectionDto.items.add(itemDTO);
                    }

                    // A titled section is still added with no items when the cursor has already
                    // passed the end of the list.
                    qaFormDTO.sections.add(sectionDto);
                }
            }

            result.add(qaFormDTO);
        }

        return result;
    }
}
