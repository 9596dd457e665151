/*
 * Collects, for one IVR menu path, the traversal statistics of each digit pressed there.
 * markTraversal creates or updates the digit's IvrCase. setDestinationType then labels only digits
 * that markTraversal has already created. getTotals folds all digits into one IvrCase, and
 * printLarge renders each digit on its own line. Menus sort by their path string.
 */
package it.garlevan.app.queuemetrics.caricamento.ivr.BO;

import it.garlevan.app.queuemetrics.FA;

import java.util.HashMap;
import java.util.Map;

public class IvrMenu implements Comparable<IvrMenu>
{
	// Path is an Interned variable, as all IvrMenu's path strings are constantly repeated
	// in all LtCall instances in the logs
	public IvrMenu( String path ) 
	{
		this.path = path;
	}

	String path = "";
	
	// Map digit => Node
	public Map<String,IvrCase> destinations = new HashMap<String,IvrCase>();
	
	@Override
	public int compareTo(IvrMenu o) 
	{
        String a = this.path;
        String b = o.path;

        // These asserts run only when the JVM has assertions enabled; otherwise a null path fails
        // inside compareTo.
        assert a != null;
        assert b != null;
        
        return a.compareTo(b);
	}

	/**
	 * The first traversal of a digit creates its IvrCase. Every call then adds one sample to both
	 * the current and the total timing.
	 */
	public void markTraversal(String digit, int currDuration, int totDuration) 
	{
		IvrCase caso = null;
		if ( destinations.containsKey(digit) )
		{
			caso = destinations.get(digit);
		}
		else
		{
			caso = new IvrCase();
			destinations.put(digit, caso);
		}
		
		caso.updateCurrIvrTime(currDuration);
		caso.updateTotalIvrTime(totDuration);
	}

	/**
	 * Only the current-IVR timing and the goal and lost counts are summed. The returned case keeps
	 * an empty total timing and an UNDEF type.
	 */
	public IvrCase getTotals() 
	{
		IvrCase toret = new IvrCase();
		
		for ( IvrCase i : destinations.values())
		{
			toret.currIvr.add(i.currIvr);
			toret.nGoalsAfter += i.nGoalsAfter;
			toret.nLostAfter += i.nLostAfter;
		}
		
		return toret;
	}

	void setDestinationType(String digit, IvrCase.Type type, String name) 
	{
		IvrCase caso = null;
		// A digit never recorded by markTraversal is left unlabelled.
		if ( destinations.containsKey(digit) )
		{
			caso = destinations.get(digit);
		}
		else
		{
			// is this possible? a digit we've never seen before?
			return;
		}
		
		caso.type = type;
		// The type is set for every type, but a name is stored only for QUEUE or IVR.
		switch ( type )
		{
			case QUEUE:
				caso.goalName = name;
				break;
			
			case IVR:
				caso.nextIvr = name;
				break;
				
			default:
				break;
		}
	}

	public String printLarge() 
	{
		StringBuilder ro = new StringBuilder();
		ro.append(path).append(":\n");
		// Digits are printed in the order FA.sortKeys returns, so the output does not depend on
		// HashMap iteration order.
		for ( String k : FA.sortKeys(destinations) )
		{
			ro.append("     - '")
				.append(k).append("': ")
				.append(destinations.get(k).toString())
				.append("\n");
		}
		
		return ro.toString();
	}
	
}
