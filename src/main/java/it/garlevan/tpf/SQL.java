package it.garlevan.tpf;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.containers.tuples.TupS;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

import java.io.Closeable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQL {
    static final Logger logger = LoggerFactory.getLogger(SQL.class);

    public static final String MYSQL_DRIVER = "com.mysql.jdbc.Driver";
    public static final String MARIADB_DRIVER = "org.mariadb.jdbc.Driver";

    /**
     * These always-true and always-false clauses keep a WHERE valid when a value list is empty.
     */
    public static final String SQL_CLAUSE_FALSE = " ( 1 = 0 ) ";
    public static final String SQL_CLAUSE_TRUE = " ( 1 = 1 ) ";

    /**
     * Open JDBC connection
     * 
     * "uri" = either "pool:jdbcname" (for Tomcat JNDI), or jdbc:... to use plain jdbc connection and
     * driverclass
     */
    public static Connection openConnection(String driverClass, String uri) throws TechException {
        try {
            // An empty driver class is derived from the uri. For a pool uri it stays empty and is
            // not used.
            if (driverClass.isEmpty()) {
                driverClass = getDriverClassFromUri(uri);
            }
            // Detect JNDI uri
            if (uri.startsWith("pool:")) {
                InitialContext initCtx = new InitialContext();
                // substring(5) drops "pool:", so "pool:jdbc/main" looks up
                // "java:comp/env/jdbc/main".
                DataSource ds = (DataSource) initCtx.lookup("java:comp/env/" + uri.substring(5));

                return ds.getConnection();    // ritorno una connessione del pool
            } else {
                // non uso pool di connessioni
                U.newInstance(driverClass);
                // The driver class is instantiated first so it registers itself with DriverManager
                // before the connection is requested.
                return DriverManager.getConnection(uri);
            }

        } catch (Throwable e) {
            // Every failure becomes a TechException, including an unknown uri type from
            // getDriverClassFromUri. The uri is redacted because it may carry credentials.
            throw new TechException("When opening " + hideJdbc(uri) + " got error: " + U.stringifyException(e));
        }
    }

    /**
     * Get jdbc Driver class from uri
     */
    public static String getDriverClassFromUri(String uri) {
        // Matched with contains, so the marker anywhere in the uri counts.
        if (uri.contains("jdbc:mysql:")) {
            return MYSQL_DRIVER;
        } else if (uri.contains("jdbc:mariadb:")) {
            return MARIADB_DRIVER;
        } else if (uri.contains("pool:")) {
            return ""; // jndi
        } else {
            throw new IllegalArgumentException("Unknown driver type in uri: '" + hideJdbc(uri) + "'");
        }
    }

    /**
     * Close connection. Any eventual exception is trapped and logged
     */
    public static void closeConnection(Connection connection) {
        try {
            // Null is ignored and close errors are only logged, so this can run in finally blocks
            // without hiding the original exception.
            if (connection != null) {
                connection.close();
            }
        } catch (Throwable e) {
            // trap
            logger.error("Error was trapped when closing connection", e);
        }
    }

    /**
     * Close closeable class. Any eventual exception is trapped and logged
     */
    public static void closeConnection(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable e) {
            // trap
            logger.error("Error was trapped when closing object", e);
        }
    }

    /**
     * Exec SQL. On error, throw TechException.
     */
    public static void execSql(Connection dbconn, String sql) throws TechException {
        Statement stmt = null;
        try {
            stmt = dbconn.createStatement();
            stmt.execute(sql);
        } catch (Exception ex) {
            logger.error("Error", ex);
            throw new TechException("Database issue:\n" + dbError(ex, sql));
        } finally {
            if (stmt != null) {
                try {
                    // Close errors are ignored so they never mask the result or the TechException.
                    stmt.close();
                } catch (SQLException ex) {
                }
            }
        }
    }

    /**
     * Exec UPDATE. Handle optimistic lock.
     */
    public static void updateSql(Connection dbconn, String sql, LUser user, String optilock) throws TechException, OptiLockException {
        int userId = user.getNumericUserId();

        String optilockNow = U.randomNumber(1, 100000);

        int retcod = 0;

        {
            // The skeleton must carry #UPD_FIELDS# in the SET list and #OPTILOCK# in the WHERE
            // clause. Each successful update stores a fresh random token, so a caller still
            // holding the old one matches zero rows on its next update.
            sql = U.subst(sql, "#UPD_FIELDS#",
                          " sys_dt_modifica = " + now()
                              + ", "
                              + " sys_user_modifica = " + qq(userId)
                              + ", "
                              + " sys_optilock = '" + optilockNow + "' "
            );
            // The caller's token is escaped and compared as a string. An empty token matches only
            // rows whose sys_optilock is ''.
            sql = U.subst(sql, "#OPTILOCK#", " sys_optilock = '" + quoteString(optilock) + "' ");
        }

        Statement stmt = null;
        try {
            stmt = dbconn.createStatement();
            retcod = stmt.executeUpdate(sql);
        } catch (Exception e) {
            throw new TechException("Problem updating DB: " + dbError(e, sql));
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                }
            }
        }

        // USCITA
        if (retcod != 1) {
            // Exactly one row must change. Zero means the row's sys_optilock no longer matches the
            // token the caller read, because someone saved first, or the WHERE found no row. More
            // than one means the WHERE was not unique. Both cases raise OptiLockException.
            throw new OptiLockException(sql, "Violazione lock ottimistico. N. righe update: " + retcod);
        }
    }

    /**
     * Exec INSERT.
     */
    public static String insertSql(Connection dbconn, String sql, LUser user) throws TechException, OptiLockException {
        String new_id = "";

        int userId = user.getNumericUserId();
        String optilockNow = U.randomNumber(1, 100000);
        int retcod = 0;

        {
            // Column and value lists must stay in the same order: creation date, creation user,
            // modification date, modification user, optilock. A new row is marked as never
            // modified with a zero date and user '0'.
            sql = U.subst(sql, "#INS_COLS#", " sys_dt_creazione, sys_user_creazione,  sys_dt_modifica, sys_user_modifica,  sys_optilock ");
            sql = U.subst(sql, "#INS_VALS#",
                          " " + SQL.now()
                              + ", "
                              + SQL.qq(userId)
                              + ",  '0000-00-00 00:00:00', '0', "
                              + " '" + optilockNow + "' ");
        }

        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = dbconn.createStatement();
            retcod = stmt.executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
            rs = stmt.getGeneratedKeys();

            // get generated ID
            if (rs != null) {
                // With several generated keys the last one wins. If the driver returns none, the
                // empty string is returned.
                while (rs.next()) {

                    new_id = rs.getString(1);
                }
            }

        } catch (Exception e) {
            throw new TechException("Problem updating DB: " + dbError(e, sql));
        } finally {
            // eventualmente li chiudo
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ex) {
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                }
            }
        }

        // USCITA
        if (retcod != 1) {
            // A plain INSERT changes one row. Any other count is reported with the same
            // OptiLockException type as an update conflict.
            throw new OptiLockException(sql, "Violazione lock ottimistico. N. righe insert: " + retcod);
        }

        return new_id;
    }

    public static int selectInt(Connection dbconn, String sql) throws TechException {
        String res = selectScalare(dbconn, sql);
        return U.cint(res);
    }

    /**
     * Return the first column of a sql query, as read from the last row of the resultset.
     * If more than one column is returned, the others are ignored without errors.
     * If no row exists, it returns empty string.
     * 
     * @throws TechException on database errors
     */
    public static String selectScalare(Connection dbconn, String sql) throws TechException {
        int righe = 0;
        String res = "";

        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = dbconn.createStatement();
            rs = stmt.executeQuery(sql);

            // Every row is read and the last one wins. No rows give "".
            while (rs.next()) {
                // UNICO CAMPO
                res = rs.getString(1);
                righe++;
            }
        } catch (Exception e) {
            throw new TechException("Problem on DB: " + dbError(e, sql));
        } finally {
            // chiudo risultset
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ex) {
                }
            }

            // chiudo statement
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                }
            }
        }
        return res;
    }

    // Mysql only: optimize fetch size; if not supported by driver, ignore
    private static void tryOptimizingMysqlFetchSize(Statement stmt) {
        try {
            // Set before executeQuery so it applies to this query. A failure is only logged.
            stmt.setFetchSize(500);
        } catch (SQLException ex) {
            // Probabilmente il driver non supporta il fetch size impostato
            logger.error("Driver does not support negative fetch size. Continuing.");
        }
    }

    /**
     * Select rows and return them in an LTable()
     * 
     * @param intMode not used: columns of integer types (integer, smallint, tinyint) are always read as integers,
     *            all other columns are read as strings.
     */
    public static LTable selectLt(Connection dbconn, String sql, boolean intMode) throws TechException {

        LTable lt = new LTable();
        int grw = 0;
        int righe = 0;

        Statement stmt = null;
        ResultSet rs = null;

        try {
            // forward-only, read-only cursor
            stmt = dbconn.createStatement(java.sql.ResultSet.TYPE_FORWARD_ONLY,
                                          java.sql.ResultSet.CONCUR_READ_ONLY);
            tryOptimizingMysqlFetchSize(stmt);

            rs = stmt.executeQuery(sql);
            ResultSetMetaData md = rs.getMetaData();

            // read column types. this is used to know if a column is an integer (integer, smallint, tinyint => we read as int) or otherwise a string (read as string)
            int col_count = md.getColumnCount();
            boolean col_is_number[] = new boolean[col_count];
            for (int i = 0; i < col_count; i++) {
                int datatpe = md.getColumnType(i + 1);
                // Only INTEGER, SMALLINT and TINYINT are read as ints; BIGINT, DECIMAL, dates and
                // the rest are read as strings. getInt returns 0 for SQL NULL, so a NULL integer
                // becomes 0.
                if (datatpe == Types.INTEGER || datatpe == Types.SMALLINT || datatpe == Types.TINYINT) {
                    col_is_number[i] = true;
                } else {
                    col_is_number[i] = false;
                }
            }

            while (rs.next()) {
                for (int i = 0; i < col_count; i++) {

                    if (col_is_number[i]) {
                        // LTable columns are zero-based, while JDBC columns start at 1.
                        lt.putI(grw, i, rs.getInt(i + 1));
                    } else {
                        lt.putS(grw, i, rs.getString(i + 1));
                    }
                }

                grw++;
                righe++;
            }
        } catch (Exception e) {
            throw new TechException("Errore DB: " + dbError(e, sql));
        } finally {
            // clean result set
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ex) {
                }
            }

            // clean statement
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                }
            }
        }
        return (lt);
    }

    /**
     * See selectLt()
     */
    public static LTable selectLt(Connection dbconn, String sql) throws TechException {
        return (SQL.selectLt(dbconn, sql, false));
    }

    /**
     * See selectLt()
     */
    public static LTable selectLtI(Connection dbconn, String sql) throws TechException {
        return (SQL.selectLt(dbconn, sql, true));
    }

    public static LTitledTable selectLtt(Connection dbconn, String sql) throws TechException {

        LTitledTable ltt = new LTitledTable();
        int grw = 0;
        int righe = 0;

        Statement stmt = null;
        ResultSet rs = null;
        ResultSetMetaData md = null;

        try {
            // forward-only, read-only cursor
            stmt = dbconn.createStatement(java.sql.ResultSet.TYPE_FORWARD_ONLY,
                                          java.sql.ResultSet.CONCUR_READ_ONLY);
            tryOptimizingMysqlFetchSize(stmt);

            rs = stmt.executeQuery(sql);
            md = rs.getMetaData();

            // read column types. this is used to know if a column is an integer (integer, smallint, tinyint => we read as int) or otherwise a string (read as string)
            int col_count = md.getColumnCount();
            boolean col_is_number[] = new boolean[col_count];
            for (int i = 0; i < col_count; i++) {
                // Column labels follow AS aliases, so aliased columns are named by their alias.
                ltt.setColumnName(md.getColumnLabel(i + 1), i);
                int datatpe = md.getColumnType(i + 1);
                if (datatpe == Types.INTEGER || datatpe == Types.SMALLINT || datatpe == Types.TINYINT) {
                    col_is_number[i] = true;
                } else {
                    col_is_number[i] = false;
                }
            }

            while (rs.next()) {
                for (int i = 0; i < col_count; i++) {

                    if (col_is_number[i]) {
                        ltt.putI(grw, i, rs.getInt(i + 1));
                    } else {
                        ltt.putS(grw, i, rs.getString(i + 1));
                    }
                }

                grw++;
                righe++;
            }
        } catch (Exception e) {
            throw new TechException("Error DB: " + dbError(e, sql));
        } finally {
            // clean result set
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ex) {
                }
            }

            // clean statement
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                }
            }
        }
        return (ltt);
    }

    /**
     * Select row of a sql query and read it into a LContext. According to specified columnNames[] array.
     * 
     * @param columnNames
     * a matrix with 2 columns of strings; for each row, put 2 columns of names: first is the sql field name,
     * second is the context name
     * 
     * @throws TechException
     * on database errors, or if there is more than one row (which would be a mistake, since the query should have a unique key).
     * 
     * @return false if there is no rows. true if there is one row.
     */
    public static boolean selectContext(Connection dbconn, String sql, LContext ct, String columnNames[][]) throws TechException {

        // 1. prepara una query completa dei campi specificati
        StringBuilder sb = new StringBuilder();
        // Every selected expression gets an alias CA1000, CA1001, ... so values are read by alias
        // rather than by a qualified or computed source name. Example:
        // {{"t.name","n"},{"age","a"}} puts "t.name AS CA1000 , age AS CA1001" in place of
        // #CAMPI#.
        final String ALIAS_PREFIX = "CA";

        for (int i = 0; i < columnNames.length; i++) {
            if (sb.length() > 0) {
                sb.append(" , ");
            }

            sb.append(columnNames[i][0]).append(" AS ").append(ALIAS_PREFIX).append(i + 1000);
        }
        String sqlCampi = U.subst(sql, "#CAMPI#", sb.toString());

        int crw = 0;

        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = dbconn.createStatement();

            rs = stmt.executeQuery(sqlCampi);

            while (rs.next()) {

                // trovato un record
                for (int i = 0; i < columnNames.length; i++) {
                    // Values are copied into ct for each row before the row count is checked. When
                    // more than one row matches, ct already holds the last row's values at the
                    // time of the exception.
                    ct.putS(columnNames[i][1], rs.getString(ALIAS_PREFIX + (1000 + i)));
                }
                crw++;
            }
        } catch (Exception e) {
            throw new TechException("Error DB: " + dbError(e, sql));
        } finally {
            // clean result set
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ex) {
                }
            }

            // clean statement
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                }
            }
        }

        // if no rows
        if (crw == 0) {
            return false;
        }

        // if more than one row:
        if (crw > 1) {
            throw new TechException("Trovata piu' di una riga in selectContext() per " + sqlCampi);
        }

        return true;
    }

    /**
     * Insert row into db. Columns are read from a context.
     * 
     * @param dbconn an opened connection to db
     * @param sql Sql skeleton. required tags: #COLONNE#, #VALORI#.
     * @param user defines the user who performs the insert
     * @param ct the dataset to insert into the db.
     * @param columnNames an array of two columns. each row defines a mapping between table column and context field.
     *            First column is the table column name, second is the context field name.
     * @return The last id from the insert statement.
     * 
     * @throws TechException, OptiLockException;
     */
    public static String insertContext(Connection dbconn, String sql, LUser user, LContext ct, String columnNames[][])
            throws OptiLockException, TechException {

        // 1. prepara una query completando l'SQL parametrizzabile
        StringBuilder sbcol = new StringBuilder();
        StringBuilder sbval = new StringBuilder();

        String optilock = "";

        for (int i = 0; i < columnNames.length; i++) {
            // Audit and optilock columns are dropped here because insertSql appends them through
            // #INS_COLS# and #INS_VALS#. Listing them here too would name a column twice.
            String column = columnNames[i][0];

            // salto i campi che sono gestiti dal database
            if (column.equalsIgnoreCase("sys_optilock") || column.equalsIgnoreCase("sys_user_creazione")
                    || column.equalsIgnoreCase("sys_dt_creazione") || column.equalsIgnoreCase("sys_user_modifica")
                    || column.equalsIgnoreCase("sys_dt_modifica")) {

            } else {
                // campo valido per la insert
                sbcol.append(columnNames[i][0]).append(" , ");
                // Every value is sent as a quoted string, whatever the column type.
                sbval.append(" '").append(ct.getQS(columnNames[i][1])).append("', ");
            }
        }
        // Every column and value ends with a separator, so the placeholders must follow to close
        // both lists. When every mapping is skipped, the lists hold only the placeholders.
        sbcol.append(" #INS_COLS# ");
        sbval.append(" #INS_VALS# ");          // i sys_n valorizzati dal metodo sql.insertSql()

        sql = U.subst(sql, "#COLONNE#", sbcol.toString());
        sql = U.subst(sql, "#VALORI#", sbval.toString());

        // 2. insert
        String id_generato = SQL.insertSql(dbconn, sql, user);

        // Ritorno l'id generato
        return (id_generato);
    }

    /**
     * Update row into db. Columns are read from a context.
     * 
     * @param dbconn an opened connection to db
     * @param sql Sql skeleton. required tag #VALORI# for update columns
     * @param user defines the user who performs the update
     * @param ct the dataset to update into the db.
     * @param columnNames an array of two columns. each row defines a mapping between table column and context field.
     *            First column is the table column name, second is the context field name.
     * 
     * @throws TechException, OptiLockException;
     */
    public static void updateContext(Connection dbconn, String sql, LUser user, LContext ct, String columnNames[][])
            throws TechException, OptiLockException {

        // 1. prepara una query completando l'SQL parametrizzabile
        StringBuilder sbval = new StringBuilder();

        String optilock = "";

        for (int i = 0; i < columnNames.length; i++) {
            String column_name = columnNames[i][0];
            String column_value = columnNames[i][1];

            // recupero l'optilock dal contesto, escludo dalla query
            if (column_name.equalsIgnoreCase("sys_optilock")) {
                // The optilock read from the context is never put in SET; updateSql uses it only
                // in the WHERE. Without a sys_optilock mapping the expected token stays "".
                optilock = ct.getS(column_value);
            }
            // elimino i campi gestiti dal database
            else
            if (column_name.equalsIgnoreCase("sys_user_creazione") || column_name.equalsIgnoreCase("sys_dt_creazione")
                    || column_name.equalsIgnoreCase("sys_user_modifica") || column_name.equalsIgnoreCase("sys_dt_modifica")) {

            } else {
                // campo valido per update
                sbval.append(column_name).append(" = '").append(ct.getQS(column_value)).append("', ");
            }
        }
        // Each SET item ends with ", ", so #UPD_FIELDS# must close the list.
        sbval.append(" #UPD_FIELDS# ");          // i sys_n valorizzati dal metodo sql.updateSql()

        sql = U.subst(sql, "#VALORI#", sbval.toString());

        // 2. update
        SQL.updateSql(dbconn, sql, user, optilock);
    }

    /**
     * Escape cod for use inside single quotes; no quotes are added.
     */
    public static String quoteString(String cod) {
        return pvtQuoteString(cod, false);
    }

    /**
     * Quote cod into single quotes
     */
    public static String qq(String cod) {
        return (pvtQuoteString(cod, true));
    }

    /**
     * Quote enum strings.
     */
    public static String qq(WithPersistentDatabaseValue e) {
        return (pvtQuoteString(e.toDatabaseValue(), true));
    }

    /**
     * Quote a fieldname. Eg: qfld("users") => " `users` "; qfld("users.name") => " users.`name` "
     * 
     * But if user already put a '`' before the final field, assume user put it also in the beginning, skip smart
     * checks and apply only surrounding spaces: eg:
     * qfld(users.`name desc`) => " users.`name desc` "; qfld(users.`the.table`.`name desc`) => " users.`the.table`.`name desc` "
     */
    public static String qfld(String s) {
        s = Str.s(s).trim();
        if (s.endsWith("`")) {
            return (Str.str(" ", s, " "));
        }

        TupS tup = Str.splitInTwo(s, ".");
        if (tup.last.isEmpty()) {

            return (Str.str(" `", s, "` "));
        } else {
            return (Str.str(" ", tup.first, ".`", tup.last, "` "));
        }
    }

    private static String pvtQuoteString(String cod, boolean add_quotes) {
        // Null is treated as empty, so qq(null) gives " '' ".
        if (cod == null) {
            cod = "";
        }

        // The capacity covers the four quote and space characters plus one. Escapes make the
        // builder grow.
        int new_length = cod.length() + 5;
        StringBuilder sb = new StringBuilder(new_length);

        if (add_quotes) {
            sb.append(" '");
        }

        for (int i = 0; i < cod.length(); i++) {

            char c = cod.charAt(i);

            // Escaping uses backslashes, so it relies on the server treating backslash as an
            // escape character. qq("it's") gives " 'it\'s' ". A backslash in the input is doubled
            // so it cannot escape the closing quote.
            if (c == '\'') {                  // escape "'"  => "\'"
                sb.append("\\'");
            } else if (c == '\n') {         // new line => \n
                sb.append("\\n");
            } else if (c == '\r') {         // carriage return => \r
                sb.append("\\r");
            } else if (c == '\\') {
                sb.append("\\\\");
            } else {
                sb.append(c);
            }
        }

        if (add_quotes) {
            sb.append("' ");
        }
        return (sb.toString());
    }

    /**
     * Quote number
     */
    public static String qq(int id) {
        // Integers are quoted too and, unlike qq(String), get no surrounding spaces: qq(42) gives
        // "'42'".
        StringBuilder sb = new StringBuilder();
        sb.append("'").append(id).append("'");
        return sb.toString();
    }

    /**
     * Build a string clause for "in" sql statement. 
     * Values are quoted and escaped.
     */
    public static String clauseIn(String field_name, Collection<?> tipi) {
        // Each element is quoted by its runtime type. Null or any other type throws
        // IllegalArgumentException.
        return (clauseIn_real(field_name, tipi.stream().map(tipo -> {
            if (tipo instanceof String) {
                return qq((String) tipo);
            } else
            if (tipo instanceof Integer) {
                return qq((Integer) tipo);
            } else
            if (tipo instanceof WithPersistentDatabaseValue) {
                return qq((WithPersistentDatabaseValue) tipo);
            } else {
                throw new IllegalArgumentException("Unsupported value in clauseIn(): " + tipo + " ; collection: " + tipi);
            }
        })
            .collect(Collectors.toList())));
    }

    /**
     * See {@link #clauseIn_real}
     */
    public static String clauseIn(String field_name, int... values) {
        Collection<String> tipi = new ArrayList<>();
        for (int v : values) {
            tipi.add(qq(v));
        }
        return (clauseIn_real(field_name, tipi));
    }

    /**
     * See {@link #clauseIn_real}
     */
    public static String clauseIn(String field_name, String... values) {
        return (clauseIn_real(field_name, Arrays.asList(values).stream().map(SQL::qq).collect(Collectors.toList())));
    }

    /* Return a contradiction, so the query will return no rows */
    public static String clauseIn(String field_name) {
        // With no values, a contradiction stands in for the invalid "IN ()".
        return (SQL_CLAUSE_FALSE);
    }

    /**
     * See clauseIn_Real()
     */
    public static String clauseIn(String field_name, WithPersistentDatabaseValue... values) {
        return (clauseIn_real(field_name, Arrays.asList(values).stream().map(SQL::qq).collect(Collectors.toList())));
    }

    /**
     * Build a string clause for "in" sql statement. 
     * Values are quoted and escaped.
     */
    @Deprecated
    public static String inEnum(String field_name, Collection<?> tipi) {
        return (SQL.clauseIn(field_name, tipi));
    }

    /**
     * Build a string clause for "in" sql statement. 
     * List of integers; each value is quoted.
     */
    public static String clauseIn_Int(String field_name, Collection<Integer> ids) {
        // A null element fails on unboxing with NullPointerException.
        return (clauseIn_real(field_name, ids.stream().map(i -> qq(i)).collect(Collectors.toList())));
    }

    /**
     * Build a string clause for "in" sql statement. 
     * It assumes the objects added in the collection already escaped (eg: no need to escape integers or enums or string)
     */
    private static String clauseIn_real(String field_name, Collection<String> tipi) {
        // "IN ()" is not valid SQL, so an empty list yields the contradiction, which returns no
        // rows.
        if (tipi.isEmpty()) {
            return (SQL_CLAUSE_FALSE); // ritorno sempre false: mai nessuna riga
        }

        // Convert collection to list, and sort values, so the same values always build the same clause.
        List<String> listClause = new ArrayList<>(tipi);
        // Sorting gives the same clause for the same values in any order. It compares the quoted
        // text, so numbers sort lexically ('10' before '9'). Duplicates are kept.
        Collections.sort(listClause);

        // Example: clauseIn("id", 3, 1) gives " `id` IN ('1','3') ".
        return (Str.str(qfld(field_name), "IN (", Str.join(listClause, ","), ") "));
    }

    /**
     * Build clause "clauseIn". This function reads values from the LTable
     */
    public static String clauseIn(String field_name, LTable lt, int col) {
        List<String> tipi = new ArrayList<>(lt.numRows() + 1);
        // Values are read and quoted as strings, even from integer columns.
        for (int i = 0; i < lt.numRows(); i++) {
            tipi.add(lt.getS(i, col));
        }
        return (clauseIn(field_name, tipi));
    }

    /**
     * Decode a whole thing:
     * 1/ make a list of decodable
     * 2/ decode from table
     * 3/ decode loop on list and rows
     * 
     * @param ct The source data
     * @param key_col_id Index of column where to find the id to decode
     * @param value_col_id Index of column to write
     * @param desc_default Prefix of the default description for ids not found
     * @param decode_sql Sql skeleton, must contain #VALS#
     */
    public static void massDecode(Connection dbconn, LTable ct, int key_col_id, int value_col_id, String desc_default,
                                  String decode_sql) throws TechException {
        int crw;
        Map<String, String> m = new HashMap<>();

        // compile string to decode
        StringBuilder vals = new StringBuilder();
        for (crw = 0; crw < ct.numRows(); crw++) {
            // Codes are lowercased on both sides so lookups ignore case. The fallback description
            // also uses the lowercased code.
            String id = ct.getS(crw, key_col_id).toLowerCase();   // i codici sono stricamente uguali a causa del "in" sql

            if (!m.containsKey(id)) {
                // Every distinct code first gets desc_default + code, e.g. "?ab" for prefix "?"
                // and code "Ab". Query results overwrite it.
                m.put(id, desc_default + id);

                if (vals.length() > 0) {
                    vals.append(" , ");
                }
                vals.append("'").append(SQL.quoteString(id)).append("' ");
            }
        }

        // run query
        if (m.size() > 0) {
            // decode_sql must return the code in its first column and the description in its
            // second. #VALS# receives a quoted, comma-separated list of the distinct codes.
            LTable table_desc = SQL.selectLt(dbconn, U.subst(decode_sql, "#VALS#", vals.toString()));
            for (crw = 0; crw < table_desc.numRows(); crw++) {
                m.put(table_desc.getS(crw, 0).toLowerCase(), table_desc.getS(crw, 1));
            }
        }

        // content decode
        for (crw = 0; crw < ct.numRows(); crw++) {
            String codice = ct.getS(crw, key_col_id).toLowerCase();

            // Every code was put in the map above, so the value column is written for every row,
            // with either the decoded or the fallback text.
            if (m.containsKey(codice)) {
                ct.putS(crw, value_col_id, m.get(codice));
            }
        }
    }

    private static String dbError(Throwable ex, String sql) {
        return "Database error: \n" + U.stringifyException(ex) + "\nWhen running: " + sql;
    }

    public static void truncateAllTables(Connection dbconn) throws TechException {
        // SHOW TABLES is MySQL/MariaDB syntax. Every table it lists is emptied, one statement
        // each.
        LTable res = SQL.selectLt(dbconn, "SHOW TABLES");
        for (int crw = 0; crw < res.numRows(); crw++) {
            String tablename = res.getS(crw, 0);

            SQL.execSql(dbconn, "TRUNCATE TABLE " + tablename);
        }
    }

    public static String now() {
        // Already wrapped in quotes and spaces, ready to paste into SQL. It uses the JVM clock,
        // not the database's.
        return " '" + U.gtData("yyyy-MM-dd HH:mm:ss", new Date()) + "' ";
    }

    /** @deprecated */
    @Deprecated
    public static int timestampNow() {
        return U.toUnixTimestamp();
    }

    /**
     * Build a clause to select one value on some table fields. for each field, use like %value%
     * 
     * @return a clause to be added in WHERE part.
     */
    public static String smartLikeFields(String[] fields, String value) {
        // With no fields nothing can match.
        if (fields.length == 0) {
            return (SQL_CLAUSE_FALSE);
        }

        // Spaces become wildcards, so the words must appear in this order with anything between
        // them: "red car" gives '%red%car%'. % and _ typed in value stay wildcards.
        value = value.replace(" ", "%");
        String clause_al = qq("%" + value + "%");

        List<String> clause_ll = Arrays.stream(fields).map(field -> qfld(field) + " LIKE " + clause_al).collect(Collectors.toList());
        return (Str.str(" ( ", Str.join(clause_ll, " OR "), " ) "));
    }

    /**
     * Return a clause to search some text in a field
     * 
     * @see {@link #smartLikeFields}
     */
    public static String smartLike(String field, String value) {
        String fields[] = { field };
        return (smartLikeFields(fields, value));
    }

    /**
     * An enriched version of smartLike. It understands different prefixes:
     * '"' contains search on the quoted text
     * '^' starts-with search
     * If no prefix found, fallback to {@link #smartLikeFields}
     * 
     * By default, text is not sluggified.
     * Sql injection is escaped by {@link #qq(String value)}.
     */
    public static String smarterLike(String[] columns, String value) {
        // Returns "" rather than a clause when there is nothing to search, unlike smartLikeFields,
        // which returns the false clause. The caller has to skip an empty result.
        if (columns == null || columns.length == 0 || Str.isEmpty(value)) {
            return ("");
        }

        String full_text_search_filtro = SQL.SQL_CLAUSE_FALSE;

        String final_value = "";

        // The length check keeps a lone '"' out of this branch. Inside quotes spaces stay literal:
        // "\"red car\"" gives '%red car%'.
        if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
            value = value.substring(1, value.length() - 1);
            final_value = "%" + value + "%";
        } else if (value.startsWith("^")) {
            // Starts-with search: "^red car" gives 'red%car%'.
            value = value.substring(1);
            final_value = value.replace(" ", "%");
            final_value = final_value + "%";
        } else {
            // fallback

            return (SQL.smartLikeFields(columns, value));
        }

        String cmp2 = SQL.qq(final_value);
        String full_text_search_filtro_or[] = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            full_text_search_filtro_or[i] = SQL.qfld(columns[i]) + " LIKE " + cmp2;
        }

        full_text_search_filtro = Str.str(" ( ", String.join(" OR ", full_text_search_filtro_or), " ) ");
        return (full_text_search_filtro);
    }

    /**
     * @return "limit N, M" clause.
     * 
     * @param offset the offset, value >= 0
     * @param limit the limit. if "0", the returned limit is 1.
     */
    public static String limit(int offset, int limit) {
        String clause = "";
        int pos_a = U.pos(offset);
        String pos_a_s = Integer.toString(pos_a);

        // A zero or negative limit becomes 1. The clause uses MySQL's "LIMIT offset, count" form.
        limit = limit > 0 ? limit : 1;
        String limit_s = Integer.toString(limit);

        clause = Str.str(" LIMIT ", pos_a_s, ", ", limit_s, " ");

        return (clause);
    }

    /**
     * Hide any user and password from jdbc uri
     */
    public static String hideJdbc(String uri) {
        logger.warn("Redacted JDBC uri");
        // The uri is never echoed, whatever its content, so messages built with this never show a
        // user or password.
        return ("jdbc://..(REDACTED)...");
    }

    /**
     * Build a name not yet present in the given table field, by appending a progressive number
     * between prefix and suffix.
     * @throws TechException if no unique name can be found
     */
    public static String createUniqueNameOnTable(Connection dbconn, String desc, String table, String field_name, String prefix,
                                                 String suffix) throws TechException {

        // Numbers 2 to 999 are tried in order, one count query each, and the bare desc is never
        // tried. Example: desc "Report", prefix " (", suffix ")" tries "Report (2)" first.
        for (int k = 2; k < 1000; k++) {

            String new_name = Str.str(desc, prefix, Str.s(k), suffix);
            int count = SQL.selectInt(dbconn, "SELECT count(*) FROM " + table + "  WHERE " + field_name + "= " + SQL.qq(new_name));

            if (count == 0) {
                return (new_name);
            }
        }

        throw new TechException("Could not create unique name for '" + desc + "' on field " + field_name);
    }

    /**
     * Build a "NOT IN (val1, val2, val3..)" sql condition, starting from an LTable.
     * The sql field is the first parameter, then the column index (in the matrix) where the values to compare are stored
     * @see clauseIn
     */
    public static String clauseNotIn(String sql_nomecampo, LTable righe, int col_valori) {
        if (righe.numRows() == 0) {
            // This must be checked before calling clauseIn. An empty table would give the false
            // clause, which has no " IN (" to negate and would exclude every row.
            return (SQL_CLAUSE_TRUE); // nessun valore da escludere: tutte le righe
        }
        String clausola = clauseIn(sql_nomecampo, righe, col_valori);

        // Hook: replace the keyword
        clausola = Str.replace(clausola, " IN (", " NOT IN (");

        return (clausola);
    }

    /**
     * Return a timestamp at now() + num_secondi
     * 
     * To put a time of yesterday, use a negative number.
     */
    public static String timeNowPlusOffset(int num_secondi) {
        long quando = new Date().getTime();
        // 1000L makes the product a long. In int, milliseconds would overflow past 2,147,483
        // seconds, about 24.8 days.
        quando += 1000L * num_secondi;
        return U.gtData(TimeFormat.DATA_MYSQL, new Date(quando));
    }

    /**
     * Return current time
     */
    public static String timeNow() {
        return (SQL.timeNowPlusOffset(0));
    }

    /**
     * Return a SQL search clause that match the user keys
     */
    public static String getClauseVisibilityKeys(String sql_fld, LUser user) {
        // Without a field, without a user, or for a user with a nonzero master key, the clause
        // matches every row.
        if (Str.isEmpty(sql_fld) || user == null || U.cint(user.getMasterkey()) != 0) {
            return (SQL_CLAUSE_TRUE);
        }

        List<String> attive = Str.split(user.getSetOfActiveKeys(), " ");

        // Rows with an empty key are visible to everyone. Otherwise the key must be one of the
        // user's active keys, which are separated by spaces.
        return (Str.str(" ( ", qfld(sql_fld), " = '' OR ", clauseIn(sql_fld, attive), " ) "));
    }
}
