/*
 * Builds the start-up configuration for the sync2 client page and stores it as JSON strings in the
 * TPF context kept in the HTTP session. doRun takes the context, decoder and user from the session
 * and fills a Sync2SystemSettings with four synchronizer properties, each falling back to a
 * default. It then stores a translation map, extended with the locale's number separators, under a
 * second context key. Nothing is returned; the page reads both values from the context.
 */
package ch.garlevan.app.queuemetrics.svc.synchronizer;

import ch.garlevan.app.queuemetrics.svc.BaseJsonService;
import ch.garlevan.app.queuemetrics.svc.BaseSystemSettings;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Loads configuration information for the sync2 client page
 * 
 * 
 */
public class TpfLoadPageSync implements TpfProcessorInterface {

	@SuppressWarnings("unused")
	private static final Logger logger = LoggerFactory.getLogger(TpfLoadPageSync.class);

	@Override
	@SuppressWarnings("unchecked")
	public void doRun(HttpServletRequest r, ServletContext servletContext, Connection c) throws UserException, OptiLockException, TechException {
		HttpSession s = r.getSession();
		// All three session attributes must already be set by the framework; the context and
		// decoder are dereferenced below with no null check.
		LContext tpfContext = (LContext) s.getAttribute("TPF_CONTESTO");
		LDecoder decoder = (LDecoder) s.getAttribute("TPF_DECODER");
		LUser user = (LUser) s.getAttribute("TPF_USER");

		Sync2SystemSettings syncSystemSettings = new Sync2SystemSettings();
		syncSystemSettings.setupUser(user);
		
		LProperties p = FA.props(servletContext);
		HashMap<String, String> mgp = new HashMap<>();
		// A missing property takes its default, e.g. an unset mode gives CR_UPD_DEL_USR and an
		// unset queue log path gives /var/log/asterisk/queue_log, while the URL source and reader
		// default to empty strings.
		mgp.put("default.synchronizer_mode", p.getS("default.synchronizer_mode", "CR_UPD_DEL_USR"));
		mgp.put("synchronizer.url_source", p.getS("synchronizer.url_source", ""));
		mgp.put("default.synchronizer_reader", p.getS("default.synchronizer_reader", ""));
		mgp.put("synchronizer.default_file_queuelog", p.getS("synchronizer.default_file_queuelog", "/var/log/asterisk/queue_log"));
		// Replaces the empty default map, so the serialized settings always carry these four keys.
		syncSystemSettings.configurationProperties=mgp;
		tpfContext.putS("SYNC2_cfg", BaseJsonService.toJson(syncSystemSettings));
		
		Map<String,String> trans = decoder.getCompleteTranslation();
		// The separators follow the decoder's locale; a locale writing 1.234,5 gives decsep ","
		// and thosep ".", and each is stored as a one-character string beside the translated
		// labels.
		DecimalFormatSymbols t = new DecimalFormatSymbols(decoder.getLocale());
		trans.put("__dateformat_decsep", "" + t.getDecimalSeparator());
		trans.put("__dateformat_thosep", "" + t.getGroupingSeparator());
		tpfContext.putS("SYNC2_LanguageLabels", BaseJsonService.toJson(trans));
	}
	
	public static class Sync2SystemSettings extends BaseSystemSettings{
		/**
		 * Defaults to an immutable empty map, so settings built outside doRun still serialize with
		 * an empty object.
		 */
		public Map<String,String> configurationProperties = Collections.emptyMap();
	}

}
