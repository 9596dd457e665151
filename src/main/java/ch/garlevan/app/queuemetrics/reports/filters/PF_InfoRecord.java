/*
 * Builds filters over any inbound call record, whether taken, lost or only an info record: start
 * day and hour, call id, tag, features, skills, caller, DNIS, IVR choice, variables, and client or
 * case xrefs. Every call overload forwards to the single abstract flt, and sessions always pass;
 * concerns() reports CALLS. Most factories compile a StringMatcher once and capture it in an
 * anonymous subclass. The helpers parseSkills and toSkill turn text like (sales,2)|(support,1)
 * first into a map and then into a TokenizedFilter tree.
 */
package ch.garlevan.app.queuemetrics.reports.filters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.filters.parser.TokenizedFilter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VarCase;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VarClient;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VariableDecoder;
import it.garlevan.app.queuemetrics.xmlrpc.json.lookup.NumberNormalizer;
import it.garlevan.tpf.Str;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts on inbound calls, regardless of having been taken or lost.
 * 
 */
public abstract class PF_InfoRecord extends PhysicalFilter {

    /**
     * Check the call.
     *
     * @param call the call
     * @return true if OK
     */
    public abstract boolean flt(InfoRecord call);

    public CONCERNS concerns() {
        return CONCERNS.CALLS;
    }

    public boolean f(LostCall call) {
        return flt(call);
    }
    public boolean f(BasicCall call) {
        return flt(call);
    }
    
    /**
     * Bare info records are tested too, so these filters apply to every inbound call record, not
     * only to taken or lost ones.
     */
    public boolean f(InfoRecord ir) {
        return flt(ir);
    }
    
    public boolean f(TakenCall call) {
        return flt(call);
    }
    
    public boolean f(AgentSession as) {
        return true;
    }

    /**
     * The literal 1234567 short-circuits into a pass-all filter, though the converter is still
     * created first. Any other string is applied through isAllowedDOW to each call's start
     * timestamp.
     */
    public static ComposableFilter dow(final String allowedDOW, Calendar gmtCal) {
        final CachingDateConverter cdc = CachingDateConverter.create(gmtCal).setAllowedDOW(allowedDOW);
        if (allowedDOW.equalsIgnoreCase("1234567")) {
            return ComposableFilter.Fixed.passAll("DowAllDays");
        } else {

            return new PF_InfoRecord() {
                public boolean flt(InfoRecord call) {
                    return cdc.isAllowedDOW(call.getTstStart());
                }
            }.validIfExists(allowedDOW);
        }
    }

    /**
     * The bound and each call's start time are turned into ints by the same converter and then
     * compared. afterHr is inclusive (>=) and beforeHr exclusive (<), so afterHr(X) and
     * beforeHr(X) split the calls without overlap.
     */
    public static ComposableFilter afterHr(String HHMMSS, Calendar gmtCal) {
        final CachingDateConverter cdc = CachingDateConverter.create(gmtCal);
        final int decimal_hhmmss = CachingDateConverter.HHMMSS_to_int(HHMMSS);

        return new PF_InfoRecord() {
            public boolean flt(InfoRecord call) {
                int tst = cdc.timestampToHHMMSS(call.getTstStart());
                return tst >= decimal_hhmmss;
            }
        }.validIfExists(HHMMSS);
    }

    public static ComposableFilter beforeHr(String HHMMSS, Calendar gmtCal) {
        final CachingDateConverter cdc = CachingDateConverter.create(gmtCal);
        final int decimal_hhmmss = CachingDateConverter.HHMMSS_to_int(HHMMSS);

        return new PF_InfoRecord() {
            public boolean flt(InfoRecord call) {
                int tst = cdc.timestampToHHMMSS(call.getTstStart());
                return tst < decimal_hhmmss;
            }
        }.validIfExists(HHMMSS);
    }       
    
