/*
 * Splits a dependency rule such as "q1 >= 2" into the item code "q1" and the comparison ">= 2". It
 * keeps the code and hands only the comparison to the inherited expression setup.
 */
package it.garlevan.app.queuemetrics.caricamento.QA;

import it.garlevan.app.queuemetrics.liveData.EspressioneAlgebrica;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extracts algebraic dependency rules
 *
 *
 *
 */
public class QADepRuleAlgExpression extends EspressioneAlgebrica {


    private String itemCodeToken="";

    @Override
    public void impostaEspr(String dato, double val) throws TechException {
        Pattern retoken=Pattern.compile("^\\s*(\\w+)\\s*([<>=]+\\s*-*[\\d\\.]+)\\s*$", Pattern.CASE_INSENSITIVE);
        Matcher matcher=retoken.matcher(dato);
        // Input that does not match is ignored: the item code keeps its previous value and the
        // parent setup is not called.
        if (matcher.matches()) {
            itemCodeToken=matcher.group(1);
            super.impostaEspr(matcher.group(2), val);
        }
    }

    public String getItemCodeToken() {
        return itemCodeToken;
    }

}
