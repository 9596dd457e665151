package ch.garlevan.app.queuemetrics.misc;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.JsonRenderException;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;
import it.garlevan.tpf.web.GarlevanHttpClient;

import java.net.HttpURLConnection;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 ** VersionCheckService
 ** ===================
 **
 ** Service encapsulating logic to determine whether a new major or minor
 ** update of the application is available. This centralizes all HTTP fetching,
 ** caching, and version comparison logic in one place so that any other part
 ** of the application can simply query whether an update is required and
 ** what type of update it is.
 **
 ** Version strings are expected to follow a MAJOR.MINOR.PATCH numbering scheme
 ** (for example: 7.9.23). Only numeric components are supported; any
 ** non-numeric component will result in a malformed-string warning and the
 ** method will return UpdateType.NONE (i.e., no update required).
 **
 ** HTTP client
 ** -----------
 ** Remote version metadata is fetched via GarlevanHttpClient. Failures are
 ** logged and swallowed (silent failure) so that a network
 ** issue does not break the application, but no detail is surfaced to
 ** callers beyond "no update".
 **
 ** Concurrency
 ** -----------
 ** checkForUpdate() is synchronized so concurrent calls serialize correctly
 ** and the internal state (remoteVersion / updateType / lastFetchTimestamp)
 ** remains consistent.
 **
 ** Dependencies
 ** ------------
 ** Slf4j
 ** Jackson
 ** GarlevanHttpClient
 ** GarlevanJsonSerializer
 **/
public class VersionCheckService
{
    private static final Logger logger = LoggerFactory.getLogger(VersionCheckService.class);

    private static final String VERSION_CHECK_URL   = "https://updates.vendor.example/licence/qm.json";
    /**
     * 48 h = 48 * 60 * 60 * 1000 = 172,800,000 ms; the long suffix keeps the product out of int
     * range concerns.
     */
    private static final long   RESULT_CACHE_MS     = 48L * 60L * 60L * 1000L;  // 48 hours
    private static final Pattern NUMERIC_PATTERN    = Pattern.compile("\\d+");

    /**
     * Empty until the first fetch; an empty value makes getUpdateType answer NONE.
     */
    private String remoteVersion        = "";
    private long   lastFetchTimestamp   = 0L;
    /**
     * Null means "not computed since the last fetch"; checkForUpdate recomputes it lazily.
     */
    private UpdateType updateType       = null;

    private VersionCheckService()
    {
    }

    // Single instance holder, lazy loaded. On holder class loading, INSTANCE will be created
    private static class InstanceHolder
    {
        private static final VersionCheckService INSTANCE = new VersionCheckService();
    }

    public static VersionCheckService getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    // ---------------------------------------- INNER TYPES -------------------------------------

    public enum UpdateType
    {
        NONE("NONE"),
        MINOR("minor"),
        MAJOR("major"),
        LICENSE_EXPIRY("expired");

        public final String label;

