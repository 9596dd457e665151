/*
 * Builds the scoring model behind a QA evaluation popup. It loads a form's items into a row table,
 * takes the entered values, rates each value against four rating bands, works out which items a
 * dependency rule hides, and sums weighted scores per section and for the whole form. Each full
 * init variant first fills the items table, the ratings table and the ten section accumulators. It
 * then parses values, assigns statuses, resolves dependency rules and finally runs commoninit,
 * which relies on the statuses and visibility already being set. Results are read back through
 * render methods that emit JavaScript-style array literals, through section getters, or as a
 * QAForm.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import ch.garlevan.app.queuemetrics.svc.qa.QAForm;
import ch.garlevan.app.queuemetrics.svc.qa.QAItem;
import ch.garlevan.app.queuemetrics.svc.qa.QARating;
import ch.garlevan.app.queuemetrics.svc.qa.QASection;

import it.garlevan.app.queuemetrics.caricamento.QA.QADepRuleAlgExpression;
import it.garlevan.app.queuemetrics.configurazione.QAFormData;
import it.garlevan.app.queuemetrics.configurazione.QAFormInfo;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instances are filled by an init method before any render method or getter is used, since those
 * read the tables that init builds.
 */
public class QAPopupDO {

    /**
     * Pairs a raw entered value with the checkbox flag sent alongside it; insertScoreValue honours
     * the flag only for items whose ITEM_IS_MANDATORY_COL is 0.
     */
    public static class ItemValue {

        private String _value;
        private boolean _mandatory;

        public ItemValue(String value, boolean mandatory) {
            _value = value;
            _mandatory = mandatory;
        }

        public String getValue() {
            return _value;
        }

        public boolean getMandatory() {
            return _mandatory;
        }
    }

    /**
     * Accumulates one section's weighted score sum (numerator) and weight sum (denominator). It
     * also tracks whether every item in the section carries the flag stored in ITEM_MANDATORY_COL,
     * which decides whether the section average shows N/A.
     */
    private static class SectionInfoRow {
        private int numerator;
        private int denominator;
        private int sectionLength;
        private boolean sectionIsNA;

        public SectionInfoRow() {
            numerator = 0;
            denominator = 0;
            sectionLength = 0;
            // Starts as N/A, so a section with no items reports N/A; cumulate can only clear this,
            // and only init sets it back.
            sectionIsNA = true;
        }

        /**
         * Resets the sums and the N/A flag but keeps the section length, which
         * updateSectionsScores needs to find where the section's items end.
         */
        public void init(){
            numerator = 0;
            denominator = 0;
            sectionIsNA = true;
        }

        /**
         * Extra-score items add to the numerator but not to the denominator, so they can lift the
         * average. The N/A flag is ANDed, so one item without the flag clears it for the whole
         * section.
         */
        public void cumulate(int n, int d, boolean isna, boolean isextrascore){
            numerator+=n;
            if (isextrascore==false) {
                denominator += d;
            }
            sectionIsNA &= isna;
        }

        /**
         * Clears only the numerator; the denominator stays, so the section still reports a number
         * (0) rather than N/A.
         */
        public void reset() { numerator = 0;}

        public void setNumeratorVal (int n) {
            numerator = n;
        }

        public int getNumeratorVal() {
            return numerator;
        }

        public void setDenominatorVal (int d) {
            denominator = d;
        }

        public int getDenominatorVal () {
            return denominator;
        }

        /**
         * Returns "N/A" while every counted item had the flag. Otherwise it returns the ratio
         * formatted to NUMBER_PRECISION decimals, using the decoder's number format when one is
         * given. Example: numerator 210 over denominator 3 gives 70.0.
         */
        public String getSectionAverage (LDecoder oDec) {
            String res="N/A";

            if (!sectionIsNA){
                if (oDec!=null)
                    res=U.formattaNumero(getSectionAverage(), NUMBER_PRECISION, oDec);
                else
                    res=U.formattaNumero(getSectionAverage(), NUMBER_PRECISION);
            }
            return res;
        }

        public void setSectionLength(int sectionLength) {
            this.sectionLength = sectionLength;
        }

        public int getSectionLength() {
            return this.sectionLength;
        }

        /**
         * Yields 0 instead of dividing when the denominator is 0; a zero numerator also
         * short-circuits to 0.
         */
        private float getSectionAverage (){
            return numerator!=0 && denominator!=0 ? (float)numerator/denominator : 0;
        }
    }

    /**
     * Matches only runs of ASCII digits, so a sign, a decimal point or surrounding spaces make an
     * entered value invalid.
     */
    final private static Pattern DIGIT_PATTERN = Pattern.compile("^\\d*$");
    /**
     * Number of decimal places used when formatting averages.
     */
    final private static int NUMBER_PRECISION = 1;
    /**
     * Column layout of ltLimits, which has one row per rating band in the order of the *_ROW
     * constants below.
     */
    final private static int LIMITS_VALUE_COL = 0;
    final private static int LIMITS_VALUE_RANGE_COL = 1;
    final private static int LIMITS_STRING_COL = 2;
    final private static int LIMITS_ITEMS_COL = 3;
    final private static int LIMITS_VISIBILITY_COL = 4;
    final private static int LIMITS_SHORTSTRING_COL = 5;
    final private static int LIMITS_ISSUE_ROW = 0;
    final private static int LIMITS_REQIM_ROW = 1;
    final private static int LIMITS_MEETEX_ROW = 2;
    final private static int LIMITS_EXCEED_ROW = 3;

    /**
     * Column layout of ltItemsData, one row per item in form order. asQAForm reads these same
     * columns by raw number, so the numbering must stay in step with it.
     */
    final private static int ITEM_CODE_COL = 0;
    final private static int ITEM_WEIGHT_COL = 1;
    final private static int ITEM_SHORTCUT_COL = 2;
    final private static int ITEM_STATUS_COL = 3;
    final private static int ITEM_STATUS_CODE_COL = 4;
    final private static int ITEM_STATUS_COLOR_COL = 5;
    final private static int ITEM_VALUE_COL = 6;
    /**
     * Holds the per-item checkbox flag (1 or 0) written by insertScoreValue. asQAForm exports this
     * column as the item's N/A flag and ITEM_IS_MANDATORY_COL as its mandatory flag.
     */
    final private static int ITEM_MANDATORY_COL = 7;
    final private static int ITEM_IS_MANDATORY_COL = 8;
    final private static int ITEM_DEPENDENT_RULE_SET_COL = 9;
    final private static int ITEM_DEPENDENT_STATUS_COL = 10;
    final private static int ITEM_BACKGROUND_COLOR_COL = 11;
    final private static int ITEM_POS_COL = 12;
    final private static int ITEM_IS_EXTRASCORE_COL = 13;
    final private static int ITEM_IS_NONSCORING_COL = 14;
    final private static int ITEM_SESSION_SHORTCUT_COL = 15;
    final private static int ITEM_TYPE =16;
    final private static int ITEM_RANGES=17;
    final private static int ITEM_ERROR=18;

