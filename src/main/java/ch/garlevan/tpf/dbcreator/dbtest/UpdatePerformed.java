/*
 * Records one module run as an updater label, a description and a State; the factory methods fix
 * the state, and toString joins them as "label [STATE] description".
 */
package ch.garlevan.tpf.dbcreator.dbtest;

/**
 * The report of one module run: who ran, what was done and how it went.
 */
public class UpdatePerformed {

    public static enum State { OK, ERROR, SKIPPED };

    public String updater = "";
    public String description = "";
    public State success = State.OK;

    /**
     * The only place that sets all three fields together; there is no factory for OK, so OK comes
     * from the field default alone.
     */
    private static UpdatePerformed build(String updater, String description, State success) {
        UpdatePerformed up = new UpdatePerformed();
        up.updater = updater;
        up.description = description;
        up.success = success;
        return up;
    }

    public static UpdatePerformed buildError(String updater, String description) {
        return build(updater, description, State.ERROR);
    }

    /**
     * Uses the module's getDbVersionNameAfterUpdate() as the updater label, as buildSkipped does.
     */
    public static UpdatePerformed buildError(BaseDbMaintModule module, String description) {
        return build(module.getDbVersionNameAfterUpdate(), description, State.ERROR);
    }

    public static UpdatePerformed buildSkipped(BaseDbMaintModule module, String description) {
        return build(module.getDbVersionNameAfterUpdate(), description, State.SKIPPED);
    }

    @Override
    public String toString() {
        return updater + " [" + success + "] " + description;
    }
}
