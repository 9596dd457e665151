/*
 * Builds Teams call report tables. Each taken call, plus lost calls where asked, is reduced to one
 * party string: the caller or the agent, depending on call direction and report side.
 * UserClassifier sorts that string into guest, external, phone or other, with a name and a domain.
 * computeExternalCalls groups guest and external calls by domain into CallsByDomain rows, and
 * computeCallClassification counts calls per kind. The display methods wrap the resulting LTable
 * in a SmartTable whose column numbers point into that fixed row layout. Each compute method calls
 * initMe first, so initBasicDO has run before ltOK and ltKO are read.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.DataColumn;
import it.garlevan.tpf.presentation.html.st.Recap;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Data object for Teams stats */
public class TeamsDO extends BasicDO {
	private static final Logger logger = LoggerFactory.getLogger(TeamsDO.class);

	public static final String THIS_DO = ("TeamsDO");


	public static final String TM01_EXTERNAL_CALLERS = "ExternalCallersOnTaken";
	public static final String TM02_EXTERNAL_CALLEES = "ExternalCalleesOnTaken";
	public static final String TM03_EXTERNAL_CALLERS_ON_ALL = "ExternalCallersOnAll";
	public static final String TM04_EXTERNAL_CALLEES_ON_ALL = "ExternalCalleesOnAll";
	public static final String TM05_CALLER_CLASSIFICATION = "CallerClassification";
	public static final String TM06_CALLEE_CLASSIFICATION = "CalleeClassification";


	@Override
	public SmartTable dispatch(String which, String parms) throws TechException {
		// Each of the six block names picks a report. The first four differ only in side (callers
		// or callees) and in whether lost calls are added. The last two give the per-kind
		// classification, which always includes lost calls.
		if (which.equals(TM01_EXTERNAL_CALLERS)) {
			return displayExternalCallerDomains(true, false, TM01_EXTERNAL_CALLERS);
		} else if (which.equals(TM02_EXTERNAL_CALLEES)) {
			return displayExternalCallerDomains(false, false, TM02_EXTERNAL_CALLEES);
		} else if (which.equals(TM03_EXTERNAL_CALLERS_ON_ALL)) {
			return displayExternalCallerDomains(true, true, TM03_EXTERNAL_CALLERS_ON_ALL);
		} else if (which.equals(TM04_EXTERNAL_CALLEES_ON_ALL)) {
			return displayExternalCallerDomains(false, true, TM04_EXTERNAL_CALLEES_ON_ALL);
		} else if (which.equals(TM05_CALLER_CLASSIFICATION)) {
			return displayExternalCallers(true, TM05_CALLER_CLASSIFICATION);
		} else if (which.equals(TM06_CALLEE_CLASSIFICATION)) {
			return displayExternalCallers(false, TM06_CALLEE_CLASSIFICATION);
		} else {
			// Names are matched exactly and case-sensitively, so any other string, such as a
			// lowercase variant, ends here.
			throw new TechException("Class " + "TeamsDO: unknown block '" + which + "'");
		}
	}

	/**
	 * Guards initBasicDO so that repeated compute calls on the same object run it once. The flag
	 * is set after the call, so if initBasicDO throws, the flag stays false and the next call
	 * retries.
	 */
	boolean boInit = false;

	public void initMe() {
		if (!boInit)
			initBasicDO();
		boInit = true;
	}


