/*
 * Composite key pairing a string, which may be null, with an int. Two keys are equal only when
 * both are of exactly this class and both parts match.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys;

import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.CompositeKey;

public class StringIntKey extends CompositeKey{
    private final String s1;
    private final int i1;
    public StringIntKey(String s1, int i1){
        this.s1 = s1;
        this.i1 = i1;
    }
    
    public String getValue1(){
        return s1;
    }
    public int getValue2(){
        return i1;
    }
    
    @Override
    protected boolean keyEquals(CompositeKey ck){
        if (ck == null) return false;
        // Exact class check, so a subclass instance never compares equal to this type.
        if (getClass() != ck.getClass()) return false;
        final StringIntKey ck2 = (StringIntKey) ck;
        // A null string matches only another null string.
        if ((this.s1 == null) ? (ck2.getValue1() != null) : !this.s1.equals(ck2.getValue1())) return false;
        // Plain int comparison: ("a", 1) and ("a", 2) differ even though their strings match.
        if (this.i1 != ck2.getValue2()) return false;
        return true;
    }
    
    @Override
    protected int keyHashCode(){
        int hash = 1;
        hash = 379 * hash + (this.s1 != null ? this.s1.hashCode() : 0);
        // only the int part ends up in the hash
        return i1;
    }

    @Override
    public String toString() {
        return "DoubleStringKey{s1=" + s1 + ", s2=" + i1 + "}";
    }
    
    
}
