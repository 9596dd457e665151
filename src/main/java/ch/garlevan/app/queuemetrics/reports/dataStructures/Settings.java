/*
 * Holds report parameters where null, or an empty agent list, means a value was not chosen.
 * buildWithDefaults fills every parameter from the configuration plus a few fixed values, and that
 * object is the reference for the other two operations. diffWithDefault keeps only values that
 * differ from the reference, and mergeWithDefault fills the gaps back in from it. So for every
 * non-null field other than the agent list, merging a diff with the same defaults gives back the
 * original value. Both return new instances and do not modify the receiver or the defaults.
 */
package ch.garlevan.app.queuemetrics.reports.dataStructures;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.tpf.common.containers.LProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class is a representation of all those input fields that the user has filled in managing the
 * report's parameters.
 */
public class Settings implements Serializable {
    /**
     * Every nullable field starts as null, and diffWithDefault and mergeWithDefault both read null
     * as "not set"; the Integer and Boolean wrappers are what allow this third state besides the
     * real values.
     */
    public Integer hourlySlot = null; //Dimensione fascia oraria
    public Integer slaInterval = null;//SLA Interval
    public Integer slaInitialInterval = null;//SLA initial interval
    public Integer slaMaxInitialDelay = null;//Max allowed delay in queue start margin
    public Integer slaMaxMonitoredDelay = null;//Max allowed delay for out-of-interval calls
    public Integer shortcallWaitLimit = null;//Wait limit for short calls
    public Integer shortcallTalkLimit = null;//Talk limit for short calls
    public Integer shortcallAttemptWaitLimit = null;//Attempt wait limit for short calls

    public String dataSource = null;
    /**
     * Starts as the immutable shared empty list, so adding to the list from getSsarAgents throws
     * UnsupportedOperationException until setSsarAgents is given a non-null list; for this field
     * an empty list plays the role that null plays for the others.
     */
    public List<SSARAgent> ssarAgents = Collections.emptyList();


    public Integer multiStint = null;//Join multi stint calls? 0 - no, 1 - yes
    public Integer areaCodeDigitNumber = null;//when calculating area code, how many digits?
    public Integer areaCodeStartingPosition = null;//when calculating area code, the position (1, 2 etc.)
    public Integer supervised = null;//Supervisor enabled: 0-disabled, 1-enabled
    public Boolean autoSaveEnabled = null;//Auto save: true or false
    public Boolean filterEmptyHourEnabled = null;//Filter empty hour: true or false

    /**
     * Leaves every nullable field null and the agent list empty, which is the state
     * mergeWithDefault fills entirely from its defaults.
     */
    public Settings() {
    }

