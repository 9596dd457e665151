/*
 * Looks up location and network data for an IP address from a JSON web service. It holds the
 * result in bean fields that Jackson fills, skipping any property it does not know. buildUnsafe
 * makes the HTTP call and returns null on failure. build wraps buildUnsafe so that callers always
 * get an object back. When the lookup fails, build sets every field of that object to
 * ERROR_MARKER.
 */
package ch.garlevan.web.common.email;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;
import it.garlevan.tpf.web.GarlevanHttpClient;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IpInfo {

    /**
     * Put into all eight fields by build when no data could be fetched, so template output shows
     * it in place of a value.
     */
    public static final String ERROR_MARKER = "?ERR?";

    String city;
    String country;
    String region;
    String loc;
    String hostname;
    String ip;
    String org;
    String bogon;

    public String getBogon() {
        return bogon;
    }

    public void setBogon(String bogon) {
        this.bogon = bogon;
    }

    public String getIp() {
        return ip;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public String getHostname() {
        return hostname;
    }

    public String getLoc() {
        return loc;
    }

    public String getOrg() {
        return org;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("IpInfo{");
        sb.append("city='").append(city).append('\'');
        sb.append(", country='").append(country).append('\'');
        sb.append(", region='").append(region).append('\'');
        sb.append(", loc='").append(loc).append('\'');
        sb.append(", hostname='").append(hostname).append('\'');
        sb.append(", ip='").append(ip).append('\'');
        sb.append(", org='").append(org).append('\'');
        sb.append(", bogon='").append(bogon).append('\'');
        sb.append('}');
        return sb.toString();
    }


    /**
     * Trims the address, URL-encodes it into the request path and issues a JSON GET, passing 10000
     * for both timeouts. Any Throwable, from the network or from JSON mapping, is logged together
     * with the address and leaves the result null.
     */
    static public IpInfo buildUnsafe(String userIpToLookUp) {

        userIpToLookUp = Str.s(userIpToLookUp).trim();

        IpInfo out = null;
        try {
            String url = Str.str("https://ipinfo.io/", URLEncoder.encode(userIpToLookUp, StandardCharsets.UTF_8), "?token=IPINFO_TOKEN_PLACEHOLDER");
            GarlevanHttpClient client = new GarlevanHttpClient();
            client.setUrl(url, GarlevanHttpClient.Request.GET);
            client.setAccept("application/json");
            client.setVerbose(true);
            client.setTimeouts(10000, 10000);
            String json = client.connect();
            out = GarlevanJsonSerializer.fromJson(json, IpInfo.class);
        }
        catch (Throwable t) {
            Logger log = LoggerFactory.getLogger(IpInfo.class);
            log.error("Error when downloading IP info: " + userIpToLookUp, t);
        }

        return out;
    }

    /**
     * Never returns null: a failed lookup gives a new IpInfo whose fields all hold ERROR_MARKER. A
     * non-null result from buildUnsafe is returned unchanged, so fields absent from the reply stay
     * null.
     */
    static public IpInfo build(String userIpToLookUp) {
        IpInfo out = buildUnsafe(userIpToLookUp);
        if (out == null) {
            out = new IpInfo();
            out.city = ERROR_MARKER;
            out.country = ERROR_MARKER;
            out.region = ERROR_MARKER;
            out.loc = ERROR_MARKER;
            out.hostname = ERROR_MARKER;
            out.ip = ERROR_MARKER;
            out.org = ERROR_MARKER;
            out.bogon = ERROR_MARKER;
        }
        return out;
    }

}
