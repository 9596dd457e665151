package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

import java.util.Arrays;
import java.util.List;

/**
 * Renders a table cell holding an expand icon whose click calls the page's groupBy with the method
 * name and the URL-encoded key, plus an optional second key.
 */
public class GroupingDecor implements TpfCellDecoratorInterface {
	
	// column of keys
	private int keyColumnIndex = 0;
	// column position of the second key (not always used)
	private int key2ColumnIndex = -1;
	private String fullMethodName = "";

	// regex to be used when group by requires an empty string

    private final String EMPTY_REGEX = "^$";
	private final List<String> EMPTY_VALUE_METHODS = Arrays.asList("KoDO.DnisKo","OkDO.DnisOk","OutcomesDO.CallResByOutcome");


	public GroupingDecor(String fullMethodName, int keyColumnIndex) {
		this.fullMethodName = fullMethodName;
		this.keyColumnIndex = keyColumnIndex;
	}
	
	public GroupingDecor(String fullMethodName, int keyColumnIndex, int key2ColumnIndex) {
		this.fullMethodName = fullMethodName;
		this.keyColumnIndex = keyColumnIndex;
		this.key2ColumnIndex = key2ColumnIndex;
	}
	
	@Override
	public String decorate(LTable listSmartTable, int i, int j, String cellWidth) throws TechException {
		String keyValue = listSmartTable.getS(i, keyColumnIndex);
		String keyValue2 = null;
		if (key2ColumnIndex != -1) {
			keyValue2 = listSmartTable.getS(i, key2ColumnIndex);
		};
		
		// Normalised on every call and stored back into the field, so the later equals checks run
		// on the value Str.s returns.
		fullMethodName = Str.s(fullMethodName);
		
		boolean dataFlag = true;

		// substitute notFound with the special search string "^$" (empty)

		if (keyValue.equalsIgnoreCase("-")) { keyValue = EMPTY_REGEX; }

		// For this method the first row is always grouped by the empty-string regex, whatever its
		// key column holds.
		if (fullMethodName.equals("KoDO.DnisOkKo") && i==0) { keyValue = EMPTY_REGEX; }
				
		// if no key is found, we disable new searches

		if (keyValue.isEmpty()) {
			// Only the listed methods treat an empty key as a searchable empty value; any other
			// method gets an empty cell with no link.
			if (Str.isAny(fullMethodName,EMPTY_VALUE_METHODS)){
				keyValue = EMPTY_REGEX;
			} else {
				dataFlag = false;
			}
		}
		
		// substitute notFound in key2 with the empty search string
		if (keyValue2 != null) 
			if (keyValue2.equalsIgnoreCase("-")) { 
				keyValue2 = EMPTY_REGEX; 
			}
		
		String click;
		if (!dataFlag) {
			click = "";
		}else{
// see if we need to use key2 or not
			String key2JScallPar;
			if (keyValue2 != null) {
				key2JScallPar = Str.str(", '",Str.urlencode(keyValue2),"'");
			} else {
				key2JScallPar = "";
			}; 
			// Each key is URL-encoded before it goes inside the single-quoted JavaScript
			// arguments. The second argument is added only when a second key column was
			// configured.
			click = Str.str("<a class=\"garlevan-icon\" href=\"javascript:groupBy('",fullMethodName,"', '",Str.urlencode(keyValue),"'",key2JScallPar,")\"",
					" garlevan-icon=\"expand\" />");
		};
		
		return Str.str("  <td class='stData' style='width: ",cellWidth,";' align=center> ",click," </td>");
	}
}