    /**
     * Codes written to ITEM_STATUS_CODE_COL; 1 to 4 follow the band rows in order, and 0 is
     * treated as unrated by the shortcut, dependency and completion checks.
     */
    final private static int ITEM_STATUS_UNKNOWN = 0;
    final private static int ITEM_STATUS_ISSUE = 1;
    final private static int ITEM_STATUS_REQIM = 2;
    final private static int ITEM_STATUS_MEETEX = 3;
    final private static int ITEM_STATUS_EXCEED = 4;

    private LDecoder oDec = null;
    private LUser oU = null;
    /**
     * Four rows, issue to exceed, each holding the band's upper bound, range text, label, item
     * count, visibility flag and short label.
     */
    final private LTable ltLimits = new LTable();
    /**
     * Ten fixed section slots. The section loops always run over all ten, so initSectionsInfo must
     * have filled every slot before commoninit or any section renderer runs.
     */
    final private SectionInfoRow[] sectionsInfo = new SectionInfoRow[10];
    final private LTable ltItemsData = new LTable();
    /**
     * One row per item whose entered value was rejected, with columns ITEM_CODE and ITEM_ERROR;
     * filled by checkForFormCompleted.
     */
    final private LTitledTable ltItemsError=new LTitledTable();
    /**
     * Maps an item code to its row in ltItemsData, stored as a Long. Rebuilt by updateItemsData
     * and used to find the item a dependency rule refers to; lookups are case-sensitive.
     */
    private HashMap itemCodeToPosition = new HashMap();
    /**
     * Once true, total score and average are reported as 0; updateSectionsScores can set it but
     * never clears it.
     */
    private boolean boShortcutPresent = false;
    /**
     * When false, parseInputDataValues ignores entered values and section sums come from stored
     * data instead of being recomputed.
     */
    private boolean boInputMode = false;
    private boolean boFormCompleted = false;
    private boolean boFormDeleted = false;
    private int totalScore=0;
    private int maxTotalScore=0;
    private float totalAvg=0;

    /**
     * Used when values arrive as a map of item code to ItemValue, with items, sections and ratings
     * coming from the form data. The steps keep this order because each one reads columns the
     * previous one wrote.
     */
    public void init (QAFormData formData, HashMap<String, ItemValue> formItemsValues, LDecoder oDec) {
        this.oDec = oDec;
        initByFormData(formData);
        parseInputDataValues(formItemsValues);
        updateItemsValueAndStatus();
        updateDependentItemsStatuses(formData.getDependentRuleInfo());
        commoninit();
    }

    /**
     * Like the map variant, but reads entered values from QAE_item_ context keys. When a user is
     * given, completion also requires that user's QA_TRACK key.
     */
    public void init (QAFormData formData, LContext context, LDecoder oDec, LUser oU) {
        this.oDec = oDec;
        this.oU = oU;
        initByFormData(formData);
        parseInputDataValuesFromContext(context);
        updateItemsValueAndStatus();
        updateDependentItemsStatuses(formData.getDependentRuleInfo());
        commoninit();
    }

    /**
     * Builds everything from context keys alone, including ratings visibility, non-scoring flags
     * and dependency rules.
     */
    public void init (LContext context, LDecoder oDec, LUser oU) {
        this.oDec = oDec;
        this.oU = oU;
        String sMode=context.getS("QAE_mode");
        // Modes I, U and T count as input mode; any other value, including an empty one, is
        // read-only.
        boInputMode=sMode.equalsIgnoreCase("I") || sMode.equalsIgnoreCase("U") || sMode.equalsIgnoreCase("T");
        // FormDeleted is set only by the text "true", in any case; shortcutPresent only by "1".
        boFormDeleted=context.getS("QAE_FormDeleted").equalsIgnoreCase("true");
        boShortcutPresent = context.getS("QAE_shortcutPresent").compareToIgnoreCase("1")==0;
        // Items must be loaded first, because the extra-score, non-scoring and section steps below
        // all walk ltItemsData.
        updateItemsData(context.getLt("QAE_ltDat"));
        loadExtraScoreInfo(context.getLt("QAE_ExtraScoreInfo"));
        loadNonScoringInfo(context.getLt("QAE_NonScoringInfo"));
        // In input mode an empty table replaces the stored sums, since updateSectionsScores
        // recomputes every section from the entered values.
        initSectionsInfo(context.getLt("QAE_ltSectLengths"), boInputMode ? new LTable() : context.getLt("QAE_ltSectionSumsAndWeights"));
        populateLimitsInfo(generateLimitsTableFromContext(context));
        initLimitsVisibility(generateLimitsVisibilityTableFromContext(context));
        parseInputDataValuesFromContext(context);
        updateItemsValueAndStatus();
        updateDependentItemsStatuses(context.getLt("QAE_DepRuleInfo"));
        commoninit();
    }

    /**
     * Fills only the ratings table, so only the limit renderers have data; the item and section
     * methods need a full init.
     */
    public void initForRatingsDisplay (LContext context, LDecoder oDec, LUser oU) {
        this.oDec = oDec;
        this.oU = oU;
        boInputMode = true;
        populateLimitsInfo(generateLimitsTableFromContext(context));
        initLimitsVisibility(generateLimitsVisibilityTableFromContext(context));
    }

    private void initByFormData(QAFormData formData) {
        // Read-only forms keep the values stored in the form data; only editable ones accept new
        // input.
        boInputMode = !formData.getInputModeReadOnly();
        boShortcutPresent = formData.shortcutPresent();
        updateItemsData(formData.getFormItemsData());
        loadExtraScoreInfo(formData.getExtraScoreItemsInfo());
        initSectionsInfo(formData.getSectionLengths(), formData.getSectionSumsAndWeights());
        populateLimitsInfo(formData.getRatings());
    }

    /**
     * Section sums must come first because they feed the totals. countIssues, the max score and
     * the completion check depend on the statuses and visibility the caller set before this runs.
     */
    private void commoninit() {
        updateSectionsScores();
        countIssues();
        calculateTotalScoreAndAvg();
        calculateMaxTotalScore();
        checkForFormCompleted();
    }

    /**
     * Expects the section lengths in row 0, one column per section, and the stored sums in row 0
     * as pairs: column 2i holds section i's numerator and 2i+1 its denominator. Items are assigned
     * to sections consecutively, so lengths 3 and 2 give rows 0-2 to the first section and rows
     * 3-4 to the second.
     */
    private void initSectionsInfo (LTable ltSectionLengths, LTable ltSectionSumsAndWeights) {
        int itemPos = 0;
        for (int sectionIdx=0; sectionIdx < ltSectionLengths.nCols(); sectionIdx++) {
            SectionInfoRow sect = new SectionInfoRow();
            sectionsInfo[sectionIdx] = sect;
            sect.setNumeratorVal(ltSectionSumsAndWeights.getI(0, sectionIdx*2));
            sect.setDenominatorVal(ltSectionSumsAndWeights.getI(0, sectionIdx*2+1));
            sect.setSectionLength(ltSectionLengths.getI(0, sectionIdx));

            for (int itemRow=0; itemRow < sect.getSectionLength(); itemRow++){
                // Passes zero score and weight, so this pass only works out each section's N/A
                // state from its items' ITEM_MANDATORY_COL flags.
                sect.cumulate(0,0, ltItemsData.getI(itemPos, ITEM_MANDATORY_COL)!=0, ltItemsData.getI(itemPos, ITEM_IS_EXTRASCORE_COL)!=0);
                itemPos++;
            }
        }
    }

