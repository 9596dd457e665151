package it.garlevan.app.queuemetrics.configurazione.configurationwizard;

import it.garlevan.app.queuemetrics.asterisk.parser.ConfFieldValues;
import it.garlevan.app.queuemetrics.asterisk.parser.ConfFileParser;
import it.garlevan.app.queuemetrics.asterisk.parser.ConfSection;
import it.garlevan.tpf.U;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reads informations from local file
 */
public class QueueInfoLocalFile extends QueuesInfoBase {
	
	/**
	 * Cached version of last file used
	 */
	private ConfFileParser fileParser=null;
	
	/**
	 * Reads informations from a queues configuration file.
	 * @param source file name
	 * @return Number of queues found
	 */
	public int ReadInfo(String source){
		// Read configuration file
		String cset=props.getS("default.charsetEncoding","8859_1");
		fileParser=new ConfFileParser(cset);
		// On an unreadable file queues keeps any earlier value.
		if (fileParser.ReadSource(source)==0){return 0;}
		
		ArrayList aa=new ArrayList();
			
		// Read "General" values
		ConfSection cs;
		cs=fileParser.getSection("general");
		// Without a general section no queue is read at all.
		if (cs==null) {return 0;}
		
		String gWrapUp="0";
		if ((cs.getFieldNum()>0) && (cs.getField("wrapuptime")!=null) && (cs.getField("wrapuptime").getFieldsNum()>0)) {
			gWrapUp=cs.getField("wrapuptime").getFieldValue(0).getFieldValue();
		}
		
		// Process each section
		Iterator i=fileParser.getSectionsNames().iterator();
		while (i.hasNext()) {
			String qname=(String)i.next();
			if (qname.equalsIgnoreCase("general")) {continue;}
			cs=fileParser.getSection(qname);
			// Sections with no fields are not queues and are skipped.
			if (cs==null || cs.getFieldNum()==0) {continue;}
			
			// Can be null
			ConfFieldValues members=cs.getField("member");
			if (members==null) {members=new ConfFieldValues();}
			
			// A queue wrap-up time overrides the general default, which itself defaults to "0".
			String qWrapUp=gWrapUp;
			ConfFieldValues wu=cs.getField("wrapuptime");
			if ((wu!=null) && (wu.getFieldsNum()!=0)) {
				qWrapUp=wu.getFieldValue(0).getFieldValue();
			}
			
			QueueInfo qi = new QueueInfo(); // All other parameters are ignored
			qi.setFullName(qname);
			qi.setWrapUpTime(qWrapUp);
			
			// Store computed information
			aa.add(qi);
			
			// Copy members to MemberList
			int memnum=members.getFieldsNum();
			for (int k=0;k<memnum;k++) {
				String[] s=ConfFileParser.splitFields(members.getFieldValue(k).getFieldValue());
				if (s.length==0) {continue;}
				// A member without a penalty gets 0; the server is left empty for file sources.
				if (s.length==1) {qi.addMember(s[0],0,"");}
				 else {qi.addMember(s[0],U.cint(s[1]),"");}
				
			}
			
		}
		
		// Transfer saved queues to main list
		int qnum=aa.size();
		this.queues=new QueueInfo[qnum];
		for (int k=0;k<qnum;k++) {
			this.queues[k]=(QueueInfo) aa.get(k);
		}
		
		return (this.queues==null)?0:this.queues.length;
	}

}
