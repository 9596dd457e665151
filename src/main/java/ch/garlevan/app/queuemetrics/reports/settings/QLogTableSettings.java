/*
 * Builds the SQL table and column names for the queue_log table from properties whose keys start
 * with "sqlPreset.<name>.". fromProps reads each key with a default. It passes column names
 * through quotedFieldName, so non-empty names are quoted with SQL.qfld and empty ones stay empty;
 * the table name is stored as given. allPresets builds one object per known preset name, and the
 * result always includes "1". Until fromProps overwrites them, the public fields hold unquoted
 * defaults.
 */
package ch.garlevan.app.queuemetrics.reports.settings;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class keeps track of the SQL schema of the queue_log table.
 * 
 * Configured field names are quoted as SQL field names; empty ones
 * are left empty.
 * 
 */
public class QLogTableSettings {

    /* Field list */
    public String stFieldTimeId = "time_id";
    /**
     * The fromProps default for this key is "", so an object built from properties has an empty
     * counter column unless f_incr is configured.
     */
    public String stFieldIncr = "unique_row_count";
    public String stFieldCallId = "call_id";
    public String stFieldQueue = "queue";
    public String stFieldAgent = "agent";
    public String stFieldVerb = "verb";
    public String stFieldData1 = "data1";
    public String stFieldData2 = "data2";
    public String stFieldData3 = "data3";
    /**
     * These field defaults are empty, but fromProps falls back to "data4" and "data5".
     */
    public String stFieldData4 = "";
    public String stFieldData5 = "";
    /**
     * Read directly with getB rather than through a setter, because it is a flag and not a column
     * name.
     */
    public boolean timeIsTimestamp = true;
    public String stFieldPartition = "partition";
    /* Table name */
    public String stTable = "queue_log";

    /**
     * Factory method. Create and return a schema configuration
     * from a set of properties.
     */
    public static QLogTableSettings fromProps( LProperties p, String schemaName ) {

        QLogTableSettings ret = new QLogTableSettings();
        // For example, schemaName "1" gives keys like "sqlPreset.1.f_time_id" and
        // "sqlPreset.1.table".
        String prefix = "sqlPreset." + schemaName;

        /* Set the fields content */
        ret.setFieldTimeId( p.getS( prefix + ".f_time_id", "time_id" ) );
        ret.setFieldCallId( p.getS( prefix + ".f_call_id", "call_id" ) );
        ret.setFieldQueue( p.getS( prefix + ".f_queue", "queue" ) );
        ret.setFieldAgent( p.getS( prefix + ".f_agent", "agent" ) );
        ret.setFieldVerb( p.getS( prefix + ".f_verb", "verb" ) );
        ret.setFieldPartition( p.getS( prefix + ".f_partition", "partition" ) );
        ret.setFieldData1(p.getS( prefix + ".f_data1", "data1" ));
        ret.setFieldData2( p.getS( prefix + ".f_data2", "data2" ) );
        ret.setFieldData3( p.getS( prefix + ".f_data3", "data3" ) );
        ret.setFieldData4( p.getS( prefix + ".f_data4", "data4" ) );
        ret.setFieldData5( p.getS( prefix + ".f_data5", "data5" ) );
        // An empty default makes quotedFieldName return "", so callers can use isEmpty to detect
        // that no counter column is set.
        ret.setFieldIncr(  p.getS( prefix + ".f_incr", "" ) );
        ret.setTable( p.getS( prefix + ".table", "queue_log" ));
        ret.timeIsTimestamp = p.getB( prefix + ".use_timestamp", true );

        return ret;
    }

////////////////////////////////////////////////////////////////////////////////
////// SETTERS
////////////////////////////////////////////////////////////////////////////////

    private void setFieldTimeId(String val) { this.stFieldTimeId = quotedFieldName(val); }
    private void setFieldIncr(String val) { this.stFieldIncr = quotedFieldName(val); }
    private void setFieldCallId(String val) { this.stFieldCallId = quotedFieldName(val); }
    private void setFieldQueue(String val) { this.stFieldQueue = quotedFieldName(val); }
    private void setFieldAgent(String val) { this.stFieldAgent = quotedFieldName(val); }
    private void setFieldVerb(String val) { this.stFieldVerb = quotedFieldName(val); }
    private void setFieldData1(String val) { this.stFieldData1 = quotedFieldName(val); }
    private void setFieldData2(String val) { this.stFieldData2 = quotedFieldName(val); }
    private void setFieldData3(String val) { this.stFieldData3 = quotedFieldName(val); }
    private void setFieldData4(String val) { this.stFieldData4 = quotedFieldName(val); }
    private void setFieldData5(String val) { this.stFieldData5 = quotedFieldName(val); }
    private void setFieldPartition(String val) { this.stFieldPartition = quotedFieldName(val); }
    /**
     * The table name is stored unquoted, unlike every column name.
     */
    private void setTable(String val) { this.stTable = val; }


    private String quotedFieldName( String s ) {
        // An empty name becomes "" instead of a quoted empty identifier.
        if ( Str.s(s).isEmpty() ) return "";
        return SQL.qfld(s);
    }

    public static Map<String, QLogTableSettings> allPresets( LProperties p ) {

        Map<String, QLogTableSettings> ret = new HashMap<String, QLogTableSettings>();

        /* Ensure the default is set */
        Set<String> names = p.allKnownPresetsFor("sqlPreset");
        // Preset "1" is added so that it always exists; getSqlTablePreset maps an empty preset
        // name to "1".
        names.add("1");

        for (String sn : names) {
            // Each name comes from a Set, so no preset is built twice.
            ret.put( sn, fromProps(p, sn) );
        }
        return ret;
    }



}
