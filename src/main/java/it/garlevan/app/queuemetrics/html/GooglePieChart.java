/*
 * Builds the query for a 3D pie chart from the data table, keeping only rows whose value is
 * positive.
 */
package it.garlevan.app.queuemetrics.html;

import it.garlevan.tpf.U;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GooglePieChart extends GoogleChart
{

    static private final Logger logger = LoggerFactory.getLogger( GooglePieChart.class );

    /* (non-Javadoc)
     * @see it.garlevan.app.queuemetrics.html.GoogleChart#generateGraph()
     */
    @Override
    public String generateGraph()
    {
        String chTAD = "";
        ltD.sort( colSort, true );

        String label;
        int total = 0;
        ArrayList<String> alChT = new ArrayList<String>();
        ArrayList<String> alChD = new ArrayList<String>();

        for ( int i=0; i<ltD.numRows(); i++ ) {
            label = ltD.getS(i,colLabel);
            int val = ltD.getI(i,colData);
            if ( val > 0 ) {
                alChT.add( label );
                alChD.add( "" + val );
                total += val;
            }
        }

        if ( total == 0 )
            mkGraph = false;
        else {
            mkGraph = true;
            chType = TYPE_PIE_3D;
            chTAD = "&chl=" + U.join(alChT, "|");
            // Rows in sorted order A=3, B=0, C=5 give &chl=A|C&chd=t:3,5. A zero total instead
            // turns the image off and returns an empty query.
            chTAD += "&chd=t:" + U.join( alChD, "," );
        }

        logger.info("GRAPH:" + chTAD );
        return chTAD;
    }

}
