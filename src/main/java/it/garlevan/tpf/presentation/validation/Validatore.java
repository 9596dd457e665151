package it.garlevan.tpf.presentation.validation;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

public class Validatore {

	/**
	 * Reads year, month and day from the keys data+"_aa", "_mm" and "_gg". Any impossible date
	 * throws UserException(msg).
	 */
	public static void validaData(LContext ctx, String data, String msg) throws UserException {
		int aa = U.cint(ctx.getS(data+"_aa"));
		int mm = U.cint(ctx.getS(data+"_mm"));
		int gg = U.cint(ctx.getS(data+"_gg"));
		if (aa <= 0 || mm <= 0 || mm > 12 || gg <= 0 ) {
			throw new UserException(msg); 
		}
		if ((mm== 4 || mm== 6 || mm== 9 || mm ==11) && gg > 30) {
			throw new UserException(msg);
		}
		// Gregorian leap rule: 1900 is not a leap year, so 29 February is rejected; 2000 is a leap
		// year.
		if (mm== 2 && (aa % 4 != 0 || (aa % 100 == 0 && aa % 400 != 0)) && gg > 28) {
			throw new UserException(msg);
		}			
		// Only years divisible by 4 reach here with month 2 and day 29 allowed. Century non-leap
		// years were already rejected above.
		if ((mm== 2 && aa % 4 == 0) && gg > 29) {
			throw new UserException(msg);
		}
		if (gg > 31) {
			throw new UserException(msg);
		}
	}
	
	public static void validaCF(LContext ctx, String cf) throws UserException {
		String msg = ControllaCF(ctx.getS(cf));
		if (msg.length() > 0) {
			throw new UserException(msg);
		}		
	}
	public static void validaPI(LContext ctx, String pi) throws UserException {
		String msg = ControllaPIVA(ctx.getS(pi));
		if (msg.length() > 0) {
			throw new UserException(msg);
		}		
	}
	
	/**
	 * Returns "" when the input is empty or valid, otherwise an Italian message. The callers throw
	 * only on a non-empty result.
	 */
	private static String ControllaCF(String codfis) {
		int[] pari      = {1, 0, 5, 7, 9, 13, 15, 17, 19, 21, 2, 4, 18, 20, 11, 3, 6, 8, 12, 14, 16, 10, 22, 25, 24, 23};
		// Se il campo è vuoto esce con segnalazione assenza messaggi di errore
		if (codfis.isEmpty()) {
			return "";
		}
		// Controllo che sia lungo esattamente 16 caratteri
		int cbLen = codfis.length();
		
		if (cbLen != 16) {
			return "La lunghezza del codice fiscale non è corretta: il codice fiscale deve essere lungo esattamente 16 caratteri.";			
		}
		
		// Upper-casing before the charset check lets lowercase input pass.
		codfis = codfis.toUpperCase();
		for(int i = 0; i < 16; i++){
			char c= codfis.charAt(i);
			if((c < '0' || c > '9') && (c < 'A' || c > 'Z')) {
				return "Il codice fiscale contiene caratteri non validi: i soli caratteri validi sono le lettere e le cifre.";
			}
		}
		// Procede ai successivi controlli...
		int s = 0;        
		// Somma i dispari 
		for(int i = 1; i <= 13; i+=2){
			char c= codfis.charAt(i);
			if(c >= '0' && c <= '9') {
				s += c - '0';       // ==>  Le cifre si sommano sui valori numerici
			}
			else {
				s += c - 'A';       // ==>  Le lettere si sommano sui valori alfabetici
			}
		}
		// Somma i pari
		for(int i = 0; i <= 14; i+=2){
			char c= codfis.charAt(i);
			if(c >= '0' && c <= '9') {
				// A digit at an even index maps to the letter at the same offset ('0' to 'A'), so
				// one table serves both.
				c= (char) (c - '0' + 'A');      //==>  I valori "numerici" in posizione pari sono utilizzati alfabeticamente
			}
			s += pari[(int)c-'A'];
		}
		// Verifica con check tramite modulo 26
		if ((s % 26) + 'A' != codfis.charAt(15)) {
			return "Il codice fiscale non è corretto: il codice di controllo non corrisponde.";
		}
		// Non sono stati rilevati errori
		return "";
	}

