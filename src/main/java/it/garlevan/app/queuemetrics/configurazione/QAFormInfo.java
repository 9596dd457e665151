package it.garlevan.app.queuemetrics.configurazione;

import it.garlevan.app.queuemetrics.caricamento.QA.QADepRuleAlgExpression;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.HashMap;

/**
 * Gestisce i dati di uno specifico form del Quality Analyser
 */
public class QAFormInfo {
	public static final int MAX_ITEMS = 130;
	public static final int MAX_SECTIONS = 10;
	public static final int MAX_EXTRASCORE_VALUE = 120;
	LTable ltSectionNames = new LTable();
	LTable ltSectionData = new LTable();
	HashMap<String, HashMap<String, QAAttributeInfo>> hItemsAttributes = new HashMap<String, HashMap<String, QAAttributeInfo>>();
	private String optiLock = "";
	private int formID = 0;
	private String formName = "";
	
	/** Helper class to handle the persistance of the "attribute" behavior */
	  private static class QAAttributeInfo {
	    public String attrVal = "";
	    public int    attrId  = -1;
	    public String optilock = "";
	    private boolean deleted = false; // true if the element needs to be deleted
	    
	    public QAAttributeInfo( String pAttr) {
        attrVal = pAttr;
        // An empty value marks the attribute for deletion on the next save.
        if (attrVal.length() == 0)
          deleted = true;
      }

      public QAAttributeInfo( String pAttr, int pId, String pOpti) {
        attrVal = pAttr; attrId = pId; optilock = pOpti;
        if (attrVal.length() == 0)
          deleted = true;
      }
      
      public boolean deleted() {
        return( deleted);
      }
	  } /* class */

	public final String ATTR_NAME_DEPRULE      = "rule"; // attribute for storing the Dependent Rule
	public final String ATTR_NAME_WEIGHT       = "weight";
	public final String ATTR_NAME_SHORTCUT     = "shortcut";
	public final String ATTR_NAME_EXTRASCORE   = "extrascore";
	public final String ATTR_NAME_NONSCORING   = "nonscoring";

	//accesso ai campi della ltSectionData
	public final int C_SECTION_ID = 0;
	public final int C_SECTION_VAL = 1;
	public final int C_SECTION_CODE = 2;

	//costanti utilizzate nelle operazioni sulle assegnazioni
	public final int ACTION_MOVE_UP = 1000;
	public final int ACTION_MOVE_DOWN = 1001;
	public final int ACTION_MOVE = 1002;
	public final int ACTION_DELETE = 1003;
	public final int ACTION_ADD = 1004;
	
	
	/** Information about sections */
	public static final int SECTION_NAME = 0;
	public static final int ITEMS_IN_SECTION = 1;
	public static final int ITEMS_START_OFFSET = 2;

	/** Information about items */
	public static final int ITEM_CODE = 0;
	public static final int ITEM_DESCRIPTION = 1;
	public static final int ITEM_NATURAL_OFFSET = ITEMS_START_OFFSET;

	/** Information about specific item attributes */
	public static final int ITEMINFO_ITEMCODE = 0;
	public static final int ITEMINFO_VALUETYPE = 1;
	public static final int ITEMINFO_DDRANGES =2;
	public static final int ITEMINFO_WEIGHT = 3;
	public static final int ITEMINFO_SHORTCUT = 4;
	public static final int ITEMINFO_MANDATORY = 5;
	public static final int ITEMINFO_SES_SHORTCUT = 6;
	
	//ltRatings
	public static final int RATINGS_VALUE_COL = 0;
	public static final int RATINGS_LABEL_COL = 1;
	public static final int RATINGS_LABELSHORT_COL = 2;

	/** Set the name of a section (only sequential) */
	public void setName(int secID, String sectionName) {
		ltSectionNames.putS(secID, SECTION_NAME, sectionName);
	}
	
	/** Add an item to a section (only sequential) */
	public void addItem(int secID, String itemName) {
		int offset = getLastRowForSection(secID);
		createNewRow(offset);
		ltSectionData.putI( offset, C_SECTION_ID, secID);
		ltSectionData.putS(offset, C_SECTION_VAL,  itemName);
	}

	/** Return the form name (Loaded by DBLoad) */
	public String getFormName() {
		return formName;
	}
	
	/** Reset the object and loads the data from two LTables */
	public void loadItems(LTable pLtSections, LTable pLtItems) {
		int p = 0;
		String sName = "";
		int sItems = 0;
		String iName = "";

		for (int s = 0; s < pLtSections.numRows(); s++) {
			//prendo la section corrente
			sName = pLtSections.getS(s, SECTION_NAME);
			//numero di items corrispondente alla sezione
			sItems = pLtSections.getI(s, ITEMS_IN_SECTION);
			//setto la sezione
			setName(s, sName);
			//setto i singoli items
			for (int i = 0; i < sItems; i++) {
				//recupero elemento
				iName = pLtItems.getS(p, ITEM_CODE);
				p++;
				//setto l'item
				addItem(s, iName);
			}
		}
	}
	
