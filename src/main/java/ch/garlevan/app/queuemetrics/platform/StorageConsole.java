package ch.garlevan.app.queuemetrics.platform;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

/** Console for the storage of the platform */
public interface StorageConsole
{
    /** Called just after the creation of the driver */
    void setUp(final LUser user, LProperties ps, Connection conn) throws TechException;

    /** This enum specifies the Storage of this platform */
    void setTypeOf(Platform.Storage typeofstorage);

    /**
     * Returns whatever setTypeOf stored last; implementations shown keep it in a field that starts
     * as null.
     */
    Platform.Storage getTypeOf();

    /**
     * Tells whether this storage supports the given feature.
     */
    boolean isEnabled(Platform.StorageFeature cmd);
}