        UpdateType(String label)
        {
            this.label = label;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RemoteVersionPayload
    {
        /**
         * Current Version available
         */
        public String currentVersion;
    }

    // ---------------------------------------- PUBLIC API --------------------------------------

    /**
     ** Check whether a new major / minor update is available compared to the
     ** locally installed version.
     **
     ** @param localVersion Local version string (ex: "7.9.23")
     ** @return UpdateType MAJOR, MINOR or NONE
    **/
    public synchronized UpdateType checkForUpdate(String localVersion)
    {
        // Must run before the null test, since a new fetch resets updateType to null and forces a
        // fresh comparison.
        String fetchedVersion = downloadRemoteVersion();
        if (updateType == null)
        {
            // The result is computed against the localVersion of the first call after a fetch;
            // later calls with a different localVersion get the cached answer until the next
            // fetch.
            updateType = getUpdateType(localVersion, fetchedVersion);
        }
        return updateType;
    }

    /**
     ** Fetches the latest version available
     ** Results are cached so that invoking this method frequently does
     ** not perform unnecessary HTTP requests (see RESULT_CACHE_MS).
     **/
    protected String downloadRemoteVersion()
    {
        // The first call always fetches, because lastFetchTimestamp starts at 0.
        if (isFetchExpired())
        {
            try
            {
                // Failed fetches return an empty string rather than throwing, so a failure also
                // replaces any earlier known version with empty.
                remoteVersion = fetchVersionJson();
            }
            finally
            {
                // resets update status
                updateType = null;
                // Stamped even on failure, so an unreachable server is retried only after
                // RESULT_CACHE_MS, not on every call.
                lastFetchTimestamp = System.currentTimeMillis();
            }
        }
        return remoteVersion;
    }

    public synchronized String getRemoteVersion()
    {
        return remoteVersion;
    }


    /**
     * Returns the updateType enum according to current and remote version
     * @param localVersion current version, ex 7.23.0
     * @param remoteVersion fetched version, ex 7.24.0
     * @return UpdateType enum representing update type
     */
    protected UpdateType getUpdateType(String localVersion, String remoteVersion)
    {
        // An empty remote version (failed fetch or missing field) means no update.
        if (Str.isEmpty(remoteVersion))
        {
            return UpdateType.NONE;
        }
        return compareVersions(localVersion, remoteVersion);
    }

    // ---------------------------------------- INTERNALS ---------------------------------------

    private boolean isFetchExpired()
    {
        // Strictly greater: exactly 48 hours after the last fetch still counts as cached.
        return (System.currentTimeMillis() - lastFetchTimestamp) > RESULT_CACHE_MS;
    }

    /**
     ** Fetches the JSON payload describing the latest available version from
     ** the configured version check URL.
     **
     ** @return the latest version if reachable, or empty string
    **/
    private String fetchVersionJson()
    {
        // Two timeouts of 5000 and 10000 ms bound how long the synchronized checkForUpdate can
        // block other callers.
        GarlevanHttpClient http = new GarlevanHttpClient()
                                    .setTimeouts(5000, 10000);

        http.setUrl(VERSION_CHECK_URL, GarlevanHttpClient.Request.GET);

        logger.warn("Fetching Latest version");
        String jsonString;
        try
        {
            jsonString = http.connect();
            // Any status other than 200 is treated as "no version known", even when a body was
            // returned.
            if (http.getHttpStatusCode() != HttpURLConnection.HTTP_OK)
            {
                String message = "Got HTTP response " + http.getHttpStatusCode() + " while fetching version file from " + VERSION_CHECK_URL;
                logger.warn("{} Got: {}", message, http.getHttpResult());
                return "";
            }
        }
        catch (Exception ex)
        {
            logger.error("Error retrieving update version: {}", ex.getMessage());
            return "";
        }
        logger.warn("Latest Version Fetched: {}", jsonString);
        return parseRemoteVersion(jsonString);
    }

    private String parseRemoteVersion(String jsonString)
    {
        try
        {
            RemoteVersionPayload payload = GarlevanJsonSerializer.fromJson(jsonString, RemoteVersionPayload.class);
            // A payload without currentVersion yields empty, which later maps to NONE.
            return (payload != null && payload.currentVersion != null) ? payload.currentVersion: "";
        }
        catch (JsonRenderException ex)
        {
            logger.warn("Unable to deserialize version payload: {}", jsonString);
            return "";
        }
    }

    /**
     ** Compare local version against remoteVersion.
     **
     **/
    protected UpdateType compareVersions(String localVersion, String remoteVersion)
    {
        try
        {
            int[] local  = parseVersion(localVersion);
            int[] remote = parseVersion(remoteVersion);

            // Either string failing parseVersion gives NONE instead of an exception.
            if (local == null || remote == null)
            {
                logger.warn("Malformed version string(s): local='{}' remote='{}'", localVersion, remoteVersion);
                return UpdateType.NONE;
            }

            int localMajor  = local[0];
            int localMinor  = local[1];
            int localPatch  = local[2];
            int remoteMajor = remote[0];
            int remoteMinor = remote[1];
            int remotePatch = remote[2];

            if (remoteMajor > localMajor)
            {
                // Major increment
                return UpdateType.MAJOR;
            }
            else if (remoteMajor < localMajor)
            {
                return UpdateType.NONE;
            }

            // Only reached when the majors are equal; e.g. local 7.23.0 vs remote 7.24.0 gives
            // MAJOR.
            if (remoteMinor > localMinor)
            {
                // A minor-number increment is reported as a MAJOR update
                return UpdateType.MAJOR;
            }
            else if (remoteMinor < localMinor)
            {
                return UpdateType.NONE;
            }

            // Only reached when major and minor are equal; e.g. 7.9.23 vs 7.9.24 gives MINOR.
            if (remotePatch > localPatch)
            {
                return UpdateType.MINOR;
            }

            return UpdateType.NONE;
        }
        catch (Exception ex)
        {
            logger.warn("Error comparing versions '{}' vs '{}'", localVersion, remoteVersion, ex);
            return UpdateType.NONE;
        }
    }

    private int[] parseVersion(String version)
    {
        if (version == null)
        {
            return null;
        }

        String[] parts = version.trim().split("\\.", 3);
        // Two-part strings such as "7.9" are rejected as malformed.
        if (parts.length < 3)
        {
            return null;
        }

        for (String part: parts)
        {
            // Digits only after trimming, so signs, letters and empty parts such as "7..1" are
            // rejected.
            if (!NUMERIC_PATTERN.matcher(part.trim()).matches())
            {
                return null;
            }
        }

        int major = U.cint(parts[0].trim());
        int minor = U.cint(parts[1].trim());
        int patch = U.cint(parts[2].trim());

        return new int[]{major, minor, patch};
    }
}
