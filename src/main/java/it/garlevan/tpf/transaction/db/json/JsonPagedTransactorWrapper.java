package it.garlevan.tpf.transaction.db.json;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.JsonRenderException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.db.PagedTransactor;
import it.garlevan.tpf.transaction.db.json.translators.AnyJsonTranslator;
import it.garlevan.tpf.transaction.servlets.ClassRunnerLite;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps REST calls onto the verbs of a PagedTransactor through the shared context. runInitClasses
 * must run before run, because it sets myOc, myConn, myoU, myoDec and myLProps.
 */
public abstract class JsonPagedTransactorWrapper {
	private final Logger mylogger = LoggerFactory.getLogger(JsonPagedTransactorWrapper.class);
	
	public LContext myOc = null;
	public LDecoder myoDec = null;
	public LProperties myLProps = null;
	public Connection myConn = null;
	public LUser myoU = null;

	/**
	 * All three maps are keyed by field name without the table prefix; putting the same field
	 * again replaces the earlier translator.
	 */
	private final Map<String, AnyJsonTranslator> mTraslators = new HashMap<>();
	private final Map<String, AnyJsonTranslator> mListTranslator = new HashMap<>();
	private final Map<String, AnyJsonTranslator> mIdCheckers = new HashMap<>();
	
	public final String PK_ID = "PK_ID";
	public final String decodedPostfix = "__DECODED";

	
	// ----------------------------------------------------------------------------------------------------------------
	// Overrides
	// ----------------------------------------------------------------------------------------------------------------
	
	/**
	 * Returns the Paged Transactor used by this wrapper
	 * @return
	 */
	public abstract PagedTransactor getTransactor();
	
	/**
	 * Setups the startup classes
	 * @return
	 */
	public abstract List<Class> setupClasses();
	
	/**
	 * Setups parent table
	 * @param parent	Parent passed with the request
	 */
	public void setupParent(String parent) throws TechException, UserException, OptiLockException {
	}


	// ----------------------------------------------------------------------------------------------------------------
	// Constructors setup
	// ----------------------------------------------------------------------------------------------------------------
	
	/**
	 * Adds a Translator for a field in / out
	 * @param field
	 * @param translator
	 */
	public void addTranslator(String field, AnyJsonTranslator translator) {
		mTraslators.put(field, translator);
	}
	
	/**
	 * Specifies a Translator for the List part of editor
	 * @param field
	 * @param translator
	 */
	public void addListTranslator(String field, AnyJsonTranslator translator) {
		mListTranslator.put(field, translator);
	}
	
	/**
	 * Specifies a checker for this field
	 * @param field
	 * @param anyJsonTranslator
	 */
	public void addChecker(String field, AnyJsonTranslator anyJsonTranslator) {
		mIdCheckers.put(field, anyJsonTranslator);
	}
	
	/**
	 * Adds a Translator for List and for Detail part of editor
	 * @param fld
	 * @param translator
	 */
	public void addListAndDetailTranslator(String fld, AnyJsonTranslator translator) {
		addTranslator(fld, translator);
		addListTranslator(fld, translator);
	}

	/**
	 * Adds a translator and a Checker
	 * @param fld
	 * @param translator
	 */
	public void addTranslatorAndChecker(String fld, AnyJsonTranslator translator) {
		addTranslator(fld, translator);
		addChecker(fld, translator);
	}
	
	
	// ----------------------------------------------------------------------------------------------------------------
	// Entry Point
	// ----------------------------------------------------------------------------------------------------------------

