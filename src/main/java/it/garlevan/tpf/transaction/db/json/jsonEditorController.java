package it.garlevan.tpf.transaction.db.json;

import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.JsonRenderException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.servlets.auth.HttpAuth;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * jsonEditorController is able to render a JSON output from the TPF system.
 * This is the base for actual controllers that allows to:
 * - List all
 * - Review one element
 * - Modify and insert an element
 * - Delete it
 */
public abstract class jsonEditorController implements TpfProcessorInterface {

	public static final Logger logger = LoggerFactory.getLogger(jsonEditorController.class);

	/**
	 * Entry point for controller. This will dispatch the 'normal' TPF requests, exposing them in a REST way.
	 * This is the 'body' part of 'the web' - the brain is all inside the TPF transactors!
	 * 
	 * REST list
	 *  - GET /<editorName>/<id>					= List By Id
	 *  - GET /<editorName>/list?q=<query>	= List All, with ?q as filter
	 *  - POST /<editorName>/<id>		with body JSON fields
	 *  - DELETE /<editorName>/<id>
	 */
	@Override
	public void doRun(HttpServletRequest curRequest, ServletContext servletContext, Connection curConn) throws UserException, OptiLockException, TechException {
		HttpSession curSession = curRequest.getSession();

		// The context
		LContext lc = (LContext) curSession.getAttribute("TPF_CONTESTO");
		
		// Get the DECODER and USER
		LDecoder ld = (LDecoder) curSession.getAttribute("TPF_DECODER");
		LUser uld = (LUser) curSession.getAttribute("TPF_USER");
		// Fallback with an empty language, so UserException messages can still be localized below.
		if(ld==null) {
			// Not put in the session: the logon of the init classes makes it there with its language
			ld = new LDecoder(servletContext, "");
		}

		String op = "";
		int retCode = 200;
		try {
			// Verify APIKEY attached or other authentication
			HttpCredentials creds = HttpAuth.getCredentials(curRequest);
			
			String jsonQuery = Web.get(curRequest, "q");
			String jsonParent = Web.get(curRequest, "parent");
			
			// GETTING all informations from the right classes
			String httpMethod = curRequest.getMethod();					// GET, POST, DELETE
			String pathInfo = curRequest.getRequestURI();				// Editor 
			JsonPath jpath = new JsonPath(pathInfo, curRequest.getContextPath());
			
			// Factory for the JSON wrapper
			JsonPagedTransactorWrapper jptw = factory(jpath.editor);
			// Exception to HTTP code mapping: JsonRenderException keeps its own code,
			// TechException gives 500, UserException 501 and OptiLockException 502; any other
			// Throwable is logged and gives 599.
			try {
				// Run the 'startup' classes, available for each transactor
				jptw.runInitClasses(creds, curRequest, servletContext, curConn);
				
				// Run it! - The body will be ignored if not a POST
				String json = jptw.run(httpMethod, jpath.id, getBody(curRequest), jsonQuery, jsonParent);
				op = json;
			} catch(JsonRenderException jrx) {
				// Already carries its own code (e.g. 404), so it is not wrapped as a 500
				throw jrx;
			} catch(TechException tx) {
				// OPS - unexpected error
				throw new JsonRenderException(500, tx.toString());
			} catch(UserException ux) {
				// User readable exception - decode it with the decoder
				throw new JsonRenderException(501, ux.asLocalizedMsg(ld));
			} catch(OptiLockException olx) {
				// Optimistic lock
				throw new JsonRenderException(502, olx.toString());
			}
		} catch (JsonRenderException jrx) {
			// On error the response body is the exception text, with the status taken from
			// httpRespCode.
			op = jrx.toString();
			retCode = jrx.httpRespCode;
		} catch(Throwable t) {
			// All errors are 599
			logger.error(U.stringifyException(t));
			op = t.toString();
			retCode = 599;
		}

		// The response is always JSON
		lc.putS("SYS_SESSION_ABANDON", "1");						// session abandon
		lc.putS("SYS_DIRECT_PRINT", op);							// print directly error or normal
		lc.putI("SYS_DIRECT_PRINT_RCODE", retCode);
		lc.putS("SYS_MIME_TYPE", "application/json");
		lc.putS("SYS_ENCODING", "UTF-8");
	}
	
	/**
	 * Returns the POST content of the request
	 * If not POST it will return a zero-size String
	 * @param req HttpServletRequest
	 * @return The body inside a String
	 * @throws JsonRenderException 
	 */
	public String getBody(HttpServletRequest req) throws JsonRenderException {
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		
		try {
			ServletInputStream sis = req.getInputStream();
			if(sis!=null) {
				br = new BufferedReader(new InputStreamReader(sis, U.utf8()));
				char[] buf = new char[128];
				int size = -1;
				// Reads until read returns -1, so the whole body is buffered; non-POST bodies are
				// read too, and run ignores them.
				while((size = br.read(buf))>0) {
					sb.append(buf, 0, size);
				}
			}
		} catch(IOException iox) {
			throw new JsonRenderException(500, iox.toString());
		} finally {
			// Closing the reader also closes the request input stream.
			U.close(br);
		}	
		
		return sb.toString();
	}
	
	/** 
	 * Returns the Editor corresponding to that name
	 * @param editorName Editor's name
	 * @return The actual Transactor to be used
	 * @throws JsonRenderException
	 */
	public abstract JsonPagedTransactorWrapper factory(String editorName) throws JsonRenderException;
	

	
	// ----------------------------------------------------------------------------------------------------------------
	// Support Classes
	// ----------------------------------------------------------------------------------------------------------------
	
	/**
	 * Support class to extract information from header path
	 */
	private static class JsonPath {
		public String editor = "";
		public int id = 0;

		/**
		 * Constructor
		 * @param pathInfo		Request URI
		 * @param contextPath	Context path, stripped from the URI
		 */
		public JsonPath(String pathInfo, String contextPath) {
			if(contextPath.length()>0) {
				pathInfo = pathInfo.substring(contextPath.length());
			}
			// pathInfo = /editor/123
			String[] parts = (pathInfo+"///").split("/", -1);
			editor = parts[1];
			id = U.cint(parts[2]);
		}
	}
	
}
