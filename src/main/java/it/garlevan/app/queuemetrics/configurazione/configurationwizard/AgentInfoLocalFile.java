package it.garlevan.app.queuemetrics.configurazione.configurationwizard;

import it.garlevan.app.queuemetrics.asterisk.parser.ConfFieldValues;
import it.garlevan.app.queuemetrics.asterisk.parser.ConfFileParser;
import it.garlevan.app.queuemetrics.asterisk.parser.ConfSection;

import java.util.Iterator;

/**
 * Reads informations on agents from Agent and Users configuration file
 */
public class AgentInfoLocalFile extends AgentsInfoBase {
	
	/**
	 * Reads informations from a source string.
	 * This source can contain either one or two file names.
	 * Two names are used when the configuration is done both with agents.conf and users.conf
	 * If only one is used then it's only reads data from there.
	 * @param source file name (or more a "," separated list)
	 * @return Number of agents found
	 */
	public int ReadInfo(String source) {
		// Split source into file names
		String[] fnames=source.split(",");
		// String.split never returns an empty array for a non-empty string, so this guard only
		// matters for odd inputs; an empty source yields one empty name.
		if (fnames.length==0){return 0;}
		for (int i=0;i<fnames.length;i++) {fnames[i]=fnames[i].trim();}
		
		// Read Agents file
		String cset=props.getS("default.charsetEncoding","8859_1");
		// The first name is always treated as agents.conf and the second, if present, as
		// users.conf; any further names are ignored.
		ConfFieldValues agentList=ReadAgentsConfFile(fnames[0],cset);
		
		// Read Users file
		ConfFieldValues userList=null;
		if (fnames.length>1) {
			userList=ReadUsersConfFile(fnames[1],cset);
		}
		
		// Use data found to create the list.
		StoreAgentsFound(agentList,userList);
		
		return (this.agents==null)?0:this.agents.length;
	}
	
	/**
	 * Loads information on agents from a Agents.conf file
	 * @param fileName file name
	 * @param cset charset encoding
	 */
	private ConfFieldValues ReadAgentsConfFile(String fileName,String cset) {
		ConfFileParser cfp=new ConfFileParser(cset);
		if (cfp.ReadSource(fileName)==0){return null;}
		ConfSection cs=cfp.getSection("agents");
		// A missing or empty agents section gives null, which StoreAgentsFound treats as an empty
		// list.
		if ((cs==null) || (cs.getFieldNum()==0)) {return null;}
		return cs.getField("agent");		
	}
	
	/**
	 * Loads information on agents from a users.conf file
	 * @param fileName file name
	 * @param cset charset encoding
	 */
	private ConfFieldValues ReadUsersConfFile(String fileName,String cset) {
		ConfFileParser cfp=new ConfFileParser(cset);
		if (cfp.ReadSource(fileName)==0){return null;}
		ConfFieldValues fv=new ConfFieldValues();
		boolean hasAgentDef=false;
		String gFullName="";
		ConfSection cs=cfp.getSection("general");
		if (cs!=null) {
			ConfFieldValues cff=cs.getField("hasagent");
			if ((cff!=null) && (cff.getFieldsNum()!=0)) {
				String f=cff.getFieldValue(0).getFieldValue();
				// A general hasagent=yes makes every other section an agent unless a section
				// overrides it.
				hasAgentDef=f.equalsIgnoreCase("yes");
			}
			cff=cs.getField("fullname");
			if ((cff!=null) && (cff.getFieldsNum()!=0)) {
				gFullName=cff.getFieldValue(0).getFieldValue();
			}
		}
		
		Iterator i=cfp.getSectionsNames().iterator();
		while (i.hasNext()) {
			String k=(String)i.next();
			cs=cfp.getSection(k);
			boolean hasag=false;
			ConfFieldValues cff=cs.getField("hasagent");
			if ((cff!=null) && (cff.getFieldsNum()!=0)) {
				String f=cff.getFieldValue(0).getFieldValue();
				hasag=f.equalsIgnoreCase("yes");
			}
			
			String sFullName="";
			cff=cs.getField("fullname");
			if ((cff!=null) && (cff.getFieldsNum()!=0)) {
				sFullName=cff.getFieldValue(0).getFieldValue();
			}
			
			// A section is an agent if either it or the general section says hasagent=yes; the
			// general section itself is never added.
			if ((hasag || hasAgentDef) && (!k.equalsIgnoreCase("general"))) {
				String ps="";
				cff=cs.getField("secret");
				if ((cff!=null) && (cff.getFieldsNum()!=0)) {
					ps=cff.getFieldValue(0).getFieldValue();
				}
				// Entries are built as "code,secret,fullname" so they parse like agents.conf
				// lines; a section full name wins over the general one. Example: section 101 with
				// secret 9 and no fullname, general fullname Desk, gives "101,9,Desk".
				fv.addFieldValue(k+","+ps+","+((sFullName.length()!=0) ? sFullName : gFullName));
			}
		}
		return fv;
	}
	
	/**
	 * Given two lists of agents (from agents.conf and from users.conf), creates
	 * the complete list.
	 * @param agentlist ConfFieldValues object, can be null
	 * @param userlist ConfFieldValues object, can be null
	 */
	private void StoreAgentsFound(ConfFieldValues agentlist, ConfFieldValues userlist) {
		ConfFieldValues[] cfp = new ConfFieldValues[2];
		cfp[0]=(agentlist==null) ? new ConfFieldValues() : agentlist;
		cfp[1]=(userlist==null) ? new ConfFieldValues() : userlist;
		
		// Allocate array
		this.agents=new AgentInfo[cfp[0].getFieldsNum()+cfp[1].getFieldsNum()];
		
		// Loop through the two lists
		int ff=0;
		for (int j=0;j<2;j++) {
			ConfFieldValues fv=cfp[j];
			for (int i=0;i<fv.getFieldsNum();i++) {
				AgentInfo off=new AgentInfo();
				this.agents[ff]=off;
				String info=fv.getFieldValue(i).getFieldValue();
				String[] ii=ConfFileParser.splitFields(info);
				// Empty entries do not advance ff, so the next agent reuses this slot.
				if (ii.length==0) {continue;}
				
				off.setCode(ii[0]);
				if (ii.length>1) {off.setPassword(ii[1]);}
				if (ii.length>2) {off.setFullName(ii[2]);}
				
				ff++;
			}
		}
		// Drop the slots left unused by empty entries.
		if (ff<this.agents.length) {
			AgentInfo[] found=new AgentInfo[ff];
			System.arraycopy(this.agents,0,found,0,ff);
			this.agents=found;
		}
	}
}
