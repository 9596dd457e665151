package ch.garlevan.tpf.testHelper;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Closeable;
import java.sql.Connection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TPF tool to ease working with the H2 database in memory
 * (h2database.com) in MySQL compatibility mode. This allows you
 * to write tests before actually creating the database on your
 * platform, or testing utilities that work on disposable databases.
 * <p/>
 * The database is unique for each H2helper instance.
 * <p/>
 * This java class depends on TPF, so it has to be in your classpath.
 */
public class H2helper implements Closeable {

    private final static Logger logger = LoggerFactory.getLogger(H2helper.class);

    String database = "--undef--";

    /**
     * This is the H2 database connection being used
     */
    public Connection conn = null;

    /**
     * Instance a new H2 database in memory, with a random name.
     */
    public H2helper() {
        try {
            // The name separates this instance's database from the others. Within one JVM, H2
            // in-memory URLs with the same name reach the same database.
            database = "h2helper_" + U.getRandomString(10);
            // MODE=MySQL lets H2 accept MySQL dialect. DATABASE_TO_LOWER=TRUE folds unquoted
            // identifiers to lower case.
            conn = SQL.openConnection("org.h2.Driver", "jdbc:h2:mem:" + database + ";MODE=MySQL;DATABASE_TO_LOWER=TRUE");
        } catch (Exception e) {
            // Any failure becomes unchecked, so the constructor declares nothing. Only the cause's
            // text is kept; the exception is not chained.
            throw new IllegalStateException("Cannot create H2 database:" + U.stringifyException(e));
        }
    }

    /**
     * Return the connection to the newly created database
     * @return a JDBC connection to the newly created db
     * @throws TechException on error
     */
    public Connection getPrivateDatabase() throws TechException {
        // Every call returns the same connection that the constructor opened. No new one is
        // created.
        return conn;
    }

    /**
     * Create (in H2) a table defined in MySQL semantics, by creating a working
     * approximation of the table, in H2-friendly version of the SQL DDL.
     *
     * The following substitutions are applied:
     * NNN --> remove the size specifier for int, tinyint, bigint, etc
     * CHAR(n) --> varchar(n) | Note: this is NOT the same!
     * KEY ..... --> ignored
     * CONSTRAINT ..... --> ignored
     * ENGINE=... --> removed
     *
     * @param createStatement the DDL that creates the table
     * @throws TechException on error
     */
    public void createTable(String createStatement) throws TechException {
        // Dont support MySQL KEY syntax for indexes in CREATE STATEMENTS
        String fixedStatement = fixCreateTable(createStatement);
        SQL.execSql(conn, fixedStatement);
    }

    protected String fixCreateTable(String createStatement) {
        // Drops display widths, e.g. "`id` int(11) NOT NULL" becomes "`id` int NOT NULL". The
        // leading \b leaves words that only end in "int" untouched.
        String s1 = createStatement.replaceAll("(?i)\\b(tinyint|smallint|mediumint|bigint|int)\\s*\\(\\d+\\)", "$1");
        // The \b keeps "varchar(32)" from matching, since 'r' before "char" is a word character.
        // Only a bare "char(32)" becomes "varchar(32)".
        String s2 = s1.replaceAll("(?i)\\bchar\\s*\\((\\d+)\\)", "varchar($1)");
        // Only KEY or CONSTRAINT starting a line is commented out, and the match is
        // case-sensitive. "PRIMARY KEY" lines and single-line DDL stay as they are.
        String s3 = s2.replaceAll("\\n\\s*KEY ", "\n-- KEY ");
        String s4 = s3.replaceAll("\\n\\s*CONSTRAINT ", "\n-- CONSTRAINT ");

        // Also fix ENGINE=MyISAM etc ...
        String s5 = s4.replaceAll("\\)\\s*ENGINE=[^;]*","\\)");

        // Fix dangling commas now
        String s6 = s5.replaceAll(",(\\n\\s*--)","$1");

        return s6;
    }

    /**
     * Insert all the specified statements separated by ';\n' in H2.
     *
     * Zero dates are replaced with '0000-01-01 00:00:00' before execution.
     *
     * @param statements the SQL statements to run
     * @throws TechException on error
     */
    public void insertMultipleStatements(String statements) throws TechException {
        // The separator is exactly ";\n". A semicolon followed by a space or by "\r\n" does not
        // split.
        List<String> arr = U.split(statements, ";\n");

        for (String q : arr) {
            // Statements run in order. The first TechException stops the loop and propagates.
            String mqy = fixMysqlInsertStatement(q);
            SQL.execSql(conn, mqy);
        }
    }

    /**
     * Return the passed SQL statement after fixing the zerodate substitution.
     * @param q SQL to process
     * @return SQL (but compatible with H2)
     */
    public String fixMysqlInsertStatement(String q) {
        // Only this exact quoted literal, with time, is replaced. MySQL's zero date has month and
        // day 0, which H2 does not accept.
        return q.replace("'0000-00-00 00:00:00'", "'0000-01-01 00:00:00'");
    }

    /**
     * Release H2 in-memory database, and free all locks.
     * Errors are logged, are never rethrown.
     */
    @Override
    public void close()  {
        try {
            // SHUTDOWN closes the database for every connection, not just this one. A failure is
            // only logged so the connection still gets closed.
            SQL.execSql(conn, "SHUTDOWN");
        } catch (TechException e) {
            logger.error("Error on SHUTDOWN", e);
        }

        SQL.closeConnection(conn);
    }
}