	/** Returns the data contained into the LTables (Loaded by DBLoad) */
	public LTable getResults() {
		LTable ltAns = new LTable();
		int sID = 0;
		for (int i = 0; i < ltSectionData.numRows(); i++) {
			//ricavo l'id della sezione corrente
			sID = ltSectionData.getI(i, 0);
			//ricavo il nome della sezione corrente
			ltAns.putS(i, C_SECTION_ID, ltSectionNames.getS(sID, SECTION_NAME));
			//ricavo l'id della sectione
			ltAns.putI(i, C_SECTION_VAL, sID);
			//ricavo l'item corrente
			ltAns.putS(i, C_SECTION_CODE, ltSectionData.getS(i, C_SECTION_VAL));
		}
		return ltAns;
	}
	
	/**Get the name of a specific section */
	public String getSectionName(int pN) {
		return ltSectionNames.getS(pN, SECTION_NAME);
	}

	/** Get the number of actually defined sections */
	public int getValidSectionsNumber() {
		return ltSectionNames.numRows();
	}
	
	
	/** Counts the number of VALID sections within current data*/
	public int countValidSections() {
		int sCnt = 0;
		for (int i = 0; i < MAX_SECTIONS; i++)
			if (ltSectionNames.getS(i, SECTION_NAME).length() != 0)
				sCnt++;
			
		return sCnt;
	}
	
	/** Resolve an item to its description contacting the DB */
	public String decodeItemName(Connection pCon, String  pItemCode) throws TechException {
		LTable lt = SQL.selectLt(pCon, "SELECT `item_desc` FROM `qa_forms_items` WHERE `item_code` = '" + SQL.quoteString(pItemCode) + "'");
		// An unknown code is returned unchanged as its own description.
		if (lt.numRows() == 0) return (pItemCode);
		return(lt.getS(0, 0));
	}
	
	/** Return the n-th item related to the specified section */
	public String fetchElement(String pSecName, int pI) {
		int secN = findSectionFromName(pSecName);
		if (secN == -1) return("*#*"); /* no such section found? should not happen */
	
		int p = getFirstRowForExistingSection(secN);
		if (p == -1) return("*#*");
		p = p + pI;
		// The offset can run past the section's items into the next section; this check returns
		// the marker instead of a foreign item.
		if (ltSectionData.getI(p, 0) != secN)
			return "*#*";
		
		return(ltSectionData.getS(p, 1));
	}
	
	/** Returns the specified atttribute for a specific item */
	public String fetchItemAttribute(String pItemCode, String pAttr) {
		if (hItemsAttributes.containsKey(pItemCode)) {
		  // a HashMap inside an HashMap
		  HashMap<String, QAAttributeInfo> hVal = hItemsAttributes.get(pItemCode);
		  if (hVal.containsKey(pAttr)) {
		    return(hVal.get(pAttr).attrVal);
		  }
		}
		return "";
	}

	/** 
	 * @param  pItemCode the item code
	 * @return true if this item is the first item in the current section
	 */
	public boolean isFirstInSection(String pItemCode) {
		int pI = findItem( pItemCode);
		/* item not found? Mark as first */
		if (pI == -1) return(true);
		if (pI == 0) return(true); // no row before, it is first
		if (ltSectionData.getI(pI, 0) != ltSectionData.getI(pI-1, 0)) return(true); // previous row in another section

		return(false);
	}