	private static String ControllaPIVA(String pi) {
		// Se il campo è vuoto esce con segnalazione assenza messaggi di errore
		if (pi.isEmpty()) {
			return "";
		}        

		// Controllo che sia lungo esattamente 11 caratteri
		if (pi.length() != 11) {
			return "La lunghezza della partita IVA non è corretta: la partita IVA deve essere lunga esattamente 11 caratteri.";
		}

		// Controllo che siano solo cifre
		for(int i = 0; i < 11; i++){
			if(pi.charAt(i)< '0' || pi.charAt(i)>'9'){
				return "La partita IVA contiene caratteri non ammessi: la partita IVA deve contenere solo cifre. ";
			}
		}

		int s = 0;
		// somma delle cifre di posto dispari
		for(int i = 0; i <= 9; i+= 2){
			s += pi.charAt(i) - '0';
		}
		// somma delle cifre di posto pari raddoppiate (con eventuale check sulla cifra delle decine)
		for(int i = 1; i <= 9; i+= 2){
			// A doubled digit above 9 is reduced by 9: 7 doubles to 14 and becomes 5.
			int c2 = 2 *(pi.charAt(i) - '0');
			if(c2 > 9) c2 = c2 - 9;
			s += c2;
		}
		// determinazione della cifra di controllo e confronto con quella fornita
		if((10 - s%10) % 10 !=  pi.charAt(10) - '0') {
			return "La partita IVA non è valida: il codice di controllo non corrisponde.";
		}

		return "";		// Alla fine tutto è risultato regolare
	}



	/** 
	 * Calcola un carattere pseudo-CIN a partire dall'indice passato in ingresso (sia cifre che caratteri)
	 * Ritorna in pratica il carattere ASCII (!!!) relativo al calcolo 
	 */
	public static String computaPseudoCIN(String input) {
		int idx= 0;
		String input_uppercase = input.toUpperCase();
		for (int i = 0; i < input_uppercase.length(); i++) {
			// Weights cycle 1..9 by position, and reducing at each step keeps idx bounded. Input
			// is upper-cased first, so case does not change the result, which is always a letter
			// A-Z.
			idx = (idx + input_uppercase.charAt(i) * (i % 9 + 1)) % 10371;
		}
		return ""+(char)(idx % 26 + 'A');
	}



	/**
	 * Stampa la stringa in esadecimale, a gruppi di 4 caratteri separati da "-".
	 */
	public static String stampaStringaHex(String in) {
		return stampaStringaHex(in, 4, "-");
	}

	/**
	 * Stampante di stringa esadecimale, parametrico.
	 */
	public static String stampaStringaHex(String in, int rawsize, String sepString) {
		int i= 0;
		StringBuilder result= new StringBuilder();
		for (i = 0; i < in.length(); i++) {
			// A separator goes before every rawsize-th char except the first: "ABCDE" gives
			// "41424344-45".
			if (i % rawsize == 0 && result.length() > 0) {
				result.append(sepString);
			}    
			char c= in.charAt(i);
			if (c > 16) {
				result.append(Integer.toHexString((int)c).toUpperCase());
			}
			else {
				result.append('0').append(Integer.toHexString((int)c).toUpperCase());
			}
		}   
		return result.toString();
	}
	/**
	 * Decodifica una stringa esadecimale, ignorando i separatori "-".
	 */
	public static String leggiStringaHex(String in) throws TechException {
		StringBuilder result= new StringBuilder();
		String part= "";
		try {
			for (int i= 0; i < in.length(); i++) {
				char c= in.charAt(i);
				if (c != '-') {
					part += c;
					// Each pair of non-'-' hex digits becomes one char, and a trailing single
					// digit is dropped. Parse errors surface as TechException.
					if ((part.length() == 2)) {
						char nuovo= (char) Integer.parseInt(part, 16);
						result.append(nuovo);
						part= "";
					}
				}
			}
		}
		catch (Exception e) {
			throw new TechException("Errore nella decodifica stringa esadecimale");
		}

		return result.toString();
	}



	//Codice di autorizzazione alle compensazioni ...
	public static String getAuthCode(String authcode, String cit,  String convenzione) {
		//Trucchiamo un po...
		String prov= "";
		String cod= "";
		// Ritorna sempre lo stesso codice, indipendentemente dai parametri
		return stampaStringaHex("832873279137291798iiuoiooi709213980");
	}

	//Codice di autorizzazione alle compensazioni ... (i campi vuoti diventano '-')
	public static String getAuthCode(String key, String prov, String centro, String prodotto, String authcode) {
		if (centro.isEmpty() == true) centro= "-";
		if (prov.isEmpty() == true) prov= "-";
		if (prodotto.isEmpty() == true) prodotto= "-";
		return getAuthCode(key, centro + "#" + prodotto + "#" + prov, authcode);
	}

}
