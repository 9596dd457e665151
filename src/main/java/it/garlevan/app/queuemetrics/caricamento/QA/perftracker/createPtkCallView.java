/*
 * Filters the performance tracker's agent detail table through three user-defined filter rows and
 * stores the result under a separate context key. Each row, read from context keys suffixed 1 to
 * 3, names a filter type and, for numeric types, a comparison operator. buildFilter turns it into
 * an IFilter, or into a pass-all NullFilter when the row is off. Numeric filters compare one
 * integer column against a value typed either as seconds or as h:mm:ss, while text and yes/no
 * filters test their own columns. FilterTypes.permutations builds the list of choices whose keys
 * filterFactory parses back.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.perftracker;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class createPtkCallView implements TpfProcessorInterface
{

	@Override
	public void doRun(HttpServletRequest r, ServletContext c, Connection db)
			throws UserException, OptiLockException, TechException
	{
		HttpSession s = r.getSession();
		LContext ctx = (LContext) s.getAttribute("TPF_CONTESTO");
		LDecoder decoder = (LDecoder) s.getAttribute("TPF_DECODER");
		LUser user = (LUser) s.getAttribute("TPF_USER");

		// Three filters are always added, with disabled rows as NullFilter, so every table row is
		// checked against all three.
		List<IFilter> filters = new ArrayList<>();
		filters.add( buildFilter(ctx, 1));
		filters.add( buildFilter(ctx, 2));
		filters.add( buildFilter(ctx, 3));

		// now filter data!
		LTable detailedAgents   = ctx.getLt("QA_PERFTRACK_AgentDetails");
		LTable viewDetailAgents = filterData(filters, detailedAgents);
		ctx.putLt("QA_PERFTRACK_AgentDetails_view", viewDetailAgents);
	}

	private IFilter buildFilter(LContext ctx, int row) throws UserException {
		int chk = ctx.getI("QA_PERFTRACK_chk_"+row);
		String sel =  ctx.getS("QA_PERFTRACK_sel_"+row);

		// The typed value is normalised first and written back below, so after each run the form
		// shows call lengths as h:mm:ss and other values as a plain integer.
		int selVal = getNumOrHMS(ctx.getS("QA_PERFTRACK_val_" + row));
		String cbo = ctx.getS("QA_PERFTRACK_valcbo_" + row);

		// format back
		if (sel.startsWith(FilterTypes.CALL_LENGTH.name())) {
			ctx.putS("QA_PERFTRACK_val_" + row, toHMS(selVal));
		}
		else {
			ctx.putI("QA_PERFTRACK_val_" + row, selVal);
		}

		IFilter f =  new NullFilter();
		// A row is active only when its check value is 0 and a filter type is chosen; otherwise it
		// passes every row.
		if (chk == 0 && sel.length() > 0) {
			f = filterFactory(sel, cbo, selVal);
		}

		return f;
	}

	/**
	 * Tiene solo le righe che passano tutti i filtri.
	 * @param filters filtri da applicare
	 * @param t	   	source data
	 * @return la tabella filtrata, o quella originale se nessuna riga viene scartata
	 */
	public LTable filterData(List<IFilter> filters, LTable t) {

		if (filters.isEmpty())
			return t;

		LTable ret = new LTable();

		// Each filter result is ANDed into keep; &= does not short-circuit, so every filter runs
		// on every row.
		for (int rs=0; rs<t.numRows(); rs++) {
			boolean keep = true;
			for (IFilter f: filters) {
				keep &= f.passes(t, rs);
			}

			if (keep)
				ret.addLtRow(t, rs);
		}

		// When no row was dropped, the caller gets the source table itself rather than the copy.
		if (ret.numRows() == t.numRows())
			return t;
		else
			return ret;

	}

	public IFilter filterFactory(String what, int i) throws UserException {
		return filterFactory(what, "", i);
	}

	public IFilter filterFactory(String what, String val) throws UserException {
		return filterFactory(what, val, -1);
	}

	/**
	 * what is a FilterTypes name, optionally followed by a space and a FilterIntOps name, as in
	 * CALL_LENGTH GT; enum valueOf throws IllegalArgumentException on a name it does not know. i
	 * is the numeric threshold and val the outcome text; the two-argument overloads fill the
	 * unused one with -1 or an empty string.
	 */
	public IFilter filterFactory(String what, final String val, int i) throws UserException {

		String what2 = what;
		String op = null;
		int idx1 = what.indexOf(" ");
		if (idx1 > -1) {
			what2 = what.substring(0,idx1);
			op = what.substring(idx1+1);
		}

		FilterTypes fil = FilterTypes.valueOf( what2 );
		FilterIntOps ope = op == null ? null : FilterIntOps.valueOf(op);

		switch (fil) {
			case CALL_LENGTH:
				// Numeric types map to fixed columns of the detail table: call length 7, form
				// score 9, tracker score 13.
				return operFactory(ope, i, 7);
			case FORM_SCORE:
				return operFactory(ope, i, 9);
			case PTRK_SCORE:
				return operFactory(ope, i, 13);
			case TXT_OUTCOME:
				return new IFilter() {
					@Override
					public boolean passes(LTable t, int row) {
						// The outcome is matched against column 20, ignoring case.
						String outcome0 = t.getS(row, 20);
						return outcome0.equalsIgnoreCase(val);
					}
				};
			case IS_FLUNKED:
				// Yes/no types pass when their column holds a value above zero.
				return new BinaryFilter().setColumn(10);
			case IS_SALE:
				return new BinaryFilter().setColumn(4);
			case IS_QC:
				return new BinaryFilter().setColumn(5);
			case IS_CONT:
				return new BinaryFilter().setColumn(6);
		}

		throw new UserException("Unknown filter " + what2);
	}

	/**
	 * Each operator returns an IntFilter whose passesVal compares the row value with the refValue
	 * set here; for example, GTE with val 60 on column 7 keeps rows whose call length is 60 or
	 * more.
	 */
	public IntFilter operFactory(FilterIntOps op, final int val, int column) throws UserException {
		switch(op) {
			case GT:
				return new IntFilter() {
					public boolean passesVal(int v) {
						return v > refValue;
					}
				}.setValue(val).setColumn(column);
			case GTE:
				return new IntFilter() {
					public boolean passesVal(int v) {
						return v >= refValue;
					}
				}.setValue(val).setColumn(column);
			case LT:
				return new IntFilter() {
					public boolean passesVal(int v) {
						return v < refValue;
					}
				}.setValue(val).setColumn(column);
			case LTE:
				return new IntFilter() {
					public boolean passesVal(int v) {
						return v <= refValue;
					}
				}.setValue(val).setColumn(column);
		}
		throw new UserException("Unknown sub filter " + op);
	}

	///////////////////////////////////////////////////////////////////////

	Pattern pHour = Pattern.compile("^\\s*(\\d*?):*(\\d*):(\\d{1,2})\\s*$"); // 00:00:30

	/**
	 * Seconds are computed from pHour's groups as hours*3600 + minutes*60 + seconds, so 0:01:30
	 * gives 0 + 60 + 30 = 90; text without a colon, such as 45, is converted whole by U.cint.
	 */
	public int getNumOrHMS(String selVal) {

		int ret = 0;
		Matcher m = pHour.matcher(selVal);
		if (m.matches()) {
			ret = U.cint(m.group(1)) * 60 * 60 + U.cint(m.group(2)) * 60	+ U.cint(m.group(3));
		}
		else {
			ret = U.cint(selVal);
		}

		return ret;
	}

	public String toHMS(int v) {
		return (new DateTimeLocalizer(null)).getHMSduration(v);
	}

	public static abstract class IFilter {

		public abstract boolean passes(LTable t, int row);

	}

	public static class NullFilter extends IFilter {

		@Override
		public boolean passes(LTable t, int row) {
			return true;
		}

	}

	public static abstract class IntFilter extends IFilter {

		int column = 0;
		int refValue = 0;

		boolean readFloatValue = false;

		public IntFilter setColumn(int colOfVal) {
			this.column = colOfVal;
			// these columns hold decimal values
			switch(this.column) {
				case 9:
				case 14:
				case 15:
				case 16:
					readFloatValue = true;
					break;
				default:
					readFloatValue = false;
					break;
			}
			return this;
		}

		public IntFilter setValue(int value) {
			this.refValue = value;
			return this;
		}

		@Override
		public boolean passes(LTable t, int row) {

			int v = 0;
			if (readFloatValue)
				v = (int) U.cfloat(t.getS(row, column));
			else
				v = t.getI(row, column);

			return passesVal(v);
		}

		public abstract boolean passesVal(int v);


	}

	public static class BinaryFilter extends IntFilter {
		@Override
		public boolean passesVal(int v) {
			// Any positive value counts as true; 0 and negative values fail.
			return v > 0;
		}
	}

	public enum FilterTypes {

		CALL_LENGTH("qa_perftrack_dec_call_len", true, false)

		, FORM_SCORE("qa_perftrack_dec_form_score", true, false)
		, PTRK_SCORE("qa_perftrack_dec_ptrk_score"  , true, false)

		, TXT_OUTCOME("qa_perftrack_dec_outcome", false, false)

		, IS_FLUNKED("qa_perftrack_dec_is_flunked", false, true)
		, IS_SALE("qa_perftrack_dec_is_sale", false, true)
		, IS_QC("qa_perftrack_dec_is_qc", false, true)
		, IS_CONT("qa_perftrack_dec_is_contact", false, true)

		;

		final String decoderText;
		final boolean isNum;
		final boolean isBool;

		private FilterTypes(String decodeFrase, boolean isNum, boolean isBool) {
			this.decoderText = decodeFrase;
			this.isNum  = isNum;
			this.isBool = isBool;
		}

		/**
		 * Builds the filter choices as rows with the key in column 0 and the label in column 1;
		 * numeric types get one row per operator, so 3 numeric types times 4 operators plus 5
		 * other types gives 17 rows.
		 */
		public static LTable permutations(LDecoder decoder) {
			LTable ret = new LTable();

			for ( FilterTypes ft: FilterTypes.values()) {

				if (ft.isNum) {
					FilterIntOps[] values = FilterIntOps.values();
					for (FilterIntOps fiop: values) {
						addItem(decoder, ret, ft, fiop);
					}
				}
				else {
					addItem(decoder, ret, ft, null);
				}
			}
			return ret;
		}

		public static void addItem(LDecoder decoder, LTable ret, FilterTypes ft, FilterIntOps fiop) {

			String frase = ft.decoderText;
			// Without a decoder, the raw decoder key is used as the label.
			if(decoder != null)
				frase = decoder.k(frase);

			String key = ft.name();
			if (fiop != null) {
				// The key joins type and operator with one space, the exact form filterFactory
				// splits on; the label appends the operator symbol, such as >=.
				key = key + " " + fiop.name();
				frase = frase + " " + fiop.writtenAs;
			}

			int row = ret.numRows();
			ret.putS(row, 0, key);
			ret.putS(row, 1, frase);

		}
	}

	public enum FilterIntOps {
		GT(">"), GTE(">=")
		,LT("<"), LTE("<=");

		final String writtenAs;

		FilterIntOps(String s) {
			this.writtenAs = s;
		}

	}

}