	/**
	 * Entry Point for this object
	 * @param method
	 * @param id
	 * @param body
	 * @param query
	 * @param parent
	 * @return
	 * @throws TechException
	 * @throws UserException
	 * @throws OptiLockException
	 * @throws JsonRenderException
	 * @throws IOException
	 */
	public String run(String method, int id, String body, String query, String parent) throws TechException, UserException, OptiLockException, JsonRenderException, IOException {
		// parent must not be null; an empty string means there is no parent.
		if(!parent.isEmpty()) {
			// Setup parent
			setupParent(parent);
		}
		if(method.equalsIgnoreCase("GET")) {
			// ID 0 means the whole list, any other ID a single record.
			if(id==0) {
				// List of all
				return listAll(query);
			} else {
				// Edit
				return listById(id);
			}
		} else if(method.equalsIgnoreCase("POST")) {
			// The record is read back by the ID returned after the write, not by the incoming id,
			// so an insert answers with its new record.
			int idInserted = updateOrInsert(id, body);
			// return the item LISTED
			return listById(idInserted);
		} else if(method.equalsIgnoreCase("DELETE")) {
			if(id>0) {
				// Read before deleting so the response holds the deleted record; it also throws
				// 404 when the record is absent, so delete is never reached.
				String doneJson = listById(id);					// backup before be gone
				// Delete
				delete(id);
				
				return doneJson;
			} else {
				throw new JsonRenderException(500, "Delete with ID 0");
			}
		} else {
			throw new JsonRenderException(500, "Unknown method");
		}
	}

	
	// ----------------------------------------------------------------------------------------------------------------
	// Protected methods / utils
	// ----------------------------------------------------------------------------------------------------------------

	/**
	 * Init variables from Controller and Classes
	 * @param httpCredentials
	 * @param curRequest
	 * @param sc
	 * @param conn
	 * @throws UserException
	 * @throws TechException
	 * @throws OptiLockException
	 */
	public void runInitClasses(HttpCredentials httpCredentials, HttpServletRequest curRequest, ServletContext sc, Connection conn) throws UserException, TechException, OptiLockException {
		HttpSession curSession = curRequest.getSession();
		
		// Context and Connection
		myOc = (LContext) curSession.getAttribute("TPF_CONTESTO");
		myConn = conn;
		
		// Fetch the properties and put inside LProperties
		myLProps = new LProperties();
		myLProps.load(sc);

		// Load the credentials inside TPF variables
		httpCredentials.loadToTpf(myOc);
		
		// Load the classes
		ClassRunnerLite crl = new ClassRunnerLite();
		crl.init(curRequest, sc, myConn);
		// The user and decoder are read only after the classes have run, because the logon among
		// them puts them in the session.
		crl.runClasses(setupClasses());

		// The user, and the decoder the logon made in the language of the request
		myoU = (LUser) curSession.getAttribute("TPF_USER");
		myoDec = (LDecoder) curSession.getAttribute("TPF_DECODER");
	}


	/**
	 * Init a new PT
	 * @param xverb
	 * @param xpar1
	 * @param query filtering
	 * @return
	 */
	private PagedTransactor initPagedTransactor(String xverb, String xpar1, String query) {
		// Every call rewrites these keys on the same context. DELETE calls listById and then
		// delete in one request, so they must not be left over from the previous call.
		myOc.putS("TPF_VERBO", xverb);								// x_edit / x_list
		myOc.putS("TPF_XPAR1", xpar1);								// D / S / <empty> if x_list

		// Get the transactor
		PagedTransactor myT = getTransactor();
		myT.PTSetEnvironment(myOc, myConn, myoU, myoDec, myLProps);
		// A 9999-row page lets listAll return the whole list in one page; rows past that size are
		// not returned.
		myT.setPageSizeForQuery(9999);

		// Query passed on to the transactor as its filter
		if(query.length()>0) {
			// A non-empty query replaces the xpar1 just set; only listAll passes one.
			myOc.putS("TPF_XPAR1", "WithQuery");
			myOc.putS(myT.getCtxtLabelQuery(), query);
		}

		return myT;
	}
	