	private SmartTable displayExternalCallerDomains(boolean bCallers, boolean bIncludeAll, String aName) {
		LTable ltClass = computeExternalCalls(bCallers, bIncludeAll);

		SmartTable s = new SmartTable(THIS_DO + aName, ltClass);
		s.setDecoder(oDec);
		// The number after the label is the LTable column that is read, matching
		// CallsByDomain.appendToLTable: 0 is the domain, 1-5 the guest figures, 6-10 the external
		// figures and 11 the sum of both counts.
		s.withCol("caller_domain", 		oDec.k("teams_caller_domain"),		0, "150", DataColumn.as(Cell.Contents.TEXT), Recap.none());

		// We want first the total column, then guest and ext calls
		s.withCol("all_calls", 		oDec.k("teams_all_calls"), 	    			11, "120", DataColumn.as(Cell.Contents.NUMBER), Recap.sum());

		s.withCol("guest_n_calls",  oDec.k("teams_guest_n_calls"), 	    		1, "120", DataColumn.as(Cell.Contents.NUMBER), Recap.sum());
		// Columns 5 and 4 hold the guest average wait and average talk, already computed per
		// domain by CallCounter as integer divisions.
		s.withCol("guest_avg_wait", oDec.k("teams_guest_avg_wait"),    			5, "120", DataColumn.as(Cell.Contents.HMS_DURATION), Recap.avg());
		s.withCol("guest_avg_talk", oDec.k("teams_guest_avg_talk"),    			4, "120", DataColumn.as(Cell.Contents.HMS_DURATION), Recap.avg());
		s.withCol("guest_tot_talk", oDec.k("teams_guest_tot_talk"),    			2, "120", DataColumn.as(Cell.Contents.HMS_DURATION), Recap.sum());

		s.withCol("ext_n_calls", 	oDec.k("teams_ext_n_calls"),    			6, "120", DataColumn.as(Cell.Contents.NUMBER), Recap.sum());
		s.withCol("ext_avg_wait", 	oDec.k("teams_ext_avg_wait"),    			10, "120", DataColumn.as(Cell.Contents.HMS_DURATION), Recap.avg());
		s.withCol("ext_avg_talk", 	oDec.k("teams_ext_avg_talk"),    			9, "120", DataColumn.as(Cell.Contents.HMS_DURATION), Recap.avg());
		s.withCol("ext_tot_talk", 	oDec.k("teams_ext_tot_talk"),    			7, "120", DataColumn.as(Cell.Contents.HMS_DURATION), Recap.sum());

		return s;
	}

	private SmartTable displayExternalCallers(boolean bCallers, String which) {
		LTable ltClass = computeCallClassification(bCallers);

		SmartTable s = new SmartTable(THIS_DO + which, ltClass);
		s.setDecoder(oDec);
		s.withCol("caller_domain", 		oDec.k("teams_caller_domain"),		0, "150", DataColumn.as(Cell.Contents.TEXT), Recap.none());

		// Uses the same column numbers as the guest block of the domain table, because
		// computeCallClassification writes count, total talk, total wait, average talk and average
		// wait to columns 1-5 in that order.
		s.withCol("n_calls", 		oDec.k("teams_n_calls"), 	    	1, "120", DataColumn.as(Cell.Contents.NUMBER), Recap.sum());
		s.withCol("avg_wait", 		oDec.k("teams_avg_wait"),    		5, "120", DataColumn.as(Cell.Contents.HMS_DURATION), Recap.avg());
		s.withCol("avg_talk", 		oDec.k("teams_avg_talk"),    		4, "120", DataColumn.as(Cell.Contents.HMS_DURATION), Recap.avg());
		s.withCol("tot_talk", 		oDec.k("teams_tot_talk"),    		2, "120", DataColumn.as(Cell.Contents.HMS_DURATION), Recap.sum());

		return s;
	}

	protected LTable computeExternalCalls(boolean bCallers, boolean bIncludeAll) {
		initMe();
		// Keyed by the exact domain string, so domains that differ only in case become separate
		// rows.
		Map<String, CallsByDomain> hByDomain = new HashMap<>();

		// Taken calls, plus lost ones if requested
		Stream.concat(FA.takenAsList(ltOK).stream(), bIncludeAll ? FA.lostAsList(ltKO).stream() : Stream.empty())
				.forEach(basicCall -> {
			// Calls whose side string is null give no classifier and are skipped, as are the phone
			// and other kinds. Only guest and external calls reach a domain bucket, which keeps
			// addCall from throwing.
			UserClassifier c = classifyCall(basicCall, bCallers);
			if ( (c != null) && (c.kind.isGuestOrExt()) )
				CallsByDomain.fetch(hByDomain, c.domain).addCall(c, basicCall);
		});

		LTable ltClass = new LTable();
		for (CallsByDomain o: hByDomain.values())
			o.appendToLTable(ltClass);
		// Rows are appended in hash-map order, so this sort on column 0 is what gives the domain
		// order.
		ltClass.sort(0, true); // Sort by domain

		return ltClass;
	}

