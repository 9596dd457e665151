/*
 * Parses a JSON configuration into an SConfiguration, then copies each queue's name and
 * composition onto its known-agent entries, matching how DbReader fills them.
 */
package ch.garlevan.app.queuemetrics.synchronizer.syncutilities;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgentOnQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.STenant;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.tpf.common.exceptions.TechException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncUtilities {

    final static Logger logger = LoggerFactory.getLogger(SyncUtilities.class);

    public static SConfiguration getConfigurationFromJson (String stringaJson) throws TechException {
        SConfiguration conf = new SConfiguration();
        try
        {
            ObjectMapper jackson = new ObjectMapper();
            // Field visibility ANY lets Jackson read and write fields directly, including
            // non-public ones that have no accessors.
            jackson.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY );
            conf = jackson.readValue(stringaJson, SConfiguration.class);
        }
        catch (IOException e)
        {
            // Any IOException from parsing is logged and rethrown as a TechException carrying its
            // message, so callers deal with one exception type.
            String errorString="JSON Conversion was unsuccesful, this is the exception: " + e.getMessage();
            TechException tE = new TechException(errorString);
            logger.error(tE.toString());
            throw tE;
        }
        addQueueDataToAoq(conf);
        return conf;
    }

    /**
     * Overwrites whatever queue name and composition the JSON gave each agent-on-queue entry with
     * those of the queue that holds it.
     */
    private static void addQueueDataToAoq (SConfiguration conf){
        for(STenant t : conf.getTenants())
        {
            for(SQueue q : t.getQueues())
            {
                for (SAgentOnQueue aoq : q.getKnown_agents())
                {
                    aoq.setQueue_composition(q.getQueue_composition());
                    aoq.setQueue_name(q.getQueue_name());
                }

            }
        }
    }
}