    /**
     * Returns a new Settings holding only the values of the receiver that differ
     * from the second parameter (defaults).
     * Any values equal to the defaults are left null.
     *
     * @param defaults The reference from which the default is to be assessed
     * @return a new Settings with only the values that differ from the defaults
     */
    public Settings diffWithDefault(Settings defaults) {
        // defaults must not be null, because the agent-list comparison below reads it on every
        // call. Fields start null here, so anything not copied means "same as default" or "not
        // set".
        Settings result = new Settings();

        // A null field stays null, and Integer.equals returns false for a null default, so a set
        // value is kept whenever the default is missing. Example: hourlySlot 30 against a default
        // of 15 is copied; 15 against 15 leaves result.hourlySlot null.
        if (hourlySlot != null && !hourlySlot.equals(defaults.hourlySlot)) {
            result.hourlySlot = this.hourlySlot;
        }

        if (slaInterval != null && !slaInterval.equals(defaults.slaInterval)) {
            result.slaInterval = this.slaInterval;
        }

        if (slaInitialInterval != null && !slaInitialInterval.equals(defaults.slaInitialInterval)) {
            result.slaInitialInterval = this.slaInitialInterval;
        }

        if (slaMaxInitialDelay != null && !slaMaxInitialDelay.equals(defaults.slaMaxInitialDelay)) {
            result.slaMaxInitialDelay = this.slaMaxInitialDelay;
        }

        if (slaMaxMonitoredDelay != null && !slaMaxMonitoredDelay.equals(defaults.slaMaxMonitoredDelay)) {
            result.slaMaxMonitoredDelay = this.slaMaxMonitoredDelay;
        }

        if (shortcallWaitLimit != null && !shortcallWaitLimit.equals(defaults.shortcallWaitLimit)) {
            result.shortcallWaitLimit = this.shortcallWaitLimit;
        }

        if (shortcallTalkLimit != null && !shortcallTalkLimit.equals(defaults.shortcallTalkLimit)) {
            result.shortcallTalkLimit = this.shortcallTalkLimit;
        }

        if (shortcallAttemptWaitLimit != null && !shortcallAttemptWaitLimit.equals(defaults.shortcallAttemptWaitLimit)) {
            result.shortcallAttemptWaitLimit = this.shortcallAttemptWaitLimit;
        }

        // String.equals is used, so an empty dataSource against a null default counts as a
        // difference and is kept.
        if (dataSource != null && !dataSource.equals(defaults.dataSource)) {
            result.dataSource = this.dataSource;
        }

        // Unlike the other fields, the list is compared even when empty, so an empty list here
        // against a non-empty default counts as a difference and is copied. List.equals compares
        // elements with SSARAgent.equals, which is identity, so the lists match only when they
        // hold the same agent objects in the same order.
        if (!ssarAgents.equals(defaults.ssarAgents)) {
            // The list instance is shared with the receiver, not copied.
            result.ssarAgents = this.ssarAgents;
        }

        if (multiStint != null && !multiStint.equals(defaults.multiStint)) {
            result.multiStint = this.multiStint;
        }

        if (areaCodeDigitNumber != null && !areaCodeDigitNumber.equals(defaults.areaCodeDigitNumber)) {
            result.areaCodeDigitNumber = this.areaCodeDigitNumber;
        }

        if (areaCodeStartingPosition != null && !areaCodeStartingPosition.equals(defaults.areaCodeStartingPosition)) {
            result.areaCodeStartingPosition = this.areaCodeStartingPosition;
        }

        if (supervised != null && !supervised.equals(defaults.supervised)) {
            result.supervised = this.supervised;
        }
        // Boolean.equals compares values, so false against a default of false is dropped to null,
        // and mergeWithDefault later restores false.
        if (autoSaveEnabled != null && !autoSaveEnabled.equals(defaults.autoSaveEnabled)) {
            result.autoSaveEnabled = this.autoSaveEnabled;
        }
        if (filterEmptyHourEnabled != null && !filterEmptyHourEnabled.equals(defaults.filterEmptyHourEnabled)) {
            result.filterEmptyHourEnabled = this.filterEmptyHourEnabled;
        }
        return result;
    }

    /**
     * Returns a new Settings in which every value that is null here (or an empty agent list)
     * is taken from the defaults.
     * @param defaults the default values to be merged to this
     * @return The new Setting merged with the defaults
     */
    public Settings mergeWithDefault(Settings defaults) {
        // Fields are assigned directly, bypassing the setters, so the result shares the Integer,
        // String and list objects of the receiver or the defaults, and a null dataSource is not
        // turned into an empty string here.
        Settings result = new Settings();

        // Example: hourlySlot null here and 15 in defaults gives 15; 30 here gives 30 whatever the
        // default; null in both stays null.
        result.hourlySlot = (this.hourlySlot != null) ? this.hourlySlot : defaults.hourlySlot;
        result.slaInterval = (this.slaInterval != null) ? this.slaInterval : defaults.slaInterval;
        result.slaInitialInterval = (this.slaInitialInterval != null) ? this.slaInitialInterval : defaults.slaInitialInterval;
        result.slaMaxInitialDelay = (this.slaMaxInitialDelay != null) ? this.slaMaxInitialDelay : defaults.slaMaxInitialDelay;
        result.slaMaxMonitoredDelay = (this.slaMaxMonitoredDelay != null) ? this.slaMaxMonitoredDelay : defaults.slaMaxMonitoredDelay;
        result.shortcallWaitLimit = (this.shortcallWaitLimit != null) ? this.shortcallWaitLimit : defaults.shortcallWaitLimit;
        result.shortcallTalkLimit = (this.shortcallTalkLimit != null) ? this.shortcallTalkLimit : defaults.shortcallTalkLimit;
        result.shortcallAttemptWaitLimit = (this.shortcallAttemptWaitLimit != null) ? this.shortcallAttemptWaitLimit : defaults.shortcallAttemptWaitLimit;
        result.dataSource = (this.dataSource != null) ? this.dataSource : defaults.dataSource;

        // The agent list falls back on emptiness rather than null, so this.ssarAgents must not be
        // null or isEmpty throws. The chosen list object is shared, so changing it later also
        // changes the result.
        result.ssarAgents = (!this.ssarAgents.isEmpty()) ? this.ssarAgents : defaults.ssarAgents;

        result.multiStint = (this.multiStint != null) ? this.multiStint : defaults.multiStint;
        result.areaCodeDigitNumber = (this.areaCodeDigitNumber != null) ? this.areaCodeDigitNumber : defaults.areaCodeDigitNumber;
        result.areaCodeStartingPosition = (this.areaCodeStartingPosition != null) ? this.areaCodeStartingPosition : defaults.areaCodeStartingPosition;
        result.supervised = (this.supervised != null) ? this.supervised : defaults.supervised;
        result.autoSaveEnabled = (this.autoSaveEnabled != null) ? this.autoSaveEnabled : defaults.autoSaveEnabled;
        result.filterEmptyHourEnabled = (this.filterEmptyHourEnabled != null) ? this.filterEmptyHourEnabled : defaults.filterEmptyHourEnabled;

        return result;
    }

