package it.garlevan.app.queuemetrics.liveData;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Motore per la valutazione di elementi algebrici di tipo semplice.
 * Questo elemento puo' partire da stringhe del tipo ">10" o "<90" o
 * "=95" e valutare espressioni numeriche. Una volta decodificata la
 * stringa di partenza, il motore possiede un solo metodo pubblico, 
 * withVal(double) che, dato un valore, consente di determinare
 * se il valore indicato rende vera l'affermazione da cui si e'
 * partiti.
 */
public class EspressioneAlgebrica {

	
	public final static int OPER_NULLA = 0;
	public final static int OPER_EQ = 1;
	public final static int OPER_GT = 2;
	public final static int OPER_GTE = 3;
	public final static int OPER_LT = 4;
	public final static int OPER_LTE = 5;	
	
	/**
	 * Starts as OPER_NULLA, so withVal returns false until impostaEspr has parsed an expression.
	 */
	int operazione = 0;
	double valoreInterno = 0.0;	

	public void impostaEspr ( String expr, int max ) throws TechException {
		impostaEspr ( expr, (double) max );
	}
	
	
	
	public void impostaEspr ( String expr, double max ) throws TechException {
		String opZ = "";
		String valoreZ = "";
		boolean percentuale = false;
		
		// A blank expression is not an error; it turns off matching so that withVal always answers
		// false.
		if ( expr.trim().length() == 0 ) {
			operazione = EspressioneAlgebrica.OPER_NULLA;
			return;
		}
		
		// vanno bene ">10; >10.00; >= 20,22 -> sostituisco le virgole con i punti		
		String q_expr = U.subst(expr, ",", ".");
		
		// START - Determiniamo come e cosa deve valere il numero
		// Possiamo immaginare che vada, oltre che ovviamente benissimo
		// >100 e <90, anche <90%, >= 23%
		String pattern = "^\\s*([<>=]+)\\s*(-*[\\d\\.]+)\\s*$";
		String patternPerc = "^\\s*([<>=]+)\\s*([\\d\\.]+)\\s*%\\s*$";
		
		Pattern r = Pattern.compile ( pattern, Pattern.CASE_INSENSITIVE );
		Matcher m = r.matcher( q_expr );
		// The plain pattern is tried first; the percent pattern is tried only when it fails.
		if ( m.find() ) {
			opZ = m.group(1);
			valoreZ = m.group(2);
		} else {
			r = Pattern.compile ( patternPerc, Pattern.CASE_INSENSITIVE );
			m = r.matcher( q_expr );			
			if ( m.find() ) {
				opZ = m.group(1);
				valoreZ = m.group(2);
				percentuale = true;
			} else {
				throw new TechException( "Formato sconosciuto per '" + q_expr + "'" );
			}
				
		}
		
		
		// Abbiamo individuato OP e VALORE. Mettiamo il valore nella variabile giusta
		if ( opZ.equalsIgnoreCase(">") ) {
			operazione = EspressioneAlgebrica.OPER_GT;
		} else if ( opZ.equalsIgnoreCase(">=") ) {
			operazione = EspressioneAlgebrica.OPER_GTE;
		} else if ( opZ.equalsIgnoreCase("<") ) {
			operazione = EspressioneAlgebrica.OPER_LT;
		} else if ( opZ.equalsIgnoreCase("<=") ) {
			operazione = EspressioneAlgebrica.OPER_LTE;	
		} else if ( opZ.equalsIgnoreCase("=") ) {
			operazione = EspressioneAlgebrica.OPER_EQ;				
		} else {
			throw new TechException( "Operazione '" + opZ + "' sconosciuta per '" + q_expr + "'" );
		}
		
		try {
			// The value group also allows strings such as "1.2.3" or "-", which pass the pattern
			// and fail here.
			valoreInterno = Double.parseDouble ( valoreZ );
		} catch ( NumberFormatException e ) {
			throw new TechException( "Formato numero sconosciuto in '" + valoreZ + "' per '" + q_expr + "'" );
		}
		
		// Se e' percentuale, abbiamo bisogno di capire quanto fa rispetto al valore "max"
		if ( percentuale ) {
			// A percentage is converted to an absolute value against max, e.g. ">=20%" with max 50
			// gives a threshold of 10.
			valoreInterno = (max * (valoreInterno/100));
		}
		
		
	}
	
	
	
	
	public boolean withVal ( int alfa ) {
		return withVal ( (double) alfa );
	}
	
	
	
	/**
	 * Permette di determinare se l'espressione algebrica impostata (es. "<50", ">=10") ottiene un valore "true" 
	 * a fronte di un valore dato. Nell'esempio prima ipotizzato, e' ovvio che se il valore ricevuto e' "30" 
	 * allora l'espressione e' "vera", mentre se il valore ricevuto e' "58" allora l'espressione non e' vera.
	 * @param alfa
	 * @return
	 */
	public boolean withVal ( double alfa ) {

		switch ( operazione ) {

		case OPER_NULLA:
			return false;

		case OPER_EQ:
			// Equality uses a tolerance of 1e-7, so float rounding in a computed value still
			// counts as equal.
			return ( Math.abs ( alfa - valoreInterno ) < 0.0000001 );

		case OPER_GT:
			return ( alfa > valoreInterno );

		case OPER_GTE:
			return ( alfa >= valoreInterno );
	
		case OPER_LT:
			return ( alfa < valoreInterno );
	
		case OPER_LTE:
			return ( alfa <= valoreInterno );
			
		}
		
		return false;
	}

}
