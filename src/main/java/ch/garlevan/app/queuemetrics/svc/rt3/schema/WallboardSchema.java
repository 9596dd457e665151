/*
 * Portable wallboard schema without a database id or optilock, holding name, comment, security
 * key, public flag, filters and pages. buildFromId loads a stored wallboard row, checks the user's
 * key against its seckey column and parses as_json through Rt3Wallboard. fromRt3Wallboard and
 * toRt3Wallboard convert between the two forms page by page, the latter always producing id 0.
 * Export uses the first path and import the second.
 */
package ch.garlevan.app.queuemetrics.svc.rt3.schema;

import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3View;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3Wallboard;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Wallboard schema
 * Definition of a Wallboard object
 *
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class WallboardSchema implements Serializable {

    private static final Logger logger = LoggerFactory.getLogger(WallboardSchema.class);

    public String wallboardName;
    public String comment;
    public String secKey;
    public boolean isPublic;
    public String filters;
    public List<ViewSchema> pages;

    public String getWallboardName() {
        return wallboardName;
    }

    public void setWallboardName(String wallboardName) {
        this.wallboardName = wallboardName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getSecKey() {
        return secKey;
    }

    public void setSecKey(String secKey) {
        this.secKey = secKey;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public List<ViewSchema> getPages() {
        return pages;
    }

    public void setPages(List<ViewSchema> pages) {
        this.pages = pages;
    }

    public String getFilters() {
        return filters;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }

    /**
     * Constructs a WallboardSchema object. The JSON representing a Rt3Wallboard
     * is downloaded and parsed to WallBoardSchema object
     *
     * @param wallboardId identifies a specific wallboard
     * @param connection used to run a DB Query
     * @param user used to check for security role access to wallboard JSON
     * @return
     */
    public static WallboardSchema buildFromId(String wallboardId, Connection connection, LUser user) throws TechException {

        WallboardSchema wallboardSchema = new WallboardSchema();

        String selWb = "select wallboard_id, title, description, seckey, as_json, is_public, sys_optilock from rt3_wallboards where wallboard_id = " + SQL.qq(wallboardId);
        String wallboardJson = null;

        LTitledTable data = SQL.selectLtt(connection, selWb);
        // No matching row throws, so callers get a TechException instead of an empty schema.
        if (data.numRows() == 0) {
            throw new TechException("Cannot load wallboard #" + wallboardId);
        }
        wallboardJson = data.getS(0, "as_json");
        String secKey = data.getS(0, "seckey");
        ObjectMapper objectMapper = new ObjectMapper();

        try {
            // The key checked comes from the stored seckey column, not from the JSON. A user
            // lacking it, or JSON that fails to parse, only logs an error and gets back the blank
            // schema made above, whose strings and pages are null and whose isPublic is false.
            if (user.hasKey(secKey)) {
                Rt3Wallboard rt3Wallboard = objectMapper.readValue(wallboardJson, Rt3Wallboard.class);
                wallboardSchema = WallboardSchema.fromRt3Wallboard(rt3Wallboard);
            } else {
                logger.error("User doesn't hold the correct security key to download this wallboard.");
            }
        } catch (IOException ioE) {
            logger.error("Could not convert Wallboard JSON. " + ioE.getMessage());
        }

        return wallboardSchema;
    }

    /**
     * Transforms a WallboardSchema object into a Wallboard object for Rt3 API
     *
     * @return Wallboard object
     */
    public Rt3Wallboard toRt3Wallboard() {

        Rt3Wallboard rt3Wallboard = new Rt3Wallboard();

        rt3Wallboard.wallboardId = 0;   // a new wallboard shall be stored
        rt3Wallboard.wallboardName = wallboardName;
        rt3Wallboard.comment = comment;
        rt3Wallboard.secKey = secKey;
        rt3Wallboard.isPublic = isPublic;
        rt3Wallboard.filters = filters;

        ArrayList<Rt3View> arrWiews = new ArrayList<Rt3View>();

        int csi = 0;
        // Pages are numbered from 0 in list order. That number becomes each view id and the middle
        // part of its widget ids.
        for (ViewSchema v : pages) {
            arrWiews.add(v.toRt3View(csi));
            csi++;
        }

        rt3Wallboard.pages = arrWiews;

        return rt3Wallboard;
    }

    /**
     * Copies name, comment, key, public flag and filters. wallboardId and optilock are left out,
     * so a schema carries no link to the record it came from.
     */
    public static WallboardSchema fromRt3Wallboard(Rt3Wallboard wallboard) {

        WallboardSchema wallboardSchema = new WallboardSchema();

        wallboardSchema.wallboardName = wallboard.wallboardName;
        wallboardSchema.comment = wallboard.comment;
        wallboardSchema.secKey = wallboard.secKey;
        wallboardSchema.isPublic = wallboard.isPublic;
        wallboardSchema.filters = wallboard.filters;

        wallboardSchema.pages = new ArrayList<ViewSchema>();

        // Each page is converted through ViewSchema.fromRt3View, keeping the original order.
        for (Rt3View v : wallboard.pages) {
            wallboardSchema.pages.add(ViewSchema.fromRt3View(v));
        }

        return wallboardSchema;
    }

}
