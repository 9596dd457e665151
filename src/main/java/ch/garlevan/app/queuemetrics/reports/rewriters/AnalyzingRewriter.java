/*
 * Collects the agent names seen on taken and lost calls; rewrite reads input.tc and input.lc and
 * assigns nothing to output. agentsWithTakenCalls(boolean) can then drop names shaped like MS
 * Teams placeholders or phone numbers, and listOfAgentsByName formats names for display.
 */
package ch.garlevan.app.queuemetrics.reports.rewriters;

import ch.garlevan.app.queuemetrics.reports.QlogRewriter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.tpf.Str;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalyzingRewriter extends QlogRewriter {

    private static final Logger logger = LoggerFactory.getLogger( AnalyzingRewriter.class );

    /**
     * Empty until rewrite runs, then replaced by unmodifiable sets.
     */
    public Set<String> agentsWithTakenCalls = Collections.emptySet();
    public Set<String> agentsWithLostCalls  = Collections.emptySet();

    @Override
    public void rewrite() {
        agentsWithTakenCalls = getAgentsWithCalls( input.tc );
        agentsWithLostCalls  = getAgentsWithCalls( input.lc );
    }

    /**
     * Agents whose Str.s value is empty are skipped, and repeats collapse in the set.
     */
    public static Set<String> getAgentsWithCalls(List<? extends BasicCall> changedElements){
        Set<String> result = new HashSet<>();
        for ( BasicCall c : changedElements ) {

            String s = Str.s( c.getAgent() );
            if ( s.isEmpty() == false ) {
                result.add( s );
            }

        }
        return Collections.unmodifiableSet(result);
    }

    // =================================================================
    // MS TEAMS specific logic
    // =================================================================

    public static final Pattern rxpTeamsAgentiSconosciuti = Pattern.compile( "(?i)^(agent/)?(teams/)?[0-9a-f]{6}$" );
    /**
     * Matches an optional agent/ prefix, a plus sign and then digits or whitespace, ignoring case;
     * the pattern above matches optional agent/ and teams/ prefixes before exactly six hex digits,
     * such as agent/teams/a1b2c3.
     */
    public static final Pattern rxpTeamsNumeroDiTelefono = Pattern.compile( "(?i)^(agent/)?\\+[0-9\\s]+$" );

    /**
     * Returns a new set and leaves input unchanged; unlike the two patterns, the teams/ prefix
     * test is case-sensitive. A warning is logged only when something was removed.
     */
    public Set<String> removeMsTeamsAgentArtifacts( Set<String> input ) {
        Set<String> filtered = input.stream()
                .filter(s -> !rxpTeamsAgentiSconosciuti.matcher(s).matches())
                .filter(s -> !rxpTeamsNumeroDiTelefono.matcher(s).matches())
                .filter(s -> !s.startsWith("teams/"))
                .collect(Collectors.toSet());
        if ( filtered.size() != input.size() ) {
            logger.warn(
                    "MS-Teams agent artifacts cleanup: from " + input.size() + " to " + filtered.size() + " agents"
                    );
        }
        return filtered;
    }

    /**
     * Without cleanup, the stored unmodifiable set itself is returned.
     */
    public Set<String> agentsWithTakenCalls(boolean cleanup) {
        Set<String> result = agentsWithTakenCalls;
        if ( cleanup ) {
            result = this.removeMsTeamsAgentArtifacts( agentsWithTakenCalls );
        }
        return result;
    }

    // =================================================================
    // UTILS
    // =================================================================

    public static String listOfAgentsByName(Collection<String> agents) {
        // Names are lowercased before sorting, so Bob and alice give alice, bob.
        return Str.join(
                agents.stream().map(a -> Str.lc(a)).sorted().collect(Collectors.toList()), ", "
        );
    }

}
