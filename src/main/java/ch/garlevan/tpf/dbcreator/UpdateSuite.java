package ch.garlevan.tpf.dbcreator;

import it.garlevan.tpf.Str;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An ordered list of DbAction steps. run() performs them in turn, each on its own connection,
 * and stops at the first one that fails; later steps stay NOT_RUN.
 */
public class UpdateSuite {

    private static final Logger logger = LoggerFactory.getLogger(UpdateSuite.class);

    /**
     * Steps run in the order they were added.
     */
    private final List<DbAction> steps = new ArrayList<DbAction>();

    public UpdateSuite addStep(DbAction step) {
        steps.add(step);
        return this;
    }

    public void run() {
        for (DbAction step : steps) {
            long start = System.currentTimeMillis();
            try {
                // Throwable is caught, so Errors also mark the step RUN_ERRORS and stop the suite.
                step.openJdbc();
                step.doUpdate();
                step.setState(step.wasSkipped() ? DbAction.State.SKIPPED : DbAction.State.RUN_OK);
            } catch (Throwable t) {
                logger.error("Step failed: {}", step.getDescription(), t);
                // An exception without a message is reported through toString(), so the error text
                // is never null.
                step.setError(Str.safeHtml(t.getMessage() == null ? t.toString() : t.getMessage()));
                step.setState(DbAction.State.RUN_ERRORS);
            } finally {
                // The step is closed even when it failed. The duration includes the close.
                step.close();
                step.setDuration(System.currentTimeMillis() - start);
            }
            // Stopping here leaves every later step in its initial state.
            if (step.state == DbAction.State.RUN_ERRORS) {
                return;
            }
        }
    }

    /**
     * True when every step ran without errors (or was skipped).
     */
    public boolean wentWell() {
        for (DbAction step : steps) {
            if (step.state != DbAction.State.RUN_OK && step.state != DbAction.State.SKIPPED) {
                return false;
            }
        }
        // An empty suite never counts as well run. A step that did not run, or that failed, also
        // makes the result false.
        return !steps.isEmpty();
    }

    /**
     * A table with one row per step: description, state, duration and error.
     */
    public String toHtml() {
        StringBuilder sb = new StringBuilder("<table class=\"db-install-steps\">\n");
        sb.append("<tr><th>Step</th><th>State</th><th>Duration</th><th>Error</th></tr>\n");
        for (DbAction step : steps) {
            sb.append("<tr>").append(step.getDescriptionCell()).append(step.getStateCell())
              .append(step.getDurationCell()).append(step.getErrorCell()).append("</tr>\n");
        }
        return sb.append("</table>\n").toString();
    }
}