	/** 
	 * @param  pItemCode the item code
	 * @return true if this item is the last item in the current section
	 */
	public boolean isLastInSection(String pItemCode) {
		int pI = findItem( pItemCode);
		/* item not found? Mark as last */
		if (pI == -1) return(true);
		/* no row after, this is last */
		if (pI >= ltSectionData.numRows()-1) return(true);
		if (ltSectionData.getI(pI, 0) != ltSectionData.getI(pI+1, 0)) return(true); // next row in another section
		return(false);
	}
	
	
	/** Returns a LTable with sections and items names from 
	 * the LTable, returns a LTable with this format:
	 * sectionname_1 - num of items - 0
	 * item description of item associated to sectionname_1 - 1
	 * ....                  - ... 
	 * item description of item associated to sectionname_1 - nitems
	 * @return
	 * @throws TechException 
	 */
	public LTable getSectionsAndItemsNames(Connection pCon) throws TechException{
		String sName = "";
		int sItems = 0;
		String iName = "";
		int p = 0;
		LTable ltAns = new LTable();
		int n = 0;
		
		//per ogni sezione disponibile
		for (int s = 0; s < MAX_SECTIONS; s++) {
			//prendo la section corrente
			sName = getSectionName(s);
				//numero di item associati alla sezione
				sItems = countItemsPerSection(sName);
				//nome della sezione e relativo numero di items
				ltAns.putS(n, SECTION_NAME, sName);
				ltAns.putI(n, ITEMS_IN_SECTION, sItems);
				ltAns.putI(n, ITEMS_START_OFFSET, p);
				n++;
				//se ho items associati alla sezione
				if (sItems > 0) {
					//per ogni item
					for (int i = 0; i < sItems; i++) {
						//recupero elemento
						iName = fetchElement(sName, i);
						//carico l'item name
						ltAns.putS(n, ITEM_CODE, iName);
						ltAns.putS(n, ITEM_DESCRIPTION, decodeItemName(pCon, iName));
						ltAns.putI(n, ITEM_NATURAL_OFFSET, p);
						n++;
						p++;
					}
				}
			}
		return ltAns;
	}

	/**
	 * Returns a LTable with items descriptions associated with the section
	 * specified
	 * @param pInfo
	 * @param sect
	 * @return
	 */
	public static LTable getItemsDescription(LTable pInfo, int sect) {
		LTable work = new LTable();
		int nItems = 0;
		
		//se si cerca qualcosa di fuori dal range dei parametri, ritorno vuoto
		if (sect >= MAX_SECTIONS) return(work);
		
		int p = 0;
		//ottengo l'offset dalla sezione di nostro interesse
		for (int s = 0; s < sect; s++) {
			// Each section block in pInfo is a header row followed by its item rows, so the next
			// header lies item count plus one rows further on. This matches the layout returned by
			// getSectionsAndItemsNames.
			p = p + pInfo.getI(p, ITEMS_IN_SECTION) + 1;
		}
		//ricavo il numero di items associati alla sezione
		nItems = pInfo.getI(p, ITEMS_IN_SECTION);
		
		//per ogni item, lo aggiungo al risultato
		for (int i = p; i < p + nItems; i++) {
			// The plus one skips the section header row.
			work.addLtRow(pInfo, i+1);
		}
		return(work);
	}
	
	/**
	 * Carica i dati relativi al rating liberamente configurabile dall'utente.
	 * @param con
	 * @param pFormID
	 * @return
	 * @throws TechException
	 */
	public static LTable loadRatings(Connection con, int pFormID) throws TechException	{
		LTable ltAns = null;
		int i = 0; // index of rating of interest
		String strSql = "SELECT ";
		
		//per ogni rating utente configurabile (l'ultimo vale sempre 100)
		for (i = 1; i < 4 + 1; i++) {
			// Only the first three ratings are stored; the fourth is always selected as the
			// constant 100, with its label columns still read from the table.
			if (i != 4)		  
				strSql  = strSql + "rating_" + i + ",";
			else strSql = strSql + "100 AS rating_" + i + ","; 
			strSql = strSql + "rating_" + i + "_label" + ",";
			strSql = strSql + "rating_" + i + "_labelshort" + ","; 
		}
		
		//aggiungo anche un alias per la dummy colonna
		ltAns = SQL.selectLt(con, strSql + " 0 as dummy FROM qa_forms WHERE form_id = " + pFormID);
		
		//strutturo i dati come da specifiche
		LTable ltResult = new LTable(); 
		for (i = 0; i < 4; i++)
			for (int h = 0; h< 3; h++)//h = indice del campo value/label/labelshort
				ltResult.putS(i, h, ltAns.getS(0, i * 3 + h));
		return ltResult;
	}
	
	/** Scrive nel context i ratings aggiuntivi */
	public static void persistRatingsInfoInContext(LTable pLtRatingsInfo, LContext pCtx) {
		for(int i = 0; i < pLtRatingsInfo.numRows(); i++) {
			String rLabel = "QAE_r" + (i+1);
			pCtx.putS(rLabel, pLtRatingsInfo.getS(i, 0));
			pCtx.putS(rLabel + "_label", pLtRatingsInfo.getS(i, 1));
			pCtx.putS(rLabel + "_labelshort", pLtRatingsInfo.getS(i, 2));
		}
	}
	