    public Integer getHourlySlot() {
        return hourlySlot;
    }

    public Integer getSlaInterval() {
        return slaInterval;
    }

    public Integer getSlaInitialInterval() {
        return slaInitialInterval;
    }

    public Integer getSlaMaxInitialDelay() {
        return slaMaxInitialDelay;
    }

    public Integer getSlaMaxMonitoredDelay() {
        return slaMaxMonitoredDelay;
    }

    public Integer getShortcallWaitLimit() {
        return shortcallWaitLimit;
    }

    public Integer getShortcallTalkLimit() {
        return shortcallTalkLimit;
    }

    public Integer getShortcallAttemptWaitLimit() {
        return shortcallAttemptWaitLimit;
    }

    public Integer getMultiStint() {
        return multiStint;
    }

    public Integer getAreaCodeDigitNumber() {
        return areaCodeDigitNumber;
    }

    public Integer getAreaCodeStartingPosition() {
        return areaCodeStartingPosition;
    }

    public Integer getSupervised() {
        return supervised;
    }

    /**
     * Returns the wrapper as stored, so it is null when unset, and unboxing it into a boolean then
     * throws NullPointerException.
     */
    public Boolean isAutoSaveEnabled() {
        return autoSaveEnabled;
    }

    public Boolean isFilterEmptyHourEnabled() {
        return filterEmptyHourEnabled;
    }

    public String getDataSource() {
        return dataSource;
    }

    /**
     * Returns the stored list itself, not a copy, so edits through it change this Settings and any
     * Settings that shares the list after diffWithDefault or mergeWithDefault.
     */
    public List<SSARAgent> getSsarAgents() {
        return ssarAgents;
    }

    public void setHourlySlot(Integer hourlySlot) {
        this.hourlySlot = hourlySlot;
    }

    public void setSlaInterval(Integer slaInterval) {
        this.slaInterval = slaInterval;
    }

    public void setSlaInitialInterval(Integer slaInitialInterval) {
        this.slaInitialInterval = slaInitialInterval;
    }

    public void setSlaMaxInitialDelay(Integer slaMaxInitialDelay) {
        this.slaMaxInitialDelay = slaMaxInitialDelay;
    }

    public void setSlaMaxMonitoredDelay(Integer slaMaxMonitoredDelay) {
        this.slaMaxMonitoredDelay = slaMaxMonitoredDelay;
    }

    public void setShortcallWaitLimit(Integer shortcallWaitLimit) {
        this.shortcallWaitLimit = shortcallWaitLimit;
    }

    public void setShortcallTalkLimit(Integer shortcallTalkLimit) {
        this.shortcallTalkLimit = shortcallTalkLimit;
    }

    public void setShortcallAttemptWaitLimit(Integer shortcallAttemptWaitLimit) {
        this.shortcallAttemptWaitLimit = shortcallAttemptWaitLimit;
    }

    public void setMultiStint(Integer multiStint) {
        this.multiStint = multiStint;
    }

    public void setAreaCodeDigitNumber(Integer areaCodeDigitNumber) {
        this.areaCodeDigitNumber = areaCodeDigitNumber;
    }

