package it.garlevan.tpf.transaction.db.json.translators;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.JsonRenderException;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * Translates through two queries on the database, where #VAL# stands for the (quoted) value:
 * one reads the readable value of a stored one, the other the stored value of a readable one.
 * When empty values are allowed, the stored "0" or "" and the readable "" mean "none".
 */
public class JsonSqlTranslator extends AnyJsonTranslator {

	public static final String VAL = "#VAL#";

	private final String sqlSelect;
	private final String sqlMatch;
	private final boolean emptyAllowed;

	/**
	 * @param sqlSelect query returning the readable value of the stored #VAL#
	 * @param sqlMatch query returning the stored value of the readable #VAL#
	 * @param emptyAllowed if "none" is a valid value
	 */
	public JsonSqlTranslator(String sqlSelect, String sqlMatch, boolean emptyAllowed) {
		this.sqlSelect = sqlSelect;
		this.sqlMatch = sqlMatch;
		this.emptyAllowed = emptyAllowed;
	}

	/**
	 * Translator between the id and the name columns of a table.
	 */
	public static JsonSqlTranslator buildSimple(String table, String idField, String nameField, boolean emptyAllowed) {
		return new JsonSqlTranslator(
				"SELECT " + nameField + " FROM " + table + " WHERE " + idField + " = " + VAL,
				"SELECT " + idField + " FROM " + table + " WHERE " + nameField + " = " + VAL,
				emptyAllowed);
	}

	@Override
	public String decode(String value) throws JsonRenderException, TechException {
		String v = Str.s(value).trim();
		// A stored "0" means none, since "0" is what encode stores for an empty readable value.
		if (v.isEmpty() || v.equals("0")) {
			return checkEmpty("");
		}
		return lookup(sqlSelect, v);
	}

	@Override
	public String encode(String value) throws JsonRenderException, TechException {
		String v = Str.s(value).trim();
		if (v.isEmpty()) {
			// The stored form of none is "0", and decode turns "0" back into "".
			return checkEmpty("0");
		}
		return lookup(sqlMatch, v);
	}

	private String checkEmpty(String none) throws JsonRenderException {
		// Without emptyAllowed, none is refused with a 400 in both directions.
		if (!emptyAllowed) {
			throw new JsonRenderException(400, "An empty value is not allowed");
		}
		return none;
	}

	private String lookup(String sql, String v) throws JsonRenderException, TechException {
		if (conn == null) {
			throw new JsonRenderException(500, "Translator used without a connection");
		}
		// Every #VAL# is replaced by the value quoted with SQL.qq; the rest of the query is used
		// as written.
		LTable lt = SQL.selectLt(conn, Str.replace(sql, VAL, SQL.qq(v)));
		if (lt.numRows() == 0) {
			throw new JsonRenderException(404, "Value '" + v + "' not found");
		}
		// Only the first column of the first row is used. If several rows match, the query's own
		// order decides which one.
		return lt.getS(0, 0);
	}
}
