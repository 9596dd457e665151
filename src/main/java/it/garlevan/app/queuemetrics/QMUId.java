/*
 * Holds a call identifier as a uID part and a server part. Each constructor runs splitUId, which
 * splits a "uid@server" string at its first "@". getQMUId joins the parts again, and save writes
 * that joined form into an LContext. equals and hashCode compare both parts.
 */
package it.garlevan.app.queuemetrics;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;

import java.util.Objects;

public class QMUId {

    //region Fields
    private String uID="";
    private String server="";
    //endregion

    //region Constructors
    public QMUId(String uid){
        this.uID= Str.s(uid);
        splitUId();
    }

    public QMUId(String server, String uID){
        this.server=Str.s(server);
        this.uID=Str.s(uID);
        splitUId();
    }


    public QMUId(LContext lc, String idxuID, String idxServer){
        this.uID=lc.getS(idxuID);
        this.server=lc.getS(idxServer);
        splitUId();
    }
    //endregion

    //region Getters and Setters
    public String getQMUId() {
        if (Str.notEmpty(server)) return uID + "@" + server;
        return uID;
    }

    public String getASTUId() {
        return uID;
    }

    public String getServer(){
        return  server;
    }
    //endregion

    //region Interface Methods
    public LContext save(LContext lc, String idxCall){
        lc.putS(idxCall, getQMUId() );
        return lc;
    }
    private void splitUId(){
        //get @
        int idx=this.uID.indexOf("@");
        // "1234.5@pbx" gives uID "1234.5" and server "pbx", and "a@b@c" gives server "b@c".
        // "1234.5@" has nothing after the "@", so it stays whole.
        if (idx!=-1 && this.uID.length()>idx+1) {
            this.server = this.uID.substring(idx + 1);
            this.uID = this.uID.substring(0, idx);
        }
    }
    //endregion


    //region Override
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("QMUId{");
        sb.append("uID='").append(uID).append('\'');
        sb.append(", server='").append(server).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof QMUId qmUId) {
            return Objects.equals(uID, qmUId.uID) &&
                    Objects.equals(server, qmUId.server);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uID, server);
    }
    //endregion
}
