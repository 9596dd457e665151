package it.garlevan.app.queuemetrics.caricamento.QA.perftracker;

import it.garlevan.app.queuemetrics.liveData.EspressioneAlgebrica;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rule expression based on algebraic expressions
 * 
 * NOTE: overrides the impostaEspr method, so that it is possible to use the notation e.g.: 42 << 100
 * meaning that the passed value must lie between the two parameters.
 * 	Supported operands:
 * 	<<  >>  <=<=  >=>=
 * 	The format is <min> << <max>; any other expression is handled as a plain algebraic expression
 */
public class PTKRuleAlgExpression extends EspressioneAlgebrica {

	private final static int OP_UNKNOWN = 0;
	private final static int OP_INTERNAL_EXCL = 1;
	private final static int OP_INTERNAL_INCL = 2;
	private final static int OP_EXTERNAL_EXCL = 3;
	private final static int OP_EXTERNAL_INCL = 4;

	private	int					param1		= 0;
	private	int					param2		= 0;
	private int					operation	= 0;
	
	/**
	 * Generates the expression in the supported format
	 * @param par1
	 * @param par2
	 * @param bInternal
	 * @param isIncluded
	 * @return
	 */
	public static String generateExpr(int par1, int par2, boolean bInternal, boolean isIncluded) {
		String str = "";
		String incl = (isIncluded) ? "=" : "";
		
		if (bInternal) {
			// For example, (10, 20, true, true) gives "10<=<=20", and (10, 20, false, false) gives
			// "10>>20".
			str = par1 + "<" + incl + "<" + incl + par2;
		}
		else {
			str = par1 + ">" + incl + ">" + incl + par2;
		}
		return str;
	}
	
	@Override
	public void impostaEspr( String sString, double passedX ) throws TechException
	{
	    String o1 = "";
	    String o2 = "";
	    String op = "";
	    
	    // Operands may have leading minus signs and dots. The "<=<=" and ">=>=" alternatives are
	    // tried after "<<" and ">>".
	    Pattern p = Pattern.compile("^\\s*(-*[\\d\\.]+)\\s*(<<|>>|<=<=|>=>=)\\s*(-*[\\d\\.]+)\\s*$", Pattern.CASE_INSENSITIVE);
	    Matcher m = p.matcher(sString);
	    if (m.find()) {
	    	o1=m.group(1);
	        op=m.group(2);
	        o2=m.group(3);
	    } else {
	    	super.impostaEspr(sString,passedX);
	    	return;
	    }
	    
	    if (op.compareTo("<<") == 0) {
	    	this.operation = OP_INTERNAL_EXCL;
	    }
	    else if (op.compareTo("<=<=") == 0) {
	    	this.operation = OP_INTERNAL_INCL;
	    }
	    else if (op.compareTo(">>") == 0) {
	    	this.operation = OP_EXTERNAL_EXCL;
	    }
	    else if (op.compareTo(">=>=") == 0) {
	    	this.operation = OP_EXTERNAL_INCL;
	    }
	    else {
	    	throw new TechException("Operazione '" + op + "' sconosciuta per '" + sString + "'");
	    }
	    
	    // The operands are converted to int, so bounds are compared as whole numbers even when the
	    // text contained a dot.
	    this.param1 = U.cint(o1);
	    this.param2 = U.cint(o2);
	}

	
	@Override
	public boolean withVal( double passedX )
	{
		switch(this.operation) {
		
		// Operation 0 is what remains when the plain expression branch was used in impostaEspr.
		case OP_UNKNOWN:	// a simple algebric expression, presumably
			return super.withVal(passedX);
		
		case OP_INTERNAL_EXCL: // x > param1 and x < param2
			return (this.param1 < passedX && passedX < this.param2);
			
		case OP_INTERNAL_INCL: // x >= param1 and x <= param2
			return (this.param1 <= passedX && passedX <= this.param2);
			
		case OP_EXTERNAL_EXCL: // x < param1 or x > param2
			// Outside the range: with 10>>20, the value 5 matches, while 15 and 20 do not.
			return (passedX < this.param1 || this.param2 < passedX);
			
		case OP_EXTERNAL_INCL: // x <= param1 or x >= param2
			return (passedX <= this.param1 || this.param2 <= passedX);
			
		default: return super.withVal(passedX);
			
		}
	}

}
