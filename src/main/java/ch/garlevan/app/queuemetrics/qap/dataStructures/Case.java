/*
 * Holds one case together with the name of its client. All fields except the transaction list are
 * set once through build and exposed only by getters. The linked notes can be swapped through
 * setTransactions after the case is built.
 */
package ch.garlevan.app.queuemetrics.qap.dataStructures;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A case (a row of qm_cases), with the name of its client and, when loaded, its transactions
 * (the notes linked to it).
 */
public class Case implements Serializable {

    private int id;
    private String title;
    private String externalRef;
    private int clientId;
    private String clientName;
    private String contact;
    private String email;
    private int status;
    private String notes;
    private String optilock;
    private String securityKey;
    /**
     * Starts empty, so a case whose notes were never loaded reports no transactions instead of
     * null.
     */
    private List<ItemNote> transactions = new ArrayList<>();

    /**
     * The parameter order differs from the field order: clientName and securityKey come after
     * optilock, so callers must pass them last.
     */
    public static Case build(int id, String title, String externalRef, int clientId, String contact, String email,
                             int status, String notes, String optilock, String clientName, String securityKey) {
        Case c = new Case();
        c.id = id;
        c.title = title;
        c.externalRef = externalRef;
        c.clientId = clientId;
        c.contact = contact;
        c.email = email;
        c.status = status;
        c.notes = notes;
        c.optilock = optilock;
        c.clientName = clientName;
        c.securityKey = securityKey;
        return c;
    }

    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getExternalRef() { return externalRef; }
    public int getClientId() { return clientId; }
    public String getClientName() { return clientName; }
    public String getContact() { return contact; }
    public String getEmail() { return email; }
    public int getStatus() { return status; }
    public String getNotes() { return notes; }
    public String getOptilock() { return optilock; }
    public String getSecurityKey() { return securityKey; }
    /**
     * Returns the field itself, not a copy, so a caller that edits the list changes the case.
     */
    public List<ItemNote> getTransactions() { return transactions; }

    public void setTransactions(List<ItemNote> transactions) {
        this.transactions = transactions;
    }

    @Override
    public String toString() {
        // Leaves out contact, email, notes, optilock and clientName, but includes the security
        // key.
        return "Case{id=" + id + ", title='" + title + "', externalRef='" + externalRef + "', clientId=" + clientId
            + ", status=" + status + ", securityKey='" + securityKey + "'}";
    }
}
