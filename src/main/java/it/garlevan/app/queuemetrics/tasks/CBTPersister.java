/*
 * Reads and writes rows of the qm_cbts table, showing a user only the rows whose read_key column
 * names a key that user holds. getSelectableCBTs returns raw rows for a selection list. loadByName
 * and saveCBT convert rows to and from CBTDao, and updates carry the optimistic lock value.
 */
package it.garlevan.app.queuemetrics.tasks;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

public class CBTPersister {
    /**
     * Column positions in the row selected by loadByName. COL_SEQKEY is read_key and COL_OPTILOCK
     * is sys_optilock, which getSelectableCBTs does not select.
     */
    public static final int COL_ID = 0;
    public static final int COL_NAME = 1;
    public static final int COL_DESCRIPTION = 2;
    public static final int COL_SEQKEY = 3;
    public static final int COL_URL = 4;
    public static final int COL_DELETED = 5;
    public static final int COL_TRACK = 6;
    public static final int COL_OPTILOCK = 7;
    public static
    LTable getSelectableCBTs( Connection oConn, LUser oU, boolean inserisciRigaVuota ) throws TechException {
        // Only rows not marked as deleted.
        LTable ltCBTs = SqlCache.selectLt_30s( oConn,
                "SELECT `id`, `name`, `description`, `read_key`, `url`, `deleted`, `track`" +
                " FROM `qm_cbts`" +
                " WHERE `deleted`='n'" );

        LTable outvals = new LTable();
        // Optional leading row with id -1, an empty name and description "-". The permitted rows
        // are added after it.
        if (inserisciRigaVuota) {
            outvals.putI(0, 0, -1);
            outvals.putS(0, 1, "");
            outvals.putS(0, 2, "-");
        }

        for (int i=0; i<ltCBTs.numRows(); i++) {
            // Column 3 is read_key. If the user holds none of the keys, the result is empty, or
            // holds only the blank row.
            if ( oU.hasKey( ltCBTs.getS( i, 3 ) ) ) {
                outvals.addLtRow( ltCBTs , i );
            }
        }

        return outvals;
    }

    public static
    CBTDao loadByName( String name , Connection oConn, LUser oU ) throws TechException {
        LTable ltCBTs = SQL.selectLt(oConn,
                "SELECT id, name, description, read_key, url, deleted, track, sys_optilock" +
                        " FROM qm_cbts" +
                        " WHERE name = '" + SQL.quoteString( name ) + "'" );

        CBTDao found = null;

        // Stops at the first row the user may read, and returns null if the name is unknown or
        // none of its rows are readable. Example: two rows named X with keys A and B, read by a
        // user holding only B, yield the second row.
        for (int i=0;  i<ltCBTs.numRows() && found==null; i++) {
            if ( oU.hasKey( ltCBTs.getS( i, 3 ) ) ) {
                found = cBTFromLTable( ltCBTs, i );
            }
        }

        return found;
    }

    public static
    CBTDao saveCBT( CBTDao oCBT, Connection oConn, LUser oU ) throws TechException, OptiLockException {
        // A nonzero id updates that row with the optilock value. Id 0 inserts a new row and stores
        // the returned id on the object, which is then returned.
        if ( oCBT.getId() != 0 ) {
            SQL.updateSql( oConn,"UPDATE `qm_cbts`" +
                    "  SET name = '" + SQL.quoteString( oCBT.getName() ) + "'," +
                    "      description = '" + SQL.quoteString( oCBT.getDescription() ) + "'," +
                    "      read_key = '" + SQL.quoteString( oCBT.getSeqKey() ) + "'," +
                    "      url = '" + SQL.quoteString( oCBT.getUrl() ) + "'," +
                    "      deleted = '" + ( oCBT.isDeleted() ? "y" : "n" ) + "'," +
                    "      track = " + oCBT.getTrack() + "," +
                    "      #UPD_FIELDS# " +
                    " WHERE id = " + oCBT.getId() + " AND #OPTILOCK#" , oU, Integer.toString( oCBT.getOptilock() ) );
        } else {
            oCBT.setId(
                U.cint( SQL.insertSql( oConn, "INSERT INTO `qm_cbts` (name, description, read_key, url, deleted, track, " +
                                              "#INS_COLS#) VALUES('" + SQL.quoteString( oCBT.getName() ) + "', '" +
                                              SQL.quoteString( oCBT.getDescription() ) + "', '" +
                                              SQL.quoteString( oCBT.getSeqKey() ) + "', '" +
                                              SQL.quoteString( oCBT.getUrl() ) + "', '" +
                                              ( oCBT.isDeleted() ? "y" : "n" ) + "', " +
                                              oCBT.getTrack() + ", #INS_VALS#)", oU ) )
            );
        }
        return oCBT;
    }

    private static CBTDao cBTFromLTable( LTable lt, int riga ) {
        CBTDao out = new CBTDao();

        out.setId( lt.getI( riga, 0 ) );
        out.setName( lt.getS( riga, 1 ) );
        out.setDescription( lt.getS( riga, 2 ) );
        out.setSeqKey( lt.getS( riga, 3 ) );
        out.setUrl( lt.getS( riga, 4 ) );
        // True only when the column equals y in any letter case; n or any other value means not
        // deleted.
        out.setDeleted( lt.getS( riga, 5 ).compareToIgnoreCase( "y" ) == 0 );
        out.setTrack( lt.getI( riga, 6 ) );
        out.setOptilock( lt.getI( riga, 7));

        return out;
    }
}