	/** Carica le informazioni sulle additional threshold a partire dal context */
	public static LTable loadRatingsFromContext(LContext pCtx) {
		LTable tmp = new LTable();
		// Always four ratings, matching the four rows written by loadRatings.
		for(int i = 0; i < 4; i++) {
			//Value
			tmp.putS(i, 0, pCtx.getS("QAE_r" + (i+1)));
			//Label
			tmp.putS(i, 1, pCtx.getS("QAE_r" + (i+1) + "_label"));
			//Shortlabel
			tmp.putS(i, 2, pCtx.getS("QAE_r" + (i+1) + "_labelshort"));

		}
		return tmp;
	}	
	
	
	/** Performs a list operation (move, move down, move up, delete, add)
	 * @see ACTION_MOVE_UP, ACTION_MOVE_DOWN, ACTION_MOVE, ACTION_DELETE, ACTION_ADD */
	public void performAction(int pAction, String sectionName, String itemToChange, String rule, String extraScore, String nonScoring) {
		int i1 = -1;

		switch (pAction) {
			case ACTION_ADD:
				// Adding to a section that does not exist yet creates it by name first.
				int sectionIndex = findSectionFromName(sectionName);
				addItem(sectionIndex, itemToChange);
				addItemAttribute(itemToChange, ATTR_NAME_DEPRULE, rule);
				addItemAttribute(itemToChange, ATTR_NAME_EXTRASCORE, extraScore);
				addItemAttribute(itemToChange, ATTR_NAME_NONSCORING, nonScoring);
				break;
			case ACTION_DELETE:
				//cerco questo item
				i1 = findItem(itemToChange);
	      //se lo trovo lo cancello
	      if (i1 > -1) ltSectionData.deleteRow(i1);

				//cancello anche i relativi attributi
				addItemAttribute(itemToChange, ATTR_NAME_DEPRULE, "");
				addItemAttribute(itemToChange, ATTR_NAME_EXTRASCORE, "0");
				addItemAttribute(itemToChange, ATTR_NAME_NONSCORING, "0");
				break;
			case ACTION_MOVE_UP:
				//cerco questo item
				i1 = findItem(itemToChange);
				//e scambio con quello prima di lui
				swapIfSameSection(i1, i1-1);
				break;
			case ACTION_MOVE_DOWN:
				//cerco questo item
				i1 = findItem(itemToChange);
				//e scambio con quello dopo di lui
				swapIfSameSection(i1, i1+1);
				break;
			case ACTION_MOVE:
				//tento di cancellare
				performAction(ACTION_DELETE, sectionName, itemToChange, rule, extraScore, nonScoring);
				//e aggiungo
				performAction(ACTION_ADD, sectionName, itemToChange, rule, extraScore, nonScoring);
				break;
		}
	}	
	
	/** Returns true if the limits that cannot be exceeded are satisfied */
	public boolean limitsEnforced() {
    //controllo che non ci siano più di 10 info relative alle section
	  if (ltSectionNames.numRows() > MAX_SECTIONS) return(false);
	  //controllo che non ci siano più di 130 row nella lt itemData/SectionData
    if (ltSectionData.numRows() > MAX_ITEMS) return(false);
    return(true);
	}
	
	public int countItemsPerSection(int pN) {
		int conta = 0;
		//conto quelli afferenti il section Id di interesse
		for (int i = 0; i < ltSectionData.numRows(); i++) 
			if (ltSectionData.getI(i, 0) == pN) 
				conta++;
		return(conta);
	}

	public int countItemsPerSection(String pNome) {
		return(countItemsPerSection(findSectionFromName(pNome)));
	}
	
	/** Return a LTable waiting for setting into the DB */
	public LTable getResultArray() {
		LTable ltDbSave = new LTable();
		for (int i = 0; i < ltSectionData.numRows(); i++) {
			ltDbSave.putS(i, 0, ltSectionData.getS(i, 1));
		}
		return(ltDbSave);
	}
	
	/** Return true if target element already exists
	 */
	public boolean alreadyPresent(String pItemCode) {
		// An empty code is never reported as present, although empty slots may exist as rows.
		if (pItemCode.length() == 0) return(false);
		return( findItem( pItemCode) > -1);
	}
	
	/** Returns the row index of a specific section opening */
	private int getFirstRowForExistingSection(int pID) {
		int n = 0;
		//recupero il numero di righe
		n = ltSectionData.numRows();
		//se ho laltSectionDataVuota, ritorno zero
		if (n == 0) return(0);
		//altrimenti
		else {
			for(int i = 0; i < n; i++) {
				if (pID == ltSectionData.getI(i, 0))
					return(i);
			}
			return(-1);
		}
	}
	
