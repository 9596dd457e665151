/*
 * Describes one PBX connection within the configuration: id, AMI host, port, user and password.
 * Identity is the pbx_id alone, compared with case. isDifferentFrom compares every connection
 * field to spot a changed PBX that keeps the same id.
 */
package ch.garlevan.app.queuemetrics.synchronizer.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Pbx
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SPbx extends SObject implements Serializable {
    String pbx_id = "";
    String ami_host = "";
    /**
     * The port is 5038 unless JSON or a setter gives another value; builder sets 8888.
     */
    int ami_port = 5038;
    String ami_user = "";
    String ami_pass = "";

    public String getPbx_id() {
        return pbx_id;
    }

    public String getAmi_host() {
        return ami_host;
    }

    public int getAmi_port() {
        return ami_port;
    }

    public String getAmi_user() {
        return ami_user;
    }

    public void setAmi_pass(String ami_pass) {
        this.ami_pass = ami_pass;
    }

    public String getAmi_pass() {
        return ami_pass;
    }

    public void setPbx_id(String pbx_id) {
        this.pbx_id = pbx_id;
    }

    public void setAmi_host(String ami_host) {
        this.ami_host = ami_host;
    }

    public void setAmi_port(int ami_port) {
        this.ami_port = ami_port;
    }

    public void setAmi_user(String ami_user) {
        this.ami_user = ami_user;
    }
    /**
     * Writes the same field as setAmi_pass, so a JSON property under either name fills ami_pass.
     */
    public void setAmi_password(String ami_password) {
        this.ami_pass = ami_password;
    }

    public boolean isDifferentFrom(SPbx p) {
        // A null field on the other PBX skips that check; strings compare exactly, including case.
        if (p.ami_host != null && !p.ami_host.equals(ami_host))
            return true;

        if (p.pbx_id != null && !p.pbx_id.equals(pbx_id))
            return true;

        if (p.ami_port != ami_port)
            return true;

        if (p.ami_user != null && !p.ami_user.equals(ami_user))
            return true;

        if (p.ami_pass != null && !p.ami_pass.equals(ami_pass))
            return true;

        return false;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SPbx)) {
            return false;
        }

        SPbx pbx = (SPbx) obj;
        // Unlike SAgent and SQueue, ids compare with case, so "Pbx1" and "pbx1" are different
        // PBXs; hashCode uses the same exact id.
        if (pbx.pbx_id.equals(this.pbx_id)) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        int hash = 0;
        hash += ( pbx_id.hashCode() );

        return hash;
    }

    public String toString() {
        return "Pbx ID: "+ pbx_id +
                " | Ami Host: "+ ami_host +
                " | Ami Port: "+ ami_port +
                " | Ami User: "+ ami_user +
                " | Ami Password: "+ ami_pass;
    }

    public static SPbx builder(String pbx_id) {
        // Fills fixed host, port, user and password values around the given id.
        SPbx pbx = new SPbx();
        pbx.setPbx_id(pbx_id);
        pbx.setAmi_host("host");
        pbx.setAmi_port(8888);
        pbx.setAmi_user("username");
        pbx.setAmi_password("password");

        return pbx;
    }

    /**
     * Shortcut to print an object
     */
    public String getDescriptor() {
        return pbx_id;
    }
}
