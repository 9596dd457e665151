package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class OutcomesCalcHelper
{
	
	public static final String IS_SALE = "SA";
	public static final String IS_CONTACT = "CO";
	public static final String IS_QUALIFIED_CONTACT = "QC";
	public static final String IS_KNOWN = "KN";
	
	/***
	 * Returns a HT mapping each call outcome to its type
	 * @param LT
	 * @return Hashtable
	 */
	public static Map<String, String> loadHashMapSalesContacts(LTable LT)
	{
		Map<String, String> ht = new HashMap<String, String>();
		
		for(int k=0; k<LT.numRows(); k++)
		{
			final String outcome;
			
			outcome = LT.getS(k, /*CD_OUTCOME*/ 0);
			int isSale = LT.getI(k, /*CD_isSale*/ 3);
			int isContact = LT.getI(k, /*CD_isContact*/ 2);
			int isQualified = LT.getI(k, /*CD_isQualified*/ 4);
			String ttype  = IS_KNOWN;
			
			// Priority runs sale, then qualified, then contact; an outcome with no flags is KNOWN.
			// A later row with the same outcome code replaces an earlier one.
			if (isSale > 0) ttype = IS_SALE; else
			if (isQualified > 0) ttype = IS_QUALIFIED_CONTACT; else
			if (isContact > 0) ttype = IS_CONTACT; 
			
			ht.put(outcome, ttype);
		}
		
	return ht;
	}
	
	/***
	 * Returns a HT filled with the CALL outcomes descriptions
	 * @param LT
	 * @return Hashtable
	 */
	public static Map<String, String> loadHashMapSalesContactsDescriptions(LTable LT)
	{
		Map<String, String> ht = new HashMap<String, String>();
		
		for(int k=0; k<LT.numRows(); k++)
		{
			final String outcome, desc;
			
			outcome = LT.getS(k, /*CD_OUTCOME*/ 0);
			desc = LT.getS(k, /*DESC_OUTCOME*/ 1);					
			ht.put(outcome, desc);
		}
		
	return ht;
	}	
	
	/**
	 * Returns the outcome type (SALE/QUALIFIED CONTACT/CONTACT/KNOWN), given the
	 * proper hashmap and the outcome
	 * @param ht
	 * @param outcome
	 * @return
	 */
	public static String outcomeToType(Map<String, String> ht, String outcome)
	{
		outcome = Str.s(outcome);
		String res = IS_KNOWN;
		if (ht.containsKey(outcome))
		{
			res = ht.get(outcome);
		}
		return res;
	}

	/***
	 * Check if a type is a sale
	 * @param type
	 * @return
	 */
	public static boolean isSale(String type)
	{
		return type.compareTo(IS_SALE) == 0;
	}
	
	/**
	 * The checks are inclusive: a sale counts as a qualified contact, and both count as contacts.
	 */
	public static boolean isQualifiedContact(String type)
	{
		return type.compareTo(IS_SALE) == 0 || type.compareTo(IS_QUALIFIED_CONTACT) == 0;
	}
	
	public static boolean isContact(String type)
	{
		return type.compareTo(IS_CONTACT) == 0  || type.compareTo(IS_QUALIFIED_CONTACT) == 0 || type.compareTo(IS_SALE) == 0;
	}
	
	// Return legend position ------------------------------------------------------
	public static String outcomeToType(Map<String, String> ht, String dispo, String outcome)
	{
		// Legend positions: 0 sale, 1 contact, 6 qualified, 3 known outcome. For an unknown
		// outcome it is 4, or 5 when dispo is empty.
		String posLegend = "4";
		if (dispo.length() < 1) {
			posLegend = "5";
		}
		
		final String outcomeType;
		
		if (ht.containsKey(outcome)) {
			outcomeType = ht.get(outcome) ;
			posLegend="3";
			
			if (outcomeType.equals(OutcomesCalcHelper.IS_SALE)) {
				posLegend="0";
			} else 	if (outcomeType.equals(OutcomesCalcHelper.IS_CONTACT)) {
				posLegend="1";
			} else if (outcomeType.equals(OutcomesCalcHelper.IS_QUALIFIED_CONTACT)) {
				posLegend="6";
			}
			
		}
		
		return posLegend;
	}
	
	/***
	 * Returns a set filled with the FEATUREs that are goals
	 * @param LT
	 * @return Set
	 */
	public static Set<String> getGoalFeatures(LTable LT)
	{
		Set<String> ht = new HashSet<String>();
		
		for(int k=0; k<LT.numRows(); k++)
		{
			final String feature;
			boolean isGoal;
			
			feature = LT.getS(k, /*GL_FEATURE*/ 0);
			// Only the exact string "1" in column 5 marks a goal.
			isGoal = LT.getS(k, /*GL_GOAL*/ 5).compareTo("1") == 0;
									
			if(isGoal) ht.add(feature);
		}
		
	return ht;
	}
}
