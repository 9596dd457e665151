/*
 * Evaluates an arithmetic formula with exp4j, where plain variables come from var/setVar and each
 * token of the form $NAME[param] is bound to a Func registered with setFunction. build() rewrites
 * every such token into a generated variable name, declares the plain and generated names to exp4j
 * and keeps the compiled Expression; compute() then pushes the stored variable values, calls every
 * bound function again and evaluates. Variables and functions have to be registered before
 * build(), and build() before compute(). A failure while building or computing is logged and makes
 * compute() return 0.
 */
package it.garlevan.app.queuemetrics.caricamento.dynPage;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *   FORMULA DESCRITTIVA
 *
 *   Formula aritmetica con variabili, es:
 *          a*b+c
 *   eventualmente con delle funzioni nella forma $NOME[parametro]; ogni funzione
 *   deve essere registrata con setFunction() e viene calcolata ad ogni compute().
 */

public class ArithmeticExpression {
    private static final Logger logger = LoggerFactory.getLogger(ArithmeticExpression.class);

    //               nome funzione       [ parametro a funzione                              ]
    Pattern funPattern = Pattern.compile("\\$(.+?)\\[\\s*(.+?)\\s*\\]"); 
        
    String expression = "";
    Expression expressionBuilt = null;
    /**
     * Formula text after function tokens are replaced by generated names; this is what exp4j
     * parses.
     */
    protected String replacedExpression = "";
    /**
     * Set only by a successful build(); while false, compute() returns 0 without touching exp4j.
     */
    protected boolean exprOk = false;
        
    /**
     * Values are whole numbers, since setVar takes an int; they are copied into exp4j at every
     * compute().
     */
    Map<String, Double> parms = new HashMap<String, Double>(); // <name-as-in-formula, value>
    /**
     * Keyed by generated name, so a function used twice with the same parameter has one entry and
     * is called once per compute().
     */
    Map<String, AutoFunction> autoFuncs = new HashMap<String, AutoFunction>();
    Map<String, Func> funcs = new HashMap<String, Func>();
        
    public static ArithmeticExpression build(String expression) {
        ArithmeticExpression y = new ArithmeticExpression();
        y.setExpression(expression);
        return y;
    }

    public ArithmeticExpression setExpression(String expression) {
        this.expression = expression;
        return this;
    }
    
    public ArithmeticExpression var(String v) {
        setVar(v, 0);
        return this;
    }
    
    /**
     * Calling it again with the same name replaces the value that the next compute() will use.
     */
    public ArithmeticExpression setVar(String v, int initialValue) {
        parms.put(v, Double.valueOf(initialValue));
        return this;
    }
    
    public ArithmeticExpression setFunction(String v, Func f) {
        funcs.put(v, f);
        return this;
    }
    
    /**
     * Every name must be declared on the builder, because exp4j refuses a formula that uses an
     * undeclared variable; the caught Throwable also covers an unknown function thrown from
     * replaceWithAutoFuncs.
     */
    public ArithmeticExpression build() {
        try {
            // Costruisco la formula relativa
            replacedExpression = replaceWithAutoFuncs(expression);
            
            ExpressionBuilder b = new ExpressionBuilder(replacedExpression);
            for (String k : parms.keySet()) {
                b.variable(k);
            }
            for (String k : autoFuncs.keySet()) {
                b.variable(k);
            }
            expressionBuilt = b.build();
            exprOk = true;
        }
        catch (Throwable t) { 
            exprOk = false;
            logger.error("Cannot build expression '" + expression + "': " + t.getMessage());
            //.. in failure continua a ritornare 0
        }
        return this;
    }
    

    /**
     * Each function result is fetched again on every call, so callbacks whose data changes give
     * fresh results without rebuilding.
     */
    public double compute() {
        if (exprOk == false || expressionBuilt == null) {
            return 0;
        }

        try {
            for (Map.Entry<String,Double> e : parms.entrySet()) {
                String varName = e.getKey();
                Double value = e.getValue();
                expressionBuilt.setVariable(varName, value.doubleValue());
            }
            for (Map.Entry<String, AutoFunction> e : autoFuncs.entrySet()) {
                String varName = e.getKey();
                AutoFunction a = e.getValue();
                expressionBuilt.setVariable(varName, a.eval());
            }

            return expressionBuilt.evaluate();
        }
        catch (Throwable t) { 
            logger.error("Cannot compute expression '" + expression + "' - result forced to 0: " + t.getMessage());
            return 0;
        }
    }
    
    
    /**
     * Example: with "SUM" registered, "$SUM[q1]*2" becomes "AUTO_SUM_q1*2"; the parameter is
     * copied into the name, so it must form a valid exp4j variable name or build() fails.
     */
    private String replaceWithAutoFuncs(String val) {
        Matcher m = funPattern.matcher(val);
        StringBuffer st = new StringBuffer(val.length() + 30);        
        while (m.find()) {
            String x = m.group(1);
            String valParam = m.group(2).trim();
            
            if (funcs.containsKey(x) == false) {
                // Thrown inside build(), where it is caught and leaves exprOk false.
                throw new IllegalArgumentException("Unknown function: " + x);
            }
            
            AutoFunction a = AutoFunction.build(x, funcs.get(x), valParam);
            String wrp = a.getName();
            
            // quoteReplacement stops '$' or '\' in the generated name from being read as group
            // references by appendReplacement.
            m.appendReplacement(st, Matcher.quoteReplacement(wrp));
            autoFuncs.put(wrp, a);
        }
        m.appendTail(st);
        return st.toString();
    }
    
    /**
     * Logs at error level and runs every bound function again to show its current result.
     */
    public void dump(String prefix) { 
        String prefixDump = prefix + ": ";
        logger.error(prefixDump + "Formula: " + expression);
        for (Map.Entry<String, Double> e : parms.entrySet()) {
            String k = e.getKey();
            Double v = e.getValue();
            logger.error(prefixDump + k + ": " + v);
        }
        for (Map.Entry<String, AutoFunction> e : autoFuncs.entrySet()) {
            String k = e.getKey();
            AutoFunction v = e.getValue();
            logger.error(prefixDump + k + ": " + v.eval());
        }        
    }
    
    /**
     * Receives the text between the brackets with surrounding spaces trimmed.
     */
    public static abstract class Func {
        public abstract double f(String param);
    }
    
        
    /**
     * Binds one registered Func to one parameter; its name doubles as the exp4j variable for that
     * pair.
     */
    private static class AutoFunction {
        String name = "";
        Func fun = null;
        String parm = "";
        
        public static AutoFunction build(String name, Func fun, String parm) {
            AutoFunction a = new AutoFunction();
            a.name = name;
            a.fun = fun;
            a.parm = parm;
            return a;
        }
        
        public String getName() {
            return "AUTO_" + name + "_" + parm;
        }
        
        public double eval() {
            return fun.f(parm);
        }
    }
}