    public LTitledTable getLtItemsError() {
        return ltItemsError;
    }

    /**
     * Reads the four bands from keys QAE_r1 to QAE_r4, each with its _label and _labelshort
     * companion.
     */
    private LTable generateLimitsTableFromContext(LContext context) {
        LTable lt = new LTable();

        // columns: value, label, short label (as read by populateLimitsInfo)
        for (int i=0; i<4; i++) {
            lt.putS(i, 0, context.getS("QAE_r"+(i+1)));
            lt.putS(i, 1, context.getS("QAE_r"+(i+1)+"_label"));
            lt.putS(i, 2, context.getS("QAE_r"+(i+1)+"_labelshort"));
        }

        return lt;
    }

    /**
     * Input rows 0-3 give each band's upper bound, label and short label. Each range starts one
     * above the previous bound: bounds 40, 60, 80 and 100 give "0 - 40", "41 - 60", "61 - 80" and
     * "81 - 100".
     */
    private void populateLimitsInfo(LTable ltLim) {
        String r1Val = ltLim.getS(0, 0);
        String r2Val = ltLim.getS(1, 0);
        String r3Val = ltLim.getS(2, 0);
        String r4Val = ltLim.getS(3, 0);

        // Limits values
        ltLimits.putS(LIMITS_ISSUE_ROW, LIMITS_VALUE_COL, r1Val);
        ltLimits.putS(LIMITS_ISSUE_ROW, LIMITS_VALUE_RANGE_COL, "0 - " + r1Val);
        ltLimits.putS(LIMITS_REQIM_ROW, LIMITS_VALUE_COL, r2Val);
        ltLimits.putS(LIMITS_REQIM_ROW, LIMITS_VALUE_RANGE_COL, U.cint(r1Val) + 1 + " - " + r2Val);
        ltLimits.putS(LIMITS_MEETEX_ROW, LIMITS_VALUE_COL, r3Val);
        ltLimits.putS(LIMITS_MEETEX_ROW, LIMITS_VALUE_RANGE_COL, U.cint(r2Val) + 1 + " - " + r3Val);
        // The top band's stored bound is always 100, whatever the fourth input value is. That
        // value only appears in the range text, while calculateMaxTotalScore uses this 100 as the
        // per-item maximum.
        ltLimits.putS(LIMITS_EXCEED_ROW, LIMITS_VALUE_COL, "100");
        ltLimits.putS(LIMITS_EXCEED_ROW, LIMITS_VALUE_RANGE_COL, U.cint(r3Val) + 1 + " - " + r4Val);

        // Limits strings
        ltLimits.putS(LIMITS_ISSUE_ROW, LIMITS_STRING_COL, ltLim.getS(0, 1));
        ltLimits.putS(LIMITS_REQIM_ROW, LIMITS_STRING_COL, ltLim.getS(1, 1));
        ltLimits.putS(LIMITS_MEETEX_ROW, LIMITS_STRING_COL, ltLim.getS(2, 1));
        ltLimits.putS(LIMITS_EXCEED_ROW, LIMITS_STRING_COL, ltLim.getS(3, 1));

        // Limits short strings
        ltLimits.putS(LIMITS_ISSUE_ROW, LIMITS_SHORTSTRING_COL, ltLim.getS(0, 2));
        ltLimits.putS(LIMITS_REQIM_ROW, LIMITS_SHORTSTRING_COL, ltLim.getS(1, 2));
        ltLimits.putS(LIMITS_MEETEX_ROW, LIMITS_SHORTSTRING_COL, ltLim.getS(2, 2));
        ltLimits.putS(LIMITS_EXCEED_ROW, LIMITS_SHORTSTRING_COL, ltLim.getS(3, 2));


        // limits visibilty status
        ltLimits.putS(LIMITS_ISSUE_ROW, LIMITS_VISIBILITY_COL,"true");
        ltLimits.putS(LIMITS_REQIM_ROW, LIMITS_VISIBILITY_COL,"true");
        ltLimits.putS(LIMITS_MEETEX_ROW, LIMITS_VISIBILITY_COL,"true");
        ltLimits.putS(LIMITS_EXCEED_ROW, LIMITS_VISIBILITY_COL,"true");
    }

    private LTable generateLimitsVisibilityTableFromContext(LContext context) {
        LTable lt = new LTable();

        String visibleGroupsString = context.getS("QAE_VisibleGroups");

        // Expects exactly four characters, one per band in issue-to-exceed order; any other length
        // makes all bands visible.
        if (visibleGroupsString.length()!=4) {
            visibleGroupsString="YYYY";
        }

        // After upper-casing, only 'Y' means visible, so "yNyx" gives true, false, true, false.
        visibleGroupsString = visibleGroupsString.toUpperCase();
        lt.putS(0, 0, visibleGroupsString.charAt(0)=='Y'? "true" : "false");
        lt.putS(0, 1, visibleGroupsString.charAt(1)=='Y'? "true" : "false");
        lt.putS(0, 2, visibleGroupsString.charAt(2)=='Y'? "true" : "false");
        lt.putS(0, 3, visibleGroupsString.charAt(3)=='Y'? "true" : "false");

        return lt;
    }

    /**
     * A null table leaves the all-visible defaults set by populateLimitsInfo in place.
     */
    private void initLimitsVisibility(LTable lt) {
        if (lt==null) {
            return;
        }
        ltLimits.putS(LIMITS_ISSUE_ROW, LIMITS_VISIBILITY_COL,lt.getS(0, 0));
        ltLimits.putS(LIMITS_REQIM_ROW, LIMITS_VISIBILITY_COL,lt.getS(0, 1));
        ltLimits.putS(LIMITS_MEETEX_ROW, LIMITS_VISIBILITY_COL,lt.getS(0, 2));
        ltLimits.putS(LIMITS_EXCEED_ROW, LIMITS_VISIBILITY_COL,lt.getS(0, 3));
    }

