/*
 * Connects to a PBX control channel, logs in, sends commands and turns their text replies into
 * named tables. connectFromUri must run first: it picks a socket or text-file data source from the
 * URI, stores it in obDS and sends the login. sendCommand then keeps the raw reply in result. For
 * parsable MgrAction commands, parseResponse splits that reply into blocks keyed by their Event or
 * Response value, stores them in hmBlocks and sets parseComplete. getBlock, getBlockAsHtml and
 * readVar read those blocks back, and each parsed command replaces the previous command's blocks.
 */
package it.garlevan.app.queuemetrics.asterisk.manager;

import it.garlevan.app.queuemetrics.asterisk.manager.DataSources.AstManagerDataSource;
import it.garlevan.app.queuemetrics.asterisk.manager.DataSources.AstManagerThroughSocket;
import it.garlevan.app.queuemetrics.asterisk.manager.DataSources.AstManagerThroughTextFile;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main AstManager class
 *
 *
 *
 */
public class
	AstManager
{
    /**
     * Stays null until connectFromUri or one of the connectFromUri_* methods runs; sendCommand
     * before that fails and surfaces as a TechException.
     */
    AstManagerDataSource obDS = null;
    /**
     * Only connectFromUri_Socket assigns the credentials, so a FILE connection logs in with
     * whatever values these already hold.
     */
    String stLoginUser		  = "";
    String stLoginPass		  = "";
    /**
     * Raw text of the last reply; parseResponse reads it from here rather than taking a parameter.
     */
    String result = null;

    /***************************************************************************************/
    HashMap hmBlocks = null;

    /***************************************************************************************/
    boolean parseComplete = false;

    /***************************************************************************************/
    boolean verbose = false;
    /**
     * The flag is copied into the socket data source only inside connectFromUri_Socket, so it must
     * be set before connecting to affect the socket.
     */
    public void setVerbose(boolean on) { verbose=on; }

    /***************************************************************************************/
	private static final Logger logger = LoggerFactory.getLogger(AstManager.class);

    /***************************************************************************************/
    public void
    	sendCommand(GenericPbxCommand command)
    		throws TechException
    {
    	try 
    	{
			long start = System.currentTimeMillis();
	    	// result is overwritten on every command, even when the reply is not parsed
	    	// afterwards.
	    	result = obDS.sendCommand(command);
	    	long totaltime = System.currentTimeMillis()-start;

	    	// Verbose output goes to the error level, so it appears even when info logging is off.
	    	if(verbose)
	    		logger.error("Op: "+command.toString()+"\n=> "+result+"\nTook "+totaltime+"ms");
			
    		// Only MgrAction replies are parsed; any other command that claims a parsable response
    		// is just logged.
    		if(command.hasParsableResponse()) {
    			if(command instanceof MgrAction)
    				parseResponse((MgrAction)command);
    			else
    				logger.error("Won't parse action: "+command);
    		}
		}
		catch (Exception e) {	
			// Every exception, runtime ones included, is rethrown as a TechException carrying only
			// the exception's text.
			throw new TechException(e.toString());
		}
   }

    /***************************************************************************************/
    public void
    	connectFromUri(String uri)
    		throws TechException
    {
    	TcpURI jUri = TcpURI.build(uri);

    	switch(jUri.type)
    	{
    	case TCP:
    		connectFromUri_Socket(jUri);
    		break;

       	// FSW uses the same socket data source as TCP; the two differ only in the login command
       	// and in the text that counts as accepted.
       	case FSW:
      		connectFromUri_Socket(jUri);
      		break;

    	case FILE:
    		connectFromUri_File(jUri);
    		break;

    	default:
    		throw new TechException("Unknown URI schema for:"+uri);
    	}

    	// The data source must be open before the login is written to it.
    	obDS.openDataSource();

    	// Effettuo il login
    	GenericPbxCommand login = GenericPbxCommand.doLogin(jUri, stLoginUser, stLoginPass);
    	// The login goes straight to obDS instead of through sendCommand, so its reply is neither
    	// stored in result nor parsed.
    	String response = obDS.sendCommand(login);

    	if(jUri.type == TcpURI.Type.FSW) {
    		if( response.indexOf("+OK accepted") == -1) {
    			U.close(obDS);
        	    throw new TechException("FSW Auth error for U:'"+stLoginUser+"' "+obDS.getDSInfo());
    		}
    	}
    	else {
       		// For non-FSW links either acceptance text will do; on failure the data source is
       		// closed before throwing, so no open connection is left behind.
       		if( response.indexOf("Authentication accepted") == -1 &&
					response.indexOf("Response: Success") == -1)
       		 {
  			  	  U.close(obDS);
       			  throw new TechException("Auth error for U:'"+stLoginUser+"' "+obDS.getDSInfo());
       		 }
    	}
    }

    /***************************************************************************************/
    public void
    	disconnect()
    		throws TechException
    {
    	// Disconnetto
    	U.close(obDS);
    }

    /***************************************************************************************/
    public void
    	connectFromUri_File(TcpURI jUri)
    	 throws TechException
    {
    	AstManagerThroughTextFile obTDS = new AstManagerThroughTextFile();
    	obDS = obTDS;
    	obTDS.setFileName(jUri.filename);
    }

    /***************************************************************************************/
    public void
    	connectFromUri_Socket(TcpURI jUri)
    		throws TechException
    {
      	AstManagerThroughSocket obTDS = new AstManagerThroughSocket();
    	obDS = obTDS;
    	obTDS.setSocketParms(jUri.server,jUri.port);
    	stLoginUser = jUri.login;
    	stLoginPass = jUri.pwd;
    	obDS.verbose = verbose;
    }

    /***************************************************************************************/
    public String
    	getResponse()
    {
    	// Null until the first sendCommand.
    	return result;
    }

	/***************************************************************************************/
	public void
		_test_parseResponse(MgrAction action, String stTest)
	{
		// Lets a caller supply canned reply text and run the parser without any data source.
		result = stTest;
		parseResponse(action);
	}

    /***************************************************************************************/
    public void
    	parseResponse(MgrAction action)
    {
    	// Blocks and the completion flag are reset here, so only the latest parsed reply is
    	// visible.
    	hmBlocks = new HashMap();
    	parseComplete=false;

    	HashMap nextBlock = new HashMap();
    	// The lazy key stops at the first colon and optional spaces after it are dropped, so "a:b:
    	// c" gives key "a" and value "b: c".
    	Pattern patSplitLine = Pattern.compile("^(.+?):\\s*(.*)$");
    	Matcher scanLine = null;

    	// riga per riga
    	//
    	ArrayList aRows = split(result,"\r\n");

    	for(int rows=0;rows<aRows.size();rows++)
    	{
    		String stRow = (String)aRows.get(rows);
		
    		// split trims every row, so a row holding only spaces also ends the current block.
    		if(stRow.length() == 0)
    		{
    			// riga vuota -> dati completi di un blocco

    			storeData(nextBlock,action.getActionID());

    			nextBlock = new HashMap();
    		}
    		else
    		{
    			// riga da parsare

    			// La riga e' "CHIAVE: VALORE"
    			//
    			scanLine = patSplitLine.matcher(stRow);

    			if(scanLine.matches())
    			{
    				// If a key repeats inside one block, the later value replaces the earlier one.
    				nextBlock.put(scanLine.group(1),scanLine.group(2));
    			}
    			else
    			{
    				// Rows without a colon are skipped; the block goes on collecting.
    				logger.info("ParseResponse: Non matching row: '"+stRow+"'");
    			}
    		}
    	}

    	// Cautelativo, la fine di tutto dovrebbe essere con una riga vuota
    	storeData(nextBlock,action.getActionID());

    	/* Successo se:
    	   - c'e' almeno un blocco con l'ActionComplete indicato dalla action
    	   - altrimenti, se e' arrivato un blocco "Success" o "Error"  */

    	if(action.getActionComplete().length() > 0)
    	{
    		// Mi fido dell'ActionComplete definito nella action
    		LTitledTable ctsSuccess = getBlock(action.getActionComplete());

    		// getBlock creates an empty block when the name is missing, so a reply without that
    		// block yields false here.
    		parseComplete = (ctsSuccess.numRows()>0);
    	}
    	else
    	{
    		// With no completion name set, any Success or Error block counts as a finished reply.
    		if(hmBlocks.containsKey("Success") || hmBlocks.containsKey("Error"))
    		{
    			// qualsiasi Successo/non successo conta
    			parseComplete = true;
    		}
    		else
    		{
    			parseComplete = false;
    		}
    	}
    }

    /***************************************************************************************/
    private void
    	storeData(HashMap data, String stActionId)
    {
    	/* ci possono essere due versioni:
    	  - Event (evento dinamico)
    	  - Response(evento o no).
    	*/

    	LTitledTable eventContainer = null;
    	String stEvent              = null;
    	String stDataActionId	   = "";

    	// Event wins over Response when a block carries both.
    	if(data.containsKey("Event"))
    	{
    		stEvent = (String)data.get("Event");
    	}
    	else if(data.containsKey("Response"))
    	{
    		stEvent = (String)data.get("Response");
    	}

    	// A block without ActionID is matched as an empty ID.
    	if(data.containsKey("ActionID"))
    	{
    		stDataActionId = (String)data.get("ActionID");
    	}

    	// Only blocks with a name whose ActionID equals the action's, ignoring case, are kept; an
    	// action with an empty ID keeps exactly the blocks that have no ActionID.
    	if(stEvent!=null && stDataActionId.equalsIgnoreCase(stActionId))
    	{
    		// HashMap contiene ora i frames inerenti l'Action
            eventContainer = getBlock(stEvent);

    		// The row index is the current row count, so every stored block appends one new row to
    		// its table.
    		int iRow = eventContainer.numRows();

    		Iterator iRun = data.entrySet().iterator();
    		while(iRun.hasNext())
    		{
    			Map.Entry me = (Map.Entry)iRun.next();

    			// Each key/value pair of the block is written into that row under the key's name.
    			eventContainer.putS(iRow,(String)me.getKey(), (String)me.getValue());
    		}
    	}
    }

    /***************************************************************************************/
    public LTitledTable
    	getBlock(String stName)
    {
		LTitledTable o=null;

		// hmBlocks must already exist, so getBlock works only after a parseResponse call; unknown
		// names are registered as empty tables, never returned as null.
		if(hmBlocks.containsKey(stName))
		{
			o = (LTitledTable)hmBlocks.get(stName);
		}
		else
		{
			o = new LTitledTable();
			hmBlocks.put(stName,o);
		}

		return o;
    }

    /***************************************************************************************/
    public boolean
    	parseCompleted()
    {
    	return parseComplete;
    }

    /***************************************************************************************/
    public String
    	getBlockAsHtml(String stName)
    {
    	// Unknown names give an empty table, and the HTML has only headers.
    	LTitledTable lt = getBlock(stName);

    	StringBuffer sb = new StringBuffer();
        int iRun;

        sb.append("<h3>Block: ").append(Str.safeHtml(stName)).append("</h3>");
        sb.append("<table border=1>");
        // The empty first header cell sits above the row-number column written for each row.
        sb.append("<tr> <td></td>");

        for(iRun=0;iRun<lt.nCols();iRun++)
            sb.append("<td><b>").append(Str.safeHtml(lt.getColumnName(iRun))).append("</b></td>");

        sb.append("</tr> ");

        for(iRun=0;iRun<lt.numRows();iRun++)
        {
            sb.append("<tr> <td><i>").append(iRun).append("</i></td>");
            for(int iCol=0;iCol<lt.nCols();iCol++)
            {
                // Cell values, column names and block names are escaped as HTML text.
                sb.append("<td>").append(Str.safeHtml(lt.getS(iRun,iCol))).append("</td>\n");
            }
            sb.append("</tr> ");
        }

        sb.append("</table>");

        return sb.toString();
    }

    /***************************************************************************************/
    public String
    	readVar(String stChannel, String stVar)
    		throws TechException
    {
    	MgrAction ma = MgrAction.GetVar(stChannel,stVar);
    	String retVal = null;

    	sendCommand(ma);

      	// A value is returned only when the reply completed and held exactly one Success block;
      	// otherwise the result is null.
      	if(parseCompleted())
      	{
      		LTitledTable var = getBlock("Success");

      		if(var.numRows() == 1)
      		{
      			retVal = var.getS(0,"Value");
      		}
      	}

      	return retVal;
    }

    /***************************************************************************************/
    private final ArrayList
    	split(String stSource, String stDelim)
   	{
   		// Example: "a\r\nb\r\n" becomes "\r\na\r\nb\r\n", and pieces are cut from the end, giving
   		// ["a","b",""]; the trailing empty piece makes parseResponse store the last block.
   		String stWork = stSource;
   		ArrayList ret = new ArrayList();

    	// Se la sorgente non inizia col delimitatore, lo antepongo
    	if( stWork.indexOf(stDelim) != 0)
    		stWork = stDelim + stWork;

    	// Stacco i pezzi dal fondo, uno alla volta
	    k: while(true)
	    {
	    	// The prepended delimiter makes sure the first piece is also preceded by a delimiter,
	    	// so it is cut out before lastIndexOf finds none.
	    	int iIndex = stWork.lastIndexOf(stDelim);

	    	if(iIndex > -1)
	    	{
	    		// Each piece is trimmed, which drops stray spaces and lone carriage returns at its
	    		// edges.
	    		String stGranello = stWork.substring(iIndex+stDelim.length()).trim();

	    		stWork = stWork.substring(0,iIndex);

	    		// Inserting at index 0 restores the original order although pieces are taken from
	    		// the end.
	    		ret.add(0,stGranello);
	    	}
	    	else
	    		// Non possibile andare piu' avanti
		    	break k;
		}

		return ret;
	}
}
