/*
 * Translates a JSON editor field through a named decoder view. setup loads the view into the
 * request's decoder, decode turns a stored key into its readable value, and encode searches the
 * view's key and value lists side by side to find the stored key.
 */
package it.garlevan.tpf.transaction.db.json.translators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.JsonRenderException;

import java.sql.Connection;
import java.util.List;

/**
 * Translates through a decoder view, loaded from a "|" separated file of the decoder
 * tables: the key column holds the stored values, the value column the readable ones.
 */
public class DecoderTranslator extends AnyJsonTranslator {

	private final String view;
	private final String fileName;
	private final int colKey;
	private final int colValue;

	public DecoderTranslator(String view, String fileName, int colKey, int colValue) {
		this.view = view;
		this.fileName = fileName;
		this.colKey = colKey;
		this.colValue = colValue;
	}

	@Override
	public void setup(Connection conn, LUser user, LDecoder decoder) {
		super.setup(conn, user, decoder);
		// The view is loaded at each setup, so decode and encode work only after setup has been
		// given a decoder.
		decoder.load(view, fileName, colKey, colValue);
	}

	@Override
	public String decode(String value) throws JsonRenderException {
		return getDecoder().decode(view, Str.s(value));
	}

	@Override
	public String encode(String value) throws JsonRenderException {
		String v = Str.s(value);
		List<String> keys = getDecoder().keysAsArrayList(view);
		List<String> values = getDecoder().valuesAsArrayList(view);
		// Stops at the shorter list. A readable value matches ignoring case, so "rome" finds
		// "Rome" and returns its key; a key matches exactly and is returned as it is.
		for (int i = 0; i < keys.size() && i < values.size(); i++) {
			if (values.get(i).equalsIgnoreCase(v) || keys.get(i).equals(v)) {
				return keys.get(i);
			}
		}
		throw new JsonRenderException(404, "Value '" + v + "' not found in " + view);
	}

	private LDecoder getDecoder() throws JsonRenderException {
		if (decoder == null) {
			throw new JsonRenderException(500, "Translator used without a decoder");
		}
		return decoder;
	}
}
