/*
 * Data step from version 81 to 82, named 20.11, that turns every saved query of type REP in
 * qm_queries into a stored report. For each row, cloneAllReports parses the recipe into a query
 * and a report id, then loads that report through a storage built for the row's target user. It
 * overwrites the report's query, title, visibility key, visibility and creator, and stores the
 * result as a new report. One empty LProperties is shared by all rows. A failure in one row is
 * logged and skipped, and the storage and unique-report helpers are reused by the export-job step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import ch.garlevan.app.queuemetrics.reports.dataStructures.Query;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;

import it.garlevan.app.queuemetrics.autenticazione.caricaDatiIniziali;
import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rebuilds saved report queries as full reports, cloned from the report their recipe points to.
 */
public class Ver201016_upgrade_saved_reports extends BasicUpdater
{
    private static final Logger logger = LoggerFactory.getLogger( Ver201016_upgrade_saved_reports.class );

    @Override
    public int getUpdatesOn()
    {
        return 81;
    }

    @Override
    public int getDbVersionAfter()
    {
        return getUpdatesOn() + 1;
    }

    public String getDbVersionAfterUpdate()
    { return "20.11"; }

    @Override
    public String getDbVersionNameAfterUpdate()
    { return "20.11"; }

    @Override public void checkSanity() {}
    @Override public boolean isUpdateOk() { return !this.dbErrors; }

    @Override
    public void doUpdate()
    {
        // Per-row errors are caught inside cloneAllReports, so reaching addUpdate with true does
        // not mean every row was converted.
        try
        {
            cloneAllReports( getConnection() );
            addUpdate("Reports updated", true );
            this.boHasRun = true;
        }
        catch( Throwable t )
        {
            logger.error("Failed update:", t );
            // Any throwable, including errors that are not Exceptions, is reported through
            // addUpdate with false. isUpdateOk still reads only dbErrors.
            this.boHasRun = false;
            addUpdate( "Reports update failed", false );
        }
    }

    protected static void cloneAllReports( Connection connection ) throws TechException
    {
        LTitledTable  list = findAllInterestingQueries( connection );
        logger.error( "Will update the following reports:\n" + list.dumpAsTable() );
        LProperties   dummySemnsData = new LProperties();
        for( LRow row : list.rows() )
        {
            try
            {
                logger.error( "Will attempt update of row: " + row.getS("id" ) + ": '" + row.getS("name")+ "'" );
                // target_user_id serves both as the user the storage is built for and as the owner
                // data of the copy.
                cloneRecipeToReport( connection, dummySemnsData, row.getS("name"), row.getS("visibility_key"), row.getS("recipe"), row.getI("target_user_id") );
            }
            catch( Throwable t )
            {
                logger.error( "Upgrade failed - skipping", t );
            }
        }
    }


    /**
     * Loads all saved queries of report type.
     */
    protected static LTitledTable findAllInterestingQueries( Connection connection )
            throws TechException
    {
        return SQL.selectLtt( connection,
                " SELECT id, name, visibility_key, recipe, target_user_id, report_type"
               +"   FROM qm_queries"
               +" WHERE report_type = 'REP'"
               +" ORDER BY name ASC" );
    }

    protected static void cloneRecipeToReport( Connection connection, LProperties dummySemnsData,
                                               String srcReportName, String srcVk, String recipe, int stid ) throws TpfException
    {
        // The recipe supplies both the query to apply and reportId, which names the report used as
        // the template.
        final Query.QueryFromRecipe q = Query.buildQueryFromRecipe( recipe, dummySemnsData );
        DbUpgraderReportsStorage      storage = buildOldReportsStorage( connection, stid, dummySemnsData );
        DbUpgraderReportsStorage.ManyReports   mr = loadUniqueReport( storage, q.reportId );
        // loadUniqueReport guarantees exactly one entry, so index 0 is the template. The edits
        // below go to this in-memory object, which is the one duplicateFullReport receives inside
        // mr.
        Report        targetRepo = mr.reports.get(0);
        targetRepo.setQuery( q.query );
        targetRepo.setTitle( srcReportName );
        targetRepo.setVisibilityKey( srcVk );
        // A target user id of 0 makes the copy public. Any other id, such as 7, keeps it private
        // and records "7" as the creator.
        targetRepo.setPublic(stid==0);
        targetRepo.setCreatedBy(""+stid);
        storage.duplicateFullReport( mr );
    }

    protected static DbUpgraderReportsStorage buildOldReportsStorage( Connection connection, int userId, LProperties dummySemnsData ) throws TechException
    {
        // The user carries only the id, as a string. The context gets the agents table under
        // DATI_agenti, loaded from the same connection.
        LUser u = new LUser();
        u.setUserId( ""+userId );
        LContext c = new LContext();
        c.putLt("DATI_agenti", caricaDatiIniziali.loadDatiAgenti(connection));
        return DbUpgraderReportsStorage.build( connection, u, dummySemnsData, c );

    }

    protected static DbUpgraderReportsStorage.ManyReports loadUniqueReport( DbUpgraderReportsStorage storage, int id ) throws TechException
    {
        DbUpgraderReportsStorage.ManyReports list = storage.fetchCompleteReportById( id );
        // Both no match and several matches throw here, and each caller in these steps catches
        // that per row.
        if( list.reports.size() != 1 )
            throw new IllegalArgumentException("Expected 1 report for reportId #"+id+" but got "+list.reports );
        return list;
    }
}
