package it.garlevan.tpf.transaction.db.json.translators;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.JsonRenderException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

/**
 * Translates a field of a JSON editor between the value stored in the table (e.g. an id)
 * and a readable one (e.g. a name).
 * decode() goes from stored to readable, encode() back; a value that has no counterpart
 * raises a JsonRenderException.
 */
public abstract class AnyJsonTranslator {

	/**
	 * Null until setup runs; the translators here answer with a 500 JsonRenderException when they
	 * find them unset.
	 */
	protected Connection conn = null;
	protected LUser user = null;
	protected LDecoder decoder = null;

	/**
	 * Sets the objects of the current request; called before the translator is used.
	 */
	public void setup(Connection conn, LUser user, LDecoder decoder) {
		this.conn = conn;
		this.user = user;
		this.decoder = decoder;
	}

	/** From the stored value to the readable one */
	public abstract String decode(String value) throws JsonRenderException, TechException;

	/** From the readable value to the stored one */
	public abstract String encode(String value) throws JsonRenderException, TechException;
}