	/** Returns the row index where to place the next item */
	private int getLastRowForSection(int pID) {
		int n = 0;
		//recupero il numero di righe
		n = ltSectionData.numRows();
		//se ho laltSectionDataVuota, ritorno zero
		if (n == 0) return(0);
		//altrimenti se il pID associato è maggiore o uguale rispetto a quello 
		//correntemente in ultima posizione, ritorno n
		if (ltSectionData.getI(n-1, 0) <= pID) return(n);
		
		//altrimenti 
		for (int i = 0; i < n; i++) {
			//se trovo una sezione più grande rispetto a pID
			if (ltSectionData.getI(i, 0) > pID) {
				//inserisco in questa posizione
				return(i);
			}
		}
		
		return(-1);
	}
		
	/** Creates a new row at position pRowId */
	private void createNewRow(int pRowId) {
		// Inserting inside the table rebuilds it with the rows shifted down by one; the
		// placeholder marks the free row that addItem then overwrites.
		if (pRowId < ltSectionData.numRows()) {
			LTable workLt = new LTable();
			//copio i dati fino alla riga di interesse
			for (int i = 0; i < pRowId; i++)
				workLt.addLtRow(ltSectionData, i);
			//aggiungo la riga di interesse
			workLt.putS(pRowId, 0, "--newrow--");
			//aggiungo la restanti righe
			for (int i = pRowId; i < ltSectionData.numRows(); i++)
				workLt.addLtRow(ltSectionData, i);
			
			//overwrite my list with the new one
			ltSectionData = workLt;
		} else {
			//aggiungo la riga nella posizione corretta
			ltSectionData.putS(pRowId, 0, "--newrow-add--");
		}
	}
	
	/** Returns the row number to which the item coincides */
	private int findItem(String pNome) {
		//cerco nella colonna C_SECTION_VAL
		return(ltSectionData.find(1, pNome));
	}

	private int findSectionFromName(String pNome) {
		int sID = 0;
		sID = ltSectionNames.find( 0, pNome);
		//se la section non risulta definita, la definisco, usando il nome
		//che mi è stato passato
		if (sID == -1) {
			//setto la section
			ltSectionNames.putS( ltSectionNames.numRows(), 0, pNome);
			//provo a recuperare l'indice
			sID = ltSectionNames.find( 0, pNome);
		}
		return(sID);
	}
	
	/** solo se sono nella stessa sezione, scambio gli items */
	private void swapIfSameSection(int pId1, int pId2) {
		//se _id1 o _id2 non sono coerenti, ritorno
		if (pId1 < 0) return;
		if (pId2 < 0) return;
		
		//vedo se _id1 e _id2 hanno lo stesso rdSectionId
		if (ltSectionData.getI(pId1, C_SECTION_ID) != ltSectionData.getI(pId2, C_SECTION_ID)) return;
		
		//se sono qui scambio i due campi
		String buffer = ltSectionData.getS(pId1, C_SECTION_VAL);
		ltSectionData.putS(pId1, C_SECTION_VAL, ltSectionData.getS(pId2, C_SECTION_VAL));
		ltSectionData.putS(pId2, C_SECTION_VAL, buffer);
	}
	
	/** Returns the section_1, section_2,... section_10 fields, comma separated */
	private String buildSectionFields() {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= MAX_SECTIONS; i++)
			sb. append( " `section_").append( i).append( "`, ");
		
