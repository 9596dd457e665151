/*
 * Keeps rows whose agent has every required skill at or above its minimum level. The setup string
 * is parsed once into a map from lowercased skill name to minimum level, and each row's skills
 * from FA are checked against it. An empty map lets every row through. Any malformed part makes
 * setup throw.
 */
package it.garlevan.app.queuemetrics.caricamento.filters;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SkillsFilter extends BasicCallFilter
{
	private final Map<String, Integer> skillMap = new HashMap<String, Integer>();
	private String skills = "";


	/**
	 * @param skills in the format (skillname1,skillvalue1)|(skillname2,skillvalue2)|...
	 */
	public SkillsFilter setupSkillsFilter(String skills) throws TechException {
		this.skills = skills;
		checkAndInitFilter();
		return this;
	}


	@Override
	public boolean filterOk(LTable t, int r)  {
		return filterInternal(t, r);
	}


	@Override
	public boolean filterKo(LTable t, int r)  {
		return filterInternal(t, r);
	}


	@Override
	public boolean filterIvr(LTable t, int r)  {
		return filterInternal(t, r);
	}


	@Override
	public boolean filterRt(LTable t, int r)  {
		return filterInternal(t, r);
	}


	@Override
	public String getFilterParams() {
		ArrayList<String> prettyPrinter = new ArrayList<String>();
		for(String skillName : skillMap.keySet()){
			prettyPrinter.add(skillName + " >= " + String.valueOf(skillMap.get(skillName)));
		}
		return U.join(prettyPrinter, ", ");
	}


	/**
	 * Null or empty input clears the map. Otherwise, entries from earlier calls stay, and a later
	 * duplicate name overwrites the earlier one. A lone "|" splits into no parts and throws.
	 */
	private void checkAndInitFilter() throws TechException {
		if (skills == null || skills.isEmpty()) {
			skillMap.clear();
		} else {
			String[] skillsArray = skills.split("\\|");
			if (skillsArray == null || skillsArray.length == 0) {
				throw new TechException("Invalid skill parameter for skill filter: "+skills);
			}
			// The greedy name group ends at the last comma, so "(a,b,3)" yields name "a,b" with
			// minimum 3; the name is then trimmed and lowercased.
			String p = "\\((.+),(\\d+)\\)";
			Pattern pattern = Pattern.compile(p, Pattern.CASE_INSENSITIVE);
			for (String skillString : skillsArray) {
				Matcher m = pattern.matcher(skillString);
				boolean result = m.matches();
				int regExGroupCount = m.groupCount();
				if (!result || regExGroupCount != 2) {
					throw new TechException("Invalid skill parameter for skill filter: "+skills);
				}
				String skillName = m.group(1).trim().toLowerCase();
				String skillValue = m.group(2);
				int minLevel;
				try {
					minLevel = Integer.parseInt(skillValue);
				} catch (NumberFormatException e) {
					// Digit strings too large for an int land here.
					throw new TechException("Invalid skill parameter for skill filter: "+skills);
				}
				skillMap.put(skillName, minLevel);
			}
		}
	}


	private boolean filterInternal(LTable t, int row){
		if (skillMap.isEmpty()) {
			return true;
		}
		Map agentSkills = FA.getSkills(t, row);
		// A missing skill fails the row just like a level below the minimum; for example, a
		// minimum of english 3 rejects agents with english 2 or with no english.
		for (String skillName : skillMap.keySet()) {
			Integer agentLevel = null;
			if ((agentLevel=(Integer)agentSkills.get(skillName)) != null) {
				Integer minLevel = skillMap.get(skillName);
				if (agentLevel < minLevel) {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}

}
