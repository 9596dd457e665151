/*
 * Single-string composite key used by the grouping classes for labels such as a tag, queue, agent
 * or feature name, and for the empty totals key.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys;

import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.CompositeKey;
import it.garlevan.tpf.Str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StringKey extends CompositeKey{
    private final String s;
    public StringKey(String s){
        // keyEquals and keyHashCode call methods on the stored value directly, so they rely on
        // Str.s never returning null.
        this.s = Str.s(s);
    }
    
    public String getValue(){
        return s;
    }
    
    @Override
    protected boolean keyEquals(CompositeKey ck){
        // instanceof also accepts subclasses of StringKey, unlike the exact class check in the
        // other keys.
        return ck instanceof StringKey && ((StringKey)ck).s.equals(s);
    }
    
    @Override
    protected int keyHashCode(){
        return s.hashCode();
    }

    @Override
    public String toString() {
        return "StringKey{s=" + s + "}";
    }
    
    /**
     * Builds one key per map key, in the map's iteration order; the map's values are ignored.
     */
    public static List<StringKey> fromKeys(Map<String, ?> map){
        List<StringKey> out = new ArrayList<StringKey>( map.size());
        for (String s : map.keySet())
            out.add(new StringKey(s));
        return out;
    }
    
}