    public void setAreaCodeStartingPosition(Integer areaCodeStartingPosition) {
        this.areaCodeStartingPosition = areaCodeStartingPosition;
    }

    public void setSupervised(Integer supervised) {
        this.supervised = supervised;
    }

    public void setAutoSaveEnabled(Boolean autoSaveEnabled) {
        this.autoSaveEnabled = autoSaveEnabled;
    }

    public void setFilterEmptyHourEnabled(Boolean filterEmptyHourEnabled) {
        this.filterEmptyHourEnabled = filterEmptyHourEnabled;
    }

    public void setDataSource(String dataSource) {
        // Null becomes an empty string, so after this setter the field is never null.
        // diffWithDefault then compares it instead of skipping it, and mergeWithDefault keeps it
        // instead of taking the default.
        this.dataSource = (dataSource != null) ? dataSource : "";
    }
    public void setSsarAgents(List<SSARAgent> ssarAgents) {
        // Null input gives the immutable empty list. Otherwise a new ArrayList holds the same
        // SSARAgent objects, so later changes to the caller's list do not reach this field, but
        // changes made to an agent do.
        this.ssarAgents = (ssarAgents==null) ? Collections.emptyList(): new ArrayList<>(ssarAgents);//make a defensive copy of the list
    }


    /**
     * Builds a Settings instance initialized with the defaults taken from the configuration.
     * @param qmConfig the configuration to read the defaults from
     * @return new Settings instance
     */
    static public Settings buildWithDefaults(LProperties qmConfig) {
        // Every value goes through a setter, so dataSource is never null here and the agent list
        // stays empty. The result is the reference object that diffWithDefault and
        // mergeWithDefault compare against and fill from.
        Settings result = new Settings();
        result.setHourlySlot(Props.defaultHourlySlot(qmConfig));
        result.setSlaInitialInterval(Props.slaInitialInterval(qmConfig));
        result.setSlaInterval(Props.slaInterval(qmConfig));
        result.setSlaMaxInitialDelay(Props.slaMaxInitialDelay(qmConfig));
        result.setSlaMaxMonitoredDelay(Props.slaMaxMonitoredDelay(qmConfig));
        result.setShortcallWaitLimit(Props.defaultShortcallsWait(qmConfig));
        result.setShortcallTalkLimit(Props.defaultShortcallsTalk(qmConfig));
        result.setShortcallAttemptWaitLimit(Props.defaultShortcallsAttempts(qmConfig));
        result.setDataSource(Props.defaultQueueLogFile(qmConfig));
        // Supervision, empty-hour filtering, auto save and the area code starting position get
        // fixed values here rather than values read from the configuration.
        result.setSupervised(0);
        result.setFilterEmptyHourEnabled(false);
        result.setAutoSaveEnabled(false);
        // The configuration's boolean is stored in multiStint's Integer form: true becomes 1 and
        // false becomes 0.
        result.setMultiStint(Props.defaultJoinMultiStintCalls(qmConfig)? 1:0);
        result.setAreaCodeDigitNumber(Props.defaultAreacodeDigits(qmConfig));
        result.setAreaCodeStartingPosition(1);
        return result;
    }

    @Override
    public String toString() {
        // Prints every field, with unset ones shown as null; only dataSource is wrapped in quotes,
        // so an empty value is still visible.
        return "Settings{" +
                "hourlySlot=" + hourlySlot +
                ", slaInterval=" + slaInterval +
                ", slaInitialInterval=" + slaInitialInterval +
                ", slaMaxInitialDelay=" + slaMaxInitialDelay +
                ", slaMaxMonitoredDelay=" + slaMaxMonitoredDelay +
                ", shortcallWaitLimit=" + shortcallWaitLimit +
                ", shortcallTalkLimit=" + shortcallTalkLimit +
                ", shortcallAttemptWaitLimit=" + shortcallAttemptWaitLimit +
                ", dataSource='" + dataSource + '\'' +
                ", ssarAgents=" + ssarAgents +
                ", multiStint=" + multiStint +
                ", areaCodeDigitNumber=" + areaCodeDigitNumber +
                ", areaCodeStartingPosition=" + areaCodeStartingPosition +
                ", supervised=" + supervised +
                ", autoSaveEnabled=" + autoSaveEnabled +
                ", filterEmptyHourEnabled=" + filterEmptyHourEnabled +
                '}';
    }
}
