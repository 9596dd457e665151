package it.garlevan.tpf;

import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Un elementare helper per generare SQL di INSERT e UPDATE.
 * <p>
 * Permette di :
 * <ul>
 * <li>Definire i campi da usare nella query.
 * <li>Generare SQL di INSERT.
 * <li>Generare SQL di UPDATE.
 * <li>Distinguere le due situazioni e eseguire la query corretta.
 * </ul>
 */
public class SqlHelper {
	/**
	 * Non-key fields in insertion order; this order fixes the column order of INSERT and the SET
	 * order of UPDATE.
	 */
	List<Field> lF = new ArrayList<>();
	/**
	 * Only one key is kept: each addKey replaces the previous one. It must be set before
	 * getUpdate, getCorrectQuery or the commit methods, which read key.value.
	 */
	Field key = null;

	String table = "";

	public SqlHelper setTable(String table) {
		this.table = table;
		return this;
	}

	/**
	 * The key never goes into lF, so it is never an INSERT column and appears in UPDATE only in
	 * the WHERE clause.
	 */
	public SqlHelper addKey(String fieldName, String value) {
		Field f = new Field();
		f.name = fieldName;
		f.value = value;
		f.isKey = true;
		f.isFunction = false;
		addKey(f);
		return this;
	}

	public SqlHelper addKey(String fieldName, int value) {
		return addKey(fieldName, Str.s(value));
	}

	/**
	 * Aggiunge un campo alla query.
	 *
	 * @param name
	 * 		Nome del campo da usare nella query SQL.
	 * @param value
	 * 		Valore del campo, in formato "stringa naturale" - se è testo ad esempio non deve essere "quotato".
	 */
	public SqlHelper addField(String name, String value) {
		// Field.mk sets isKey to false, so this lands in lF through addKey(Field), not in the key
		// slot.
		addKey(Field.mk(name, value));
		return this;
	}

	public SqlHelper addField(String name, int value) {
		return addField(name, Str.s(value));
	}

	public SqlHelper addField(String name, WithPersistentDatabaseValue value) {
		return addField(name, value.toDatabaseValue());
	}

	/**
	 * Aggiunge una data.
	 *
	 * @param name
	 * 		Nome del campo da usare nella query SQL.
	 * @param date
	 * 		Data
	 */
	public SqlHelper addDate(String name, Date date) {
		// The value is formatted as text and later quoted as a plain string, not passed as a
		// function.
		return addField(name, U.gtData("yyyy-MM-dd", date));
	}

	/**
	 * Aggiunge una data con orario.
	 *
	 * @param name
	 * 		Nome del campo da usare nella query SQL.
	 * @param date
	 * 		Data
	 */
	public SqlHelper addDateTime(String name, Date date) {
		return addField(name, U.gtData("yyyy-MM-dd HH:mm:ss", date));
	}

	/**
	 * Function fields are emitted verbatim by getQuotedValue, so value must already be valid SQL,
	 * e.g. "NOW()".
	 */
	private SqlHelper mkFunctionField(Field f) {
		addKey(f);
		return this;
	}

	public SqlHelper addFunc(String name, String value) {
		return mkFunctionField(Field.mkFn(name, value, true, true));
	}

	public SqlHelper addFuncOnInsert(String name, String value) {
		return mkFunctionField(Field.mkFn(name, value, true, false));
	}

	public SqlHelper addFuncOnUpdate(String name, String value) {
		return mkFunctionField(Field.mkFn(name, value, false, true));
	}

	/**
	 * This is the single routing point: key fields replace `key`, everything else is appended.
	 * Adding the same name twice adds two columns.
	 */
	private void addKey(Field f) {
		if (f.isKey) {
			key = f;
		} else {
			lF.add(f);
		}
	}

	/**
	 * Creation fields are written only on INSERT and modification fields only on UPDATE.
	 * sys_optilock is given a fresh random value on both, so each write changes the stored lock
	 * value that later commitWithOptilock calls compare against. The user id is quoted here
	 * because function fields skip quoting.
	 */
	public SqlHelper withSysFields(LUser user) {
		addFuncOnInsert("sys_dt_creazione", "NOW()")
				.addFuncOnInsert("sys_user_creazione", SQL.qq(user.getNumericUserId()))
				.addFuncOnInsert("sys_optilock", Integer.toString(U.randomInt(1, 999999999)))
				.addFuncOnUpdate("sys_dt_modifica", "NOW()")
				.addFuncOnUpdate("sys_user_modifica", SQL.qq(user.getNumericUserId()))
				.addFuncOnUpdate("sys_optilock", Integer.toString(U.randomInt(1, 999999999)));
		return this;
	}

	/**
	 * true selects the fields flagged forUpdate, false those flagged forInsert. For example, a
	 * field from addFuncOnInsert is listed only when the argument is false.
	 */
	private List<Field> fieldsForUpdate(boolean plusKey) {
		List<Field> l = new ArrayList<>();

		for (Field f : lF) {
			if (plusKey && f.forUpdate) {
				l.add(f);
			} else if (!plusKey && f.forInsert) {
				l.add(f);
			}
		}

		return l;
	}