    /**
     * Recomputes each section's weighted sum from the entered values; in read-only mode the stored
     * sums loaded by initSectionsInfo are kept.
     */
    private void updateSectionsScores() {

        if (this.boInputMode == false)
            return;

        /*
        Update sections score and weights
         */
        int itemPos = 0;
        for (int sectIdx = 0; sectIdx<10; sectIdx++) {

            // A section's items are contiguous, so itemPos carries over from the previous section
            // and the end is its start plus the section length.
            int sectionEndPos = sectionsInfo[sectIdx].getSectionLength()+itemPos;

            sectionsInfo[sectIdx].init();

            /*
            check for shortcuts
             */
            boolean sessionShorcutFound=false;
            for (int itemRow=itemPos; itemRow < sectionEndPos; itemRow++) {
                int value = ltItemsData.getI(itemRow, ITEM_VALUE_COL);
                int status = ltItemsData.getI(itemRow, ITEM_STATUS_CODE_COL);
                int weight = ltItemsData.getI(itemRow, ITEM_WEIGHT_COL);
                int shortcut = ltItemsData.getI(itemRow, ITEM_SHORTCUT_COL);
                int sessionShortcut=ltItemsData.getI(itemRow, ITEM_SESSION_SHORTCUT_COL);
                boolean IsMandatory = ltItemsData.getI(itemRow, ITEM_MANDATORY_COL)!=0;
                boolean dependentRuleIsSet = ltItemsData.getI(itemRow, ITEM_DEPENDENT_RULE_SET_COL)!=0;
                boolean dependentRuleStatus = ltItemsData.getI(itemRow, ITEM_DEPENDENT_STATUS_COL)!=0;
                boolean visibleItem = !dependentRuleIsSet || dependentRuleStatus;
                boolean extraScore = ltItemsData.getI(itemRow, ITEM_IS_EXTRASCORE_COL)!=0;
                boolean nonScoring = ltItemsData.getI(itemRow, ITEM_IS_NONSCORING_COL)!=0;

                // A shortcut item trips the form-wide shortcut when it is rated, lacks the
                // ITEM_MANDATORY_COL flag, is scoring, and has a value at or below the first
                // band's bound. With a bound of 40, a score of 35 trips it and a score of 41 does
                // not.
                if ((shortcut!=0) && (status!=ITEM_STATUS_UNKNOWN) && (!IsMandatory) && !nonScoring && (value<= ltLimits.getI(LIMITS_ISSUE_ROW, LIMITS_VALUE_COL)) ) {
                    boShortcutPresent = true;
                }

                // Same test for a session shortcut, whose effect stays within this section.
                if ((sessionShortcut!=0) && (status!=ITEM_STATUS_UNKNOWN) && (!IsMandatory) && !nonScoring && (value<= ltLimits.getI(LIMITS_ISSUE_ROW, LIMITS_VALUE_COL)) ) {
                    sessionShorcutFound = true;
                }

                // A zero weight keeps flagged, hidden and non-scoring items out of both sums while
                // still recording their N/A state.
                if (IsMandatory || !visibleItem || nonScoring) {
                    weight = 0;
                }

                // Example: values 80 and 50 with weights 2 and 1 add 210 to the numerator and 3 to
                // the denominator, an average of 70.
                sectionsInfo[sectIdx].cumulate(value * weight, weight, IsMandatory, extraScore);

                itemPos++;
            }

            // A session shortcut drops the section score to 0 but keeps its weight, so the section
            // still counts in the overall denominator.
            if (sessionShorcutFound){
                sectionsInfo[sectIdx].reset();
            }
        }




    }

