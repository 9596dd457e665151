/*
 * Builds the home page setup for the logged-in user and stores it as JSON strings in the session's
 * LContext under "HOME_cfg" and "HOME_LanguageLabels". doRun reads the context, decoder and user
 * from the session and fills a HomeSystemSettings with three info box lists, the news feed URL, an
 * admin-access flag and an optional system notification, then serializes it. Every info box is
 * built by preloadInfoBox, which takes a generator from the shared InfoBoxFactory and sets it up
 * with the config, connection and the request kept in a field by doRun, so that field must be set
 * before any preload call.
 */
package ch.garlevan.app.queuemetrics.svc.homepage;

import ch.garlevan.app.queuemetrics.Keys;
import ch.garlevan.app.queuemetrics.KnownUrls;
import ch.garlevan.app.queuemetrics.homepage.InfoBox;
import ch.garlevan.app.queuemetrics.homepage.InfoBoxFactory;
import ch.garlevan.app.queuemetrics.homepage.InfoBoxGenerator;
import ch.garlevan.app.queuemetrics.homepage.InfoBoxType;
import ch.garlevan.app.queuemetrics.misc.VersionCheckService;
import ch.garlevan.app.queuemetrics.svc.BaseJsonService;
import ch.garlevan.app.queuemetrics.svc.BaseSystemSettings;

import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.preferences.PreferencePersister;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the information required by the home page.
 */
public class TpfLoadPageHome implements TpfProcessorInterface
{
    private static final Logger logger = LoggerFactory.getLogger(TpfLoadPageHome.class);
    private static final ObjectMapper mapper = new ObjectMapper();

    private final VersionCheckService versionCheckService = VersionCheckService.getInstance();
    InfoBoxFactory infoBoxFactory = new InfoBoxFactory();
    /**
     * Per-instance state written at the start of doRun and read by preloadInfoBox for each
     * generator's setup.
     */
    HttpServletRequest request;

    @Override
    public void doRun(HttpServletRequest rq, ServletContext cntx, Connection cnn) throws UserException, OptiLockException, TechException
    {
        // Must come before the preload calls below, since preloadInfoBox hands this field to every
        // generator.
        request = rq;
        // Oggetti principali
        HttpSession sessione = rq.getSession();
        LContext ctx = (LContext) sessione.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) sessione.getAttribute("TPF_DECODER");
        LUser user = (LUser) sessione.getAttribute("TPF_USER");

        // This object is the only payload written to HOME_cfg at the end; fields not set here keep
        // the defaults declared in HomeSystemSettings.
        final HomeSystemSettings settings = new HomeSystemSettings();
        settings.setupUser(user);

        // proprietà
        LProperties cfg = FA.props(cntx);
        // Replaced by an empty mutable map that nothing in this method fills, so it serializes as
        // an empty object.
        settings.configurationProperties = new HashMap<>();

        // Quali box mostrare
        settings.infoBoxes = preloadInfoBoxes(user, ctx, cnn, cfg);
        // Three independent lists: the boxes on the user's page, the catalogue the user may add,
        // and the admin boxes, each filtered by GetInfoBoxesFor.isInfoBoxAvailableToUser.
        settings.availableInfoBoxes = preloadAvailableInfoBoxes(user, ctx, cnn, cfg);
        settings.administrationInfoBoxes = preloadAdministrationInfoBoxes(user, ctx, cnn, cfg);

        // indirizzo per le novità
        settings.newsUrl = FA.newsfeedJson(ctx);
        settings.hasAdministrativeAccess = Keys.canAccessRightHomepageMenu(user);

        // Translations are fetched by these five key prefixes and sent to the page as a single
        // JSON map.
        final Map<String, String> translations = dec.getTranslation("home_", "rt3_", "td_", "open_", "notification_");
        final DecimalFormatSymbols symbols = new DecimalFormatSymbols(dec.getLocale());
        // The locale's number separators are added under "__dateformat_" keys, e.g. Locale.US
        // gives "." for decsep and "," for thosep.
        translations.put("__dateformat_decsep", String.valueOf(symbols.getDecimalSeparator()));
        translations.put("__dateformat_thosep", String.valueOf(symbols.getGroupingSeparator()));
        ctx.putS("HOME_LanguageLabels", BaseJsonService.toJson(translations));

