package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.rewriters;

import java.util.List;

/**
 * A row rewriter that rewrites agent information and can map an alias
 * back to the channels it stands for.
 */
public interface AgentRowRewriter extends RowRewriter {

    /**
     * Returns the keys whose mapped agent matches the alias, as an empty list when nothing
     * matches.
     */
    List<String> getChannelsForAlias(String aliasName);

}