	/**
	 * List all
	 * @param query
	 * @return
	 * @throws UserException
	 * @throws TechException
	 * @throws OptiLockException
	 */
	public String listAll(String query) throws UserException, TechException, OptiLockException, JsonRenderException {
		PagedTransactor myT = initPagedTransactor("x_list", "", query);
		myT.PTProcessVerb();

		// LTable with LIST of data
		LTable lt = myOc.getLt(myT.getCtxtLabelLTable());

		// Render it as JSON
		// ArrayList of rows
		List<Map<String,String>> listOfRows = new ArrayList<Map<String,String>>();
		
		for(int r=0; r<lt.numRows(); r++) {
			Map<String,String> oneRow = new HashMap<String,String>();
			for(int c=0; c<lt.nCols(); c++) {
				// Key rule: column 0 is always PK_ID, even on a titled table. Other columns use
				// the column title, or the index if there is no title. Example: an untitled
				// 3-column table gives PK_ID, "1" and "2".
				String key = Integer.toString(c);
				if(lt instanceof LTitledTable) {
					key = ((LTitledTable) lt).getColumnName(c);
				}
				if(c==0) {
					key = PK_ID;
				}
				String value = lt.getS(r,c);
				oneRow.put(key, value);
				
				// Decode
				if(mListTranslator.containsKey(key)) {
					// Adds a sibling entry, e.g. STATE and STATE__DECODED, and keeps the raw value
					// too.
					oneRow.put(key+decodedPostfix, mListTranslator.get(key).decode(value));
				}
			}
			listOfRows.add(oneRow);
		}
		
		// Render as JSON mapper
		String json = GarlevanJsonSerializer.toJson(listOfRows);

		return json;
	}

	
	/**
	 * List by ID
	 * @param recordId
	 * @return
	 * @throws UserException
	 * @throws TechException
	 * @throws OptiLockException
	 * @throws JsonRenderException
	 */
	public String listById(int recordId) throws UserException, TechException, OptiLockException, JsonRenderException {
		PagedTransactor myT = initPagedTransactor("x_edit", ""+recordId, "");
		myT.PTProcessVerb();

		// --> last fetched row in context!

		// Fields inside the current table
		String tPrefix = myT.getTablePrefix();
		
		// Not found ?
		if(myOc.getI(tPrefix+"_"+myT.getPkField())==0) {
			// A PK field of 0 after the fetch means no row was loaded.
			throw new JsonRenderException(404, "Element #"+recordId+" not found");
		}

		// The map with all values string for this table
		// ALPHABETICAL ORDER --> TreeMap!
		Map<String,Object> allSingleValues = new TreeMap<String,Object>();
		
		// The context holds keys of other tables too; only this table's keys are kept. The prefix
		// and the "_" after it are stripped, e.g. prefix FE_CODI with key FE_CODI_EL_FE gives
		// EL_FE.
		for(String nomeCtx: myOc.keySet()) {
			if(nomeCtx.startsWith(tPrefix)) {
				String fldName = nomeCtx.substring(tPrefix.length()+1);
				// Table values are written as arrays of arrays by the LTable serializer and get no
				// decoded sibling.
				if(myOc.get(nomeCtx) instanceof LTable) {
					// MULTIVALUE FIELD
					allSingleValues.put(fldName, myOc.getLt(nomeCtx));
					continue;
				}
				String nValore = myOc.getS(nomeCtx);

				// "Normal fields"
				allSingleValues.put(fldName, nValore);

				// DECODE, if found --> the "shadow" ITEM DECODED
				AnyJsonTranslator tras = getTranslatorFor(fldName);
				// Uses the detail translators (addTranslator), not the list ones.
				if(tras != null) {
					allSingleValues.put(fldName + decodedPostfix, tras.decode(nValore));
				}
			}
		}
		
		// Render as JSON mapper
		String json = GarlevanJsonSerializer.toJson(allSingleValues);

		return json;
	}

	
	/**
	 * Writes the JSON body through the transactor and returns the ID of the written row. Jackson
	 * parse errors surface as IOException, because its exceptions extend it.
	 */
	public int updateOrInsert(int id, String body) throws UserException, TechException, OptiLockException, IOException {
		PagedTransactor myT = initPagedTransactor("x_edit", "S", "");
		
		// Case matters!!
		String tPrefix = myT.getTablePrefix()+"_";			// ex. FE_CODI_
		String pkFld = tPrefix+myT.getPkField();			// ex.  FE_CODI_EL_FE

		// Use Jackson to parse the JSON
		@SuppressWarnings("unchecked")
		Map<String,Object> aMap = GarlevanJsonSerializer.getMapper().readValue(body, Map.class);
		
		// From Object to String Map
		Map<String,String> aSMap = new HashMap<String,String>();
		for(String s: aMap.keySet()) {
			Object value = aMap.get(s);
			// Only strings, numbers and booleans reach the context, e.g. 12.5 becomes "12.5" and
			// true becomes "true". Nulls, arrays and nested objects are dropped.
			if(value instanceof String) {
				aSMap.put(s, (String) value);
			} else if(value instanceof Number || value instanceof Boolean) {
				aSMap.put(s, value.toString());
			}
		}

		// Replace the real fields with the encoded form of the _DECODED fields
		decodeTextItems(aSMap);
		
		
		// 1) Check for Checkers
		for(String fld: mIdCheckers.keySet()) {
			// Fetch value
			String v = aSMap.get(fld);
			// Check
			AnyJsonTranslator ck = mIdCheckers.get(fld);
			// Checkers see the values after encoding; v is null when the body lacks the field. A
			// failure becomes a UserException, which the controller reports as 501.
			try {
				ck.decode(v);
			} catch(JsonRenderException jre) {
				throw new UserException("Field "+fld+" "+jre.toString());
			}
		}

		
		// 2) Put inside context
		for(String s: aSMap.keySet()) {
			if(s.endsWith(decodedPostfix)) continue;			 // do not save the _DECODED fields
			
			String v = aSMap.get(s);
			// Context keys carry the table prefix and are case sensitive.
			myOc.putS(tPrefix+s, v);
		}

		// Set ID if update
		myOc.putI(pkFld, id);
		
		// Write!
		myT.PTProcessVerb();
		
		// The ID of the written row
		int rowId = myOc.getI(pkFld);
		
		// After the write the PK field holds the ID of the row written, so an insert returns its
		// new ID.
		return rowId;
	}
	

