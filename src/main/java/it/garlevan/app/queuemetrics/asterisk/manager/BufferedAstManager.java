/*
 * Records commands as text instead of sending them, then packages them with the target host and
 * port. connectFromUri parses the URI, starts a fresh list and queues the login. Each sendCommand
 * appends the command's text, and getActionContainer hands the list over. No socket is opened and
 * no reply is parsed.
 */
package it.garlevan.app.queuemetrics.asterisk.manager;

import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderFeedbackActionContainer;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BufferedAstManager extends AstManager {
	TcpURI uri = new TcpURI();
	/**
	 * This empty list is immutable, so sendCommand before connectFromUri throws
	 * UnsupportedOperationException.
	 */
	List<String> commands = Collections.emptyList();
	
	private final String[] STRING_ARRAY = new String[0];
	
	public BufferedAstManager() {  }
	
	@Override public void 
		connectFromUri(String uri) 
			throws TechException 
	{
    	// Costruisco l'uri, senza neppure tentare il Socket
    	this.uri= TcpURI.buildWithExceptionUnlessTcp(uri);
    	// Each connect discards commands queued by earlier ones.
    	commands = new ArrayList<String>();
    	
    	// Il login viene solo accodato, non inviato.
    	sendCommand(GenericPbxCommand.doLogin(this.uri, this.uri.login, this.uri.pwd));
	}

	@Override public void
		sendCommand(GenericPbxCommand command)
			throws TechException 
	{
		commands.add(command.toString());
	}

    /**
     * Nothing was opened, so nothing is closed.
     */
    @Override public void
    	disconnect()
    	throws TechException
    {    	
    }
    
	public QmQLoaderFeedbackActionContainer
		getActionContainer(String id)
	{
		QmQLoaderFeedbackActionContainer ret = new QmQLoaderFeedbackActionContainer();
		ret.setId(id); 
		ret.setHost(uri.server);
		ret.setPort(uri.port);
		// The commands are copied out in the order they were queued, starting with the login.
		ret.setActions(commands.toArray(STRING_ARRAY));
		
		return ret;
	}
}
