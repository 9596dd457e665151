/*
 * Data step from version 82 to 83, named 20.11, that gives every row of export_reports its own
 * copy of the report it points to. cloneAllExportReports walks all rows by name and passes each id
 * to createNewReportForExportReport, logging and skipping any row that fails. That method reloads
 * the row and borrows the storage and unique-report helpers of the saved-reports step. It narrows
 * the copied query to the job's queue and period, stores it as a new report, clears the SQL cache
 * and repoints report_id to the new report.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import ch.garlevan.app.queuemetrics.reports.dataStructures.Query;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;
import ch.garlevan.app.queuemetrics.reports.dataStructures.TimeRange;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates a dedicated report for each gui export job and links the job to it.
 */
public class Ver201029_upgrade_export_jobs extends BasicUpdater
{
    private static final Logger logger = LoggerFactory.getLogger( Ver201029_upgrade_export_jobs.class );

    @Override
    public int getUpdatesOn()
    {
        return 82;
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
        try
        {
            // Row failures never reach this catch, so the step reports success unless listing the
            // rows, or something else outside the loop, fails.
            cloneAllExportReports( getConnection() );
            addUpdate("Export jobs updated", true );
            this.boHasRun = true;
        }
        catch( Throwable t )
        {
            logger.error("Failed update:", t );
            this.boHasRun = false;
            addUpdate( "Export jobs update failed", false );
        }
    }

    protected static void cloneAllExportReports( Connection connection ) throws TechException
    {
        LTitledTable  all = findAllExportReports( connection );
        logger.error( "Will update the following export reports:\n" + all.dumpAsTable() );
        for( LRow row : all.rows() )
        {
            try
            {
                logger.error( "Will attempt update of export report: " + row.getI("id" ) + ": '" + row.getS("name")+ "'" );
                createNewReportForExportReport( connection, row.getI("id") );
            }
            catch( Throwable t )
            {
                logger.error( "Upgrade failed - skipping", t );
            }
        }
    }


    /**
     * The export_reports table contains the root structure.
     * We'll have to create a new report for each, and change the link.
     */
    protected static LTitledTable findAllExportReports( Connection connection )
            throws TechException
    {
        return SQL.selectLtt( connection,
                    "SELECT"
                +"  id, name, period, queue_id, report_id  \n"
                +" FROM export_reports"
                +" ORDER BY name ASC");
    }

    /**
     * Creates a new report replacing the export report record
     */
    protected static int createNewReportForExportReport( Connection connection, int exportReportId )
            throws TechException, UserException, OptiLockException
    {
        // The row is read again by id, and the first row of the result supplies the name, period,
        // queue and report id used below.
        LTitledTable tt = SQL.selectLtt( connection,
                "SELECT id, name, period, queue_id, report_id \n"
                      +" FROM export_reports\n"
                      +" WHERE id = " +SQL.qq(exportReportId)
        );
        // The storage is built with a fixed user id rather than one taken from the export row.
        DbUpgraderReportsStorage      storage = Ver201016_upgrade_saved_reports.buildOldReportsStorage( connection, 32, new LProperties() );
        DbUpgraderReportsStorage.ManyReports mr = Ver201016_upgrade_saved_reports.loadUniqueReport( storage, tt.getI(0, "report_id") );
        Report        clone = mr.reports.get(0);
        // The id is captured before copying because the code expects duplicateFullReport to give
        // clone a new id, which is checked below.
        final int orignalReportId = U.cint( clone.getReportId() );
        // A job named Daily, for example, gives the title "Export: Daily".
        clone.setTitle( "Export: " + tt.getS(0, "name" ) );
        Query query = clone.getQuery();

        // Restrict to the export job's queue and period
        final String idQueue = tt.getS(0, "queue_id" );
        // query is changed in place and never set back on clone, so these edits reach the copy
        // only through the object that getQuery returned.
        query.setQueues( Str.listOf( idQueue ) );
        query.setTimeRange( TimeRange.fromPeriodTimeRange( tt.getS(0,"period" ) ) );

        // Create the report.
        storage.duplicateFullReport( mr );
        logger.error("Cleaning up caches after copy" );
        SqlCache.getInstance().reset();

        // Update the link to the export job
        final int clonedReportId = U.cint( clone.getReportId() );
        // This check runs after the copy was stored, so when it throws, the new report already
        // exists but the export job still points at the old one.
        if( clonedReportId == orignalReportId )
            throw new IllegalArgumentException("The ID of cloned report is the same. "+clonedReportId);

        // A non-positive id leaves the link untouched, yet it is still logged and returned.
        if( clonedReportId > 0 )
            SQL.execSql(connection, "UPDATE export_reports "
                                    +" SET report_id = "+SQL.qq(clonedReportId)
                                    +" WHERE id = "+SQL.qq(exportReportId) );

        logger.error( "Export report "+exportReportId+" - New report created with id:"+clonedReportId + " from old report:"+orignalReportId );
        return clonedReportId;
    }
}
