/*
 * Turns case and client xrefs found in call variables into named entries loaded from the database.
 * addCallVariables feeds pendingKeys and skips keys already in cachedKeys. solve() then loads
 * cases before clients, because each loaded case puts its client key back into pendingKeys through
 * impliesVars. getCase and getClient read only the cache and fall back to a placeholder named
 * after the xref, so they give real names only after solve(). decodeAllVarsInFilter is a separate
 * static path that looks up names for the xrefs used in a report filter.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars;

import ch.garlevan.app.queuemetrics.qap.containers.AgentCall;
import ch.garlevan.app.queuemetrics.qap.dataStructures.Cases;
import ch.garlevan.app.queuemetrics.qap.dataStructures.Clients;
import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.filters.Flt;
import ch.garlevan.app.queuemetrics.reports.filters.rewriters.FindFiltersBasedOnVariables;
import ch.garlevan.app.queuemetrics.reports.filters.rewriters.FindFiltersBasedOnVariables.VarsInFilter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.StreamU;
import it.garlevan.tpf.common.containers.MiniTimer;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VariableDecoder implements Serializable {

    private static final Logger logger = LoggerFactory.getLogger(VariableDecoder.class);
    /**
     * Chunk size handed to StreamU.chunked; each chunk is queried separately.
     */
    public static final int XREF_CHUNK_SIZE = 50_000;

    // We start with a piece of information stating
    // QM_CASEID == "room1" - the keys are unknown
    // they get here and need to be looked at
    protected Set<VKey> pendingKeys = new HashSet<>();

    // After the queries to the database, each key is tested
    // and after the search is completed, we have a situation
    // in which each pendingKeys is replaced, perhaps adding
    // some more stuff here
    protected Map<VKey, VarItem> cachedKeys = new HashMap<>();

    /**
     * Creation time in epoch milliseconds; duplicate copies it, so the copy keeps the original's
     * time.
     */
    long createdAt = System.currentTimeMillis();

    public static VariableDecoder build() {
        return new VariableDecoder();
    }

    /**
     * The copy has its own set and map but shares the VKey and VarItem objects, so later additions
     * to one do not show in the other.
     */
    public VariableDecoder duplicate() {
        VariableDecoder d = new VariableDecoder();
        d.pendingKeys.addAll(pendingKeys);
        d.cachedKeys.putAll(cachedKeys);
        d.createdAt = createdAt;
        return d;
    }

    public VariableDecoder addTakenCalls(List<TakenCall> calls) {
        for (TakenCall tc : calls) {
            addCallVariables(tc.getVariables());
        }
        return this;
    }

    public VariableDecoder addAgentCalls(List<AgentCall> agentCalls) {
        for (AgentCall ac : agentCalls) {
            addCallVariables(ac.getCallVariables());
        }
        return this;
    }

    public String quickStats() {
        return Str.str("Pending=", pendingKeys.size(), " Cached=", cachedKeys.size());
    }

    // Takes the variables and fills the pending list
    public void addCallVariables(Map<String, String> callVariables) {
        for (Map.Entry<String, String> kv : callVariables.entrySet()) {
            setIfKnownVar(kv.getKey(), kv.getValue());
        }
    }

    // Adds the tuple if:
    // 1) It is a known variable
    // 2) It isn't already in the cache
    public boolean setIfKnownVar(String qlogName, String xref) {
        final QmVariable v = QmVariable.buildIfKnown(qlogName);
        if (v != QmVariable.UNKNOWN) {
            final VKey k = new VKey(v, xref);
            if (!cachedKeys.containsKey(k)) {
                pendingKeys.add(k);
                return true;
            }
        }
        return false;
    }

    /**
     * Entries from other overwrite ours for the same key; pending keys cached by either side are
     * then removed.
     */
    public void merge(VariableDecoder other) {
        cachedKeys.putAll(other.cachedKeys);
        pendingKeys.addAll(other.pendingKeys);
        pendingKeys.removeAll(cachedKeys.keySet());
    }

    // Pulls out the values which we still don't have
    public VariableDecoder solve(Connection c) throws TechException {
        final MiniTimer mt = new MiniTimer();
        // Loading cases adds their client keys to pendingKeys, and the QM_CLIENT step then picks
        // them up within the same call.
        loadEntries(c, removeKeysFor(QmVariable.QM_CASE));
        loadEntries(c, removeKeysFor(QmVariable.QM_CLIENT));
        // AMO numbers are not resolved - they are just dropped from the pending set
        removeKeysFor(QmVariable.QM_AMO_NUMBER);

        // If everything was resolved, the pending set is empty
        if (!pendingKeys.isEmpty())
            throw new IllegalArgumentException("Pending keys are expected to be empty, but I have: " + pendingKeys);

        mt.logSlow(logger, "solve()");
        return this;
    }

    /**
     * Returns a list that holds a single variable, as loadEntries requires.
     */
    private List<VKey> removeKeysFor(QmVariable var) {
        final List<VKey> keys = pendingKeys.stream().filter(p -> p.var == var).collect(Collectors.toList());
        pendingKeys.removeAll(keys);
        return keys;
    }

    public void loadEntries(Connection c, List<VKey> keys) throws TechException {
        if (keys.isEmpty()) return;

        // The variable is read from the first key only, so every key must share it.
        final QmVariable var = keys.get(0).var;

        final List<List<String>> lists = keys.stream()
                .map(k -> k.val)
                .collect(StreamU.chunked(XREF_CHUNK_SIZE))
                .collect(Collectors.toList());

        for (List<String> lxref : lists) {
            MiniTimer mt = new MiniTimer();

            // Xrefs the database does not return stay out of the cache, and getCase or getClient
            // later build placeholders for them.
            final List<VarItem> items = loadEntrySet(c, var, lxref);

            mt.logSlow(logger, "Var: {} - Decoded {} entries from {} searched", var, items.size(), keys.size());


            // collect the keys implied by the solved items
            final Set<VKey> nextStep = items.stream()
                    .map(VarItem::impliesVars)
                    .flatMap(List::stream)
                    .collect(Collectors.toSet());


            // add to cache
            for (VarItem vi : items) {
                cachedKeys.put(vi.asVkey(), vi);
            }

            // See if we have to search for entries that we know but we haven't resolved 
            pendingKeys.addAll(nextStep);
        }
    }

    /**
     * Only cases and clients have loaders; any other variable throws IllegalArgumentException.
     */
    public List<VarItem> loadEntrySet(Connection c, QmVariable var, List<String> lxref) throws TechException {
        switch (var) {
            case QM_CASE:
                return Cases.fetchVarCases(c, lxref);
            case QM_CLIENT:
                return Clients.fetchVarClients(c, lxref);
        }
        throw new IllegalArgumentException("Would not know how to load entries for " + var + " - values:" + lxref);

    }

    public VarItem peek(QmVariable var, String val) {
        return cachedKeys.get(new VKey(var, val));
    }

    public VarCase getCase(Map<String, String> variables) {
        final String qlCase = QmVariable.QM_CASE.qlogValue;
        final String xref = variables.get(qlCase);


        if (emptyName(xref)) return null;

        // Example: case "room1" missing from the cache yields a VarCase with name and xref "room1"
        // and a null client xref.
        final VarItem item = cachedKeys.get(new VKey(QmVariable.QM_CASE, xref));
        // The cast holds because loadEntries stores each item under its own asVkey, and only
        // VarCase reports a QM_CASE key.
        if (item != null) return (VarCase) item;

        // Make it up if it's not there yet
        return VarCase.build(xref, xref, null);
    }

    public VarCase getCase(InfoRecord infoRecord) {
        return getCase(infoRecord.getVariables());
    }

    public VarCase getCase(AgentCall ac) {
        return getCase(ac.getCallVariables());
    }

    public VarClient getClient(Map<String, String> variables) {
        final String qlClient = QmVariable.QM_CLIENT.qlogValue;
        final String xref = variables.get(qlClient);

        // Only an absent client variable falls back to the case; an empty one gives null. Example:
        // no client variable and case "room1" cached with client "c7" yields the cached client
        // "c7", or a placeholder named "c7".
        if (xref == null) {
            // See if we have the client only in the case variable
            final VarCase varCase = getCase(variables);
            if (varCase == null) return null;
            return decodeClientXref(varCase.getClientXref());
        }
        return decodeClientXref(xref);
    }

    private VarClient decodeClientXref(String xref) {
        if (emptyName(xref)) return null;

        final VarItem item = cachedKeys.get(new VKey(QmVariable.QM_CLIENT, xref));
        if (item != null) return (VarClient) item;

        return VarClient.build(xref, xref);
    }


    private boolean emptyName(String xref) {
        return (xref == null || xref.length() == 0);
    }

    public VarClient getClient(InfoRecord infoRecord) {
        return getClient(infoRecord.getVariables());
    }

    public VarClient getClient(AgentCall ac) {
        return getClient(ac.getCallVariables());
    }


    /**
     * Neither uses nor fills the cache. Collectors.toMap throws IllegalStateException if a fetch
     * returns the same xref twice.
     */
    public static VarsInFilter decodeAllVarsInFilter(Connection c, String filter) throws TechException {
        final VarsInFilter vars = extractAttributesFromFilter(filter);

        final VarsInFilter out = VarsInFilter.build();
        out.clients = Clients.fetchVarClients(c, vars.clients.keySet())
                .stream().collect(Collectors.toMap(VarItem::getXref, VarItem::getName));

        out.cases = Cases.fetchVarCases(c, vars.cases.keySet())
                .stream().collect(Collectors.toMap(VarItem::getXref, VarItem::getName));

        return out;
    }

    /**
     * Null, empty or unparsable filters all give an empty VarsInFilter; parse failures are only
     * logged as warnings.
     */
    protected static VarsInFilter extractAttributesFromFilter(String filter) {
        if (filter == null) return VarsInFilter.build();
        if (filter.isEmpty()) return VarsInFilter.build();
        try {
            final ComposableFilter cf = Flt.fromString(filter);
            final FindFiltersBasedOnVariables varsFinder = FindFiltersBasedOnVariables.build();
            cf.rewrite(varsFinder);
            return varsFinder.readValues();
        } catch (Exception e) {
            logger.warn("Cannot extract attributes from incorrect filter {}", filter, e);
            return VarsInFilter.build();
        }
    }


}
