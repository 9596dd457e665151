package it.garlevan.app.queuemetrics.configurazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.ConfKey;
import it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.ConfKeyCategory;
import it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.ConfKeyConfig;
import it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.ConfKeyConfigParser;
import it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.ConfKeyFeature;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptConfigurationProperties;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Processor for the configuration.properties editing page; it saves the submitted keys when
 * TPF_XPAR1 is "S" and otherwise only logs the read.
 */
public class EditCfgPropertiesWizard implements TpfProcessorInterface {

	private ptConfigurationProperties cfg;
	
	public EditCfgPropertiesWizard() {

		cfg = new ptConfigurationProperties();
	}

	@Override
	public void doRun(HttpServletRequest poReq, ServletContext poCtx,
			Connection pt_conn) throws UserException, OptiLockException,
			TechException {
		
		HttpSession ses = poReq.getSession();
		LContext oCtx = (LContext) ses.getAttribute("TPF_CONTESTO");
		LDecoder oDec = (LDecoder) ses.getAttribute("TPF_DECODER");
		LUser oU = (LUser) ses.getAttribute("TPF_USER");

		// Users without the EDIT_CFG key are rejected before any read or write happens.
		if (!oU.hasKey("EDIT_CFG")) {
			throw new TechException("The key EDIT_CFG is required for editing configuration.properties");
		}
		
		String result = "";
		String info = "";

		LProperties props = FA.props(poCtx);
		cfg.pt_oU = oU;
		cfg.pt_conn = pt_conn;

		// The key tree carries each key's current value, which saving compares against the
		// submitted value.
		ConfKeyConfig cfgFile = ConfKeyConfigParser.
				getConfKeyConfigurationFile(poCtx, oDec, props, oCtx);

		// Trovo un parametro
		if (oCtx.getS("TPF_XPAR1").compareToIgnoreCase("S") == 0) {

            // check submitted values
            checkSubmittedValues(cfgFile, oCtx);
            // save submitted values
            saveSubmittedValues(cfgFile, oCtx, pt_conn, oU);
			
            // reset the properties cache so the new values are reloaded
            PropsCache.getInstance().reset();
			
			// The save notice has the current server time appended.
			info = oDec.k("cfgprops_file_saved") + " " + new Date();
			
			// Ora rileggo la riga
			cfgFile = ConfKeyConfigParser.getConfKeyConfigurationFile(poCtx, oDec, FA.props(poCtx), oCtx);
		}
		else {

            cfg.logConfigPropsRead();
		}

        // save optilock value in context
        oCtx.putS("CONFIG_CONFIGOPTILOCK", "1234");
        // set values in context: conf tree info, error, information
        oCtx.put("CONFIG_CONFTREEINFO", cfgFile);
        oCtx.putS("CONFIG_error", result);
        oCtx.putS("CONFIG_comment", info);
    }


    /**
     * Check a submitted value against it's rules: whether it is selectable or
     * numeric, check the value in question
     * @param cfgFile Configuration file structure got from properties file
     * @param ctx The request context to extract submitted values from
     */
    private void checkSubmittedValues(ConfKeyConfig cfgFile, LContext ctx) throws TechException {

        // Every key is validated before saving starts, so a single invalid value stops the save
        // with nothing written.
        for (ConfKeyCategory category : cfgFile.getCategories()) {
            for (Object feature : category.getFeatures()) {
                ConfKeyFeature cfgFeature = (ConfKeyFeature) feature;
                for (ConfKey cfgKey : cfgFeature.getKeys())
                    if (!checkValue(cfgKey, getContextKeyValue(cfgKey, ctx)))
                        throw new TechException("Invalid value for key " + cfgKey.getName());
            }
        }
    }

    /**
     * Saves submitted values into the database
     * @param cfgFile Configuration file structure got from properties file
     * @param oCtx The request context to extract submitted values from
     * @param pt_conn The database connection to access the database
     * @param oU  The session user committing the changes
     * @return  The optilock ID
     */
    private int saveSubmittedValues(ConfKeyConfig cfgFile, LContext oCtx, Connection pt_conn, LUser oU)
            throws TechException, OptiLockException {

        String key;
        String oldVal;
        String newVal;
        int optiLockId = oCtx.getI("CONFIG_CONFIGOPTILOCK");

        for (ConfKeyCategory category : cfgFile.getCategories()) {
            for (Object feature : category.getFeatures()) {
                ConfKeyFeature cfgFeature = (ConfKeyFeature) feature;
                for (ConfKey cfgKey : cfgFeature.getKeys()) {
                    key = cfgKey.getName();
                    oldVal = cfgKey.getCurrentVal();
                    newVal = getContextKeyValue(cfgKey, oCtx);
                    // save the config key to db if the value is diff.
                    if (oldVal.compareToIgnoreCase(newVal) != 0) {
                        // Committing goes to the database; the cache is reset afterwards in doRun.
                        PropsCache.commitProperty(pt_conn, key, newVal, "", oU);
                    }
                }
            }
        }

        return optiLockId;
    }

    /**
     * Check the value for a selectable or numeric config key
     * @param cfgKey The config key to check
     * @param keyValue The new value of the key
     * @return True if valid, false otherwise
     */
    private boolean checkValue(ConfKey cfgKey, String keyValue) {

        // Option lists take priority: a key that has options is never range-checked.
        if (!cfgKey.getOptionValues().isEmpty()) {
            boolean isFoundOption = false;

            for (String selectOption : cfgKey.getOptionValues())
                if (keyValue.compareToIgnoreCase(selectOption) == 0) {
                    isFoundOption = true;
                    break;
                }

            return isFoundOption;
        } else if (cfgKey.getMinVal() != null && cfgKey.getMaxVal() != null &&
                !cfgKey.getMinVal().isEmpty() && !cfgKey.getMaxVal().isEmpty()) {
            int minVal;
            int maxVal;
            int keyIntVal;
            try {
                minVal = Integer.parseInt(cfgKey.getMinVal());
                maxVal = Integer.parseInt(cfgKey.getMaxVal());
                keyIntVal = Integer.parseInt(keyValue);
            } catch (NumberFormatException nfe) {
                // A value or bound that is not an integer fails validation; for example "abc" is
                // rejected for a range of 1 to 10.
                return false;
            }

            // Both bounds are inclusive, so with a range of 1 to 10 the values 1 and 10 pass and
            // 11 fails.
            return minVal <= keyIntVal && keyIntVal <= maxVal;
        }

        return true;
    }

    /**
     * Read the submitted value of a config key; dots in the key name become underscores
     * @param cfgKey The config key
     * @param ctx The request context holding the submitted values
     * @return The submitted value
     */
    private String getContextKeyValue(ConfKey cfgKey, LContext ctx) {

        // For example key "a.b.c" is read from context field "item_a_b_c".
        return ctx.getS("item_" + cfgKey.getName().replace(".", "_"));
    }
}
