/*
 * Holds a data object name and a method name, set separately or from one dotted
 * 'DataObject.method' string. getDoAndMethod rebuilds the dotted form only when both parts are
 * non-empty.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.tpf.U;

import java.util.ArrayList;

public class DoMethodTuple {
    private String dataObject = "";
    private String method = "";
    
        
    public String getDataObject() {
        return dataObject;
    }
    public void setDataObject( String s ) {
        dataObject = s;
    }
    public String getMethod() {
        return method;
    }
    public void setMethod( String s ) {
        method = s;
    }
    /**
     * Changes nothing unless the split yields exactly two parts. Otherwise the earlier values
     * stay, which are empty for a new tuple.
     */
    public void setDoAndMethod( String s ) {
        ArrayList<String> l = U.split(s, ".");
        if (l.size() == 2) {
            setDataObject(l.get(0));
            setMethod(l.get(1));
        }
    }
    
    /**
     * Returns an empty string when either part is empty, so callers never get a lone dot or half a
     * name.
     */
    public String getDoAndMethod() {
        if (isValid())
            return getDataObject() + "." + getMethod();
        else
            return "";
    }
    
    public boolean isValid() {
        return getDataObject().length() > 0
            && getMethod().length() > 0;
    }
    
    public static DoMethodTuple factory(String ad) {
        DoMethodTuple t = new DoMethodTuple();
        t.setDoAndMethod(ad);
        return t;
    }
    
    public static DoMethodTuple factory(String dobjName, String methName) {
        DoMethodTuple t = new DoMethodTuple();
        t.setDataObject(dobjName);
        t.setMethod(methName);
        return t;
    }
    
}
