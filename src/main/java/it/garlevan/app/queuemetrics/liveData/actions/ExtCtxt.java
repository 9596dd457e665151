/*
 * Parses an "extension@context" string with an optional ":priority" suffix into three immutable
 * fields, and prints it back in the same form. A priority below 1 is rejected.
 */
package it.garlevan.app.queuemetrics.liveData.actions;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExtCtxt {

	final static Pattern pECP=Pattern.compile("^(.+)@(.+):(\\d+)");
	final static Pattern pEC=Pattern.compile("^(.+)@(.+)");

	public final String extension;
	public final String context;
	public final int priority;
	
	public ExtCtxt(String str) {
		super();
		
		Matcher mECP=pECP.matcher(str);
		Matcher mEC=pEC.matcher(str);
		
		// The three-part form is tried first, so a trailing ":digits" becomes the priority. For
		// example, "100@sales:3" gives extension 100, context sales and priority 3. "100@sales:x"
		// instead falls through with context "sales:x".
		if (mECP.matches()) {
			this.extension=mECP.group(1);
			this.context=mECP.group(2);
			this.priority=U.cint(mECP.group(3));
		} else if (mEC.matches()) {
			this.extension=mEC.group(1);
			this.context=mEC.group(2);
			this.priority=1;
		} else {
			throw new IllegalArgumentException("Unknown format: '"+str+"'");
		}
		
		if (this.priority<1) {
			throw new IllegalArgumentException ("Priority must be >= 1 in '"+str+"'");
		}
	}
	
	@Override
	public String toString() {
		String sPriority="";
		// A priority of 1 is left out, so "100@sales:1" prints as "100@sales", which parses back
		// to the same values.
		if (this.priority>1) sPriority=":" + this.priority;		
		return Str.str(this.extension,"@",this.context,sPriority);
	}
	
	
}
