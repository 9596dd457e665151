/*
 * Produces the configuration tree that the property editor shows, and holds the Jackson setup for
 * reading and writing it as JSON. The public entry takes the tree from
 * ConfKeyConfigDefinition.build(), checks the option lists with validate, then walks every
 * category, feature and key. On each key it translates the texts, sets the current value from the
 * properties, and fills the options from a context table when one is named. The file-based path
 * instead loads JSON through a mapper whose mix-ins map each blockId to a class.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper.SecKeyBase;
import it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper.SecKeyJsonMixIn;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

public class ConfKeyConfigParser {

	
	/* PUBLIC */
	public static ConfKeyConfig getConfKeyConfigurationFile(ServletContext sc, LDecoder ld, LProperties lp, LContext lc) throws TechException {
		// The tree is built again on each call, so the translations and current values written
		// below belong to this call's ld, lp and lc.
		ConfKeyConfig conf =  getConfKeyConfigurationFile(sc);
		
		/* do translations, values, reset information */
		for(ConfKeyCategory cat : conf.getCategories()) {
			cat.setTitle(multilanguage(ld, cat.getTitle()));
			for(ConfKeyFeature feat : cat.getFeatures()) {
				feat.setDescription(multilanguage(ld, feat.getDescription()));
				for(ConfKey k : feat.getKeys()) {
					k.setDescription(multilanguage(ld, k.getDescription()));
					/* current values */
					k.setCurrentVal(lp.getS(k.getName(), k.getDefaultVal()));
					/* check if there's a context table data */
					if (k.getContextTable()!=null && k.getContextTable().length()>0 && k.getContextTableIndexForValue()>=0) {
						/* fill values: get values, descriptions, whatever */
						LTable lt = lc.getLt(k.getContextTable());
						// Runs only when contextTable is non-empty and the value column index is
						// non-negative; each table row then becomes one option, replacing any
						// options from the definition, and these are not translated.
						List<String> labels = new ArrayList<String>();
						List<String> descs = new ArrayList<String>();
						List<String> vals = new ArrayList<String>();
						for(int irow = 0; irow < lt.numRows(); irow++) {
							// Label and description both come from the column at
							// contextTableIndexForDescription.
							String v = lt.getS(irow, k.getContextTableIndexForValue());
							String l = lt.getS(irow, k.getContextTableIndexForDescription());
							String d = lt.getS(irow, k.getContextTableIndexForDescription());
							vals.add(v);
							labels.add(l);
							descs.add(d);
						}
						k.setOptionValues(vals);
						k.setOptionLabels(labels);
						k.setOptionDescriptions(descs);
					}
					/* options: do multilanguage */
					else {
						// Builds new lists rather than editing in place, so each option label and
						// description goes through multilanguage once.
						if (k.getOptionLabels()!=null) {
							List<String> kls = new ArrayList<String>();
							for(String s : k.getOptionLabels()) {
								kls.add(multilanguage(ld, s));
							}
							k.setOptionLabels(kls);
						}
						if (k.getOptionDescriptions()!=null) {
							List<String> kds = new ArrayList<String>();
							for(String s : k.getOptionDescriptions()) {
								kds.add(multilanguage(ld, s));
							}
							k.setOptionDescriptions(kds);
						}
					}
				}
			}
		}
		
		return conf;
	}
	
	/**
	 * Null or empty keys give "" without calling ld, so empty option descriptions, such as those
	 * from withBoolOptions, stay empty.
	 */
	private static String multilanguage(LDecoder ld, String key) {
		if (key==null || key.isEmpty()) {
			return "";
		}
		return ld.k(key);
	}

	/**
	 * Uses the definition held in code rather than reading a file; validate runs before any
	 * translation.
	 */
	protected static ConfKeyConfig getConfKeyConfigurationFile(ServletContext sc) throws TechException {
		
		ConfKeyConfig conf = ConfKeyConfigDefinition.build();
		
		validate(conf);
		
		return conf;
	}
	
	/**
	 * A null result from load becomes a TechException, and IOException is turned into
	 * TechException carrying only its message.
	 */
	protected static ConfKeyConfig getConfKeyConfurationFile(String name) throws TechException {
		ConfKeyConfig rv = null;
		try {
			rv = load(name);
			if (rv==null) {
				throw new TechException("Empty or invalid confproperties.json file");
			}
			validate(rv);
			
		} catch (IOException jme) {
			throw new TechException(jme.getMessage());
		}
		return rv;
	}

	/**
	 * Throws only when a key has a non-null description list and both the value list and the label
	 * list are null or differ in size from it. Example: 2 descriptions, 2 values and 1 label pass,
	 * while 2 descriptions, 3 values and 1 label fail.
	 */
	private static void validate(ConfKeyConfig rv) throws TechException {
		for(ConfKeyCategory cat : rv.getCategories()) {
			for(ConfKeyFeature feat : cat.getFeatures()) {
				for(ConfKey of : feat.getKeys()) {
					if (null!=of.getOptionDescriptions() &&
						(
						 (null==of.getOptionValues() || (null!=of.getOptionValues() && of.getOptionValues().size()!=of.getOptionDescriptions().size() ) )
						 && 
						 (null==of.getOptionLabels() || (null!=of.getOptionLabels() && of.getOptionLabels().size()!=of.getOptionDescriptions().size() ) )
						)) {
						throw new TechException("Invalid/unsynchronized option values for the key " + of.getName());
					}
				}
			}
		}
	}

	private static ConfKeyConfig load(String filename) throws IOException {
		ObjectMapper om = getMapperWithMixins();
		ConfKeyConfig rv = null;
		InputStreamReader isr = null;

		try {
			isr = new InputStreamReader(new FileInputStream(filename), U.UTF8);
			// Reads as the base type so that the blockId property picks the concrete class; a root
			// tagged other than "config" is rejected below.
			ConfKeyBase read = om.readValue(isr, ConfKeyBase.class);
			if (!(read instanceof ConfKeyConfig)) {
				throw new IllegalArgumentException("File: " + filename + " not a ConfKeyConfig");
			}
			rv = (ConfKeyConfig) read;

		} finally {
			U.close(isr);
		}

		return rv;

	}
	
	private static void write(String filename, ConfKeyConfig v) throws IOException {
		ObjectMapper om = getMapperWithMixins();
		OutputStreamWriter osw = null;

		try {
			// Writes UTF-8 through the same mix-ins, so each node is written with its blockId tag.
			osw = new OutputStreamWriter(new FileOutputStream(filename), U.UTF8);
			om.writeValue(osw, v);

		} finally {
			U.close(osw);
		}

	}

	public static ObjectMapper getMapperWithMixins() {
		ObjectMapper om = new ObjectMapper();
		// Lets a JSON field that holds a single object be read as a one-element list, such as a
		// feature with one key.
		om.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);		
		// Attaches the type-tag mappings to the base classes without putting Jackson annotations
		// on the model classes.
		om.addMixIn(ConfKeyBase.class, ConfKeyJsonMixIn.class);
		om.addMixIn(SecKeyBase.class, SecKeyJsonMixIn.class);
		return om;	
	}	
}
