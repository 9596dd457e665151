/*
 * Holds a time of day in hours, minutes and seconds with no date. It can be built from integers,
 * from a Calendar's HOUR_OF_DAY, MINUTE and SECOND, or parsed from "h:mm" or "h:mm:ss" text.
 * Ordering, equality and hashing all use the same three fields.
 */
package it.garlevan.app.queuemetrics.caricamento.filters;

import it.garlevan.tpf.U;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
* Represents a h:mm:ss value, without any date info
*/
public class FDayTime implements Comparable<FDayTime> {
	/**
	 * No range checks are made, so build(25,99,0) is stored as given. An instance made with new
	 * keeps 0:00:00 with valid false.
	 */
	public int hh=0,mm=0,ss=0;
	public boolean valid=false;
	
	public static FDayTime build(int hh,int mm,int ss) {
		FDayTime ret=new FDayTime();
		ret.hh=hh;
		ret.mm=mm;
		ret.ss=ss;
		ret.valid=true;
		return ret;
	}
	
	/**
	* true if this is less than or equal to the param
	*/
	public boolean le(FDayTime cmp) { 
		return this.compareTo(cmp) <= 0;
	}
	
	public boolean eq(FDayTime cmp) { 
		return this.compareTo(cmp) == 0; 
	}
	
	@Override
	public int compareTo(FDayTime o) {
		// Compares hours first, then minutes, then seconds, and returns only -1, 0 or 1. For
		// example, 9:59:59 against 10:00:00 gives -1. The valid flag is not compared.
		int c=this.hh-o.hh;
		if (c!=0) return (c>0)?1:-1;
		
		c=this.mm-o.mm;
		if (c!=0) return (c>0)?1:-1;
		
		c=this.ss-o.ss;
		if (c!=0) return (c>0)?1:-1;
		
		return 0;
	}
	
	@Override
   public boolean equals(Object obj) {
       if (obj == null) {
           return false;
       }
       if (getClass() != obj.getClass()) {
           return false;
       }
       final FDayTime other = (FDayTime) obj;
       if (this.hh != other.hh) {
           return false;
       }
       if (this.mm != other.mm) {
           return false;
       }
       if (this.ss != other.ss) {
           return false;
       }
       return true;
   }
   @Override
   public int hashCode() {
       int hash = 7;
       hash = 11 * hash + this.hh;
       hash = 11 * hash + this.mm;
       hash = 11 * hash + this.ss;
       return hash;
   }
	
	public static FDayTime build(Calendar val) {
		return FDayTime.build(val.get(Calendar.HOUR_OF_DAY),
							  val.get(Calendar.MINUTE),
							  val.get(Calendar.SECOND));
	}
	
	/**
	 * Minutes and seconds are padded to two digits, but hours are not, so 9,5,7 prints as 9:05:07.
	 */
	public String toString() {
		return hh+":"+(this.mm<10? "0" : "")+ this.mm+":"+(this.ss<10? "0" : "")+this.ss;
	}
	
	/**
	* Matches xx:yy (short, without seconds)
	*/
	static Pattern pat_short=Pattern.compile("^\\s*(\\d+):(\\d+)\\s*$",Pattern.CASE_INSENSITIVE);
	
	/**
	* Matches xx:yy:zz (long, with seconds)
	*/
	static Pattern pat_long=Pattern.compile("^\\s*(\\d+):(\\d+):(\\d+)\\s*$",Pattern.CASE_INSENSITIVE);
	
	/**
	 * The three-part pattern is tried first, so "9:30:15" keeps its seconds, while "9:30" becomes
	 * 9:30:00. Any other text, such as "9" or "9:30 am", returns null.
	 */
	public static FDayTime build(String val) {
		Matcher mx;
		mx=pat_long.matcher(val);
		if (mx.find()) {
			return FDayTime.build(U.cint(mx.group(1)),
								  U.cint(mx.group(2)),
								  U.cint(mx.group(3)));
		}
		mx=pat_short.matcher(val);
		if (mx.find()) {
			return FDayTime.build(U.cint(mx.group(1)),
								  U.cint(mx.group(2)),
								  0);
		}		
		return null;
	}
}
