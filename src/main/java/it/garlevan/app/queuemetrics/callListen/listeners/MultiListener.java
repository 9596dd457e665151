/*
 * Hands the lookup to an ordered list of child listeners built from audio.multi in init, and
 * returns the rows of the first child that reports the call present. Each child gets its own copy
 * of the properties, with its private settings moved to top-level keys. The chosen table is cached
 * in ltResults until reset, which also resets every child; close likewise closes every child.
 */
package it.garlevan.app.queuemetrics.callListen.listeners;

import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This listener doesn't actually do anything, but proxies the call to
 * a bunch of other listeners defined in the config file
 */
public class MultiListener extends PluggableListener {

    static final Logger logger = LoggerFactory.getLogger(MultiListener.class);
    /**
     * Parallel lists: entry i of arModules is the listener built for name i, so the log can name
     * the module being tried.
     */
    ArrayList arModuleNames = new ArrayList();
    ArrayList arModules = new ArrayList();
    boolean hasSearched = false;
    LTable ltResults = new LTable();

    @Override
    public void init() {
        super.init();
        // For example, audio.multi=a|b creates two children, tried in the order a then b; with an
        // empty value there are no children and every search returns an empty table.
        arModuleNames = U.split(props.getS("audio.multi", ""), "|");
        for (int i = 0; i < arModuleNames.size(); i++) {
            String sname = (String) arModuleNames.get(i);
            String prefix = "audio.multi." + sname;
            String v = prefix + ".";
            LProperties nprops = props.duplicate();

            // Find the server for our module in the per-plugin sections
            String mserver = props.getS(prefix, "");
            // The value of audio.multi.<name> itself becomes the child's audio.server, empty when
            // unset.
            nprops.putS("audio.server", mserver);

            // Copy all the properties related to our module
            for (String k : props.keySet()) {
                // Strips the audio.multi.<name>. prefix: audio.multi.a.audio.lookBack=2 becomes
                // audio.lookBack=2 for child a only, replacing any top-level value of that key in
                // its copy.
                if (k.startsWith(v)) {
                    String k2 = k.substring(v.length());
                    nprops.putS(k2, props.getS(k));
                }
            }

            PluggableListener pl =
                    PluggableListener.pluggableListenerFactory(nprops, obU, baseUrl, baseQmWebapp, conn, clientIp);
            arModules.add(i, pl);
        }
    }

    @Override
    public void reset() {
        hasSearched = false;
        super.reset();
        for (int i = 0; i < arModules.size(); i++) {
            PluggableListener pl = (PluggableListener) arModules.get(i);
            pl.reset();
        }
    }

    @Override
    public void close() {
        super.close();
        for (int i = 0; i < arModules.size(); i++) {
            PluggableListener pl = (PluggableListener) arModules.get(i);
            pl.close();
        }
    }

    @Override
    public boolean _isCallPresent() throws TechException {
        // a call is "present" if it has at least one url
        return (getCallUrls().numRows() > 0);
    }

    @Override
    public LTable _getCallUrls() throws TechException {
        if (!hasSearched) {
            search();
        }
        return ltResults;
    }

    private void search() throws TechException {
        hasSearched = false;

        // the first module that finds the call provides the results
        for (int i = 0; i < arModules.size(); i++) {
            logger.info("Attempt {} - Module: {}", i, arModuleNames.get(i));

            PluggableListener pl = (PluggableListener) arModules.get(i);
            QMUId qui = new QMUId(stServer, stAstClid);
            // Every child receives the same call identity before it is asked, and each child
            // caches its own search until its reset.
            pl.setCallId(qui, callStart, stQueue, stAgent, incoming);

            if (pl.isCallPresent()) {
                ltResults = pl.getCallUrls();
                hasSearched = true;
                return;
            }
        }
        // When no child found the call, a fresh empty table is cached, so later calls do not query
        // the children again until reset.
        ltResults = new LTable();
        hasSearched = true;
    }
}
