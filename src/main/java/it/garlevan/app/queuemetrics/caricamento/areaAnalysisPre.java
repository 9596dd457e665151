/*
 * Groups the answered-call rows in CODA_ltOK by the area prefix that FA derives from each caller
 * (column 1), collecting per prefix a row count and the values of columns 4 and 3. The grouped
 * figures become string rows of prefix, count, column-4 value and column-3 value. These rows are
 * sorted on the prefix and stored as CODA_prefisso_ok, along with the page of origin passed in
 * TPF_XPAR1. doRun only pulls the context from the session, so doRunExternal can run on any
 * LContext.
 */
package it.garlevan.app.queuemetrics.caricamento;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Area code analysis of answered calls.
 */
public class areaAnalysisPre implements TpfProcessorInterface {

    public void doRun(HttpServletRequest req, ServletContext sc, Connection c) throws UserException, OptiLockException, TechException {
        HttpSession session = req.getSession();
        LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder codeDecoder = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser user = (LUser) session.getAttribute("TPF_USER");

        doRunExternal(contesto);
        
    }

    public void doRunExternal(LContext contesto) {
        String paginaProvenienza = contesto.getS("TPF_XPAR1");
        
        // Get and parse data
        int p = U.cint(contesto.getS("PCODA_select_prefisso"));
        // Example: a start point of 1 in the context becomes index 0.
        int startPoint = contesto.getI("PCODA_select_startpoint")-1; /* non-0 reference */
        LTable lTab = contesto.getLt("CODA_ltOK");


        // Calculate stats
        LTable lResult = new LTable();
        HashMap countMap = new HashMap();
        HashMap value4Map = new HashMap();
        HashMap value3Map = new HashMap();
        String currKey = "";
        String oldKey = "";
        int nCurr = 0;
        int nOld = 0;
        int val4 = 0;
        for (int t=0; t<lTab.numRows(); t++) {
            String chi = lTab.getS(t, 1);
            // All three maps use this prefix as their key, so their entries line up when they are
            // read back below.
            chi = FA.ottienePrefissoArea(FA.controlCaller(chi), startPoint, p);
            int val = 1;
            int val_chiamate4 = lTab.getI(t, 4);
            int val_chiamate3 = lTab.getI(t, 3);
            FA.hashMap(countMap, chi, val);
            FA.hashMap(value4Map, chi, val_chiamate4);
            FA.hashMap(value3Map, chi, val_chiamate3);
        }

        // Report a table output
        Iterator i = countMap.keySet().iterator();
        int nRow = 0;
        // HashMap order is unspecified, so rows are written in arbitrary order and sorted
        // afterwards.
        while (i.hasNext()) {
            String key = (String) i.next();
            Integer vhcCount = (Integer) countMap.get(key);
            Integer val_chiamate4 = (Integer) value4Map.get(key);
            Integer val_chiamate3 = (Integer) value3Map.get(key);
            try {
                if (vhcCount != null) {
                    // A caller that yields an empty prefix is listed under HIDDEN rather than
                    // under a blank key.
                    if (key.equalsIgnoreCase("")) {
                        key = "HIDDEN";
                    }
                    lResult.putS(nRow, 0, key);
                    lResult.putS(nRow, 1, Integer.toString(vhcCount.intValue()));
                    lResult.putS(nRow, 2, Integer.toString(val_chiamate4.intValue()));
                    lResult.putS(nRow, 3, Integer.toString(val_chiamate3.intValue()));
                    // The row index advances only after all four cells are written. Any exception
                    // while writing is swallowed, and the loop moves on to the next key.
                    nRow++;
                }
            } catch (Exception e) { /* trascurata */ }

        }
        // Sort result
        lResult.sort(0, true);
        contesto.putLt("CODA_prefisso_ok", lResult);

        contesto.putS("CODA_pagina_provenienza", paginaProvenienza);
    }
}
