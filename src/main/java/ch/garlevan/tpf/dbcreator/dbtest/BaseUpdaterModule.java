package ch.garlevan.tpf.dbcreator.dbtest;

/**
 * A module that moves the schema from one database version to the next: it runs only on a
 * database at version getUpdatesOn(), and on success the version becomes getDbVersionAfter().
 */
public abstract class BaseUpdaterModule extends BaseDbMaintModule {

    /** The database version this module updates. */
    public abstract int getUpdatesOn();

    /**
     * For example, a module that updates version 41 leaves the database at 42.
     */
    public int getDbVersionAfter() {
        return getUpdatesOn() + 1;
    }

    @Override
    public boolean willUpdate(int version) {
        // Only an exact match runs; a database at any other version, older or newer, is left
        // alone.
        return version == getUpdatesOn();
    }

    /** The update is good if no statement failed. */
    @Override
    public void checkSanity() {
        isUpdateOk = !dbErrors;
    }
}
