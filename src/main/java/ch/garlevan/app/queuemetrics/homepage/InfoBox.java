package ch.garlevan.app.queuemetrics.homepage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A homepage box; after filterInfoBox, links holds only the matching links and hidden reflects the
 * query.
 */
public class InfoBox implements Serializable {

    InfoBoxType id;
    String title;
    String subtitle;
    int expiresIn; // DAYS
    boolean hidden;
    InfoBoxDestination destination; // url / st to load onclick
    List<InfoBoxLink> links; // links to display


    /**
     * Creates a new instance of InfoBox. Note that the destination will be
     * set by default to empty and to set it you need to use the function
     * setDestination().
     *
     * @param id: the InfoBoxType
     * @param title: title of the infobox
     * @param subtitle: subtitle of the infobox
     * @param expiresIn: days before expires
     * @param hidden: boolean to determine if the box has to be hidden
     */
    public InfoBox(InfoBoxType id, String title, String subtitle, int expiresIn, boolean hidden) {
        // The list is created before anything else so addLink works right after construction.
        links = new ArrayList<>();

        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.expiresIn = expiresIn;
        this.hidden = hidden;
        
        // Create an empty destination
        this.destination = InfoBoxDestination.emptyDestination();
    }

    public InfoBoxType getId() {
        return id;
    }

    public void setId(InfoBoxType id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public InfoBoxDestination getDestination() {
        return destination;
    }

    public void setDestination(InfoBoxDestination destination) {
        this.destination = destination;
    }

    public List<InfoBoxLink> getLinks() {
        return links;
    }

    public void setLinks(ArrayList<InfoBoxLink> links) {
        this.links = links;
    }

    public void addLink(InfoBoxLink link) {
        this.links.add(link);
    }

    /**
     * Search InfoBox's general informations by query string.
     *
     * @param queryString: query filter in string format
     * @return a boolean, true if the text is involved in one of the INFO BOX strings
     */
    public boolean isGeneralInfoRelevant(String queryString) {
        // Case-insensitive substring match; an empty query matches, and a null title, subtitle or
        // query throws.
        return title.toLowerCase().contains(queryString.toLowerCase())
                || subtitle.toLowerCase().contains(queryString.toLowerCase());
    }

    /**
     * Filter links by query string. Only the links whose text matches the
     * query are kept.
     *
     * @param queryString: filter query string
     * @return: the number of relevant links
     */
    public int filterLinksByQuery(String queryString) {
        // A new list replaces links, so links removed here are lost for any later filter call on
        // the same box.
        List<InfoBoxLink> relevantLinks = new ArrayList<>();

        for (InfoBoxLink infoBoxLink : links) {
            // A link with null text throws here.
            if (infoBoxLink.getText().toLowerCase().contains(queryString.toLowerCase())) {
                relevantLinks.add(infoBoxLink);
            }
        }
        this.links = relevantLinks;
        return this.links.size();
    }

    /**
     * Filter InfoBox by query string
     *
     * @param queryString: string used to filter the required info box
     */
    public void filterInfoBox(String queryString) {
        int relevantLinks = filterLinksByQuery(queryString);
        boolean textFoundInInfoBoxGeneralInfo = this.isGeneralInfoRelevant(queryString);

        // Hidden only when neither the title, the subtitle nor any link matches; a box whose title
        // matches keeps only its matching links.
        this.setHidden(!textFoundInInfoBoxGeneralInfo && relevantLinks <= 0);
    }
}