    /**
     * Builds a JavaScript array of double-quoted strings with one element per table row, such as
     * ["a","b"]; a table with no rows gives [].
     */
    private String renderArrayFromTable(LTable lt, int col) {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for (int row=0; row<lt.numRows(); row++) {
            sb.append("\"");
            appendJsStringContent(sb, lt.getS(row, col));
            sb.append("\"");
            if (row<lt.numRows()-1) {
                sb.append(",");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Control characters, quotes, apostrophes, backslashes, angle brackets, ampersands, slashes
     * and the two Unicode line and paragraph separators are written as backslash-u escapes with
     * four hex digits, so these characters never appear literally. A null string adds nothing,
     * which leaves an empty literal.
     */
    private static void appendJsStringContent(StringBuffer sb, String s) {
        if (s == null) {
            return;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>'
                    || c == '&' || c == '/' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
    }

    /**
     * Same array shape with unquoted integers, such as [3,2,0].
     */
    private String renderIntArrayFromTable(LTable lt, int col) {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for (int row=0; row<lt.numRows(); row++) {
            sb.append(lt.getI(row, col));
            if (row<lt.numRows()-1) {
                sb.append(",");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Turns upper bounds into [min,max] pairs, where each min is the previous bound plus one.
     * Bounds 40, 60, 80 and 100 give [ [0,40], [41,60], [61,80], [81,100] ].
     */
    private String renderRatingsBoundariesAsPairArray(LTable lt, int col) {

        StringBuffer sb = new StringBuffer();
        sb.append("[ ");
        for (int row=0; row<lt.numRows(); row++) {
            int min = row==0?0:lt.getI(row-1, col)+1;
            int max = lt.getI(row, col);
            sb.append("[").append(min).append(",").append(max).append("]");
            if (row!=lt.numRows()-1) {
                sb.append(",");
            }
            sb.append(" ");
        }
        sb.append("]");

        return sb.toString();
    }

    private String renderRatingsGroupVisibilityAsArray(LTable lt, int col) {

        StringBuffer sb = new StringBuffer();
        sb.append("[ ");
        for (int row=0; row<lt.numRows(); row++) {
            String visible = lt.getS(row, col);
            // Flags are written unquoted; an empty flag, or any value other than true or false in
            // any case, is written as true.
            if (visible.isEmpty() || (visible.compareToIgnoreCase("false")!=0) && (visible.compareToIgnoreCase("true")!=0)) {
                visible="true";
            }
            sb.append(visible);
            if (row!=lt.numRows()-1) {
                sb.append(",");
            }
            sb.append(" ");
        }
        sb.append("]");

        return sb.toString();
    }

    /**
     * Source columns are 1 code, 3 value, 4 checkbox flag, 5 type, 6 ranges, 7 weight, 8 shortcut,
     * 9 mandatory and 10 session shortcut. Rows with an empty code are dropped and the rest are
     * renumbered, so ITEM_POS_COL holds the compacted index, not the source row.
     */
    private void updateItemsData (LTable lt) {

        int out_row = 0;
        for (int row=0; row<lt.numRows(); row++) {
            String itemCode = lt.getS(row, 1);
            if (!itemCode.isEmpty()) {
                ltItemsData.putS(out_row, ITEM_CODE_COL, itemCode);
                ltItemsData.putI(out_row, ITEM_POS_COL, out_row);
                ltItemsData.putS(out_row, ITEM_WEIGHT_COL, lt.getS(row, 7));
                // Shortcut flags are normalised to "1" or "0", so the later checks and asQAForm
                // can compare against 1.
                ltItemsData.putS(out_row, ITEM_SHORTCUT_COL, lt.getI(row, 8)!=0 ? "1" : "0");
                ltItemsData.putS(out_row, ITEM_VALUE_COL, lt.getS(row, 3));
                ltItemsData.putS(out_row, ITEM_MANDATORY_COL, lt.getS(row, 4));
                ltItemsData.putS(out_row, ITEM_IS_MANDATORY_COL, lt.getS(row, 9));
                ltItemsData.putS(out_row, ITEM_SESSION_SHORTCUT_COL, lt.getI(row, 10)!=0 ? "1" : "0");
                ltItemsData.putS(out_row, ITEM_TYPE, lt.getS(row, 5));
                ltItemsData.putS(out_row, ITEM_RANGES, lt.getS(row, 6));
                out_row++;
            }
        }

        // If a code appears twice, the map keeps the later row's position.
        itemCodeToPosition = new HashMap(ltItemsData.numRows());
        for (int row = 0; row < ltItemsData.numRows(); row++) {
            String itemCode = ltItemsData.getS(row, ITEM_CODE_COL);
            int itemPos = ltItemsData.getI(row, ITEM_POS_COL);
            itemCodeToPosition.put(itemCode, new Long(itemPos));
        }

    }

    private void parseInputDataValues(HashMap<String, ItemValue> map) {

        // The method is skipped in read-only mode or without a map. Codes match case-insensitively
        // and only the first matching row is updated. Items missing from the map are never passed
        // to insertScoreValue and keep the values loaded from the form.
        if (this.boInputMode==false || map==null)
            return;

        /*
        Only the item values are taken from the input; weights, names and shortcuts are kept.
         */
        for (Iterator itKeys = map.keySet().iterator(); itKeys.hasNext(); ) {
            String itemCode = (String) itKeys.next();
            ItemValue itemValue = map.get(itemCode);

            if (itemValue==null) {
                continue;
            }


            for (int row = 0; row < ltItemsData.numRows(); row++) {
                if (ltItemsData.getS(row, ITEM_CODE_COL).compareToIgnoreCase(itemCode)==0) {
                    insertScoreValue(row, itemValue.getValue(), itemValue.getMandatory() && ltItemsData.getI(row, ITEM_IS_MANDATORY_COL)==0, ltItemsData.getI(row, ITEM_IS_EXTRASCORE_COL)!=0);
                    break;
                }
            }
        }

    }

    /**
     * Unlike the map variant, this runs in any mode and rewrites every item, so an item with
     * nothing under its QAE_item_ key ends up with an empty value. The checkbox counts as set when
     * the QAE_item_mdty_ key holds "true" or "on", in any case.
     */
    private void parseInputDataValuesFromContext(LContext context) {

        if (context==null) {
            return;
        }

        /*
        Only the item values are taken from the input; weights, names and shortcuts are kept.
         */

        for (int row = 0; row < ltItemsData.numRows(); row++) {
            String sInputName = "QAE_item_" + ltItemsData.getS(row, 0);
            String sInputNameMandatory = "QAE_item_mdty_" + ltItemsData.getS(row, 0);
            insertScoreValue(row, context.getS(sInputName), (!(context.getS(sInputNameMandatory).compareToIgnoreCase("true")!=0 && context.getS(sInputNameMandatory).compareToIgnoreCase("on") !=0 )) && ltItemsData.getI(row, ITEM_IS_MANDATORY_COL)==0 , ltItemsData.getI(row, ITEM_IS_EXTRASCORE_COL)!=0); //the item is mandatory only for non mandatory items
        }

    }

    /**
     * Stores the value, an error text and the checkbox flag. A blank value stays empty and is an
     * error only for items with ITEM_IS_MANDATORY_COL set, because the checkbox is always clear
     * for those. Otherwise the value must be all digits in 0 to 100, or 0 to 120 for extra-score
     * items. "85" is stored as 85, "130" on a normal item gets the range error, and "8.5" or "-3"
     * get the number error; rejected values are stored empty.
     */
    private void insertScoreValue (int row, String sVal, boolean IsMandatory, boolean extraScore) {

        String value = "";
        String error = "";

        if ((sVal == null) || (sVal.trim().isEmpty())) {
            if ((ltItemsData.getI(row, ITEM_IS_MANDATORY_COL) != 0) && (!IsMandatory)) {
                error = "Value should be a number";
            }
        } else {

            // Assume failure until the text passes both the digit and the range check.
            error = "Value should be a number";

            Matcher m = DIGIT_PATTERN.matcher(sVal);
            if (m.matches()) {

                int numVal = U.cint(sVal);
                int maxVal = extraScore ? 120: 100;

                if ((numVal >= 0) && (numVal <= maxVal)) {
                    value = Str.s(numVal);
                    error = "";
                } else {
                    error = String.format("Value should be a number between 0 and %d",maxVal);
                }
            }

        }

        ltItemsData.putS(row, ITEM_VALUE_COL, value);
        ltItemsData.putS(row, ITEM_ERROR, error);
        ltItemsData.putI(row, ITEM_MANDATORY_COL, IsMandatory ? 1 : 0);
    }

    /**
     * Rates each item that has a value and no checkbox flag against the band bounds, lowest first.
     * With bounds 40, 60 and 80, a value of 55 lands in the second band: label REQIM, colour
     * darkorange, code 2. Non-scoring items get a blank label but keep the colour and code.
     */
    private void updateItemsValueAndStatus() {
        for (int row = 0; row < ltItemsData.numRows(); row++) {
            String status = "";
            String color = "";

            int val = 0;
            boolean IsNonScoring = ltItemsData.getI(row, ITEM_IS_NONSCORING_COL)!=0;

            String value = ltItemsData.getS (row, ITEM_VALUE_COL);
            if ((!value.isEmpty()) && (ltItemsData.getI(row, ITEM_MANDATORY_COL)!=1))  {

                val = ltItemsData.getI(row, ITEM_VALUE_COL);

                if (val <= ltLimits.getI(LIMITS_ISSUE_ROW, LIMITS_VALUE_COL)) {
                    status = ltLimits.getS(LIMITS_ISSUE_ROW, LIMITS_STRING_COL);
                    color = "red";
                    val = ITEM_STATUS_ISSUE;
                } else if (val <= ltLimits.getI(LIMITS_REQIM_ROW, LIMITS_VALUE_COL)){
                    status = ltLimits.getS(LIMITS_REQIM_ROW, LIMITS_STRING_COL);
                    color = "darkorange";
                    val = ITEM_STATUS_REQIM;
                } else  if (val <= ltLimits.getI(LIMITS_MEETEX_ROW, LIMITS_VALUE_COL)) {
                    status = ltLimits.getS(LIMITS_MEETEX_ROW, LIMITS_STRING_COL);
                    color = "blue";
                    val = ITEM_STATUS_MEETEX;
                } else {
                    status  = ltLimits.getS(LIMITS_EXCEED_ROW, LIMITS_STRING_COL);
                    color = "green";
                    val = ITEM_STATUS_EXCEED;
                }

                if (IsNonScoring) {
                    status = "&nbsp;";
                }

                ltItemsData.putS(row, ITEM_STATUS_COL, status);
                ltItemsData.putI(row, ITEM_STATUS_CODE_COL, val);
                ltItemsData.putS(row, ITEM_STATUS_COLOR_COL, color);


            } else {

                // With no value, or with the checkbox flag, the label is "?" and the colour black;
                // the status code is not written in this branch.
                status = "?";
                if (IsNonScoring) {
                    status = "&nbsp;";
                }

                ltItemsData.putS(row, ITEM_STATUS_COL, status);
                ltItemsData.putS(row, ITEM_STATUS_COLOR_COL, "black");
            }

            // The background is yellow only for an item still waiting for input, meaning it has no
            // value and no checkbox flag.
            color = "yellow";
            if (!value.isEmpty() ||  (ltItemsData.getI(row, ITEM_MANDATORY_COL)==1)) {
                color = "transparent";
            }

            ltItemsData.putS(row, ITEM_BACKGROUND_COLOR_COL, color);
        }
    }

    private void countIssues() {

        /*
        count the visible scoring items per rating
         */
        for (int row = 0; row < ltItemsData.numRows(); row++) {
            if (ltItemsData.getI(row, ITEM_IS_NONSCORING_COL)!=0)
                continue;

            boolean dependentRuleIsSet = ltItemsData.getI(row, ITEM_DEPENDENT_RULE_SET_COL)!=0;
            boolean dependentRuleStatus = ltItemsData.getI(row, ITEM_DEPENDENT_STATUS_COL)!=0;
            boolean visibleItem = !dependentRuleIsSet || dependentRuleStatus;

            if (!visibleItem)
                continue;

            // Status 0 falls to the default branch, so unrated items are not counted in any band.
            int val=ltItemsData.getI(row, ITEM_STATUS_CODE_COL);

            switch (val) {
                case ITEM_STATUS_ISSUE:
                    ltLimits.putI(LIMITS_ISSUE_ROW, LIMITS_ITEMS_COL, ltLimits.getI(LIMITS_ISSUE_ROW, LIMITS_ITEMS_COL)+1);
                    break;
                case ITEM_STATUS_REQIM:
                    ltLimits.putI(LIMITS_REQIM_ROW, LIMITS_ITEMS_COL, ltLimits.getI(LIMITS_REQIM_ROW, LIMITS_ITEMS_COL)+1);
                    break;
                case ITEM_STATUS_MEETEX:
                    ltLimits.putI(LIMITS_MEETEX_ROW, LIMITS_ITEMS_COL, ltLimits.getI(LIMITS_MEETEX_ROW, LIMITS_ITEMS_COL)+1);
                    break;
                case ITEM_STATUS_EXCEED:
                    ltLimits.putI(LIMITS_EXCEED_ROW, LIMITS_ITEMS_COL, ltLimits.getI(LIMITS_EXCEED_ROW, LIMITS_ITEMS_COL)+1);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Marks an item as extra-score when its extrascore attribute is exactly "1" or "true" in any
     * case; other items keep whatever the column already held.
     */
    private void loadExtraScoreInfo (LTable ltExtraScoreInfo) {
        QAFormInfo qaFormInfo = new QAFormInfo();
        qaFormInfo.loadItemsAttributes(ltExtraScoreInfo, "extrascore");

        for (int row=0; row<ltItemsData.numRows(); row++) {
            String itemCode = ltItemsData.getS(row,0);
            String attribute =  qaFormInfo.fetchItemAttribute (itemCode,"extrascore");
            if ((attribute.compareTo("1")==0) || (attribute.compareToIgnoreCase("true")==0)) {
                ltItemsData.putS(row, ITEM_IS_EXTRASCORE_COL, "1");
            }
        }

    }

    /**
     * Same lookup for the nonscoring attribute. A non-scoring item also loses both shortcut flags.
     */
    private void loadNonScoringInfo (LTable ltNonScoringInfo){
        QAFormInfo qaFormInfo = new QAFormInfo();
        qaFormInfo.loadItemsAttributes(ltNonScoringInfo, "nonscoring");

        for (int row=0; row<ltItemsData.numRows(); row++) {
            String itemCode = ltItemsData.getS(row,0);
            String attribute =  qaFormInfo.fetchItemAttribute (itemCode,"nonscoring");
            if ((attribute.compareTo("1")==0) || (attribute.compareToIgnoreCase("true")==0)) {
                ltItemsData.putS(row, ITEM_IS_NONSCORING_COL, "1");
                ltItemsData.putS(row, ITEM_SHORTCUT_COL, "0");
                ltItemsData.putS(row, ITEM_SESSION_SHORTCUT_COL, "0");
            }
        }
    }

    /**
     * Every item starts visible with no rule. An item gets a rule only if its rule text compiles
     * and names a known item. It is then visible when that item is rated, the item's value passes
     * the rule, and the named item's own chain passes too. Must run after statuses are assigned,
     * since it reads ITEM_STATUS_CODE_COL.
     */
    private void updateDependentItemsStatuses (LTable ltDependentItems) {
        QAFormInfo qaFormInfo = new QAFormInfo();
        qaFormInfo.loadItemsAttributes (ltDependentItems, "rule");

        for (int row=0; row < ltItemsData.numRows(); row++ ) {
            ltItemsData.putI(row, ITEM_DEPENDENT_STATUS_COL, 1);
            ltItemsData.putI(row, ITEM_DEPENDENT_RULE_SET_COL, 0);

            String itemCode = ltItemsData.getS(row, 0);

            String rule = qaFormInfo.fetchItemAttribute(itemCode, "rule");
            boolean errorCompilingRule = false;
            QADepRuleAlgExpression qaDepRuleAlg = new QADepRuleAlgExpression ();
            try {
                qaDepRuleAlg.impostaEspr(rule, 0);
            } catch (TechException e) {
                errorCompilingRule=true;
            }

            String leftItemcode = qaDepRuleAlg.getItemCodeToken();
            // An unparsable rule, or one naming an unknown item, leaves the item unconditionally
            // visible.
            if (errorCompilingRule || !itemCodeToPosition.containsKey(leftItemcode)) {
                continue;
            }
            ltItemsData.putI(row, ITEM_DEPENDENT_RULE_SET_COL, 1);

            int leftItemPos = ((Long)itemCodeToPosition.get(leftItemcode)).intValue();
            int leftItemVal = ltItemsData.getI(leftItemPos, ITEM_VALUE_COL);

            boolean qaDepRuleStatus = (ltItemsData.getI(leftItemPos, ITEM_STATUS_CODE_COL)!=0) &&  qaDepRuleAlg.withVal(leftItemVal);

            if (qaDepRuleStatus) {
                qaDepRuleStatus &= checkDependentItemsTreeStatus(leftItemcode, qaFormInfo,0);
            }
            ltItemsData.putI(row, ITEM_DEPENDENT_STATUS_COL, qaDepRuleStatus ? 1 : 0);
        }
    }

    /**
     * Walks up the chain of rules starting at the given item. An item with no usable rule ends the
     * chain as passing, while an unrated referenced item or a failed rule ends it as failing.
     * Example: if C depends on B and B depends on A, C is visible only if B is rated and passes
     * C's rule, A is rated and passes B's rule, and A has no usable rule of its own.
     */
    private boolean checkDependentItemsTreeStatus(String rightItemCode, QAFormInfo qaFormInfo, int recursionLevel) {

        // A chain longer than 100 links, which includes any loop of rules, counts as failing.
        if (recursionLevel>=100){
            return false;
        }

        String rule = qaFormInfo.fetchItemAttribute (rightItemCode, "rule");
        QADepRuleAlgExpression qaDepRuleAlg = new QADepRuleAlgExpression ();

        boolean ruleCompilationError = false;
        try {
            qaDepRuleAlg.impostaEspr(rule, 0);
        } catch (TechException e) {
            ruleCompilationError = true;
        }

        String leftItemCode = qaDepRuleAlg.getItemCodeToken();
        if (ruleCompilationError || !itemCodeToPosition.containsKey(leftItemCode)) {
            return true;
        }

        int leftItemPos = ((Long)itemCodeToPosition.get(leftItemCode)).intValue();
        int value = ltItemsData.getI(leftItemPos, ITEM_VALUE_COL);

        /* A left item without a status fails the dependency chain */
        if (ltItemsData.getI(leftItemPos, ITEM_STATUS_CODE_COL)==0) {
            return  false;
        }

        if (!qaDepRuleAlg.withVal(value)) {
            return false;
        }

        return checkDependentItemsTreeStatus(leftItemCode, qaFormInfo, recursionLevel+1);
    }


    /**
     * Adds up the ten section sums and divides the total numerator by the total denominator. Sums
     * 210 and 150 with weights 3 and 2 give a total score of 360 and an average of 72.0; with no
     * weights the average stays 0.
     */
    private void calculateTotalScoreAndAvg() {

        totalScore = 0;
        totalAvg =0;

        /*
        If a shortcut was found no need to calculate score and average
         */
        if (boShortcutPresent)
            return;

        int totalNumerator = 0;
        int totalDenominator = 0;

        for (int sectIdx = 0; sectIdx<10; sectIdx++) {

            int numerator = sectionsInfo[sectIdx].getNumeratorVal();
            int denominator = sectionsInfo[sectIdx].getDenominatorVal();

            totalNumerator  += numerator;
            totalDenominator += denominator;
        }

        totalScore = totalNumerator;
        if (totalDenominator!=0) {
            totalAvg = (float)totalNumerator/(float)totalDenominator;
        }
    }

    /**
     * The maximum score is the top band's bound (always 100) times the weight of each counted
     * item. Flagged, hidden, extra-score and non-scoring items are left out, so counted weights 2
     * and 1 give 300.
     */
    private void calculateMaxTotalScore() {

        maxTotalScore=0;
        int maxValue=ltLimits.getI(LIMITS_EXCEED_ROW, LIMITS_VALUE_COL);

        for (int row=0; row<ltItemsData.numRows();row++) {
            boolean IsMandatory = ltItemsData.getI(row, ITEM_MANDATORY_COL)!=0;
            boolean dependentRuleIsSet = ltItemsData.getI(row, ITEM_DEPENDENT_RULE_SET_COL)!=0;
            boolean dependentRuleStatus = ltItemsData.getI(row, ITEM_DEPENDENT_STATUS_COL)!=0;
            boolean visibleItem = !dependentRuleIsSet || dependentRuleStatus;
            boolean ExtraScore = ltItemsData.getI(row, ITEM_IS_EXTRASCORE_COL)!=0;
            boolean nonScoring = ltItemsData.getI(row, ITEM_IS_NONSCORING_COL)!=0;
            int weight = ltItemsData.getI(row, ITEM_WEIGHT_COL);

            if (IsMandatory || !visibleItem || ExtraScore || nonScoring)
                continue;

            maxTotalScore += maxValue * weight;
        }



    }

    /**
     * An item is complete when it is rated or has the checkbox flag, and an item hidden by its
     * rule is complete as well. The form is complete only if every item is. Each item with an
     * error text is added to ltItemsError as a new row numbered from 0.
     */
    private void checkForFormCompleted() {
        boFormCompleted = true;

        int numErrors=0;
        for (int row=0; row<ltItemsData.numRows(); row++) {
            boolean IsCompleted;
            int status = ltItemsData.getI(row, ITEM_STATUS_CODE_COL);
            int  mandatory = ltItemsData.getI(row, ITEM_MANDATORY_COL);
            boolean nonScoring = ltItemsData.getI(row, ITEM_IS_NONSCORING_COL)!=0;
            boolean dependentRuleIsSet = ltItemsData.getI(row, ITEM_DEPENDENT_RULE_SET_COL)!=0;
            boolean dependentRuleStatus = ltItemsData.getI(row, ITEM_DEPENDENT_STATUS_COL)!=0;
            IsCompleted = (dependentRuleIsSet==false) && ((status!=ITEM_STATUS_UNKNOWN) || (mandatory!=0));
            IsCompleted |= dependentRuleIsSet && (dependentRuleStatus==false || status!=ITEM_STATUS_UNKNOWN || mandatory!=0);




            String error = ltItemsData.getS(row, ITEM_ERROR);
            if (!error.isEmpty()) {
                ltItemsError.putS(numErrors, "ITEM_CODE", ltItemsData.getS(row, ITEM_CODE_COL));
                ltItemsError.putS(numErrors, "ITEM_ERROR", error );
                numErrors++;
            }

            boFormCompleted &= IsCompleted;
        }

        if (oU==null) // without a user the QA_TRACK key check is skipped
            return;

        // With a user present, completion additionally needs the QA_TRACK key.
        boFormCompleted &= oU.hasKey("QA_TRACK");
    }

    /**
     * Returns the literal "NULL" for a row past the end, an item with the checkbox flag, or an
     * item hidden by its rule; otherwise it returns the stored value, which may be empty.
     */
    public String getItemValue(int row) {
        String value="NULL";

        if (row>=ltItemsData.numRows()) return value;
        boolean mandatory = ltItemsData.getI(row, ITEM_MANDATORY_COL)!=0;
        if (mandatory) return value;
        boolean dependentRuleIsSet = ltItemsData.getI(row, ITEM_DEPENDENT_RULE_SET_COL)!=0;
        boolean dependentRuleStatus = ltItemsData.getI(row, ITEM_DEPENDENT_STATUS_COL)!=0;
        if (dependentRuleIsSet && dependentRuleStatus==false) return value;

        value = ltItemsData.getS(row,ITEM_VALUE_COL);
        return value;
    }

    /**
     * Section renderers walk all ten slots and emit one array element per section.
     */
    public String renderSectionsLengths() {
        LTable lt = new LTable();
        for (int col=0; col<10; col++) {
            lt.putI(col, 0, sectionsInfo[col].getSectionLength());
        }
        return renderIntArrayFromTable(lt, 0);
    }

    public String renderSectionsNumerators() {
        LTable lt = new LTable();
        for (int col=0; col<10; col++) {
            lt.putI(col, 0, sectionsInfo[col].getNumeratorVal());
        }
        return renderIntArrayFromTable(lt, 0);
    }

    /**
     * Elements are the formatted averages or "N/A", quoted like the other string arrays.
     */
    public String renderSectionsAverages() {
        LTable lt = new LTable();
        for (int col=0; col<10; col++) {
            lt.putS(col, 0, sectionsInfo[col].getSectionAverage(this.oDec));
        }
        return renderArrayFromTable(lt, 0);
    }

    public String renderShortcuts() {
        return renderArrayFromTable(ltItemsData, ITEM_SHORTCUT_COL);
    }

    public String renderItemsStatus(){
        return renderArrayFromTable(ltItemsData, ITEM_STATUS_COL);
    }

    public String renderItemsStatusColor(){
        return renderArrayFromTable(ltItemsData, ITEM_STATUS_COLOR_COL);
    }

    public String renderLimitsValues(){
        return renderArrayFromTable(ltLimits, LIMITS_VALUE_COL);
    }

    public String renderItemsWeight() {
        return renderArrayFromTable(ltItemsData, ITEM_WEIGHT_COL);
    }

    public String renderLimitsNames() {
        return renderArrayFromTable(ltLimits, LIMITS_STRING_COL);
    }

    /**
     * Colours in band order, matching those assigned in updateItemsValueAndStatus.
     */
    public String renderLimitsColors() {
        LTable lt = new LTable();
        lt.putS(0, 0, "red");
        lt.putS(1, 0, "darkorange");
        lt.putS(2, 0, "blue");
        lt.putS(3, 0, "green");
        return renderArrayFromTable(lt, 0);
    }

    public String renderLimitsRanges() {
        return renderArrayFromTable (ltLimits, LIMITS_VALUE_RANGE_COL);
    }

    public String renderRatingsBoundaries() {
        return renderRatingsBoundariesAsPairArray(ltLimits, LIMITS_VALUE_COL);
    }

    public String renderRatingsGroupsVisibilityStatus() {
        return renderRatingsGroupVisibilityAsArray(ltLimits, LIMITS_VISIBILITY_COL);
    }

    public String renderLimitsCounts() {
        return renderIntArrayFromTable(ltLimits, LIMITS_ITEMS_COL);
    }

    public String renderItemsCode() {
        return renderArrayFromTable(ltItemsData, ITEM_CODE_COL);
    }

    public String renderItemsPositions() {
        return renderIntArrayFromTable(ltItemsData, ITEM_POS_COL);
    }

    public String renderItemsBackgroundColor() {
        return renderArrayFromTable(ltItemsData, ITEM_BACKGROUND_COLOR_COL);
    }

    public String renderItemsMandatoryBoxVal() {
        return renderIntArrayFromTable(ltItemsData, ITEM_MANDATORY_COL);
    }

    public String renderItemsVisibilityStatus() {
        return renderIntArrayFromTable(ltItemsData, ITEM_DEPENDENT_STATUS_COL);
    }

    public String renderItemNonScoringStatus() {
        return renderIntArrayFromTable(ltItemsData, ITEM_IS_NONSCORING_COL);
    }

    public String renderItemsVals(){
        return renderIntArrayFromTable(ltItemsData, ITEM_VALUE_COL);
    }

    /**
     * Reported as 0 when a shortcut is present, because calculateTotalScoreAndAvg returns early in
     * that case.
     */
    public String renderTotalScore() {
        return ""+totalScore;
    }

    public String renderMaxTotalScore() {
        return "" + maxTotalScore;
    }

    /**
     * Formatted to one decimal place, using the decoder's number format when one was passed to
     * init.
     */
    public String renderTotalAvg() {
        if (this.oDec!=null) {
            return U.formattaNumero(totalAvg, NUMBER_PRECISION, this.oDec);
        }
        return U.formattaNumero(totalAvg, NUMBER_PRECISION);
    }

    public String renderFormCompleted() {
        return boFormCompleted ? "1" : "0";
    }

    public String renderFormDeleted() {
        return  boFormDeleted ? "1" : "0";
    }

    /**
     * Section indexes run from 0 to 9; any other index throws ArrayIndexOutOfBoundsException.
     */
    public int getSectionScore (int section) {
        return this.sectionsInfo[section].getNumeratorVal();
    }

    public String getSectionAverage(int section) {
        return this.sectionsInfo[section].getSectionAverage(this.oDec);
    }

    /**
     * The weight is the section's denominator, which excludes extra-score items.
     */
    public int getSectionWeight(int section) {
        return this.sectionsInfo[section].getDenominatorVal();
    }

    public boolean isShortcutPresent () {
        return boShortcutPresent;
    }

    /**
     * Copies the current state into a QAForm. Item columns are read by raw number and match the
     * ITEM_*_COL constants; column 7, the checkbox flag, becomes the N/A flag and column 8 becomes
     * the mandatory flag.
     */
    public QAForm asQAForm() {
        QAForm form=new QAForm();

        List<QAItem> items=new ArrayList<>();

        for (LRow row: ltItemsData.rows()) {
            QAItem item=new QAItem(row.getS(0),row.getS(6));
            item.setWeight(row.getI(1));
            item.setSectionShortcut(row.getI(15)==1);
            item.setShortcut(row.getI(2)==1);
            item.setStatus(row.getI(4));
            item.setStatusLabel(row.getS(3));
            item.setMandatory(row.getI(8)==1);
            item.setNa(row.getI(7)==1);
            item.setExtraScore(row.getI(13)==1);
            item.setNonScoring(row.getI(14)==1);
            item.setValueType(row.getS(16));
            item.setDdRanges(row.getS(17));
            item.setHasDependencyRule(row.getI(9)==1);
            item.setDependencyRuleStatus(row.getI(10)==1);
            items.add(item);
        }

        form.setItems(items);

        List<QARating> ratings=new ArrayList<>();

        for (int i=0;i<ltLimits.numRows();i++) {
            // A band is visible unless its flag reads "false" in any case, so an empty flag counts
            // as visible.
            ratings.add(new QARating(ltLimits.getS(i,LIMITS_VALUE_COL),
                    ltLimits.getS(i,LIMITS_VALUE_RANGE_COL),
                    ltLimits.getS(i,LIMITS_STRING_COL),
                    ltLimits.getS(i,LIMITS_SHORTSTRING_COL),
                    ltLimits.getI(i,LIMITS_ITEMS_COL),
                    ltLimits.getS(i,LIMITS_VISIBILITY_COL).compareToIgnoreCase("false")!=0));
        }

        form.setRatings(ratings);

        List<QASection> sections=new ArrayList<>();
        // Section figures are passed as text, with the average already formatted or "N/A".
        for (int i=0; i<10;i++) {
            QASection sec=new QASection();
            sec.setAverage(this.sectionsInfo[i].getSectionAverage(this.oDec));
            sec.setSum(""+this.sectionsInfo[i].getNumeratorVal());
            sec.setWeight(""+this.sectionsInfo[i].getDenominatorVal());
            sec.setLength(""+this.sectionsInfo[i].getSectionLength());
            sections.add(sec);
        }

        form.setSections(sections);

        // Totals reuse the exact text produced by the render methods.
        form.setTotSum(renderTotalScore());
        form.setTotMaxSum(renderMaxTotalScore());
        form.setAverage(renderTotalAvg());

        return form;
    }

}
