/*
 * Holds one client record, filled in a single step by build and read only through getters. With no
 * setters and private fields, a Client does not change after it is built.
 */
package ch.garlevan.app.queuemetrics.qap.dataStructures;

import java.io.Serializable;

/**
 * A client (a row of qm_clients).
 */
public class Client implements Serializable {

    private int id;
    private String name;
    private String contact;
    private String email;
    private int status;
    private String notes;
    private String optilock;
    private String externalRef;
    private String secKey;

    /**
     * The arguments follow the field declaration order, so externalRef and secKey are the last
     * two.
     */
    public static Client build(int id, String name, String contact, String email, int status, String notes,
                               String optilock, String externalRef, String secKey) {
        Client k = new Client();
        k.id = id;
        k.name = name;
        k.contact = contact;
        k.email = email;
        k.status = status;
        k.notes = notes;
        k.optilock = optilock;
        k.externalRef = externalRef;
        k.secKey = secKey;
        return k;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getContact() { return contact; }
    public String getEmail() { return email; }
    public int getStatus() { return status; }
    public String getNotes() { return notes; }
    public String getOptilock() { return optilock; }
    public String getExternalRef() { return externalRef; }
    public String getSecKey() { return secKey; }

    @Override
    public String toString() {
        // Shows id, name, externalRef, status and secKey; contact, email, notes and optilock are
        // left out.
        return "Client{id=" + id + ", name='" + name + "', externalRef='" + externalRef + "', status=" + status
            + ", secKey='" + secKey + "'}";
    }
}
