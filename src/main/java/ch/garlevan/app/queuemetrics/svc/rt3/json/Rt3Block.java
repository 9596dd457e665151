package ch.garlevan.app.queuemetrics.svc.rt3.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Realtime API: a block requested by the client, i.e. which data object to dispatch, on which
 * queues/agents and filter, and how to page and sort it. Sent back with the block's data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Rt3Block implements Serializable {

    /** Type of a JSON list of blocks; raw so it fits BaseJsonService.getJson. */
    @SuppressWarnings("rawtypes")
    public static final TypeReference LIST_OF = new TypeReference<List<Rt3Block>>() {};

    /** "DataObject.Method" to run; empty gives an empty table. */
    public String dispatchName = "";
    public boolean isLocalized = true;
    /** Filter in JSON form, with square brackets for round ones. */
    public String filters = "";
    /**
     * Every field has a default, so keys missing from the request JSON leave empty strings, empty
     * lists, page 0, page size 0 and ascending order.
     */
    public List<String> ephemeralQueues = new ArrayList<>();
    public List<String> ephemeralAgents = new ArrayList<>();
    public int pageSelected = 0;
    public int pageSize = 0;
    public String sortBy = "";
    public boolean isAsc = true;
}
