package it.garlevan.app.queuemetrics.html;

import it.garlevan.tpf.common.containers.LDecoder;

import java.util.ArrayList;

/** This class is used to draw a 'navigation bar' for a procedure divided in
 * several consecutive steps.
 * 
 * Each procedure's step is keyed by a step name and has a label.
 * Steps before the current one are drawn in black, the current one in red
 * and the following ones in gray.
 */

public class WizardNavigationBar {

	/**
	 * Pairs the step key, which is compared with the current step, with the label shown for that
	 * step.
	 */
	private static class TitleInfo{
		public String parameterStepName;
		public String fieldName;
		
		public TitleInfo(String param, String field){
			this.parameterStepName=param;
			this.fieldName=field;
		}
	}
	
	private ArrayList fields=null; 

	/** Creates a new instance of a navigation bar */
	public WizardNavigationBar()
	{
		fields=new ArrayList();
	}
	
	/** Creates a new instance of a navigation bar, taking parameters from
	 * the AppleS decoder inside the servlet.
	 * @param decoder The decoder holding the steps
	 * @param decodeField The decoder entry: keys are step names, values are labels
	 */
	public WizardNavigationBar(LDecoder decoder, String decodeField)
	{
		ArrayList keys=decoder.keysAsArrayList(decodeField);
		ArrayList values=decoder.valuesAsArrayList(decodeField);
		
		// The number of steps follows values. Missing or empty keys are replaced by the step's
		// position as a string.
		int size=values.size();
		
		this.fields=new ArrayList(size);
		
		for (int q=0; q<size; q++){
			String field=(String)values.get(q);
			String step="";
			if (q<keys.size()) step=(String)keys.get(q);
			// Example: the third entry with no key becomes step "2". This can collide with a real
			// step key of "2".
			if (step.length()==0) step=Integer.toString(q);
			this.fields.add( new TitleInfo(step,field));
		}
			
	}

	/** Add a new entry line to the list
	 * @param fieldName The label to use
	 * @param stepName The step-code
	 */
	public void AddField(String fieldName, String stepName)
	{
		// An empty step name gets the current count as its name, so entries added in order get
		// names "0", "1" and so on.
		if (stepName.length()==0) stepName=Integer.toString(fields.size());
		fields.add( new TitleInfo(stepName,fieldName) );
	}
	
	/**
	 * Draws the newly composed HTML valid code for the wizard bar.
	 *
	 * @param currentTitleIndex The current field's index
	 * @return Valid html.
	 */
	public String RenderHTML(int currentTitleIndex)
	{
		// Out-of-range indexes are clamped to the first or last step. If there are no fields, the
		// index becomes -1 and get() throws.
		if (currentTitleIndex<0) currentTitleIndex=0;
		if (currentTitleIndex>=fields.size()) currentTitleIndex=(fields.size()-1);
		
		TitleInfo curr=(TitleInfo)fields.get(currentTitleIndex);
		
		return RenderHTML(curr.parameterStepName);
	}

	/**
	 * Draws the newly composed HTML valid code for the wizard bar.
	 *
	 * @param currentTitleParamName The current field's step name
	 * @return Valid html.
	 */
	public String RenderHTML(String currentTitleParamName)
	{
		String color;
		
		// Steps before the first match are black and the match is red. Once the flag is set, the
		// following steps are gray.
		boolean frameworkBroken=false;
		
		StringBuffer buf=new StringBuffer();
		
		for (int i=0; i<fields.size(); i++){
			
			TitleInfo info=(TitleInfo)fields.get(i);
			
			color="gray";
			
			if (frameworkBroken==false) color="black";			
			
			// The match ignores case. If no step matches, every step is drawn black.
			if (info.parameterStepName.equalsIgnoreCase(currentTitleParamName)){				
				frameworkBroken=true;
				color="red";
			}
			
			buf.append( "<b><font color="+color+">"+info.fieldName+"</font></b>");
			
			// The separator after each step takes that step's colour; the last step has no
			// separator.
			if (i!=(fields.size()-1))
				buf.append("<b><font color="+color+">&nbsp;&gt;&nbsp</font></b>");
		}
		
		return buf.toString();
	}
	
	
}
