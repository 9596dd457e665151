/*
 * Holds one agent record of the configuration tree, read by Jackson with unknown JSON properties
 * ignored. Identity rests on agent_id alone, compared without regard to case by equals and
 * hashCode. isDifferentFrom compares the content, so two equal agents can still differ. Every
 * string field starts empty and the alias array starts as an empty array, so a fresh agent has no
 * nulls unless a setter stores one.
 */
package ch.garlevan.app.queuemetrics.synchronizer.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Locale;

/**
 * Agent
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class SAgent extends SObject implements Serializable {
    /**
     * Lower-cased by setAgent_id but not by builder; equals and hashCode ignore case either way.
     */
    String agent_id = "";
    String tenant_id = "";
    String agent_name = "";
    /**
     * Can become null through setAgent_aliases; getAgent_aliases maps that back to an empty array,
     * so readers should go through the getter.
     */
    String [] agent_aliases = new String[0];
    String agent_extension = "";
    String agent_vnc = "";
    String agent_im = "";
    String agent_sip_user = "";
    String agent_sip_pass = "";
    String agent_sip_realm = "";
    String agent_sip_uri = "";
    String user_password = "";
    String user_class = "";
    String external_reference = "";
    boolean auto_answer = false;
    /**
     * Takes no part in equals, isDifferentFrom or toString, so flipping it alone reports no
     * change.
     */
    boolean isUserToBeCreated = false;

    public boolean isUserToBeCreated() {
        return isUserToBeCreated;
    }

    public void setUserToBeCreated(boolean userToBeCreated) {
        isUserToBeCreated = userToBeCreated;
    }

    public void setUser_password(String user_password) {
        this.user_password = user_password;
    }

    public void setUser_class(String user_class) {
        this.user_class = user_class;
    }

    public String getUser_password() {
        return user_password;
    }

    public String getUser_class() {
        return user_class;
    }

    public String getAgent_id() {
        return agent_id;
    }

    public String getAgent_name() {
        return agent_name;
    }

    public String[] getAgent_aliases() {
        return agent_aliases==null?new String[0]:agent_aliases;
    }

    public String getAgent_extension() {
        return agent_extension;
    }

    public String getAgent_vnc() {
        return agent_vnc;
    }

    public String getAgent_im() {
        return agent_im;
    }

    public String getAgent_sip_user() {
        return agent_sip_user;
    }

    public String getAgent_sip_pass() {
        return agent_sip_pass;
    }

    public String getAgent_sip_realm() {
        return agent_sip_realm;
    }

    public String getAgent_sip_uri() {
        return agent_sip_uri;
    }

    public void setAgent_id(String agent_id) {
        // Stores the id lower-cased with the default locale, e.g. "AB12" becomes "ab12"; a null
        // argument throws NullPointerException here instead of being stored.
        this.agent_id = agent_id.toLowerCase();
    }
    public void setAgent_name(String agent_name) {
        this.agent_name = agent_name;
    }
    public void setAgent_aliases(String[] agent_aliases) {
        // Keeps the caller's array reference, null included, so later edits to that array show
        // through this agent.
        this.agent_aliases = agent_aliases;
    }
    public void setAgent_extension(String agent_extension) {
        this.agent_extension = agent_extension;
    }
    public void setAgent_vnc(String agent_vnc) {
        this.agent_vnc = agent_vnc;
    }
    public void setAgent_im(String agent_im) {
        this.agent_im = agent_im;
    }
    public void setAgent_sip_user(String agent_sip_user) {
        this.agent_sip_user = agent_sip_user;
    }
    public void setAgent_sip_pass(String agent_sip_pass) {
        this.agent_sip_pass = agent_sip_pass;
    }
    public void setAgent_sip_realm(String agent_sip_realm) {
        this.agent_sip_realm = agent_sip_realm;
    }
    public void setAgent_sip_uri(String agent_sip_uri) {
        this.agent_sip_uri = agent_sip_uri;
    }

    public String getTenant_id() {
        return tenant_id;
    }

    public void setTenant_id(String tenant_id) {
        this.tenant_id = tenant_id;
    }

    public String getExternal_reference() {
        return external_reference;
    }

    public void setExternal_reference(String external_reference) {
        this.external_reference = external_reference;
    }

    public boolean getAuto_answer() {
        return auto_answer;
    }

    public void setAuto_answer(boolean auto_answer) {
        this.auto_answer = auto_answer;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SAgent)) {
            return false;
        }

        SAgent agent = (SAgent) obj;
        // Only the id decides identity: agents with ids "Bob" and "bob" are equal even when their
        // names and extensions differ.
        if (agent.agent_id.equalsIgnoreCase(this.agent_id)) {
            return true;
        }

        return false;
    }

    /**
     * Hashes the lower-cased id, matching equals, which ignores case. "ABC" and "abc"
     * compare equal and hash the same.
     */
    @Override
    public int hashCode()
    {
        int hash = 0;
        hash += ( agent_id.toLowerCase(Locale.ROOT).hashCode() );

        return hash;
    }

    public String toString() {
        String aliases = "";
        // Skips empty aliases and ends each kept one with " - ", so ["a", "", "b"] prints as "a -
        // b - "; an empty array leaves the Aliases line blank.
        for (int i = 0; i < getAgent_aliases().length; i++) {
            if (getAgent_aliases()[i].length() > 0) {
                aliases += getAgent_aliases()[i] + " - ";
            }
        }
        return "\n--Agent ID: "+ agent_id +
                "\n--Aliases: "+ aliases +
                "\n--Tenant ID: "+tenant_id+
                "\n--Agent Name: "+agent_name+
                "\n--Agent Extension: "+agent_extension+
                "\n--User Password: ****" +
                "\n--User Class: " + user_class +
                "\n--Protection from update: "+protectedFromUpdate+
                "\n--Protection from delete: "+protectedFromDelete;
    }

    public String toStringShort() {

        return "\n--Agent ID: "+ agent_id +
                "\n--Agent Name: "+ agent_name;
    }

    /**
     * Is an agent different from another.
     * Compares the agent fields, the protection flags and finally the aliases.
     */
    public boolean isDifferentFrom(SAgent a) {
        // A check is skipped when the other agent's field is null, so a partial record compares
        // only what it carries; e.g. a.agent_name null with all else matching gives false. The
        // first mismatch returns; name and id ignore case, the other strings compare exactly, and
        // user_password, user_class and isUserToBeCreated take no part.
        if (a.agent_vnc != null && !a.agent_vnc.equals(agent_vnc)) {
            return true;
        }

        if (a.agent_sip_user != null && !a.agent_sip_user.equals(agent_sip_user)) {
            return true;
        }

        if (a.agent_sip_uri != null && !a.agent_sip_uri.equals(agent_sip_uri)) {
            return true;
        }

        if (a.agent_sip_realm != null && !a.agent_sip_realm.equals(agent_sip_realm)) {
            return true;
        }

        if (a.agent_sip_pass != null && !a.agent_sip_pass.equals(agent_sip_pass)) {
            return true;
        }

        if (a.agent_name != null && !a.agent_name.equalsIgnoreCase(agent_name)) {
            return true;
        }

        if (a.agent_im != null && !a.agent_im.equals(agent_im)) {
            return true;
        }

        if (a.agent_id != null && !a.agent_id.equalsIgnoreCase(agent_id)) {
            return true;
        }

        if (a.agent_extension != null && !a.agent_extension.equals(agent_extension)) {
            return true;
        }

        if (a.agent_sip_user != null && !a.agent_sip_user.equals(agent_sip_user)) {
            return true;
        }

        if (a.agent_sip_pass != null && !a.agent_sip_pass.equals(agent_sip_pass)) {
            return true;
        }

        if (a.agent_sip_realm != null && !a.agent_sip_realm.equals(agent_sip_realm)) {
            return true;
        }

        if (a.agent_sip_uri != null && !a.agent_sip_uri.equals(agent_sip_uri)) {
            return true;
        }

        if (a.external_reference != null && !a.external_reference.equals(external_reference)) {
            return true;
        }

        // A change to either protection flag alone counts as a difference.
        if (a.protectedFromDelete != protectedFromDelete) {
            return true;
        }

        if (a.protectedFromUpdate != protectedFromUpdate) {
            return true;
        }

        if (a.auto_answer != auto_answer) {
            return true;
        }

        // Both sides go through getAgent_aliases, so a null alias array compares like an empty
        // one.
        return areAliasesDifferent(getAgent_aliases(), a.getAgent_aliases());
    }

    public Boolean areAliasesDifferent(String[] aliases1, String[] aliases2) {
        // Joins each array with "|" and compares the strings, so order matters: ["a", "b"] and
        // ["b", "a"] differ, while two empty arrays match. A null array argument makes String.join
        // throw NullPointerException.
        return !String.join("|", aliases1).equals(String.join("|", aliases2));
    }

    public static SAgent builder(String agent_id, String agent_name) {
        SAgent agent = new SAgent();
        // Writes the field directly, bypassing setAgent_id, so the id keeps the caller's case.
        agent.agent_id = agent_id;
        // Every other text field gets the literal string "null" and the aliases are fixed, giving
        // a complete agent from only an id and a name.
        agent.setTenant_id("null");
        agent.setAgent_name(agent_name);
        agent.setAgent_aliases(new String[]{"alias1", "alias2"});
        agent.setAgent_extension("null");
        agent.setAgent_vnc("null");
        agent.setAgent_im("null");

        agent.setAgent_sip_user("null");
        agent.setAgent_sip_pass("null");
        agent.setAgent_sip_realm("null");
        agent.setAgent_sip_uri("null");
        agent.setAuto_answer(false);
        return agent;
    }

    /**
     * Shortcut to print an object
     */
    public String getDescriptor() {
        // Gives the agent name, overriding the empty descriptor of SObject.
        return agent_name;
    }
}
