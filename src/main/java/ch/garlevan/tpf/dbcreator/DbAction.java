/*
 * Models one step run against a SQL database over a JDBC connection. Callers set a JdbcUri, open
 * the connection, run the subclass's doUpdate, then record state, error text and duration, and
 * close. The get*Cell methods render those values as HTML table cells coloured by the current
 * state.
 */
package ch.garlevan.tpf.dbcreator;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

/**
 * Un DbAction è un'azione che viene svolta contro un database SQL. Ha un suo stato, una descrizione ed un errore
 * in caso di qualcosa che vada storto.
 *
 */

public abstract class DbAction {

    public static enum State { NOT_RUN, RUN_ERRORS, RUN_OK, SKIPPED };

    public JdbcUri uri = null;
    public Connection conn = null;
    public State state = State.NOT_RUN;
    public String error = "";
    public int duration = 0;
    public boolean skipped = false;


    public DbAction setJdbc( JdbcUri Juri ) {
        uri = Juri;
        return this;
    }


    abstract public String getDescription();


    public void openJdbc() throws TechException {
        conn = uri.getConnection();
    }

    /**
     * Hands the connection to SQL.closeConnection and then clears the field, so a later openJdbc
     * starts from a fresh connection.
     */
    public void close() {
        SQL.closeConnection( conn );
        conn = null;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * The elapsed time arrives as a long and is cast to int before it is stored; getDurationCell
     * shows it with an " ms" suffix.
     */
    public void setDuration(long d) {
        this.duration = (int)d;
    }

    public void setSkipped() {
        skipped = true;
    }

    public boolean wasSkipped() {
        return skipped;
    }

    abstract public void doUpdate() throws TechException;

    public String getDescriptionCell() {
        return getCell(getDescription());
    }
    
    public String getStateCell() {
        return getCell(state.toString());
    }

    public String getDurationCell() {
        return getCell(duration + " ms", "text-align: right;");
    }

    public String getErrorCell() {
        return getCell(error);
    }

    private String getCell(String content) {
        return getCell(content, "");
    }

    /**
     * The state colour is appended after any style from the caller. For example, a RUN_ERRORS
     * duration cell gets the style "text-align: right;color: red;". RUN_OK adds nothing, so a
     * plain RUN_OK cell is rendered as a bare <td> with no style attribute.
     */
    private String getCell(String content, String style) {
        switch( state ) {
            case NOT_RUN: style += "color: gray;"; break;
            case RUN_ERRORS: style += "color: red;"; break;
            case SKIPPED: style += "color: gold;"; break;
        }

        StringBuilder ret = new StringBuilder();
        ret.append("<td");
        if ( style.length() > 0 ) {
            ret.append(" style=\"").append(style).append("\"");
        }
        ret.append(">");
        ret.append(content);
        ret.append("</td>");


        return ret.toString();
    }
}