	/**
	 * Find fields with _DECODED inside
	 * @param aSMap
	 * @throws OptiLockException 
	 * @throws TechException 
	 * @throws UserException 
	 */
	private void decodeTextItems(Map<String, String> aSMap) throws OptiLockException, TechException, UserException {
		// The keys are collected first, because putting new keys into the map while iterating its
		// keySet would break the iteration.
		List<String> toRemove = new ArrayList<String>();
		
		for(String s: aSMap.keySet()) {
			if(s.endsWith(decodedPostfix)) toRemove.add(s);
		}
		
		// Set their 'true' value on the real fields
		for(String s: toRemove) {
			// Every occurrence of the postfix is removed, e.g. CODE__DECODED becomes CODE. The
			// __DECODED keys stay in the map; the context loop skips them.
			String realF = s.replace(decodedPostfix, "");
			
			// Get the 'decoded' value
			String v = aSMap.get(s);
			
			// Copy the value over the real field
			AnyJsonTranslator trans = getTranslatorFor(realF);
			// With no translator the decoded value is ignored. With one, its encoded form
			// overwrites whatever value the body sent for the real field.
			if(trans != null) {
				try {
					String justCodedV = trans.encode(v);
					aSMap.put(realF, justCodedV);
				} catch(JsonRenderException jre) {
					throw new UserException("Encoding field '"+s+"': "+jre.toString());
				}
			}
		}
	}


	/**
	 * DELETES an element given the ID
	 * @param id
	 * @throws UserException
	 * @throws TechException
	 * @throws OptiLockException
	 */
	public void delete(int id) throws UserException, TechException, OptiLockException {
		PagedTransactor myT = initPagedTransactor("x_edit", "D", "");
		String tPrefix = myT.getTablePrefix()+"_";				// ex. FE_CODI_
		String pkFld = tPrefix+myT.getPkField();				// ex.  FE_CODI_EL_FE
		// The transactor gets the ID both in the PK field and in this _CANCELLARE key.
		String pkCancel = pkFld + "_CANCELLARE";				// ex: AN_PAGA_NUMPAGA_CANCELLARE

		// Put ID inside context
		myOc.putI(pkFld, id);
		myOc.putI(pkCancel, id);
		
		// Write!
		myT.PTProcessVerb();
	}
	
	
	/**
	 * Returns the Decoder of the object requested
	 * @param fieldName
	 * @return
	 */
	public AnyJsonTranslator getTranslatorFor(String fieldName) {
		AnyJsonTranslator trans = null;
		
		if(mTraslators.containsKey(fieldName)) {
			trans = mTraslators.get(fieldName);
			// Setup runs on every lookup so the translator uses the current connection, user and
			// decoder; translators are usually registered before runInitClasses sets them.
			trans.setup(myConn, myoU, myoDec);
		}
		
		return trans;
	}
}
