/*
 * Replays recorded manager dialogs from a text file instead of a live connection. Each sendCommand
 * numbers the command with the shared counter and looks up the block headed "#* Action/#N", the
 * same marker shape the socket source logs when verbose. The block's response lines are returned,
 * with the recorded ActionID and the caller's new one handed to U.subst. Commands must therefore
 * be sent in the recorded order, and the file is re-read on every call.
 */
package it.garlevan.app.queuemetrics.asterisk.manager.DataSources;

import it.garlevan.app.queuemetrics.asterisk.manager.GenericPbxCommand;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AstManagerThroughTextFile extends AstManagerDataSource {
	
	String filename="";
	String CRLF="\r\n";
	
	private static final Logger logger = LoggerFactory.getLogger(AstManagerThroughTextFile.class);
	
	public void openDataSource() throws TechException {
		logger.info(getDSInfo());
		setDataSourceType(DS_FILE);
	}

	public void close() throws IOException {}
	
	public String sendCommand(GenericPbxCommand lcst) throws TechException {
		String stRet=loadCommandFromDisk(lcst.getAction()+"/#"+getNComando(),lcst.getActionID());
		// the login secret is not written to the log
		logger.info(lcst.toString().replaceAll("(?m)^Secret: .*$", "Secret: ****"));
		logger.info("\n-->\n");
		logger.info(stRet);
		return stRet;
	}
	
	public String getDSInfo() 
	{ 
		return "DS: AstManagerThroughTextFile  F:'"+filename+"'";
	}
	
	public void setFileName(String vFn) {
		filename=vFn;
	}
	
	/**
	 * The header runs from "#*" to the next "#-", and the response runs to the next "#--" after
	 * that. A missing header makes subList(-1) throw. A missing "#-" or "#--" either breaks the
	 * order check or throws inside subList. All of these end as a TechException carrying the three
	 * positions.
	 */
	private String loadCommandFromDisk(String vActionDescription,String vNuovoActionID) throws TechException {
		int posHead=-1;
		int posDE=-1;
		int posTail=-1;
		String stActionIdVecchio="#mammagamma#";
		String stRet="";
		
		ArrayList a=easyTextFileLoad(filename);
		try {
			posHead=a.indexOf("#* "+vActionDescription);
			List lHead=a.subList(posHead,a.size());
			posDE=posHead+lHead.indexOf("#-");
			List lPDE=a.subList(posDE,a.size());
			posTail=posDE+lPDE.indexOf("#--");
	
			if (posHead<posDE && posDE<posTail) {
				for (int n=posHead;n<posDE;n++) {
					if (((String) a.get(n)).startsWith("ActionID:")) {
						// Skips "ActionID:" and one more character, so "ActionID: 123" yields
						// "123".
						stActionIdVecchio=((String) a.get(n)).substring("ActionID:".length()+1);
						break;
					}
				}
				for (int n=posDE+1;n<posTail;n++)
					stRet+=(String) a.get(n)+CRLF;
				return stRet=U.subst(stRet,stActionIdVecchio,vNuovoActionID);
			}
			else {
				throw new IndexOutOfBoundsException("Non ho trovato qlco");
			}
			
		} catch(Throwable T) {
			throw new TechException("Azione: "+vActionDescription+" HI: "+posHead+" HE:"+posDE+" DE:"+posTail+"\n"+U.stringifyException(T));
		}
	}
	
	private ArrayList easyTextFileLoad(String vFileName) throws TechException {
		String stRet="";
		ArrayList a=new ArrayList();
		try {
			File fle=new File(vFileName);
			try (FileInputStream fis=new FileInputStream(fle); InputStreamReader isr=new InputStreamReader(fis,U.UTF8); BufferedReader br=new BufferedReader(isr)) {
				String stInputLine;
				do {
					stInputLine=br.readLine(); 
					if (stInputLine != null ) a.add(stInputLine); 
				} while (stInputLine != null); 
			} return a;
		} catch (Throwable T) { throw new TechException(U.stringifyException(T));}
	} 	

	
	

}