	protected LTable computeCallClassification(boolean bCallers) {
		initMe();
		Map<KindOfUser, CallCounter> h = new EnumMap<>(KindOfUser.class);

		// Every kind is seeded with an empty counter first. Each of the four categories therefore
		// gets a row even when no call falls in it, and h.get below never returns null.
		for (KindOfUser k : KindOfUser.values())
			h.put(k, new CallCounter());

		final List<? extends BasicCall> taken = FA.takenAsList(ltOK);
		final List<? extends BasicCall> lost = FA.lostAsList(ltKO);

		// Unlike computeExternalCalls, lost calls are always counted here, for every kind
		// including phone and other.
		Stream.concat(taken.stream(), lost.stream()).forEach(basicCall -> {
			UserClassifier c = classifyCall(basicCall, bCallers);
			if (c != null) {
				CallCounter o = h.get(c.kind);
				o.update(basicCall.getWaitLen(), basicCall.getCallLen());
			}
		});

		LTable ltClass = new LTable();
		for (Entry<KindOfUser, CallCounter> e: h.entrySet()) {
			int row = ltClass.numRows();
			// Column 0 holds the localized label, not the enum name, so row order after the sort
			// depends on the decoder's texts.
			ltClass.putS(row, 0, oDec.k(e.getKey().localizationLabel));
			ltClass.putI(row, 1, e.getValue().num);
			ltClass.putI(row, 2, e.getValue().totTalk);
			ltClass.putI(row, 3, e.getValue().totWait);
			ltClass.putI(row, 4, e.getValue().avgTalk());
			ltClass.putI(row, 5, e.getValue().avgWait());
		}
		ltClass.sort(0, true); // Sort by label, cheap way to re-order categories

		return ltClass;
	}

	private UserClassifier classifyCall(BasicCall basicCall, boolean bCallers) {
		final String toClassify;

		// Which party is classified depends on direction. For an inbound call the caller side is
		// the caller and the callee side is the agent; outbound calls swap them. For example,
		// bCallers true on an outbound call classifies the agent.
		if (basicCall.isOutbound())
			toClassify = (bCallers==false) ? basicCall.getCaller() : basicCall.getAgent();
		else
			toClassify = (bCallers==true) ? basicCall.getCaller() : basicCall.getAgent();

		if (toClassify == null)
			return null;

		UserClassifier c = UserClassifier.build(toClassify);
		return (c);
	}


	// ===========================================================
	public enum KindOfUser {
		GUEST_USER		("teams_kind_guest_user"),
		EXTERNAL_USER	("teams_kind_ext_user"),
		PHONE			("teams_kind_phone"),
		OTHER			("teams_kind_other")
		;

		KindOfUser(String localizationLabel) {
			this.localizationLabel = localizationLabel;
		}
		public final String localizationLabel;

		public boolean isGuestOrExt() {
			return (this==GUEST_USER)||(this==EXTERNAL_USER);
		}
	}

	// ===========================================================
	public static class UserClassifier {
		KindOfUser kind;
		String name;
		String domain;

		public static UserClassifier build(KindOfUser k, String name, String domain) {
			UserClassifier c = new UserClassifier();

			c.kind = k;
			c.name = name;
			c.domain = domain;

			return c;
		}

		public static UserClassifier build(String x) {
			final UserClassifier res;

			// Empty, "-" and "Unknown" in any case count as anonymous phone callers in domain
			// PSTN. This check runs first, so these strings never reach the patterns.
			if ( (x.isEmpty()) || (x.equals("-")) || (x.equalsIgnoreCase("Unknown")) )
				return build(KindOfUser.PHONE, x, "PSTN");

			// Matches a leading "+", a digit, then at least one more digit, space, bracket, dash
			// or asterisk. For example, "+39 02 1234" becomes PHONE with the whole string as its
			// name.
			Matcher m = patPstnNum.matcher(x);
			if (m.matches())
				return build(KindOfUser.PHONE, m.group(1), "PSTN");

			// Check weird teams externals that come with no domain
			if ( (x.startsWith("teams/")) || (x.startsWith("Teams/")) ) {
				Matcher mExtTeamsUser = patTeamsExt.matcher(x);
				if (mExtTeamsUser.matches()) {
					return build(KindOfUser.EXTERNAL_USER, mExtTeamsUser.group(1), mExtTeamsUser.group(2));
				} else {
					// Without an "@", as in "teams/bob", the user is external with domain "?". A
					// bare "teams/" matches neither pattern and falls through to the guest check.
					Matcher mExtTeamsUserNoDomain = patTeamsExtNoDomain.matcher(x);
					if (mExtTeamsUserNoDomain.matches())
						return build(KindOfUser.EXTERNAL_USER, mExtTeamsUserNoDomain.group(1), "?");
				}
			}

			// The greedy name group splits at the last underscore before "#ext#". For example,
			// "jo_smith_example.com#ext#" gives name "jo_smith" and domain "example.com".
			Matcher mGuestUser = patTeamsGuest.matcher(x);
			if (mGuestUser.matches())
				return build(KindOfUser.GUEST_USER, mGuestUser.group(1), mGuestUser.group(2));

			// Anything unmatched becomes OTHER with an empty domain.
			res = build(KindOfUser.OTHER, x, "");
			return (res);
		}

