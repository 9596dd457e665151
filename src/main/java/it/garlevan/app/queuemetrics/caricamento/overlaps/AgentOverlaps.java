/*
 * Groups call periods by agent name, with one Overlaps collection per agent that byAgent creates
 * on first use. buildFromOK passes each table row to addCallByAgent. That method reads the agent
 * name and timing columns and adds a CALL period with no attached object to the agent's
 * collection.
 */
package it.garlevan.app.queuemetrics.caricamento.overlaps;

import it.garlevan.tpf.common.containers.LTable;

import java.util.HashMap;
import java.util.Map;

public class AgentOverlaps
{
    Map overlapsByAgent = new HashMap();


    public Overlaps byAgent( final String agentName )
    {
        if( ! overlapsByAgent.containsKey( agentName ))
        {
            overlapsByAgent.put( agentName, new Overlaps() );
        }

        return (Overlaps) overlapsByAgent.get( agentName );
    }

    public Overlaps addCallByAgent( final String agentName, final int callTimeSec, final int duration )
    {
        final Overlaps res = byAgent( agentName );
        res.addPeriod( Period.build( Period.CALL, callTimeSec, duration, null ));
        return res;
    }

    public Overlaps addCallByAgent( final LTable outPercCallOk, final int iR )
    {
        // The start is column 9 plus column 3, for example 1000 and 45 give 1045. Column 4 is the
        // duration and column 6 is the agent name.
        return addCallByAgent( outPercCallOk.getS( iR, 6 ),
                    outPercCallOk.getI( iR, 9 ) + outPercCallOk.getI( iR, 3 ),
                    outPercCallOk.getI( iR, 4 ));
    }

    public static AgentOverlaps buildFromOK( final LTable outPercCallOk )
    {
        final AgentOverlaps res = new AgentOverlaps();
        for( int iR=0; iR<outPercCallOk.numRows(); iR++ )
        {
            res.addCallByAgent( outPercCallOk, iR );
        }

        return res;
    }
}