	/**
	 * Builds e.g. INSERT INTO t ( `a`, `b` ) VALUES ( 'x', NOW()) ; both loops walk the same list,
	 * so names and values stay aligned.
	 */
	public String getInsert() {
		List<Field> list = fieldsForUpdate(false);

		StringBuilder s = new StringBuilder();
		s.append("INSERT INTO ")
				.append(table)
				.append(" ( ");

		for (int i = 0; i < list.size(); i++) {
			Field f = list.get(i);
			s.append(i > 0 ? ", " : "")
					.append(f.getQuotedName());
		}

		s.append(" ) VALUES ( ");

		for (int i = 0; i < list.size(); i++) {
			Field f = list.get(i);
			s.append(i > 0 ? ", " : "");
			s.append(f.getQuotedValue());
		}
		s.append(") ");

		return s.toString();
	}

	/**
	 * Builds e.g. UPDATE t SET `a` = 'x' WHERE `id` = '5'. The WHERE clause is always on the
	 * single key.
	 */
	public String getUpdate() {

		List<Field> l = fieldsForUpdate(true);

		StringBuilder s = new StringBuilder();
		s.append("UPDATE ")
				.append(table)
				.append(" SET ");

		for (int i = 0; i < l.size(); i++) {
			Field f = l.get(i);
			s.append(i > 0 ? ", " : "");
			s.append(f.getQuotedName())
					.append(" = ")
					.append(f.getQuotedValue());
		}

		s.append(" WHERE ");
		s.append(key.getQuotedName())
				.append(" = ")
				.append(key.getQuotedValue());

		return s.toString();
	}

	/**
	 * A key value that U.cint turns into 0 means a new row (INSERT); any other value means UPDATE
	 * of that row.
	 */
	public String getCorrectQuery() {
		if (U.cint(key.value) == 0) {
			// insert
			return getInsert();
		} else {
			return getUpdate();
		}
	}

	/**
	 * Esegue la query corretta tra insert o update, secondo la logica :<br/>
	 * se key.value = 0 allora per forza INSERT
	 * altrimenti per forza UPDATE
	 *
	 * @throws OptiLockException
	 * 		Se ci sono stati problemi con l'optilock.
	 * @throws TechException
	 * 		In caso di errore nella query SQL.
	 * @return La chiave utilizzata.
	 */
	public int commit(Connection conn) throws TechException, OptiLockException {
		// Same INSERT/UPDATE rule as getCorrectQuery. On insert, the returned key is whatever
		// SQL.insertSql yields, passed through U.cint.
		if (U.cint(key.value) == 0) {
			// insert
			return U.cint(SQL.insertSql(conn, getInsert(), new LUser()));
		} else {
			SQL.execSql(conn, getUpdate());
			// On update, the key is returned unchanged, not re-read from the database.
			return U.cint(key.value);
		}
	}

	/**
	 * Esegue la query corretta tra insert o update, secondo la logica :<br/>
	 * se key.value = 0 allora per forza INSERT
	 * altrimenti per forza UPDATE, verificando l'optilock.
	 *
	 * @throws OptiLockException
	 * 		Se ci sono stati problemi con l'optilock.
	 * @throws TechException
	 * 		In caso di errore nella query SQL.
	 * @return La chiave utilizzata.
	 */
	public int commitWithOptilock(Connection conn, String oldOptilock) throws TechException, OptiLockException {
		if (U.cint(key.value) == 0) {
			// insert
			return U.cint(SQL.insertSql(conn, getInsert(), new LUser()));
		} else {
			// The WHERE clause is extended with a placeholder that SQL.updateSql resolves together
			// with oldOptilock, so the row is matched only if its lock value is still the old one.
			SQL.updateSql(conn, getUpdate() + " AND #OPTILOCK#", new LUser(), oldOptilock);
			return U.cint(key.value);
		}
	}

	/**
	 * A column entry: plain values are quoted, while function values (isFunction) go into the SQL
	 * as written. forInsert and forUpdate decide which statement includes the field.
	 */
	public static class Field {

		/** Campo da usare nella query, non quotato. */
		public String name = "";
		/** Valore del campo, in formato stringa (se è un testo ad esempio non contiene apici). */
		public String value = "";
		/** 'true' se è chiave. */
		public boolean isKey = false;
		/** 'true' se è una funzione. */
		public boolean isFunction = false;

		public boolean forInsert = true;
		public boolean forUpdate = true;

		public static Field mk(String name, String value) {
			Field ret = new Field();
			ret.name = name;
			ret.value = value;
			ret.isKey = false;
			ret.isFunction = false;

			ret.forInsert = true;
			ret.forUpdate = true;

			return ret;
		}

		public static Field mkFn(String name, String value, boolean forInsert, boolean forUpdate) {
			Field ret = new Field();
			ret.name = name;
			ret.value = value;
			ret.isKey = false;
			ret.isFunction = true;

			ret.forInsert = forInsert;
			ret.forUpdate = forUpdate;

			return ret;
		}

		/**
		 * A null value is replaced by "" on the field itself, so later reads see "" too.
		 */
		public String getQuotedValue() {
			if (value == null) {
				value = "";
			}

			if (isFunction) {
				return value;
			} else {
				return SQL.qq(value);
			}
		}

		public String getQuotedName() {
			return SQL.qfld(name);
		}

	}

}
