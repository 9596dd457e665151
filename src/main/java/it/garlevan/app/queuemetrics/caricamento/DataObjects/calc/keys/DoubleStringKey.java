/*
 * Composite key made of two strings that may each be null; equality and hash both use both parts.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys;

import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.CompositeKey;

public class DoubleStringKey extends CompositeKey{
    private final String s1, s2;
    public DoubleStringKey(String s1, String s2){
        this.s1 = s1;
        this.s2 = s2;
    }
    
    public String getValue1(){
        return s1;
    }
    public String getValue2(){
        return s2;
    }
    
    @Override
    protected boolean keyEquals(CompositeKey ck){
        if (ck == null) return false;
        // Exact class check, so an instance of a subclass never equals a DoubleStringKey.
        if (getClass() != ck.getClass()) return false;
        final DoubleStringKey ck2 = (DoubleStringKey) ck;
        // Null-aware comparison: two null parts match, while a null part and a non-null part
        // differ.
        if ((this.s1 == null) ? (ck2.getValue1() != null) : !this.s1.equals(ck2.getValue1())) return false;
        if ((this.s2 == null) ? (ck2.getValue2() != null) : !this.s2.equals(ck2.getValue2())) return false;
        return true;
    }
    
    @Override
    protected int keyHashCode(){
        // The hash is folded as 379 * (379 * 1 + h1) + h2, using 0 for a null part; with both
        // parts null this gives 379 * 379 = 143641.
        int hash = 1;
        hash = 379 * hash + (this.s1 != null ? this.s1.hashCode() : 0);
        hash = 379 * hash + (this.s2 != null ? this.s2.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        return "DoubleStringKey{s1=" + s1 + ", s2=" + s2 + "}";
    }
    
    
}