        // check for available updates and licence expiry (admins only, not on LIVE)
        if (user.hasKey("USRADMIN") && !KnownUrls.emptyLicensePageForLive()) {
            // Any result other than NONE raises the notification and passes the update type's
            // label to the page.
            final VersionCheckService.UpdateType type = versionCheckService.checkForUpdate("26.10.3");
            if (!VersionCheckService.UpdateType.NONE.equals(type)) {
                settings.showSystemNotification = true;
                settings.updateType = type.label;
            }
            // Runs after the update check, so its LICENSE_EXPIRY label overwrites an update label
            // set just above; neither branch ever resets showSystemNotification to false.
            if (FA.isLicenceExpiringOrExpired(ctx)) {
                settings.showSystemNotification = true;
                settings.updateType = VersionCheckService.UpdateType.LICENSE_EXPIRY.label;
            }
        }

        // Serializza la configurazione, in formato JSON
        ctx.putS("HOME_cfg", BaseJsonService.toJson(settings));

    }


    /**
     * The public fields are exactly what the home page JSON carries; the defaults (empty lists,
     * empty string, false, NONE label) are what the page gets for any part doRun does not set.
     */
    public static class HomeSystemSettings extends BaseSystemSettings {
        public Map<String, String> configurationProperties = Collections.emptyMap();
        public List<InfoBox> availableInfoBoxes = Collections.emptyList();
        public List<InfoBox> infoBoxes = Collections.emptyList();
        public List<InfoBox> administrationInfoBoxes = Collections.emptyList();
        public String newsUrl = "";
        public boolean hasAdministrativeAccess = false;
        public boolean showSystemNotification = false;
        public String updateType = VersionCheckService.UpdateType.NONE.label;
    }


    /**
     * Loads the infoboxes chosen by the user in the preferences, or the default ones.
     */
    private ArrayList<InfoBox> preloadInfoBoxes(LUser user, LContext ctx, Connection cnn, LProperties cfg) throws TechException {
        // Preference rows are scanned for the key "homepage.infoboxes" in column 2 with its value
        // in column 3; the loop does not break, so if several rows match, the last one wins.
        final ArrayList<InfoBox> list = new ArrayList<>();
        final PreferencePersister prefsPersister = new PreferencePersister();
        final LTable tabPrefs = prefsPersister.loadPrefs(cnn, user);
        String boxesList = "";
        String[] boxesArray;
        boolean foundList = false;
        for (int inx = 0; inx < tabPrefs.numRows(); inx++) {
            final String keyName = tabPrefs.getS(inx, 2);
            if (keyName.equals("homepage.infoboxes")) {
                boxesList = tabPrefs.getS(inx, 3);
                foundList = true;
            }
        }
        // foundList separates a missing preference from an empty one: an empty stored value splits
        // to a single empty name, which is skipped, so the user gets no boxes rather than the
        // defaults.
        if (foundList) {
            // Config option found. Use it.
            boxesArray = boxesList.split(",");
        } else {
            // Config option not found. Use default.
            boxesArray = InfoBoxFactory.getDefaultInfoBoxes();
        }
        for (String typeName : boxesArray) {
            // decode runs before the length check, so it is also called for empty names such as
            // the middle entry of "a,,b"; boxes are added in stored order, each only if available
            // to the user.
            final InfoBoxType type = InfoBoxType.decode(typeName);
            if (typeName.length() > 0 && GetInfoBoxesFor.isInfoBoxAvailableToUser(type, user, ctx, cfg))
                list.add(preloadInfoBox(type, cnn, cfg));
        }
        return list;
    }

    /**
     * Admin boxes in fixed order: configuration, sysadmin, diagnostics, each included only when
     * the availability check passes.
     */
    private ArrayList<InfoBox> preloadAdministrationInfoBoxes(LUser user, LContext ctx, Connection cnn, LProperties cfg) throws TechException {
        final ArrayList<InfoBox> list = new ArrayList<>();
        if (GetInfoBoxesFor.isInfoBoxAvailableToUser(InfoBoxType.CONFIGURATION, user, ctx, cfg))
            list.add(preloadInfoBox(InfoBoxType.CONFIGURATION, cnn, cfg));
        if (GetInfoBoxesFor.isInfoBoxAvailableToUser(InfoBoxType.SYSADMIN, user, ctx, cfg))
            list.add(preloadInfoBox(InfoBoxType.SYSADMIN, cnn, cfg));
        if (GetInfoBoxesFor.isInfoBoxAvailableToUser(InfoBoxType.DIAGNOSTICS, user, ctx, cfg))
            list.add(preloadInfoBox(InfoBoxType.DIAGNOSTICS, cnn, cfg));
        return list;
    }

    /**
     * Return a full list (pre-loaded) of all widgets
     */
    private ArrayList<InfoBox> preloadAvailableInfoBoxes(LUser user, LContext ctx, Connection cnn, LProperties cfg) throws TechException {
        // The catalogue of every box type the user may add, in fixed order; each is fully
        // preloaded even if it is not on the user's page.
        final ArrayList<InfoBox> list = new ArrayList<>();
        if (GetInfoBoxesFor.isInfoBoxAvailableToUser(InfoBoxType.WALLBOARDS, user, ctx, cfg))
            list.add(preloadInfoBox(InfoBoxType.WALLBOARDS, cnn, cfg));
        if (GetInfoBoxesFor.isInfoBoxAvailableToUser(InfoBoxType.REALTIME, user, ctx, cfg))
            list.add(preloadInfoBox(InfoBoxType.REALTIME, cnn, cfg));
        if (GetInfoBoxesFor.isInfoBoxAvailableToUser(InfoBoxType.ICON, user, ctx, cfg))
            list.add(preloadInfoBox(InfoBoxType.ICON, cnn, cfg));
        if (GetInfoBoxesFor.isInfoBoxAvailableToUser(InfoBoxType.REPORTS, user, ctx, cfg))
            list.add(preloadInfoBox(InfoBoxType.REPORTS, cnn, cfg));
        if (GetInfoBoxesFor.isInfoBoxAvailableToUser(InfoBoxType.QA, user, ctx, cfg))
            list.add(preloadInfoBox(InfoBoxType.QA, cnn, cfg));
        if (GetInfoBoxesFor.isInfoBoxAvailableToUser(InfoBoxType.TRANSCRIPTION, user, ctx, cfg))
            list.add(preloadInfoBox(InfoBoxType.TRANSCRIPTION, cnn, cfg));
        if (GetInfoBoxesFor.isInfoBoxAvailableToUser(InfoBoxType.PAYROLL, user, ctx, cfg))
            list.add(preloadInfoBox(InfoBoxType.PAYROLL, cnn, cfg));
        if (GetInfoBoxesFor.isInfoBoxAvailableToUser(InfoBoxType.SYNCHRONIZER, user, ctx, cfg))
            list.add(preloadInfoBox(InfoBoxType.SYNCHRONIZER, cnn, cfg));
        if (GetInfoBoxesFor.isInfoBoxAvailableToUser(InfoBoxType.SSAR, user, ctx, cfg))
            list.add(preloadInfoBox(InfoBoxType.SSAR, cnn, cfg));
        if (GetInfoBoxesFor.isInfoBoxAvailableToUser(InfoBoxType.NEWS, user, ctx, cfg))
            list.add(preloadInfoBox(InfoBoxType.NEWS, cnn, cfg));
        return list;
    }

    /**
     * Pre-load the information for a given infobox on the server.
     */
    private InfoBox preloadInfoBox(InfoBoxType infoBoxType, Connection cnn, LProperties cfg) throws TechException {
        // A generator is obtained per call and must be set up with config, connection and the
        // stored request before createInfoBox is called.
        final InfoBoxGenerator gen = infoBoxFactory.getInfoBoxGenerator(infoBoxType);
        gen.setup(cfg, cnn, request);
        return gen.createInfoBox("");
    }

}
