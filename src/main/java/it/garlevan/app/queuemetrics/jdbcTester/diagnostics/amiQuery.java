package it.garlevan.app.queuemetrics.jdbcTester.diagnostics;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.manager.AstManager;
import it.garlevan.app.queuemetrics.asterisk.manager.MgrAction;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class amiQuery implements TpfProcessorInterface  {

    LTable ltActions    = new LTable();
    LTable ltDialplan   = new LTable();
    LTable ltQueues     = new LTable();
    LTable ltAgents     = new LTable();

    Pattern patCategory = Pattern.compile("^Category-(\\d+)");
    Pattern patLine     = Pattern.compile("^Line-(\\d+)-(\\d+)");

    Pattern patChannel  = Pattern.compile("^callfile\\.(.+?)\\.channel", Pattern.CASE_INSENSITIVE);
    Pattern patExten    = Pattern.compile("^exten=(.+?),.+", Pattern.CASE_INSENSITIVE);
    Pattern patLocal    = Pattern.compile("^Local/(.+?)@(.+?)(/n|)", Pattern.CASE_INSENSITIVE);


    boolean logVerbose  = true;
    long    amiTime     = 0;


    @Override
    public void doRun(HttpServletRequest request, ServletContext ctx, Connection con) throws UserException, OptiLockException, TechException {

        final HttpSession sess     = request.getSession();
        final LContext contesto    = (LContext) sess.getAttribute( "TPF_CONTESTO");
        final LDecoder decoder     = (LDecoder) sess.getAttribute( "TPF_DECODER");
        final LUser user           = (LUser) sess.getAttribute("TPF_USER");

        final String mgrLogin   = contesto.getS("DBTEST_ami_login");
        final String mgrPwd     = contesto.getS("DBTEST_ami_pass");
        final String mgrServer  = contesto.getS("DBTEST_ami_srv");
        final int mgrPort       = contesto.getI("DBTEST_ami_port");

        final LProperties props = FA.props(ctx);

        SysLog log = SysLog.build( user, request, ctx );
        // The rate limit is checked before anything is logged or connected, so a refused call
        // never opens an AMI session.
        log.assertRateLimit( con, 5201, 5, 300 );
        log.logTesterAmi( con, mgrServer, mgrPort, mgrLogin );

        try {

            // Set before the try, so the elapsed time below is reported whether the dialog
            // succeeds or fails.
            amiTime = System.currentTimeMillis();
            runQueries( props, mgrLogin, mgrPwd, mgrServer, mgrPort );
            logOK( "Asterisk dialog was OK");
        } catch ( Throwable tt ) {

            // Any failure, including Errors, goes into the results table instead of propagating,
            // so the four tables are still published afterwards.
            logErr( "Problem: AMI query failed<hr>" + fixStackTrace(tt) );
        }

        logComment( "AMI Dialog took " + (System.currentTimeMillis()-amiTime) + " ms" );

        contesto.putLt     ( "DBTEST_ami_results", ltActions );
        contesto.putLt     ( "DBTEST_ami_dialplan", ltDialplan );
        contesto.putLt     ( "DBTEST_ami_queues", ltQueues );
        contesto.putLt     ( "DBTEST_ami_agents", ltAgents );

    }


    /**
     * Performs the real dialog
     *
     * @param props
     * @param mgrLogin
     * @param mgrPwd
     * @param mgrServer
     * @param mgrPort
     */
    private void runQueries( LProperties props, String mgrLogin, String mgrPwd, String mgrServer, int mgrPort ) throws TechException {
        // This URL holds the clear password and is only passed to the connection; the logged copy
        // below masks it.
        final String connUrl = "tcp:"+ mgrLogin +":"+ mgrPwd +"@"+mgrServer+":"+mgrPort;

        // The password is masked in the shown URL
        logComment( "AMI URL: tcp:"+ mgrLogin +":***@"+mgrServer+":"+mgrPort );

        AstManager mgr = new AstManager();
        mgr.setVerbose( logVerbose );
        mgr.connectFromUri(connUrl);


        // Get the status of the queues
        mgr.sendCommand( MgrAction.QueueStatus() );
        generateQueues(
            mgr.getBlock("QueueParams"),
            mgr.getBlock("QueueMember"),
            mgr.getBlock("QueueEntry") );


        // Get the status of the agents
        mgr.sendCommand( MgrAction.Agents() );
        generateAgents( mgr.getBlock( "Agents" ) );


        // Try to launch a call
        String extension = "10";
        String context     = "queuemetrics";
        // Originates a test call to Local/10@queuemetrics; exactly one Success row counts as a
        // success.
        mgr.sendCommand( MgrAction.Originate(  "Local/"+extension+"@"+context, extension, context, "", "" ) );
        
        if ( mgr.getBlock( "Success" ).numRows() != 1 ) {
            logErr( "Originate failed. You may miss 'originate' privilege on Asterisk 1.6+ or you do not have extension " + extension+"@"+context+ " ");
        }


        // Bye bye, we're done
        mgr.sendCommand( MgrAction.LogOff() );
        // Only reached when nothing above throws; on an exception the session is left to the
        // caller's catch.
        mgr.disconnect();

    }

    /**
     * Extract from the configuration file all callfile.* pattern, and call
     * the relative processor to check if the Dialplan entry is there..
     * @param props
     */
    private void checkDialplan( final LProperties props ) {
        // Each enabled callfile.<prefix>.channel key leads to one check of that prefix.
        for( String key: props.keySet() ) {
            Matcher m = patChannel.matcher(key);
            if( m.matches() )
                checkDialplanEntry(props, m.group(1) );
        }
    }


    /**
     * Checks if the entries are valid
     * @param props
     * @param prefix
     */
    private void checkDialplanEntry( final LProperties props, final String prefix ) {
        String chan     = props.getS("callfile."+prefix+".channel");
        String ext      = props.getS("callfile."+prefix+".extension");
        String ctx      = props.getS("callfile."+prefix+".context");
        boolean active  = props.getB("callfile."+prefix+".enabled", false);

        if ( active )  {
            // Both the channel and the extension@context pair must be present in ltDialplan for
            // the entry to pass.
            if ( checkEntryPresent(chan) && checkEntryPresent(ext,ctx) ) {
                logComment( "callfile."+prefix+" is OK " ) ;
            } else {
                logErr( "callfile."+prefix+" not found " + chan+"  / " + ext + "@" + ctx );
            }
        }
    }



    /**
     * Only channels of the form Local/exten@ctx, optionally ending in /n, can be checked; anything
     * else logs an error but still counts as present.
     */
    private boolean checkEntryPresent( String chan ) {
        Matcher m = patLocal.matcher( chan );
        if ( m.matches() ) {
            return checkEntryPresent( m.group(1), m.group(2) );
        } else {
            logErr( "Would not know how to check " + chan );
            return true;
        }
    }

    /**
     * Checks if an entry is  present in the dialplan.
     * @param exten
     * @param ctx
     */
    private boolean checkEntryPresent( String exten, String ctx ) {
        // Dialplan keys have the form <category>.<line>, so matching on "ctx." picks the rows of
        // that context only.
        final String pref = ctx + ".";

        // Extensions holding $EM depend on the agent, so they cannot be matched statically and are
        // treated as present.
        if( exten.contains( "$EM" ) ) {
            logComment( "Skipping check for " + exten + "@" + ctx );
            return true;
        }

        for( int i=0; i<ltDialplan.numRows(); i++ ) {
            if ( ltDialplan.getS(i,0).startsWith(pref) ) {
                String value = ltDialplan.getS(i,1);
                Matcher m = patExten.matcher(value);
                // Only the part before the first comma of "exten=..." is compared, ignoring case;
                // for example "exten=10,1,Dial" matches extension 10.
                if ( m.matches() ) {
                    if ( m.group(1).equalsIgnoreCase(exten) ) {
                        return true;
                    }
                }
            }
        }

        logComment( "Not found: " + exten+"@"+ctx );
        return false;
    }

    /**
     * Build LTable with the entries of the queueParams
     * @param queueParams
     */
    public void generateQueues( LTitledTable queueParams, LTitledTable queueMembers, LTitledTable queueEntries ) {
        // The ids "<Queue>.0", ".1.<Name>" and ".2" put each queue's parameters, then its members,
        // then its callers next to each other once the table is sorted.
        genEntryQueues( queueParams, "<Queue>.0", "Q: <Queue>",     new String[] { "Event", "ActionID" } );
        genEntryQueues( queueMembers, "<Queue>.1.<Name>", "",      new String[] { "Event", "Queue", "ActionID" } );
        genEntryQueues( queueEntries, "<Queue>.2", "",             new String[] { "Event", "Queue", "ActionID" } );
        ltQueues.sort( 0, true );
    }

    /**
     * Generate a list of agents
     * @param agents
     */
    private void generateAgents( LTitledTable agents ) {
        genEntryAgents( agents, "<Agent>", "Agent/<Agent>", new String[] { "Event", "ActionID", "Agent" } );
    }

    private void genEntryAgents( LTitledTable lt, String ID, String Name, String[] skip ) {
        genEntry( lt, ID, Name, skip, new String[] {}, ltAgents );
    }

    private void genEntryQueues( LTitledTable lt, String ID, String Name, String[] skip ) {
        genEntry( lt, ID, Name, skip, new String[] {}, ltQueues );
    }

    /**
     * Fill an LTable with the information about an entry
     * @param lt        LTable that contains the fields
     * @param ID        Identification key. You can use <Field> to make this a position dependent
     * @param Name      Name of the entry. You can use <Field> to make this a position dependent
     * @param skip      Fields to skip. You should always have Event if present
     * @param addFields Fields to add to the destination talbe instead than simply putting them in Name
     * @param dst       Destination table for insert
     */
    private void genEntry( LTitledTable lt, String ID, String Name, String[] skip, String[] addFields, LTable dst  ) {
        // Each source row becomes one destination row: id in column 0, the HTML field list in
        // column 1, the display name in column 2.
        for( int n=0; n<lt.numRows(); n++ )  {
            String lookId   = ID;
            String lookName = Name;
            StringBuilder sb = new StringBuilder();

            for( int i=0; i<lt.nCols(); i++ ) {
                final String cName = lt.getColumnName(i);
                final String cValue = lt.getS(n,i);

                if ( ! within( skip, cName ) )  {
                    sb.append("<b>").append(cName).append(":</b> ").append(cValue).append("<br>");
                }

                // This test only checks for the bare column name, but the substitution replaces
                // just "<name>"; a name that matches without the brackets leaves the text
                // unchanged.
                if ( lookId.contains(cName))
                    lookId = U.subst( lookId, "<"+cName+">", cValue );

                if ( lookName.contains(cName))
                    lookName = U.subst( lookName, "<"+cName+">", cValue );

            }

            // "<#>" is replaced with the row index, which makes the ids depend on position.
            String id = U.subst( lookId, "<#>", ""+n );
            final int rw = dst.numRows();
            dst.putS( rw, 0, id );
            dst.putS( rw, 1, sb.toString() );
            dst.putS( rw, 2, lookName );
        }

    }


    /**
     * Checks that the given string is within an array
     *
     * @param src
     * @param what
     * @return
     */
    private boolean within( String src[], String what ) {
        for( int i=0; i<src.length; i++ ) {
            if ( what.equalsIgnoreCase(src[i]) )
                return true;
        }
        return false;
    }

    /**
     * Fill in the table with a view of the local Dialplan
     * @param lt
     */
    private void loadDialplan(LTitledTable lt) {
        // First step, obtain the categories
        HashMap<String,String> map = new HashMap<String, String>();
        for( int i=0; i<lt.nCols(); i++ ) {
            String t = lt.getColumnName(i);
            // Values are only read from row 0; the dialplan arrives as a single wide row of
            // Category-N and Line-N-M columns.
            String v = lt.getS(0,t);
            Matcher m = patCategory.matcher(t);
            if ( m.matches() )
                map.put( m.group(1), v );
        }

        // Second step, obtain the exten, and substitute the names of the categories..
        for( int i=0; i<lt.nCols(); i++ ) {
            String t = lt.getColumnName(i);
            String v = lt.getS(0,t);
            Matcher m = patLine.matcher(t);
            if ( m.matches() ) {
                String cat = m.group(1);
                // A line whose category number has no Category column keeps the number as its
                // prefix.
                if ( map.containsKey(cat) ) {
                    cat = map.get(cat);
                }
                // For example, Line-3-7 with Category-3 = "queuemetrics" gives the key
                // "queuemetrics.7".
                String chn = cat + "." + m.group(2);
                int n = ltDialplan.numRows();
                ltDialplan.putS(n, 0, chn );
                ltDialplan.putS(n, 1, v );
            }
        }

        ltDialplan.sort(0, true);

    }

    // Log booleans and heading..
    private void logOK( String what ) {
        logEntry( "OK", what );
    }
    private void logErr( String what ) {
        logEntry( "ERR", what );
    }
    private void logComment( String what ) {
        logEntry( " ", what );
    }

    /**
     * Each call adds one row: the status (OK, ERR or blank) in column 0 and the text in column 1.
     */
    private void logEntry( String head, String comment ) {
        final int n = ltActions.numRows();
        ltActions.putS( n, 0, head );
        ltActions.putS( n, 1, comment );
    }



    /**
     * Fix the stack trace by truncating all entry related to this class..
     * @param tt
     * @return
     */
    private String fixStackTrace( Throwable tt ) {
        String st = U.stringifyException( tt );
        // Cut at the stack of this class, before it's too late..
        int ndx = st.indexOf( "at it.garlevan.app.queuemetrics.jdbcTester.diagnostics.amiQuery.runQueries(" );
        // The trace is only cut when the runQueries frame is found after its start; index 0 or -1
        // leaves it whole.
        if ( ndx > 0 )
            st = st.substring(0, ndx );
        return U.subst( U.subst( st, " at ", "<br>at "), "-- Inner Exception --", "<p>" );
    }


}
