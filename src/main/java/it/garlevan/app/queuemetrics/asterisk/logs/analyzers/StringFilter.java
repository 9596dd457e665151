package it.garlevan.app.queuemetrics.asterisk.logs.analyzers;

import it.garlevan.tpf.Str;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This is a general purpose Filter. The constructor is private:
 * instances are obtained through the factory methods.
 */
public class StringFilter {
	public static final String NONE = "none";
	public static final String PASS_THROUGH = "*";
	
	private static final Integer INT = Integer.valueOf(1);

	/** True when every value is accepted */
	 boolean passThrough = false;
	
	 /**
	  * Set once and never cleared, even by removing "*".
	  */
	 boolean requestPassThrough = false;
	
	/** Use a map to implement the set of strings */
	final Map<String,Integer> data = new HashMap<String,Integer>(); 
	
	
	/** Private constructor: you have to use one of the factory method below to have an instance */
	private StringFilter(){
	}
	
	
	public static StringFilter emptyWithNone() {
		final StringFilter filter =  new StringFilter();
		filter.addFilter(NONE);
		return filter;
	}
	
	public static StringFilter emptyFilter() {
		final StringFilter filter =  new StringFilter();
		filter.initPassThrough();
		return filter;
	}
	
	
	public void addFilter(final String key){
		final String lkey = key.toLowerCase();
		
		// "*" only has effect when the filter holds two or more keys; with one key the single-key
		// rule below decides.
		if(lkey.equals(PASS_THROUGH)){
			requestPassThrough = true;
		}
		data.put(lkey, INT);
		initPassThrough();
	}
	
	
	public void removeFilter(final String key){
		final String lkey = key.toLowerCase();
		
		data.remove(lkey);
		initPassThrough();
	}
	
	
	public void addFilters(final Collection<String> values){
		for(String s : values){
			addFilter(s);
		}
	}
	
	/** should be invoked any time that the data collection is changed */
	public void initPassThrough(){
		// Empty, or only "none", passes everything; one other key filters on that key; two or more
		// keys pass everything only if "*" was ever added.
		switch(data.size()){
		case 0:
			passThrough = true;
			break;
		case 1:
			if(data.containsKey(NONE)){
				passThrough = true;
			}
			else {
				passThrough = false;
			}
			break;
		default:
			passThrough = requestPassThrough;
		}
	}
	
	public boolean isIncluded(final String value){
		if( passThrough ) return true;
		// Keys are stored lowercased, but the value is compared as given, so callers must pass
		// lower case.
		return data.containsKey(value);
	}
	
	
	/** Checks that the value is not in the filter; also true when the filter is pass-through
	 * @param value string representation */
	public boolean isNotIncluded(final String value){
		if( passThrough ) return true;
		return ! data.containsKey(value);
	}
	
	public Set<String> getElements(){
		if(passThrough) {
			// A pass-through filter reports itself as the single element "*", whatever keys it
			// holds.
			return Str.iSetOf(PASS_THROUGH);
		}
		else{
			return Collections.unmodifiableSet( data.keySet());
		}
	}
	
	public String asString() {
		java.util.ArrayList<String> values = new ArrayList<String>(getElements());
		Collections.sort(values);
		return Str.join(values, ";");
	}
	
	
	public boolean isPassThrough(){
		return passThrough;
	}
	
	
}