    public static ComposableFilter asteriskId(String wcard) {
        final StringMatcher sm = StringMatcher.build(wcard);
        return new PF_InfoRecord() {
            public boolean flt(InfoRecord call) {
                return sm.match(call.getAstCallId());
            }
            
        }.validIfExists(wcard);
    }

    public static ComposableFilter tag(String wcard) {
        final StringMatcher sm = StringMatcher.build(wcard);
        return new PF_InfoRecord() {
            public boolean flt(InfoRecord call) {
                return sm.match(call.getCallTag());
            }           
        }.validIfExists(wcard);
    }

    /**
     * The pattern is lowercased and built with the extra true flag. A call passes if any key of
     * its feature map matches, so a call with no features fails.
     */
    public static ComposableFilter feature(String feature) {
        final StringMatcher sm = StringMatcher.build(Str.lc(feature), true);
        return new PF_InfoRecord() {
            public boolean flt(InfoRecord call) {
                return sm.anyMatches(call.getFeatures().keySet());
            }           
        }.validIfExists(feature);
    }
    
    /**
     * This factory has no validIf check, only a parameter label. A skill the call lacks counts as
     * grade 0: skill("sales", 2) keeps a call with sales=3 and drops one with sales=1 or with no
     * sales entry, and a grade of 0 or less passes every call.
     */
    public static ComposableFilter skill(String skillName, int skillGrade) {
        final String v = skillName.toLowerCase();
        final int threshold = skillGrade;

        return new PF_InfoRecord() {
            public boolean flt(InfoRecord call) {
                int g = call.getSkills().getOrDefault(v, 0);
                return g >= threshold;
            }
        }.setParm(skillName + ": " + skillGrade);
    }
    
    public static ComposableFilter caller(String wcard) {
        final StringMatcher sm = StringMatcher.build(wcard);
        return new PF_InfoRecord() {
            public boolean flt(InfoRecord call) {
                return sm.match(call.getCaller());
            }           
        }.validIfExists(wcard);
    }

    public static ComposableFilter dnis(String wcard) {
        final StringMatcher sm = StringMatcher.build(wcard);
        return new PF_InfoRecord() {
            public boolean flt(InfoRecord call) {
                return sm.match(call.getDnis());
            }           
        }.validIfExists(wcard);
    }

    public static ComposableFilter ivr(String wcard) {
        final StringMatcher sm = StringMatcher.build(wcard);
        return new PF_InfoRecord() {

            public boolean flt(InfoRecord ir) {
                return sm.match(ir.ivrChoice());
            }
        }.validIfExists(wcard);
    }
    
    /**
     * Only the call's caller is normalized; the argument is compared as given, ignoring case, so
     * it matches only if it already has the form NumberNormalizer produces.
     */
    public static ComposableFilter byNormalizedCaller(final String normalizedCaller) {
        return new PF_InfoRecord() {
            public boolean flt(InfoRecord ir) {
                String s = NumberNormalizer.normalize(ir.getCaller());
                return normalizedCaller.equalsIgnoreCase(s);
            }
        }.validIfExists(normalizedCaller);
    }
    
    /**
     * The variable name is trimmed and lowercased. A blank value becomes ^.*; any other value is
     * trimmed and lowercased before the matcher is built.
     */
    public static ComposableFilter variable(String name, String value) {
        final String var = Str.s(name).trim().toLowerCase();
        final String val = (value.trim().isEmpty()) ? "^.*" : Str.s(value).trim().toLowerCase();
        final StringMatcher valMatcher = StringMatcher.build(val);
        
        // Final match is based on StringMatcher
        // Fail if the variable does not exist
        PhysicalFilter pf = (PhysicalFilter) new PF_InfoRecord() {
            public boolean flt(InfoRecord ir) {
                Map<String, String> m = ir.getVariables();
                if (m.containsKey(var)) {
                    return valMatcher.match(m.get(var));
                } else {
                    return false;
                }
            }            
        }.validIfExists(var);
        // setParm runs after validIfExists and records both the name and the processed value as
        // the parameter.
        pf.setParm(var + " " + val);
        return pf;
    }
    
