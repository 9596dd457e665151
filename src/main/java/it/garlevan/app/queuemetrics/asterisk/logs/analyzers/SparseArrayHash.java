package it.garlevan.app.queuemetrics.asterisk.logs.analyzers;

import it.garlevan.tpf.common.interfaces.TpfDataDumperInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * An hash that keeps a witness that the stored data are so many that we need to store an arraylist instead
 * of an object
 */
public class SparseArrayHash extends HashMap implements TpfDataDumperInterface,Serializable  {
	/**
	 * One value is stored bare; a second value turns the entry into an ArrayList. A value that is
	 * itself an ArrayList would be read as a list.
	 */
	public void addObject(String key,Object val) {
		ArrayList ar=null;
		Object tmp=null;
		
		if(this.containsKey(key)) {
			tmp=this.get(key);
			if(tmp instanceof ArrayList) {
				ar=(ArrayList) tmp;
				ar.add(val);
			} else {
				ar=new ArrayList();
				ar.add(tmp);
				ar.add(val);
				this.put(key,ar);
			}
		} else {
			this.put(key,val);
		}
	}
	
	/**
	 * Get number of elements in a sparse array
	 * @param key
	 * @return
	 */
	public int nElements(String key) {
		if(this.containsKey(key)) {
			Object tmp=this.get(key);
			if(tmp instanceof ArrayList) {
				return ((ArrayList)tmp).size();
			}
			return 1;
		}
		return 0;
	}
	
	/**
	 * Gets a particular sparse array properly
	 * @param key
	 * @param index
	 * @return
	 */
	public Object getObject(String key, int index) {
		if(this.containsKey(key)) {
			Object tmp=this.get(key);
			if(tmp instanceof ArrayList) {
				ArrayList ar=(ArrayList)tmp;
				
				// Indexes past the end return null instead of throwing.
				if(index>=ar.size()) return null;
				
				return ar.get(index);
			}
			// A single bare value answers only index 0.
			if(index==0) return tmp;
		}
		return null;
	}
	
	
	//------- Debug and footprint management for TpfDataDumper -------	
	/* (non-Javadoc)
	 * @see it.garlevan.tpf.common.interfaces.TpfDataDumperInterface#dump(java.lang.String)
	 */
	public String dump(String prefix) {
		StringBuffer sb=new StringBuffer();
		
		sb.append(prefix).append('|').append("<SparseArrayHash> dump").append('\n');
		
		Set<String> keys = keySet();
		for (String key: keys) {
			int n=this.nElements(key);

			// Debug
			sb.append(prefix).append('|').append(key);
			sb.append('<').append(n).append(">:");
			for(int i=0;i<n;i++) {
				sb.append(this.getObject(key, i)).append("/");
			}
			sb.append("\n");
			
		}
		sb.append(prefix).append('|').append("End dump").append('\n');
		
		return sb.toString();
	}
}
