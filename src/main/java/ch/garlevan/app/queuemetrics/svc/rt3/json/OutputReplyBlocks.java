/*
 * Reply carrying a list of OutputBlock tables. ok stores the given list as is, replacing the
 * default empty list, and marks the reply OK with the given run time.
 */
package ch.garlevan.app.queuemetrics.svc.rt3.json;

import java.util.ArrayList;
import java.util.List;

public class OutputReplyBlocks extends OutputReply {

    public List<OutputBlock> blocks = new ArrayList<OutputBlock>();

    public static OutputReplyBlocks ok(List<OutputBlock> list, int timeMs) {

        OutputReplyBlocks pl = new OutputReplyBlocks();
        pl.blocks = list;
        pl.setup(Status.OK, timeMs);
        return pl;
    }
}