		return( sb.toString());
	}

	/** Returns the section_1_len, section_2_len,... section_10_len fields, comma separated */
	private String buildSectionLengthFields() {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= MAX_SECTIONS; i++)
			sb. append( " `section_").append( i).append( "_len`, ");
		
		return( sb.toString());
	}

	/** Loads data from the database */
	public void DBLoad(Connection pConn, int pFormID) throws TechException {
		int i =0;
		
		// collect currently supported form ID
		formID = pFormID;
		
		//recupero le informazioni relative al form (section come oggetti in field list)
		LTable ltInfoForm = SQL.selectLt( pConn,
		   		"SELECT `nome_form`, `seckey_input`, `seckey_report`, `is_locked`, " +
		        " rating_1, rating_2, rating_3, " +
		   		buildSectionFields() + buildSectionLengthFields() + "  sys_optilock " +
		   		" FROM `qa_forms` WHERE `form_id`= '" + pFormID + "'");
		
		//carico i codici degli items del form
		StringBuilder sb = new StringBuilder();
		sb.append( "SELECT ");
		i = 0;
		// Emits item_1 to item_129 each followed by a comma, then item_130 alone, so the list has
		// no trailing comma before FROM.
		while (i < MAX_ITEMS-1) {
			sb.append( " `item_").append( ++i).append( "`, ");
		}
		sb.append( " `item_").append( i+1).append( "`");
		
		sb.append( " FROM `qa_forms` WHERE `form_id` = '").append( pFormID).append( "'");  
		LTable ltExistingItems = SQL.selectLt( pConn, sb.toString());
		
		// split form info data
		LTable ltSections = new LTable();
		for (i = 0; i < MAX_SECTIONS; i++) {
			//recupero il nome della sezione di interesse
			ltSections.putS(i, 0, ltInfoForm.getS(0, 7+i));
			//recupero il numero di items associati
			ltSections.putI(i, 1, ltInfoForm.getI(0, 17+i));
		}
		
		//recupero tutti gli items
		LTable ltItems = new LTable();
		for (i = 0; i < MAX_ITEMS; i++)
			ltItems.putS(i, 0, ltExistingItems.getS(0, i));
		
		//recupero il nome del form
		formName = ltInfoForm.getS(0, 0);

		// insert items into objects representation
		loadItems( ltSections, ltItems);
		
		//carico gli attributi degli items
		loadItemsAttributes( pConn); 
		// Column 27 follows the ten section names and ten lengths; it is the lock value a later
		// DBSave is compared against.
		optiLock = ltInfoForm.getS(0, 27);
	}
	
	/** Saves data into the database, using the user as owner */
	public void DBSave(Connection pConn, LUser user, int pFormID, String pOptiLock) throws TechException, OptiLockException {
		//salvataggio sezioni
		String strSql = "UPDATE qa_forms SET ";
		
		//per ogni sezione definita
		for (int i = 0; i < MAX_SECTIONS; i++) {
			strSql += "section_" + (i + 1) + "_len" + " = " +
			"'" + countItemsPerSection(getSectionName(i)) + "', ";
		}
		
		//aggiungo i rimanenti items (se ve ne sono)
		LTable ltRes = getResultArray();
		// All MAX_ITEMS columns are always written; item slots past the current count are written
		// as whatever getS returns for a missing row.
		for (int i = 0; i < MAX_ITEMS; i++) {
			strSql = strSql + "item_" + (i + 1) + " = " +
			"'" + SQL.quoteString(ltRes.getS(i, 0)) + "', ";
		}
		

		// The update runs against the caller's lock value; the attributes are saved only after the
		// form row update has gone through.
		SQL.updateSql( pConn, strSql + " #UPD_FIELDS#  WHERE form_id = '" + pFormID + "' AND #OPTILOCK#", user, pOptiLock);
		// need to fill in now the attributes
		saveItemsAttributes(pConn, user, pFormID);
	}

	public String getOptiLock() { return(optiLock); }
	
	/** 
	 * Returns a LTable with all infos related to the items within this form 
	 * @param pCon
	 * @return
	 * @throws TechException
	 */
	public LTable loadItemsInfo(Connection pCon) throws TechException{
		LTable ltItemsInfo = new LTable();
		LTable tmp;
		int itemsPerQuery = 42;
		
		// one row per chunk of items
		for (int i = 1; i < MAX_ITEMS; i+= itemsPerQuery) {
			tmp = loadItemsInfo_chunk(pCon, i, i+itemsPerQuery-1);
			ltItemsInfo.concat(tmp);
		}
		
		return ltItemsInfo;
	}

	/**
	 * Returns the info
	 * @param pInfo
	 * @param pItemNumber
	 * @param pItemInfoType
	 * @return
	 */
	public static String retrieveItemInfo(LTable pInfo, int pItemNumber, int pItemInfoType) {
		// Seven columns per item, in the order of the ITEMINFO_* constants and of the select list
		// built in loadItemsInfo_chunk; the two must change together.
		int n = 7;
		int pos = pItemNumber * n + pItemInfoType;
		int nItemsPerQuery = 42;
		// Chunks start at items 1, 43, 85 and 127, so a result row holds up to 42 items of 7
		// columns each. Example: item 50 with type 3 gives 50*7+3 = 353, minus 42*7*1 = 294, which
		// is column 59 of row 1.
		pos = pos - (nItemsPerQuery * n)*(pItemNumber / nItemsPerQuery);
		return(pInfo.getS(pItemNumber / nItemsPerQuery, pos));
	}
	
	/**
	 * @param pCon
	 * @param pStart
	 * @param pEnd
	 * @return
	 * @throws TechException
	 */
	private LTable loadItemsInfo_chunk(Connection pCon, int pStart, int pEnd) throws TechException {
		//preparo la query partendo dall'ipotesi di avere delle info oggetto
		String info = "";
		String joins = "";
		
		//non oltre l'ultimo item
		if (pEnd > MAX_ITEMS) pEnd = MAX_ITEMS;
		
		for (int i = pStart; i <= pEnd; i++) {
			info += "I" + i + ".item_code, "
				+ "I" + i + ".valuetype, "
				+ "I" + i + ".ddranges, "
				+ "I" + i + ".weight, "
				+ "I" + i + ".shortcut, "
				+ "I" + i + ".mandatory, "
				+ "I" + i + ".ses_shortcut, ";
			joins += "LEFT JOIN qa_forms_items AS I" + i + " ON F.item_" + i + " = I" + i + ".item_code ";
		}
		
		//e per finire preparo il cursore
		String str = "SELECT " + info + "F.form_id AS DUMMY FROM qa_forms AS F " + 
		       joins + " WHERE form_id='" + formID + "'";
		return SQL.selectLt(pCon, str);
	}

	/** Loads data related to items additional attributes */
	private void loadItemsAttributes(Connection pConn) throws TechException {
		String iName = "";
		
		//leggo lo stato di tutti gli item, tranne quelli non qualificati
		for (int i = 0; i < ltSectionData.numRows(); i++) {
			iName = ltSectionData.getS(i, 1);
			// Empty item slots have no attributes to load.
			if (iName.length() == 0) continue;
			loadItemAttributes(iName, formID, pConn);
		}
	}
	
	/** Load all the attributes of a single item, stored in the local hashmap. */
	private void loadItemAttributes(String pIName, int pFormID, Connection pConn) throws TechException {
	  LTable ltItem = SQL.selectLt(pConn, "SELECT attr_type, attr_value, " +
	        		"attribute_id, sys_optilock " +
	        		" FROM qa_forms_items_attr " +
	        		" WHERE item_code = '" + SQL.quoteString(pIName) + "' " +
	        		" AND form_id = " + formID);
	  // Items without stored attributes get no map entry at all.
	  if (ltItem.numRows() == 0) return;
	  HashMap<String, QAAttributeInfo> newHastTable = new HashMap<String, QAAttributeInfo>();
	  for(int j = 0; j < ltItem.numRows(); j++) {
      newHastTable.put(ltItem.getS(j, 0), new QAAttributeInfo( ltItem.getS(j, 1), ltItem.getI(j, 2), ltItem.getS(j, 3)));
    }
	  hItemsAttributes.put(pIName,newHastTable);
  }
	
	/** Save data related to additional attributes */
	private void saveItemsAttributes(Connection pConn, LUser pUser, int pFormID) throws TechException, OptiLockException {
	  for(String itemCode : hItemsAttributes.keySet()) {
      HashMap<String, QAAttributeInfo> hVal = hItemsAttributes.get(itemCode);
      for(String attrType : hVal.keySet()) {
        QAAttributeInfo attrInfo = hVal.get(attrType);
        // An attribute added in memory has no ID yet, so an existing row for the same item, form
        // and type is looked up first to avoid inserting a duplicate.
        if (attrInfo.attrId == -1) {
          //	verifico se il record esiste già
          LTable ltCtrl = SQL.selectLt(pConn, "SELECT attribute_id, sys_optilock " +
                " FROM qa_forms_items_attr " +
                " WHERE item_code = '" + SQL.quoteString(itemCode) + "' " +
                " AND form_id = " + pFormID +
                " AND attr_type = '" + SQL.quoteString(attrType) + "'");
          //se il record esiste già, recupero attribute_id e optilock
          if (ltCtrl.getI(0, 0) != 0) {
            attrInfo.attrId = ltCtrl.getI(0, 0);
            attrInfo.optilock = ltCtrl.getS(0, 1);
          }
        }
        
        // add a new record if it does not exist
        if (attrInfo.attrId == -1) {
          //non ho dati, allora eseguo la insert
          if (!attrInfo.deleted()) {
            //record non presente, allora lo aggiungo
            attrInfo.attrId = U.cint(SQL.insertSql(pConn, "INSERT INTO `qa_forms_items_attr` " +
                  "(`attribute_id`, `form_id`, `item_code`, `attr_type`, `attr_value`, " +
                  "#INS_COLS#) VALUES " +
                  "(NULL, '" + pFormID + "', '" + SQL.quoteString(itemCode) + "'," +
                  " '" + SQL.quoteString(attrType) + "', " +
                  "'" + SQL.quoteString(attrInfo.attrVal) + "'," +
                  "#INS_VALS#)", pUser));
          }
        } else {
          // if already existing and not deleted, update value
          if (!attrInfo.deleted()) {
            SQL.updateSql(pConn, "UPDATE `qa_forms_items_attr` " +
                  "SET `attr_value` = '" + SQL.quoteString(attrInfo.attrVal) + "' , #UPD_FIELDS# " +
                  "WHERE `attribute_id` = " + attrInfo.attrId + " AND #OPTILOCK#", pUser, attrInfo.optilock); 
          } else {
            // empty value deletes the existing record
            SQL.execSql(pConn, "DELETE FROM `qa_forms_items_attr` " +
                  "WHERE `attribute_id` = " + attrInfo.attrId);
          }
        }
      }
    }
	}
	
	/** 
	 * Dynamically generate a table of attributes. STring param (if not empty) 
   * represent a filter to limit to only ONE type of attribute.
	 * @param pFilter
	 * @return
	 */
	public LTable serializeItemsAttributes(String pFilter) {
	  LTable rdOut = new LTable();
	  
	  for(String itemCode : hItemsAttributes.keySet()) {
	    HashMap<String, QAAttributeInfo> hVal = hItemsAttributes.get(itemCode);
	    for(String attrType : hVal.keySet()) {
	      // skip non-requested attributes
	      if ((pFilter.length() == 0) || 
	          (pFilter.compareToIgnoreCase(attrType) == 0)) {
	        QAAttributeInfo attrInfo = hVal.get(attrType);
          int n = rdOut.numRows();
          rdOut.putS(n, 0, itemCode);
          rdOut.putS(n, 1, attrType);
          rdOut.putS(n, 2, attrInfo.attrVal);
	      }
	    }
	  }
	  return(rdOut);
	}

	/** Load a table of attributes into the internal hash following the filter specified */
	public void loadItemsAttributes( LTable pOutTable, String pFilter) { 
	  for (int n=0; n < pOutTable.numRows(); n++) {
	    String itemCode = pOutTable.getS(n, 0);
	    String attrType = pOutTable.getS(n, 1);
	    if ((pFilter.length() == 0) || 
          (pFilter.compareToIgnoreCase(attrType) == 0)) {
	      
	      String attrValue = pOutTable.getS(n, 2);
  	    HashMap<String, QAAttributeInfo> targetAtribs = null;
  	    if (hItemsAttributes.containsKey( itemCode)) {
  	      targetAtribs = hItemsAttributes.get(itemCode);
  	    } 
   
  	    if (targetAtribs == null) {
  	      targetAtribs = new HashMap<String, QAAttributeInfo>();
  	      hItemsAttributes.put( itemCode, targetAtribs);
  	    }
  	    
  	    // Attributes loaded here carry no ID or lock, so the next save looks them up again before
  	    // inserting.
  	    targetAtribs.put(attrType, new QAAttributeInfo( attrValue));
	    }
	  }
	}
	
	/** Set a specific item attribute */
	private void addItemAttribute(String pItemCode, String pAttr, String pVal) {
	  if (hItemsAttributes.containsKey(pItemCode)) {
	    // a HashMap inside an HashMap
	    HashMap<String, QAAttributeInfo> hVal = hItemsAttributes.get(pItemCode);
	    hVal.put(pAttr, new QAAttributeInfo( pVal));
	  } else {
	    HashMap<String, QAAttributeInfo> hVal = new HashMap<String, QAAttributeInfo>();
      hVal.put(pAttr, new QAAttributeInfo( pVal));
      hItemsAttributes.put(pItemCode, hVal);
	  }
	}

	/** Check the dependent rule consistency, triggers an UserException if one is found */
	public boolean checkDependentRules() throws TechException, UserException {
	  for(String itemCode : hItemsAttributes.keySet()) {
	    HashMap<String, QAAttributeInfo> hVal = hItemsAttributes.get(itemCode);
	    // no dependent rule? go next
	    if (!hVal.containsKey( ATTR_NAME_DEPRULE)) continue; // go next
      QAAttributeInfo attrDepr = hVal.get( ATTR_NAME_DEPRULE);
      // skip all deleted elements
      if (attrDepr.deleted()) continue; // go next
      String pivotOfSelf = attrDepr.attrVal;

      // check if it respects the syntax
      QADepRuleAlgExpression qParser = new QADepRuleAlgExpression();
      try { qParser.impostaEspr( pivotOfSelf, 0); } 
        catch(TechException t) { throw new UserException( t.toString());  }
      // check the item code token unicity
      String storedItemCode = qParser.getItemCodeToken();
      // A rule must name another item that has attributes in this form and is not the item itself.
      if (storedItemCode.length() == 0) throw new UserException("No valid pivot token found in the rule " +
          pivotOfSelf);
      // check the pivot of pivot reference. Is it present?
      if (!hItemsAttributes.containsKey( storedItemCode)) 
        throw new UserException("The pivot token specified in the rule " +
          pivotOfSelf + " does not exists");
      // check the relation pivot of self != pivot of pivot
      if (storedItemCode.compareToIgnoreCase(itemCode) == 0) 
        throw new UserException("The rule " + pivotOfSelf + " is self referencing.");
	  }
	  
	  return(true);
	}	
}
