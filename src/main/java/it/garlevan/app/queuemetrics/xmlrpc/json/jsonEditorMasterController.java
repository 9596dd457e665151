/*
 * Maps a transactor name to a fresh JsonPagedTransactorWrapper for one kind of data entry, such as
 * DNIS, queues, agents or pause codes. The factory walks an if-else chain of case-insensitive
 * whole-name comparisons done by the two is helpers, and a few kinds also accept a plural
 * spelling. A name that matches no branch ends in a JsonRenderException carrying 500 and the name.
 * Adding a kind means adding both its import and a branch here.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json;

import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtAgentGroups;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtAgents;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtAmoLists;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtAmoNumbers;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtCallTags;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtCases;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtCbts;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtClasses;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtClients;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtConfigurationProperties;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtCronjobs;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtCustomBlocks;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtDnis;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtExportCalls;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtExportJobs;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtExportReports;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtFeatures;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtIvrs;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtKnownNumbers;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtLocations;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtOutcomes;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtPcodes;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtPerftrackRules;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtQaForms;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtQaItems;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtQueues;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtSkills;
import it.garlevan.app.queuemetrics.xmlrpc.json.pt.jsonPtUsers;
import it.garlevan.tpf.common.exceptions.JsonRenderException;
import it.garlevan.tpf.transaction.db.json.JsonPagedTransactorWrapper;
import it.garlevan.tpf.transaction.db.json.jsonEditorController;

/**
 * Adds only the factory override and two private comparison helpers to jsonEditorController.
 */
public class jsonEditorMasterController extends jsonEditorController {

    /**
     * Returns a new instance on every call, so no transactor object is shared between calls
     * through this method. Because each comparison covers the whole name, branch order does not
     * matter: "agent" never catches "agentGroup". A null pName fails with a NullPointerException
     * in the first is call rather than with the JsonRenderException.
     */
    @Override
    public JsonPagedTransactorWrapper factory(String pName)
            throws JsonRenderException {

        // These are all the data entry transactors
        if (is(pName,"dnis")) {
            return new jsonPtDnis();
        }
        else if (is(pName,"ivr")) {
            return new jsonPtIvrs();
        }
        else if (is(pName,"class")) {
            return new jsonPtClasses();
        }
        else if (is(pName,"user")) {
            return new jsonPtUsers();
        }
        else if (is(pName,"queue")) {
            // Only "queue", in any case, is accepted here; "queues" matches no branch and ends in
            // the exception.
            return new jsonPtQueues();
        }
        else if (is(pName,"agent")) {
            return new jsonPtAgents();
        }
        else if (is(pName,"agentGroup")) {
            return new jsonPtAgentGroups();
        }
        else if (is(pName,"location")) {
            return new jsonPtLocations();
        }
        else if (is(pName,"outcome")) {
            return new jsonPtOutcomes();
        }
        else if (is(pName,"feature", "features")) {
            // Both "feature" and "features" reach the same transactor through the two-name
            // overload.
            return new jsonPtFeatures();
        }
        else if (is(pName,"calltag", "calltags")) {
            return new jsonPtCallTags();
        }
        else if (is(pName,"pause")) {
            // The name "pause" maps to the pause-code transactor; "pcode" is not accepted.
            return new jsonPtPcodes();
        }
        else if (is(pName,"exportCall")) {
            return new jsonPtExportCalls();
        }
        else if (is(pName,"exportJob")) {
            return new jsonPtExportJobs();
        }
        else if (is(pName,"cronJob")) {
            return new jsonPtCronjobs();
        }
        else if (is(pName,"qaForm")) {
            return new jsonPtQaForms();
        }
        else if (is(pName,"qaItem")) {
            return new jsonPtQaItems();
        }
        else if (is(pName,"perftrackRule")) {
            return new jsonPtPerftrackRules();
        }
        else if (is(pName,"exportReport")) {
            return new jsonPtExportReports();
        }
        else if (is(pName,"cfgProp", "cfgProps")) {
            // "cfgProp" and "cfgProps" both match, in any case, such as "CFGPROPS".
            return new jsonPtConfigurationProperties();
        }
        else if (is(pName,"cbt", "cbts")) {
            return new jsonPtCbts();
        }
        else if (is(pName,"skill", "skills")) {
            return new jsonPtSkills();
        }
        else if (is(pName,"knownnumber", "knownnumbers")) {
            return new jsonPtKnownNumbers();
        }
        else if (is(pName,"customblock", "customblocks")) {
            return new jsonPtCustomBlocks();
        }
        else if (is(pName,"client")) {
            return new jsonPtClients();
        }
        else if (is(pName,"case")) {
            return new jsonPtCases();
        }
        else if (is(pName,"amolist")) {
            return new jsonPtAmoLists();
        }
        else if (is(pName,"amonumber")) {
            return new jsonPtAmoNumbers();
        }
        else {
            // Status 500 and the unmatched name go into the exception, e.g. "Unknown transactor:
            // queues".
            throw new JsonRenderException(500, "Unknown transactor: " + pName);
        }

    }

    /**
     * equalsIgnoreCase compares whole strings, so "AgentGroup" or "agentgroup" match "agentGroup"
     * but "agent" does not.
     */
    private boolean is(String tst, String how) {
        return tst.equalsIgnoreCase(how);
    }

    /**
     * Short-circuits, so the second spelling is tried only when the first does not match.
     */
    private boolean is(String tst, String how, String how2) {
        return is(tst, how) || is(tst, how2);
    }


}
