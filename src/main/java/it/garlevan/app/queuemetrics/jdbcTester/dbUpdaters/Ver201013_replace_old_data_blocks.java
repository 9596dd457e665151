/*
 * Data step from version 80 to 81, named 20.11, that rewrites saved report items in qm_reports:
 * three data objects are redirected to a replacement and three are hidden. Each helper joins a
 * type and a name with a dot to form the stored dataobject value. It then runs one UPDATE through
 * execSQL, limited to rows whose item_type is 'ite'.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.SQL;

/**
 * Substitutes or removes obsolete data blocks in saved reports.
 */
public class Ver201013_replace_old_data_blocks extends BasicUpdater
{
    @Override
    public int getUpdatesOn()
    { return 80; }

    @Override
    public int getDbVersionAfter()
    { return getUpdatesOn() + 1; }

    public String getDbVersionAfterUpdate()
    { return "20.11"; }

    @Override
    public String getDbVersionNameAfterUpdate()
    { return "20.11"; }

    @Override
    public void doUpdate()
    {
        // The block codes appear only in the log message. Matching is done on the dataobject
        // string alone.
        replaceDataBlock("UD02", "DetailsDO", "AfpCallsKO", "UD01", "DetailsDO", "CallsKO");
        replaceDataBlock("OD03", "DetailsDO", "AfpCallsOK", "OD01", "DetailsDO", "CallsOK");
        replaceDataBlock("OD04", "DetailsDO", "AfpCallsIVR", "OD05", "DetailsDO", "CallsIVR");
        removeDataBlock("OD02", "DetailsDO", "ButtonExportCalls");
        removeDataBlock("XS01", "ExtSourceDO", "HTML");
        removeDataBlock("AC01", "AreaAnDO", "Setup");

        boHasRun=true;
    }

    private void replaceDataBlock ( String blockCode,
                                    String oldType, String oldName,
                                    String newCode,
                                    String newType, String newName )
    {
        // For example, DetailsDO and AfpCallsKO give DetailsDO.AfpCallsKO, which is rewritten to
        // DetailsDO.CallsKO.
        String oldDataObject = oldType + "." + oldName;
        String newDataObject = newType + "." + newName;
        execSQL("Replacing block " + blockCode + " with " + newCode,
                " UPDATE qm_reports"
                        + "      SET dataobject = " + SQL.qq(newDataObject)
                        + "   WHERE item_type = 'ite'"
                        + "      AND dataobject = " + SQL.qq(oldDataObject)
        );
    }

    /**
     * Hides the matching items by negating their parent.
     */
    private void removeDataBlock ( String blockCode, String t, String n )
    {
        // A parent of 12 becomes -12, which detaches the item while keeping the old value
        // recoverable. Running the statement again would flip it back to 12.
        String d = t + "." + n;
        execSQL("Removing block " + blockCode,
                " UPDATE qm_reports"
                        + "      SET parent = -parent"
                        + "    WHERE item_type = 'ite'"
                        + "      AND dataobject = " + SQL.qq(d)
        );
    }


    @Override public void checkSanity() {}
    @Override public boolean isUpdateOk() { return !this.dbErrors; }
}
