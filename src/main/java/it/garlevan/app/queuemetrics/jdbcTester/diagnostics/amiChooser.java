/*
 * Collects Asterisk manager connection strings from the configuration and turns each into a table
 * row with a clickable test link. doRun reads the callfile.dir property and one
 * cluster.<name>.manager property per name in cluster.servers, feeding each through addEntry,
 * which parses the value with TcpURI via HtmlLinkToAmiTester and appends the key, raw value and
 * link to ltSrc. The finished table and the computed PBX platform name are then put into the
 * session context for the page to show.
 */
package it.garlevan.app.queuemetrics.jdbcTester.diagnostics;

import ch.garlevan.app.queuemetrics.platform.PlatformFactory;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.manager.TcpURI;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.presentation.html.StringEncoder;

import java.sql.Connection;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class amiChooser implements TpfProcessorInterface {

    /**
     * Three columns per row: property key, its raw value, and the HTML link or "-"; rows only ever
     * grow during this instance's life.
     */
    LTable ltSrc = new LTable();


    @Override
    public void doRun(HttpServletRequest request, ServletContext ctx, Connection con) throws UserException, OptiLockException, TechException {

        final HttpSession sess     = request.getSession();
        final LContext contesto    = (LContext) sess.getAttribute( "TPF_CONTESTO");
        final LDecoder decoder     = (LDecoder) sess.getAttribute( "TPF_DECODER");
        final LUser user           = (LUser) sess.getAttribute("TPF_USER");

        final LProperties props = FA.props(ctx);

        addEntryFromProperty( props, "callfile.dir" );

        // With cluster.servers set to "a|b", the loop reads cluster.a.manager and
        // cluster.b.manager, giving rows 1 and 2 after the callfile.dir row at 0.
        ArrayList<String> lst = U.split( props.getS("cluster.servers", ""), "|") ;

        for( int i=0; i<lst.size(); i++ ) {
            addEntryFromProperty( props, "cluster."+ lst.get(i) +".manager" );
        }



        contesto.putLt     ( "DBTEST_ami_chooser", ltSrc );
        contesto.putS      ( "DBTEST_ami_queue_platform", PlatformFactory.getComputedPbxPlatform(props).toString() );

    }


    private void addEntryFromProperty( LProperties props, String key ) {
        addEntry( key, props.getS(key) );
    }



    private void addEntry( String title, String uri ) {

        HtmlLinkToAmiTester tester = new HtmlLinkToAmiTester();
        tester.setUrl( uri );

        // The current row count is the next free index, so each call appends exactly one row.
        final int r = ltSrc.numRows();

        ltSrc.putS( r , 0, title );
        ltSrc.putS( r , 1, uri );
        ltSrc.putS( r , 2, tester.getLink() );

    }



    private static class HtmlLinkToAmiTester {



        /**
         * One encoder shared by all instances, turning each URI part into a JavaScript call
         * argument.
         */
        private static StringEncoder jsEnc = StringEncoder.asJavascriptParm();

        /**
         * Returns the HTML test link for this AMI URI
         * @return
         */
        public String getLink() {
            // javascript:select('login','password','server',port)
            if ( isValid )
                return Str.str( "<a href=\"javascript:select(",
                        jsEnc.process( uri.login ), ",",
                        jsEnc.process( uri.pwd ),  ",",
                        jsEnc.process( uri.server ),  ",",
                        jsEnc.process( Integer.toString( uri.port ) ),  ")\">", "Test", "</a>" );
            else
                return "-";
        }

        /**
         * Validity flag for the URL
         */
        public boolean isValid = false;

        public void setUrl( String str ) {
            uri = TcpURI.build(str);
            // Only a TCP URI yields a link; any other type leaves isValid false, and getLink
            // returns "-".
            isValid = (uri.type == TcpURI.Type.TCP);
        }



        TcpURI uri = new TcpURI();


    }

}
