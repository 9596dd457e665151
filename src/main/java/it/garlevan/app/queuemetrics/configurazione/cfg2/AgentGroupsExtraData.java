package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** Extra data for the agent groups editor
 * 
 */
public class AgentGroupsExtraData implements TpfProcessorInterface {

	/**
	 * Publishes the list of available group icons (png and gif files) as a one-column table for
	 * the editor's icon picker.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void doRun(HttpServletRequest request, ServletContext pu_oS,
			Connection pu_conn) throws UserException, OptiLockException,
			TechException {

		HttpSession session = request.getSession();

		/* Si recuperano gli oggetti fondamentali dalla sessione */
		LContext pu_oC = (LContext)session.getAttribute("TPF_CONTESTO");
		LDecoder pu_oD = (LDecoder)session.getAttribute("TPF_DECODER");
		LUser pu_oU = (LUser)session.getAttribute("TPF_USER");

		// Scan the default logo paths
		String logoPath = pu_oS.getRealPath("/img/agent_groups/"); 
		int shavePathOff = logoPath.length()+1;
		ArrayList<String> icons1 = U.listFiles(logoPath, "png");
		ArrayList<String> icons2 = U.listFiles(logoPath, "gif");
		
		// The one-argument call resolves to the static List overload, which keeps only the file
		// name after the last path separator.
		LTable avICONS = extractIconName(icons1);
		avICONS.concat(extractIconName(icons2));
		
		pu_oC.putLt("AGENTGROUPS_ICONSET", avICONS);
		
	}
	
	/** Extract the icon names from the resulting fileset - strip off everything
	 * 
	 * @param thisSet a set of files
	 * @param shavePathOff a number of chars that should be stripped off every file
	 * @return the resulting LTable loaded with the file result
	 */
	private LTable extractIconName(ArrayList<String> thisSet, int shavePathOff) {
		LTable result = new LTable();
		for( int i=0; i<thisSet.size(); i++ )
			result.putS(i, 0, thisSet.get(i).substring(shavePathOff));
		return result;
	}
	

	/**
	 * Greedy ".+" runs up to the last '/' or '\', so "/a/b/icon.png" yields "icon.png". Both
	 * separators are accepted, which covers paths on any platform.
	 */
	private static Pattern ptrFile = Pattern.compile("^.+[/\\\\](.+?)$");
	
	/**
	 * given a list of file paths extracts 
	 * (and return as an LTable with 1 column) the 
	 * file names without path (e.g. "/some/dir/thisIs.dat" => "thisIs.dat")
	 * into a LTable that can be used by tpf as "decode" type information;
	 * entries without a path separator are skipped
	 * 
	 * @param listLogos a list of file paths
	 * @return the file names, one per row
	 */
	protected static LTable extractIconName(List<String> listLogos){
		LTable result = new LTable();
		for(String fileName : listLogos ){
			Matcher m = ptrFile.matcher(fileName);
			// Names with no separator before them do not match and are left out of the table.
			if( m.matches() ){
				// Rows are appended at numRows(), so skipped entries leave no gaps.
				result.putS(result.numRows(), 0, m.group(1));
			}
		}
		return result;
	}
	
	
}
