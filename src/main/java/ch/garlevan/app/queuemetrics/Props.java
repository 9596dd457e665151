/*
 * Reads typed settings from an LProperties object, with one static accessor per key, each passing
 * a fallback to getS or getB and turning the text into an int, boolean, list, set or policy as
 * needed. The class holds no state of its own, and each accessor queries props when it is called.
 * A few accessors combine values: the daily SMTP quota is capped by a JVM-wide limit, the
 * placed-call timeout is raised to at least the call-status timeout, and hotdesking depends on its
 * window being positive. The format helpers copy chosen keys into a map the caller supplies, under
 * different target names, and create the map when null is passed.
 */
package ch.garlevan.app.queuemetrics;

import ch.garlevan.app.queuemetrics.reports.rewriters.NumberHidingRewriter;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Props {

  /**
   * Key of the license entry, read by qmLicense; it is public so other code can refer to the same
   * key name.
   */
  public static final String QM_LICENSE = "qm.license";

  /**
   * Numeric settings are read as strings and passed to U.cint, which yields the int returned, so
   * each fallback is written as text such as "60".
   */
  public static int defaultHourlySlot(LProperties props) { return U.cint(props.getS("default.hourly_slot", "60")); }
  public static int slaMaxInitialDelay(LProperties props) { return U.cint(props.getS("sla.max_initial_delay", "0")); }
  public static int slaInitialInterval(LProperties props) { return U.cint(props.getS("sla.initial_interval", "0")); }
  public static int slaMaxMonitoredDelay(LProperties props) { return U.cint(props.getS("sla.max_monitored_delay", "120")); }
  public static int slaInterval(LProperties props) { return U.cint(props.getS("sla.interval", "10"));  }
  public static String adminClassesWhenRestricted(LProperties props) { return props.getS("admin.classesWhenRestricted", "AGENTS"); }
  public static int defaultShortcallsWait(LProperties props) { return U.cint(props.getS("default.shortcalls_wait", "-1"));  }
  public static int defaultShortcallsTalk(LProperties props) { return U.cint(props.getS("default.shortcalls_talk", "-1"));  }
  public static int defaultShortcallsAttempts(LProperties props) { return U.cint(props.getS("default.shortcalls_attempts", "-1"));  }
  public static String defaultQueueLogFile(LProperties props) { return props.getS("default.queue_log_file", "sql:P001");  }
  public static boolean defaultJoinMultiStintCalls(LProperties props) { return props.getB("default.joinMultiStintCalls", false);  }
  public static boolean defaultDecodeKnownNumbers(LProperties props) { return props.getB("default.decodeKnownNumbers", true); }
  /**
   * The fallback is HASH converted with toDatabaseValue, and the text read, stored or fallback, is
   * always parsed by buildFromDb, so both share one format.
   */
  public static NumberHidingRewriter.Policy defaultHiddenNumberPolicy(LProperties props) {
    return NumberHidingRewriter.Policy.buildFromDb(props.getS("default.hiddenNumberPolicy", NumberHidingRewriter.Policy.HASH.toDatabaseValue()));
  }
  public static int defaultAreacodeDigits(LProperties props) { return U.cint(props.getS("default.areacode_digits", "3"));  }
  public static int defaultShortCallsLimit(LProperties props) { return U.cint(props.getS("default.shortCallsLimit", "30"));  }

  /**
   * Reads the same key that isHotdesking tests; the fallback "0" leaves hotdesking off.
   */
  public static int hotdeskingWindow(LProperties props) { return U.cint(props.getS("default.hotdesking", "0")); }
  /**
   * True only for a window above zero, e.g. "15" gives true while an unset key, "0" or a negative
   * value gives false.
   */
  public static boolean isHotdesking(LProperties props) { return hotdeskingWindow(props) > 0; }
  public static boolean rtMembersOnly(LProperties props) { return props.getB("realtime.members_only", false); }
  public static String layoutLogo(LProperties props) { return  props.getS("layout.logo", ""); }
  public static String layoutSplash(LProperties props) { return  props.getS("layout.splash", ""); }
  public static boolean layoutSecureMode(LProperties props) { return  props.getB("layout.secureMode", false); }
  public static boolean layoutNoLicenseWarning(LProperties props) { return  props.getB("default.noLicenseWarning", false); }
  public static String defaultCrmApp(LProperties props) { return props.getS("default.crmapp", ""); }
  public static int defaultEffectiveCallThreshold(LProperties props) { return U.cint(props.getS("default.effectiveCallThresold", "150")); }
  public static int defaultSecondsServiceLevel(LProperties props) { return U.cint(props.getS("default.secondsServiceLevel", "20")); }
  public static boolean skipTaskOnQaGrading(LProperties props) { return props.getB("default.skip_task_on_qagrading", false); }

  public static int qaMinPrcAllCalls(LProperties props) { return U.cint(props.getS("qa.minPrcAllCalls", "100")); }
  /**
   * Always returns "1" for true and "0" for false.
   */
  public static String as01(boolean input) { return input ? "1" : "0";}
  /**
   * Unlike as01, false maps to an empty string rather than "0".
   */
  public static String as1b(boolean input) { return input ? "1" : "";}

  /**
   * An empty value returns Collections.emptyList(), which cannot be modified, and skips the split;
   * otherwise the text goes through Str.lc and is split on commas, e.g. "google,microsoft" gives
   * two entries.
   */
  public static List<String> ssoDriver(LProperties props) {
    String raw = props.getS("sso.driver", "");
    return raw.isEmpty()
        ? Collections.emptyList()
        : Str.split(Str.lc(raw), ",");
  }

  public static String ssoPlaceholderClass(LProperties props) {return props.getS("sso.placeholderClass", ""); }
  public static boolean ssoVerbose(LProperties props) {return props.getB("sso.verbose", false); }
  public static String ssoMsLoginMessage(LProperties props) {return props.getS("sso.microsoft.loginMessage", "Sign in with Microsoft"); }
  public static String ssoMsLoginIcon(LProperties props) {return props.getS("sso.microsoft.loginIcon", "$WEBAPP/img/oauth/microsoft-logo.svg"); }
  public static String ssoMsApplicationId(LProperties props) {return props.getS("sso.microsoft.applicationId", "-applicationId-"); }
  public static String ssoMsTenantId(LProperties props) {return props.getS("sso.microsoft.tenantId", "-tenantId-"); }
  public static String ssoMsPassword(LProperties props) {return props.getS("sso.microsoft.password", "-pwd-"); }
  public static String ssoMsAuthUri(LProperties props) {return props.getS("sso.microsoft.authUri", "https://login.microsoftonline.com/common/oauth2/v2.0/authorize"); }
  public static String ssoMsProfileUri(LProperties props) {return props.getS("sso.microsoft.profileUri", "https://graph.microsoft.com/v1.0/me"); }
  public static String ssoGLoginMessage(LProperties props) {return props.getS("sso.google.loginMessage", "Sign in with Google"); }
  public static String ssoGLoginIcon(LProperties props) {return props.getS("sso.google.loginIcon", "$WEBAPP/img/oauth/google-logo.svg"); }
  public static String ssoGClientId(LProperties props) {return props.getS("sso.google.clientId", "-clientId-"); }
  public static String ssoGPassword(LProperties props) {return props.getS("sso.google.clientSecret", "-pwd-"); }
  public static String ssoGAuthUri(LProperties props) {return props.getS("sso.google.authUri", "https://accounts.google.com/o/oauth2/auth"); }
  public static String ssoGTokenUri(LProperties props) {return props.getS("sso.google.tokenUri", "https://oauth2.googleapis.com/token"); }
  public static String ssoGProfileUri(LProperties props) {return props.getS("sso.google.profileUri", "https://www.googleapis.com/oauth2/v3/userinfo"); }

  /**
   * The $PORT and $WEB tokens stay literal in the fallback; this method does no substitution.
   */
  public static String localWebApp(LProperties props) { return  props.getS("cronjobs.localwebapp", "http://127.0.0.1:$PORT$WEB"); }

  public static int agentQapCachedForMs (LProperties props) { return  U.cint(props.getS("agent.qap_cached_for_ms", "1500")); }
  public static int agentMaxQapCalls (LProperties props) { return  U.cint(props.getS("agent.max_qap_calls", "100")); }

  public static int maxRowsXls(LProperties props) { return U.cint(props.getS("default.maxRowsXls", "1000"));  }

  /**
   * This is the only map helper with a non-empty fallback ("1"), so an unset default.decimalDigits
   * still supplies "1" for numberformat_defaultdigits, subject to the Str.some check.
   */
  public static Map<String, String> defaultDecimalDigits(LProperties props, Map<String, String> baseMap) {
    return addExistingPropToMap(baseMap, "default.decimalDigits", "1", props, "numberformat_defaultdigits");
  }

  /**
   * The format helpers pass an empty fallback and return the map they were given, so calls can be
   * chained, e.g. formatTime(props, formatDate(props, null)) builds one map holding both target
   * keys.
   */
  public static Map<String, String> formatDate(LProperties props, Map<String, String> baseMap) {
    return addExistingPropToMap(baseMap, "format.date", props, "dateformat_date");
  }
  public static Map<String, String> formatDateTime(LProperties props, Map<String, String> baseMap) {
    return addExistingPropToMap(baseMap, "format.dateTime", props, "dateformat_complete");
  }
  public static Map<String, String> formatDateTimeShort(LProperties props, Map<String, String> baseMap) {
    return addExistingPropToMap(baseMap, "format.dateTimeShort", props, "dateformat_completeshort");
  }
  public static Map<String, String> formatTime(LProperties props, Map<String, String> baseMap) {
    return addExistingPropToMap(baseMap, "format.time", props, "dateformat_time");
  }
  public static Map<String, String> formatTimeShort(LProperties props, Map<String, String> baseMap) {
    return addExistingPropToMap(baseMap, "format.timeShort", props, "dateformat_timeshort");
  }

  public static String smtpHost(LProperties props) { return  props.getS("default.smtphost", ""); }
  public static int smtpPort(LProperties props) { return  U.cint(props.getS("default.smtpport", "25")); }
  public static String smtpUser(LProperties props) { return  props.getS("default.smtpuser", ""); }
  public static String smtpPassword(LProperties props) { return  props.getS("default.smtpassword", ""); }
  public static String smtpFrom(LProperties props) { return  props.getS("default.smtpfrom", ""); }
  public static boolean smtpSSL(LProperties props) { return  props.getB("default.smtpssl", false); }
  public static boolean smtpDebug(LProperties props) { return  props.getB("default.smtpDebug", false); }

  /**
   * The configured quota is read first, then capped by the JVM-wide limit from JvmProps.
   */
  public static int smtpDailyQuota(LProperties props) {
    final int qmEmailQuota = U.cint(props.getS("default.smtpDailyQuota", "200"));
    final int jvmLimit = JvmProps.emailQuota();
    // A JVM limit of zero or below means no cap. For example, quota 200 with limit 100 gives 100,
    // with limit 500 gives 200, and with limit 0 gives 200.
    return (jvmLimit > 0 && qmEmailQuota > jvmLimit)
      ? jvmLimit
      : qmEmailQuota;
  }

  public static int smtpDailyUserQuota(LProperties props) { return  U.cint(props.getS("default.smtpDailyUserQuota", "50")); }
  public static int reportMaxAllowedDays(LProperties props) { return  U.cint(props.getS("report.maxAllowedDays", "0")); }
  public static String reportMaxAllowedDaysExceptions(LProperties props) { return  props.getS("report.maxAllowedDaysExceptions", ""); }
  public static String reportMaxAllowedDaysHint(LProperties props) { return  props.getS("report.maxAllowedDaysHint", ""); }

  /**
   * Besides its own use, this value is the lower bound for amoPlacedCallTimeout.
   */
  public static int defaultCallStatusTimeout(LProperties props) {
    return  U.cint(props.getS("default.callStatusTimeout", "1800"));
  }

  /**
   * Reads the call-status timeout on every call, so the floor follows changes to
   * default.callStatusTimeout.
   */
  public static int amoPlacedCallTimeout(LProperties props) {
    final int raw = U.cint(props.getS("amo.placedCallTimeout", "3600"));
    final int minimal = Props.defaultCallStatusTimeout(props);
    // Values below the floor are raised to it, e.g. raw 600 with floor 1800 gives 1800, while the
    // default 3600 stays 3600.
    return (raw < minimal) ? minimal : raw;
  }

  public static String defaultSMTPSubjectPrefix(LProperties props) { return props.getS("default.smtpSubjectPrefix", ""); }
  public static String defaultSMTPExtraBody(LProperties props) { return props.getS("default.smtpExtraBody", ""); }

  /**
   * setOf is called with forceLowercase true. The fallback holds the single entry "_q-outbound",
   * and a repeated queue name counts only once.
   */
  public static Set<String> realtimeIgnoredQueues(LProperties props) { return setOf(props.getS("realtime.ignoredQueues", "_q-outbound"), true); }
  public static Set<String> defaultSkipAgentChannels(LProperties props) { return setOf(props.getS("default.skipAgentChannels", ""), true); }

  /**
   * The fallback is built with Integer.toString(1), i.e. the text "1", which U.cint turns back
   * into an int.
   */
  public static int pwdDefaultLevel(LProperties props) { return U.cint(props.getS("pwd.defaultLevel", Integer.toString(1)));  }
  public static int pwdMinAllowedLevel(LProperties props) { return U.cint(props.getS("pwd.minAllowedLevel", Integer.toString(1)));  }

  public static String llmCaptureUniqueId(LProperties props) { return props.getS("llm.captureUniqueId", ""); }
  public static boolean llmVerbose(LProperties props) { return props.getB("llm.verbose", false); }


  public static String qmLicense(LProperties props) { return props.getS(QM_LICENSE, ""); }

  /**
   * Mutates and returns baseMap when one is given, and creates a new HashMap only when it is null;
   * the caller always gets back a map it can pass to the next helper.
   */
  private static Map<String, String> addExistingPropToMap(Map<String, String> baseMap, String propName, String defaultValue, LProperties props, String target) {

    Map<String, String> answer = (baseMap == null)
        ? new HashMap<>()
        : baseMap;

    // The value comes from propName but is stored under target, so the map uses different key
    // names from the properties.
    final String val = props.getS(propName, defaultValue);
    // Only a value accepted by Str.some is written; otherwise any entry already under target stays
    // untouched, and a written value replaces it.
    if (Str.some(val)) {
      answer.put(target, val);
    }

    return answer;
  }

  /**
   * Same as the five-argument form, but with an empty fallback.
   */
  private static Map<String, String> addExistingPropToMap(Map<String, String> baseMap, String propName, LProperties props, String target) {
    return addExistingPropToMap(baseMap, propName, "", props, target);
  }

  /**
   * Converts a comma-separated line into a HashSet that can be modified, so the caller may add or
   * remove entries.
   */
  private static Set<String> setOf(String line, boolean forceLowercase) {
    // Str.lc is applied to the whole line before splitting, and only when forceLowercase is true.
    if (forceLowercase) { line = Str.lc(line); }
    // HashSet keeps one copy of each equal string, so "x,y,x" yields two entries and the order of
    // the pieces is lost.
    return new HashSet<>(Str.split(line, ","));
  }

}