		private static final Pattern 
			patTeamsExt 			= Pattern.compile("^teams/(.+?)@(.+?)$", Pattern.CASE_INSENSITIVE),
			patTeamsExtNoDomain 	= Pattern.compile("^teams/(.+?)$", Pattern.CASE_INSENSITIVE),
			patTeamsGuest 			= Pattern.compile("^(.+)_(.+?)#ext#$", Pattern.CASE_INSENSITIVE),
			patPstnNum 				= Pattern.compile("^(\\+\\d[\\d\\s\\(\\)\\-\\*]+)$", Pattern.CASE_INSENSITIVE)	
			;

		@Override
		public String toString() {
			return new StringJoiner(", ", UserClassifier.class.getSimpleName() + "[", "]")
					.add("kind=" + kind)
					.add("name='" + name + "'")
					.add("domain='" + domain + "'")
					.toString();
		}
	}

	private static class CallCounter {
		/**
		 * Talk and wait are summed in whatever units getCallLen and getWaitLen return; num is the
		 * divisor for both averages.
		 */
		public int num = 0, totTalk=0, totWait=0;

		public void update(int wait, int talk) {
			num++;
			totWait += wait;
			totTalk += talk;
		}

		/**
		 * A seeded kind with no calls reaches here with num zero, which is why the division goes
		 * through U.safeDiv rather than "/".
		 */
		public int avgWait() { return U.safeDiv(totWait, num); }
		public int avgTalk() { return U.safeDiv(totTalk, num); }

		@Override
		public String toString() {
			return new StringJoiner(", ", CallCounter.class.getSimpleName() + "[", "]")
					.add("num=" + num)
					.add("totTalk=" + totTalk)
					.add("totWait=" + totWait)
					.toString();
		}
	}

	public static class CallsByDomain {
		String domain = "";
		final CallCounter guest = new CallCounter();
		final CallCounter ext = new CallCounter();

		public void appendToLTable(LTable ltParent) {
			int row;

			// Appends one new row at the current end. Columns 1-5 and 6-10 share the order count,
			// total talk, total wait, average talk, average wait. Column 11 is the guest count
			// plus the external count, so 3 guest and 2 external calls give 5.
			row = ltParent.numRows();
			ltParent.putS(row, 0, domain);

			ltParent.putI(row, 1, guest.num);
			ltParent.putI(row, 2, guest.totTalk);
			ltParent.putI(row, 3, guest.totWait);
			ltParent.putI(row, 4, guest.avgTalk());
			ltParent.putI(row, 5, guest.avgWait());

			ltParent.putI(row, 6, ext.num);
			ltParent.putI(row, 7, ext.totTalk);
			ltParent.putI(row, 8, ext.totWait);
			ltParent.putI(row, 9, ext.avgTalk());
			ltParent.putI(row, 10, ext.avgWait());

			ltParent.putI(row, 11, guest.num + ext.num);
		}

		public void addCall(UserClassifier c, BasicCall basicCall) {
			switch (c.kind) {
				case GUEST_USER:	guest.update(basicCall.getWaitLen(), basicCall.getCallLen());	break;
				case EXTERNAL_USER:	ext.update(basicCall.getWaitLen(), basicCall.getCallLen());		break;
				// Phone and other kinds have no counter here, so callers must filter with
				// isGuestOrExt first.
				default: throw new IllegalArgumentException("Unknown type of call " + c.kind +" for " + basicCall);
			}

		}

		public static CallsByDomain fetch(Map<String, CallsByDomain> h, String aDomain) {
			// computeIfAbsent creates and stores one bucket per new domain, so repeated calls for
			// "example.org" add to the same row.
			return h.computeIfAbsent(aDomain, x -> {
				CallsByDomain res = new CallsByDomain();
				res.domain = aDomain;
				return res;
			});
		}

		@Override
		public String toString() {
			return new StringJoiner(", ", CallsByDomain.class.getSimpleName() + "[", "]")
					.add("domain='" + domain + "'")
					.add("guest=" + guest)
					.add("ext=" + ext)
					.toString();
		}
	}
}
