package ch.garlevan.app.queuemetrics.homepage;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

public interface InfoBoxGenerator {

    /**
     * Method used to build the info box, filtered by the given query.
     *
     * @return: the relevant InfoBox object
     * @throws TechException
     */
    public InfoBox createInfoBox(String queryFilter) throws TechException;

    
    /**
     * Must be called before createInfoBox; generators read user and decoder objects from the
     * request here.
     */
    public void setup(LProperties props, Connection conn, HttpServletRequest request);
    /**
     * Called when the box is no longer needed; the base implementation does nothing.
     */
    public void destroyInfoBox();
}
