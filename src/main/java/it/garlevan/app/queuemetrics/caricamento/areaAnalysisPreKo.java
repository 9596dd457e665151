/*
 * Groups the unanswered-call rows in CODA_ltKO by the area prefix FA derives from each caller
 * (column 1). For each prefix it collects a row count, the values of columns 5 and 4, and separate
 * tallies fed only by rows where those columns are non-zero. Each prefix becomes a string row of
 * six cells, sorted on the prefix and stored as CODA_prefisso_ko. doRun just loads the context
 * from the session and delegates.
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
 * KO Report version of "areaAnalysisPre".
 */
public class areaAnalysisPreKo implements TpfProcessorInterface {

    public void doRun(HttpServletRequest req, ServletContext sc, Connection c) throws UserException, OptiLockException, TechException {
        HttpSession session = req.getSession();
        LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder codeDecoder = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser user = (LUser) session.getAttribute("TPF_USER");

        doRunExternal(contesto);

    }

    public void doRunExternal(LContext contesto) {
        // Get and parse data
        int p = U.cint(contesto.getS("PCODA_select_prefisso"));
        // The context holds a 1-based position, and subtracting 1 gives the 0-based index, so 3
        // becomes 2.
        int startPoint = contesto.getI("PCODA_select_startpoint") - 1; /* non-0 reference */
        LTable lTab = contesto.getLt("CODA_ltKO");

        // Calculate stats
        LTable lResult = new LTable();
        HashMap countMap = new HashMap();
        HashMap value5Map = new HashMap();
        HashMap value4Map = new HashMap();
        HashMap value5NZMap = new HashMap();
        HashMap value4NZMap = new HashMap();
        String currKey = "";
        String oldKey = "";
        int nCurr = 0;
        int nOld = 0;
        for (int t = 0; t < lTab.numRows(); t++) {
            String chi = lTab.getS(t, 1);

            chi = FA.ottienePrefissoArea(FA.controlCaller(chi), startPoint, p);

            int val = 1;
            int val_chiamateK5 = lTab.getI(t, 5);
            int val_chiamateK4 = lTab.getI(t, 4);

            // countMap decides which prefixes reach the output, since only its keys are iterated
            // later. The other maps are looked up by the same key.
            FA.hashMap(countMap, chi, val);

            FA.hashMap(value5Map, chi, val_chiamateK5);
            FA.hashMap(value4Map, chi, val_chiamateK4);
            
            // The non-zero maps are fed the same 1 as countMap, but only for rows whose column
            // value is non-zero. A prefix whose values in a column are all zero therefore never
            // gets an entry in that column's map.
            if (val_chiamateK5 != 0) {
                FA.hashMap(value5NZMap, chi, val);
            }
            if (val_chiamateK4 != 0) {
                FA.hashMap(value4NZMap, chi, val);
            }
        }

        // Report a table output
        Iterator i = countMap.keySet().iterator();
        int nRow = 0;
        while (i.hasNext()) {
            String key = (String) i.next();
            Integer vhcCount = (Integer) countMap.get(key);
            Integer val_chiamateK5 = (Integer) value5Map.get(key);
            Integer val_chiamateK4 = (Integer) value4Map.get(key);
            Integer val_chiamateK5NZ = (Integer) value5NZMap.get(key);
            Integer val_chiamateK4NZ = (Integer) value4NZMap.get(key);
            try {
                if (vhcCount != null) {
                    // An empty prefix is listed as HIDDEN.
                    if (key.equalsIgnoreCase("")) {
                        key = "HIDDEN";
                    }
                    lResult.putS(nRow, 0, key);
                    lResult.putS(nRow, 1, Integer.toString(vhcCount.intValue()));
                    lResult.putS(nRow, 2, Integer.toString(val_chiamateK5.intValue()));
                    lResult.putS(nRow, 3, Integer.toString(val_chiamateK4.intValue()));
                    // A missing entry means no row of this prefix had a non-zero column 5, and it
                    // is printed as "-" rather than 0.
                    if (val_chiamateK5NZ != null) {
                        lResult.putS(nRow, 4, Integer.toString(val_chiamateK5NZ.intValue()) );
                    } else {
                        lResult.putS(nRow, 4, "-");
                    }
                    // The same rule applies to column 4.
                    if (val_chiamateK4NZ != null) {
                        lResult.putS(nRow, 5, Integer.toString(val_chiamateK4NZ.intValue()) );
                    } else {
                        lResult.putS(nRow, 5, "-");
                    }
                    // The row index moves only after all six cells are written. Any exception
                    // while writing is swallowed, and the loop continues with the next key.
                    nRow++;
                }
            } catch (Exception e) { /* trascurata */ }

        }
        // Sort result
        lResult.sort(0, true);
        contesto.putLt("CODA_prefisso_ko", lResult);

    }
}