    /**
     * Asks vd for the record's client. A record with no client fails; any other needs an exact,
     * case-sensitive xref match. matchCasePrivate does the same for cases.
     */
    public static ComposableFilter matchClientPrivate(final String clientXref, 
            final VariableDecoder vd) {
        return new PF_InfoRecord() {
            public boolean flt(InfoRecord ir) {
                VarClient v = vd.getClient(ir);
                if (v == null) return false;                
                return v.getXref().equals(clientXref);
            }
            
        }.validIfExists(clientXref);
    }
    
    
    public static ComposableFilter matchCasePrivate(final String caseXref, final VariableDecoder vd) {
        return new PF_InfoRecord() {
            public boolean flt(InfoRecord ir) {
                VarCase v = vd.getCase(ir);
                if (v == null) return false;
                return v.getXref().equals(caseXref);
            }
            
        }.validIfExists(caseXref);
    }
    
    
/**
 * Turns a skill string into a token tree for the filter parser: an and node holding one
 * CODA_F_callskills child per skill, with its name and grade. For (sales,2)|(support,1) this gives
 * and[CODA_F_callskills sales 2][CODA_F_callskills support 1] in TreeMap key order. Empty or null
 * input yields a lone and node.
 */
public static TokenizedFilter toSkill(String skillConditions) {
        
        Map<String, Integer> skills = parseSkills(skillConditions);
        
        TokenizedFilter tt = new TokenizedFilter();
        tt.add("and");
        for (Map.Entry<String, Integer> entry : skills.entrySet()) {
            TokenizedFilter t = new TokenizedFilter();
            t.add("CODA_F_callskills");
            t.add(entry.getKey());
            t.add(entry.getValue());
            tt.add(t);
        }
        
        return tt;
    }

    /**
     * matches() is used, so each piece must be exactly one parenthesised pair with no spaces
     * outside it or after the comma. The greedy .+ runs up to the last comma, so (a,b,3) names the
     * skill a,b.
     */
    final static Pattern regP_skills = Pattern.compile("\\((.+),(\\d+)\\)", Pattern.CASE_INSENSITIVE);

    /**
     * Returns a sorted map of trimmed, lowercased skill names to grades, and a repeated skill
     * keeps the last grade given. Any malformed piece aborts the whole parse with
     * IllegalArgumentException.
     */
    public static Map<String, Integer> parseSkills(String skillParms) {
        
        Map<String, Integer> ret = new TreeMap<>();
        
        if (skillParms == null || skillParms.isEmpty()) return ret;
        
        /*
            (skill1,gr1)|(skill2,gr2)|...
        */
        
        String[] parms = skillParms.split("\\|");
        // split never returns null, but it drops trailing empty strings, so input made only of |
        // characters gives an empty array.
        if (parms == null || parms.length == 0) {
            throw new IllegalArgumentException("Invalid skill parameter for skill filter: " + skillParms);
        }
        
        for (String parm : parms) {
            Matcher m = regP_skills.matcher(parm);
            boolean foundIt = m.matches();
            int groups = m.groupCount();            
            if (!foundIt || groups != 2) {
                throw new IllegalArgumentException("Invalid skill parameter for skill filter: " + skillParms);
            }
            
            String skill = m.group(1).trim().toLowerCase();
            String val = m.group(2);
            int grade = -1;
            // A digit run too long for an int raises NumberFormatException, which is rethrown as
            // the same IllegalArgumentException.
            try {
                grade = Integer.parseInt(val);            
            } catch (NumberFormatException ex) {
                throw new IllegalArgumentException("Invalid skill parameter for skill filter: " + skillParms);    
            }
            
            ret.put(skill, grade);

        }
        
        return ret;
        
    }
}
