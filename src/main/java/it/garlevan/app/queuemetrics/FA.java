package it.garlevan.app.queuemetrics;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.reports.settings.BasicSettings;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectReader;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.AnalizzaLog;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.BasicLtEmulator;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.app.queuemetrics.caricamento.LivelloAgenti;
import it.garlevan.app.queuemetrics.html.QmHtmlGenerator;
import it.garlevan.tpf.Esc;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.containers.tuples.TupS;
import it.garlevan.tpf.common.exceptions.JsonRenderException;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;
import it.garlevan.tpf.presentation.html.HtmlGenerator;
import it.garlevan.tpf.presentation.html.StringEncoder;
import it.garlevan.tpf.presentation.html.XssFilter;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;
import it.garlevan.tpf.transaction.user.LogOn;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.zone.ZoneRulesException;
import java.time.zone.ZoneRulesProvider;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FA {

    private static final Logger logger = LoggerFactory.getLogger(FA.class);

    public static String generaJQueryComboDataOra(String waName, LContext ctx, QmHtmlGenerator hlgen,
                                                  boolean readWrite, LDecoder decGen) {

        String pData;
        String pOra;
        String pMin;
        String rVal;

        // Recupera la serie di campi
        Date dInput;
        // An unparseable or empty value falls back to the current time, so the picker always shows
        // a date.
        dInput = U.stringToDate(ctx.getS(waName), "yyyy-MM-dd HH:mm:ss");
        if (dInput == null) {
            dInput = new Date(); // Preleva DATA e ORA di SISTEMA
        }

        pData = U.gtData("yyyy-MM-dd", dInput);
        // Hour and minute are stored unpadded ("9", not "09") to match the integer keys of the
        // combos built below.
        pOra = "" + U.cint(U.gtData("HH", dInput));
        pMin = "" + U.cint(U.gtData("mm", dInput));

        // Genera combo's per ogni campo
        LTable tOra = new LTable();
        int i = 0;
        for (int q = 0; q <= 23; q++) {
            tOra.putI(i, 0, q);
            tOra.putI(i, 1, q);
            i++;
        }

        LTable tMin = new LTable();
        i = 0;
        for (int q = 0; q < 60; q++) {
            tMin.putI(i, 0, q);
            tMin.putS(i, 1, nDueCifre(q));
            i++;
        }

        // Salva valori in LContext
        ctx.putS(waName + "_date", pData);
        ctx.putS(waName + "_hh", pOra);
        ctx.putS(waName + "_mm", pMin);

        // Genera le combobox
        rVal = "";
        rVal += hlgen.datepicker(waName + "_date", readWrite, "min-width: 150px !important", 10);
        rVal += " <br> ";
        rVal += hlgen.combo(waName + "_hh", readWrite, "", tOra, 0, 1, "0");
        rVal += "<span class=\"qm-hourseparator\"> : </span>";

        rVal += hlgen.combo(waName + "_mm", readWrite, "", tMin, 0, 1, "0");
        return rVal;

    }

    public static String convertToAsteriskCompatibleCode(String code) {
        // Lowercasing happens before filtering, so uppercase letters are kept as lowercase and the
        // uppercase range in the allowed set is never needed.
        String toBecomeAsteriskCompatibile = StringEncoder.removeNotIncluded("1234567890_-.@/()=?^abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ").process(code.toLowerCase());
        return toBecomeAsteriskCompatibile;
    }

    public static boolean getJQueryComboDataOra(String waName, LContext ctx) {

        String pData;
        String pOra;
        String pMin;
        String cData;

        // Legge i valori da LContext
        pData = ctx.getS(waName + "_date");
        pOra = ctx.getS(waName + "_hh");
        pMin = ctx.getS(waName + "_mm");

        // Ricostruisce il dato complessivo
        if (pData.trim().length() == 0) {
            ctx.putS(waName, "");
        } else {
            Date dInput;
            // The combo fields are reassembled and then reformatted, so "9" becomes "09". A date
            // that fails to parse leaves waName untouched and returns false.
            dInput = U.stringToDate(pData + " " + pOra + ":" + pMin + ":00", "yyyy-MM-dd HH:mm:ss");
            if (dInput == null) {
                return false;
            }
            cData = U.gtData("yyyy-MM-dd HH:mm:ss", dInput);
            ctx.putS(waName, cData);
        }
        return true;
    }


    /** Genera una serie di 4 combobox sotto forma di HTML
     *  Il parametro passato &egrave; quindi usato per leggere la stringa da visualizzare ed &egrave; usato
     *  come prefisso per le &quot;waName&quot; da usare.
     */
    public static String generaComboDataOra(String waName, LContext ctx, HtmlGenerator hlgen,
                                            boolean readWrite, LDecoder decGen) {


        String pData;
        String pMese;
        String pAnno;
        String pOra;
        String pMin;

        String rVal;

        // Recupera la serie di campi
        String cData;
        Date dInput;

        cData = ctx.getS(waName);
        dInput = U.stringToDate(cData, "yyyy-MM-dd HH:mm:ss");

        pData = "1";
        pMese = "1";
        pAnno = "";
        pOra = "12";
        pMin = "00";

        if (dInput != null) {
            pData = "" + U.cint(U.gtData("dd", dInput));
            pMese = "" + U.cint(U.gtData("MM", dInput));
            pAnno = "" + U.cint(U.gtData("yyyy", dInput));
            pOra = "" + U.cint(U.gtData("HH", dInput));
            pMin = "" + U.cint(U.gtData("mm", dInput));
        }

        // The zero MySQL date shows hour 24, which is not among the 0–23 choices, so the combo
        // falls back to its default.
        if (cData.equalsIgnoreCase("0000-00-00 00:00:00")) {
            pData = "1";
            pMese = "1";
            pAnno = "";
            pOra = "24";
            pMin = "00";
        }

        // Genera combo's per ogni campo
        LTable tData = new LTable();
        // The day and month tables start at row 1, leaving row 0 unset.
        for (int q = 1; q <= 31; q++) {
            tData.putS(q, 0, "" + q);
            tData.putS(q, 1, "" + q);
        }

        DateTimeLocalizer dt = new DateTimeLocalizer(decGen);
        LTable tMes = new LTable();

        for (int q = 1; q <= 12; q++) {
            tMes.putI(q, 0, q);
            tMes.putS(q, 1, dt.getMonth(q));
        }

        LTable tOra = new LTable();
        int i = 0;
        for (int q = 0; q <= 23; q++) {
            tOra.putI(i, 0, q);
            tOra.putI(i, 1, q);
            i++;
        }

        LTable tMin = new LTable();
        i = 0;
        for (int q = 0; q < 60; q++) {
            tMin.putI(i, 0, q);
            tMin.putS(i, 1, nDueCifre(q));
            i++;
        }

        // Salva valori in LContext
        ctx.putS(waName + "_day", pData);
        ctx.putS(waName + "_mth", pMese);
        ctx.putS(waName + "_year", pAnno);
        ctx.putS(waName + "_hh", pOra);
        ctx.putS(waName + "_mm", pMin);

        // Genera le combobox
        rVal = "";
        rVal += hlgen.combo(waName + "_day", readWrite, "", tData, 0, 1, "1");
        rVal += hlgen.combo(waName + "_mth", readWrite, "", tMes, 0, 1, "1");
        rVal += hlgen.textBox(waName + "_year", readWrite, "", 4);
        rVal += ", ";
        rVal += hlgen.combo(waName + "_hh", readWrite, "", tOra, 0, 1, "0");
        rVal += hlgen.combo(waName + "_mm", readWrite, "", tMin, 0, 1, "0");

        return rVal;

    }


    /**
     * Legge le combo's e genera la DATA COMPLETA
     */
    public static boolean getComboDataOra(String waName, LContext ctx) {

        String pData;
        String pMese;
        String pAnno;
        String pOra;
        String pMin;
        String cData;

        // Legge i valori da LContext
        pData = ctx.getS(waName + "_day");
        pMese = ctx.getS(waName + "_mth");
        pAnno = ctx.getS(waName + "_year");
        pOra = ctx.getS(waName + "_hh");
        pMin = ctx.getS(waName + "_mm");

        // Ricostruisce il dato complessivo
        if (pAnno.trim().length() == 0) {
            ctx.putS(waName, "");
        } else {
            Date dInput;
            // The parts may be unpadded, e.g. "2024-3-5 9:7:00"; this relies on U.stringToDate
            // accepting that against the padded pattern.
            dInput = U.stringToDate(pAnno + "-" + pMese + "-" + pData + " " + pOra + ":" + pMin + ":00", "yyyy-MM-dd HH:mm:ss");
            if (dInput == null) {
                return false;
            }
            cData = U.gtData("yyyy-MM-dd HH:mm:ss", dInput);
            ctx.putS(waName, cData);
        }

        ctx.putS(waName + "_day", "");
        ctx.putS(waName + "_mth", "");
        ctx.putS(waName + "_year", "");
        ctx.putS(waName + "_hh", "");
        ctx.putS(waName + "_mm", "");
        return true;
    }


    public static String formattaNumeroInternazionale(int n, int dec, Locale loc) {
        NumberFormat nf = NumberFormat.getNumberInstance(loc);
        nf.setMaximumFractionDigits(dec);
        nf.setMinimumFractionDigits(dec);
        return nf.format(n);
    }

    public static String formattaNumeroInternazionale(float n, int dec, Locale loc) {
        NumberFormat nf = NumberFormat.getNumberInstance(loc);
        nf.setMaximumFractionDigits(dec);
        nf.setMinimumFractionDigits(dec);
        return nf.format(n);
    }


    public static String formattaNumeroInternazionale(int i, int dec) {
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        nf.setMaximumFractionDigits(dec);
        nf.setMinimumFractionDigits(dec);
        return "@US@" + nf.format(i);
    }

    public static String getUsNum(int i) {
        return formattaNumeroInternazionale(i, 0);
    }

    public static String formattaNumeroInternazionaleFloat(float i, int dec) {
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        nf.setMaximumFractionDigits(dec);
        nf.setMinimumFractionDigits(dec);
        return "@US@" + nf.format(i);
    }

    /**
     * Unparseable input is shown as 0.0, not an error.
     */
    public static String getFloatUsNum(String i) {
        float f = 0;
        try {
            f = Float.parseFloat(i);
        } catch (NumberFormatException ex) {
            f = 0;
        }

        return getFloatUsNum(f);
    }

    public static String getFloatUsNum(float i) {
        return formattaNumeroInternazionaleFloat(i, 1);
    }

    public static String getFloatNum(String i) {

        float f = 0;
        try {
            f = Float.parseFloat(i);
        } catch (NumberFormatException ex) {
            f = 0;
        }

        return U.formattaNumero(f, 1);
    }

    public static float getFloatNum(String s, Locale loc) {

        // Blank input gives 0 before any parsing.
        if (s.trim().length() == 0) {
            return 0;
        }

        // U.cfloat is the fallback when the locale format is not a DecimalFormat. A parse failure
        // gives 0, not the cfloat value.
        float f = U.cfloat(s);
        try {
            NumberFormat nf = NumberFormat.getInstance(loc);
            if (nf instanceof DecimalFormat) {
                f = ((DecimalFormat) nf).parse(s).floatValue();
            }
        } catch (NumberFormatException ex) {
            f = 0;
        } catch (ParseException ex) {
            f = 0;
        }

        return f;

    }

    /**
     * Converte un intero nella rappresentazione in notazione ITALIANA, cio&egrave; con PUNTO per le &quot;migliaia&quot;
     * e la VIRGOLA per i decimali.
     *
     * @param i Il numero da convertire.
     */
    public static String getItalianNum(int i) {
        return U.formattaNumero(i, 0);
    }

    public static String sostituisciPipe(String coda) {
        return U.join(U.split(coda, "|"), ", ");
    }

    public static String formattaData(String input) {
        Date dt = U.stringToDate(input, "yyyy-MM-dd HH:mm:ss");
        return U.gtData("yyyy-MM-dd, H:mm", dt);
    }

    /**
     * Calcola il TSTS di una stringa &quot;Mysql&quot;
     */
    public static int getTstsDataMysql(String sp) {
        try {
            Date dd = U.stringToDate(sp, "yyyy-MM-dd HH:mm:ss");
            long l = dd.getTime();
            // Milliseconds are cast to int epoch seconds. Any failure, including a null date,
            // gives 0.
            int rVal = (int) (l / 1000);
            return rVal;

        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A safe scaled version of cfloat()
     */
    public static float cFloat(String s) {
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    // ------------------------------------------------------------------------

    /**
     * Force a redirect to a transaction.
     *
     * @param verbo
     * @return true
     */
    public static final boolean forceTransaction(HttpServletRequest request,
                                                 javax.servlet.http.HttpServletResponse response,
                                                 String verbo, String cod_appl) throws IOException {

        String contextPath = Web.getWebApp(request);
        response.sendRedirect(contextPath + "/tpf?TPF_VERBO=" + verbo + "&TPF_XPAR1=" + cod_appl);
        return true;

    }

    /**
     * This method will start the indicated transaction if no user is currently
     * logged in.
     *
     * @param request
     * @param response
     * @param verbo
     * @param cod_appl
     * @return true if the transaction is started, false otherwise.
     * @throws IOException
     */
    public static final boolean startTransactionIfNoUser(HttpServletRequest request,
                                                         javax.servlet.http.HttpServletResponse response,
                                                         String verbo, String cod_appl)
            throws IOException {

        String contextPath = Web.getWebApp(request);
        HttpSession session = request.getSession(false);

        if (session == null) {
            response.sendRedirect(contextPath + "/tpf?TPF_VERBO=" + verbo + "&TPF_XPAR1=" + cod_appl);
            return true;
        }

        LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
        LUser user = (LUser) session.getAttribute("TPF_USER");

        if (ctx == null || user == null || user.getNumericUserId() <= 0) {
            response.sendRedirect(contextPath + "/tpf?TPF_VERBO=" + verbo + "&TPF_XPAR1=" + cod_appl);
            return true;
        } else {
            return false;
        }

    }

    /**
     * Decodifica il nome dell'agente; se non trovato, rende visibili gli spazi del codice.
     */
    public static String decodificaAgente(String cod_agente, LTable tAgenti) {
        String dd;
        dd = decodificaDaLTable(cod_agente, tAgenti, 0, 1, true);
        // Agent codes with no decoded name have their spaces shown as middle dots, so leading or
        // trailing blanks are visible.
        if (dd.equals(cod_agente)) {
            // Codice agente uguale, controlla spazi
            if (!dd.trim().equals(cod_agente)) {
                dd = dd.replace(' ', '\u00b7');
            }

        }
        return dd;
    }

    /**
     * Decodifica il nome dell'agente, preceduto dall'icona del suo gruppo.
     */
    public static String decodificaAgenteWithIcon(String cod_agente, LTable tAgenti) {
        String dd;
        String dati = "";

        dd = decodificaAgente(cod_agente, tAgenti);

        // Estrai i dati di estrazione dell'icona
        dati = decodificaDaLTable(cod_agente, tAgenti, 0, 9, false);

        // The icon is column 9 of the agent table, and no image is emitted when it is empty.
        if (dati.length() != 0) {
            dati = "<IMG SRC=" + Esc.asHtmlParameter("../img/agent_groups/" + dati) + " ALT=\"\" TITLE=\"\" BORDER='0' > ";
        }

        return dati + Str.safeHtml(dd);
    }

    public static String renderAgentGroupNameAndIconFromId(LTable tAgentGroups, int groupId) {
        String dd;
        String dati = "";

        
        dd = translateToAgentGroupName(tAgentGroups, groupId);
        dati = translateToAgentGroupIcon(tAgentGroups, groupId);

        if (dati.length() != 0) {
            dati = "<IMG SRC=" + Esc.asHtmlParameter("../img/agent_groups/" + dati) + " ALT=\"\" TITLE=\"\" BORDER='0' > ";
        }

        return dati + Str.safeHtml(dd);
    }

        

    public static String retrieveAgentGroupId(LTable tAgenti, String cod_agente) {
        return decodificaDaLTable(cod_agente, tAgenti, 0, 10, false);
    }    
    
    
    public static String retrieveAgentGroupName(LTable tAgenti, String cod_agente) {
        return decodificaDaLTable(cod_agente, tAgenti, 0, 8, false);
    }

    public static String retrieveAgentGroupIcon(LTable tAgenti, String cod_agente) {
        return decodificaDaLTable(cod_agente, tAgenti, 0, 9, false);
    }
    
    
    public static String translateToAgentGroupName(LTable tAgentGroups, int groupId) {
        return decodificaDaLTable(groupId + "", tAgentGroups, 0, 1, true);
    }

    
    public static String translateToAgentGroupIcon(LTable tAgentGroups, int groupId) {
        return decodificaDaLTable(groupId + "", tAgentGroups, 0, 2, false);
    }

    
    /**
     * Get all agents from an agent group id
     * @param tAgenti
     * @param groupId
     * 
     * @return Arraylist containing agents 
     */
    public static ArrayList getAgentsByAgentGroupId(LTable tAgenti, int groupId) {
        ArrayList usersInGroup = new ArrayList();
        // Group 0 always gives an empty list. Otherwise column 10 is compared with the group id.
        if (groupId != 0) {           
            for (int i=0; i < tAgenti.numRows(); i++) {
               if (tAgenti.getI(i, 10) == groupId) {
                    usersInGroup.add(tAgenti.getS(i, 0)); 
                    
                }
            }
        }
        return usersInGroup;
    }
        
        

    public static String decodificaVncUrl(String cod_agente, LTable tAgenti) {
        return decodificaDaLTable(cod_agente, tAgenti, 0, 5, false);
    }

    public static String decodificaIndirizzoIM(String cod_agente, LTable tAgenti) {
        return decodificaDaLTable(cod_agente, tAgenti, 0, 6, false);
    }

    public static String decodificaTerminaleCorr(String cod_agente, LTable tAgenti) {
        return decodificaDaLTable(cod_agente, tAgenti, 0, 4, false);
    }

    public static String decodificaNomeForm(String nomeForm, LTable tForms) {
        return decodificaDaLTable(nomeForm, tForms, 0, 1, false);
    }

    public static String decodificaLocation(String lCode, LTable lLocs) {
        return decodificaDaLTable(lCode, lLocs, 0, 1, true);
    }

    /**
     * Decodifica un supervisore. Usa supervisor_description se ne ha almeno una
     * ogni altro caso torna la login
     *
     * @param suCode
     * @param suTable
     * @return
     */
    public static String decodificaSupervisorName(String suCode, LTable suTable) {

        String rval;

        rval = decodificaDaLTable(suCode, suTable, 0, 2, true);
        // The description (column 2) is preferred; an empty one falls back to the login (column
        // 1), and then to the code itself.
        if (rval.length() > 0) {
            return rval;
        }

        return decodificaDaLTable(suCode, suTable, 0, 1, true);

    }

    /**
     * retrieveUsersSupervisor
     */
    public static int retrieveUsersSupervisor(int user_id, Connection conn) throws TechException {

        int supervisor = 0;
        if (user_id == 0) {
            return supervisor;
        }

        supervisor = SQL.selectInt(conn, "SELECT supervised_by FROM agenti_noti AS A, arch_users AS U WHERE A.nome_agente = U.login AND U.user_id = " + user_id);
        return supervisor;
    }
    
    
    
    /**
     *
     * @param agente is the agent code.
     */
    public static int retrieveAgentSupervisor(String agente, Connection conn) throws TechException {

        int supervisor = 0;
        if (agente.length() == 0) {
            return supervisor;
        }

        supervisor = SQL.selectInt(conn, "SELECT supervised_by FROM agenti_noti WHERE nome_agente = '" + SQL.quoteString(agente) + "'");
        return supervisor;
    }
    

    /**
     * decodificaDaLTable
     * This function is case insensitive
     * @param agente
     * @param tabella
     * @param keyCol
     * @param fieldCol
     * @param concatena
     * @return
     */
    public static String decodificaDaLTable(String agente, LTable tabella, int keyCol, int fieldCol, boolean concatena) {
        // The key match ignores case and the first matching row wins. With concatena the key
        // itself is returned when nothing matches, otherwise "".
        for (int i = 0; i < tabella.numRows(); i++) {
            if (agente.equalsIgnoreCase(tabella.getS(i, keyCol))) {
                return tabella.getS(i, fieldCol);
            }
        }
        if (concatena) {
            return agente;
        }
        return "";
    }
    
    
    /**
     * This function is case sensitive and it searches for a record whose key matches the searched string exactly
     * @param lt LTable containing the table.
     * @param field field search
     * @param key to search for
     * @return the row index, or -1 if not found or if the key is empty
     */
    public static int searchInLTable(LTable lt, int field, String key) {
        if (key.length()==0) return -1;
        for (int i = 0; i < lt.numRows(); i++) {
            // This match is exact and case sensitive, unlike decodificaDaLTable.
            if (lt.getS(i, field).compareTo(key)==0) {
                return i;
            }
        }
        return -1; 
    }
    

    /**
     * dtBuild build a date based on generated values
     */
    public static Date dtBuild(int year, int month, int day, int hour, int minute, int second) {

        GregorianCalendar gc = new GregorianCalendar();
        // month is 1-based here and converted to Calendar's 0-based month. Milliseconds are kept
        // from the current time.
        gc.set(year, month - 1, day, hour, minute, second);
        return gc.getTime();

    }

    public static final int getMaxAgenti(LContext ctx) {
        String appl = ctx.getS("SYS_LIC_appl");
        // Any other application name caps at the trial size of 2. An empty name is treated like
        // QueueMetrics.
        if (!appl.equalsIgnoreCase("QueueMetrics") && !appl.equalsIgnoreCase("")) {
            return 2;
        }
        String keys = ctx.getS("SYS_LIC_keys");

        int num = 2;

        if (keys.equals("TR")) {
            num = 2;
        } else if (keys.equals("MI")) {
            num = 10;
        } else if (keys.equals("MD")) {
            num = 20;
        } else if (keys.equals("BG")) {
            num = 50;
        } else if (keys.equals("BD")) {
            num = 50;
        } else if (keys.equals("BV")) {
            num = 50;
        } else if (keys.equals("CE")) {
            num = 100;
        } else if (keys.equals("CD")) {
            num = 100;
        } else if (keys.equals("CV")) {
            num = 100;
        } else if (keys.equals("CX")) {
            num = 100;
        } else if (keys.equals("UR")) {
            num = 99999;
        } else if (keys.equals("UD")) {
            num = 99999;
        } else if (keys.equals("UV")) {
            num = 99999;
        } else if (keys.equals("UX")) {
            num = 99999;
        } else if (keys.equals("UU")) {
            num = 99999;
        }

        // Eventuale limite inferiore dalla proprieta' di sistema qm.max.agents
        int c = U.cint(System.getProperty("qm.max.agents"));
        if (c > 0 && c < num) {
            num = c;
        }

        return num;
    }

    /**
     * Effective or configured licence expiry date
     */
    public static String getLicExpiryDate(LContext ctx) {
        String d = Str.s(System.getProperty("qm.expiry.date"));
        // A non-empty qm.expiry.date system property overrides the licence expiry.
        return d.isEmpty() ? ctx.getS("SYS_LIC_scad") : d;
    }

    /**
     * Is the licence expired or going to expire within two weeks?
     */
    public static boolean isLicenceExpiringOrExpired(LContext ctx) {
        String scad = getLicExpiryDate(ctx);
        if (scad == null || scad.trim().isEmpty()) {
            return false;
        }

        try {
            // This is true when expiry is on or before today plus two weeks. Missing or
            // unparseable dates never count as expiring.
            return !LocalDate.parse(scad.trim()).isAfter(LocalDate.now().plusWeeks(2));
        } catch (Exception ignored) {
            // invalid format, do not block
            return false;
        }
    }

    /**
     * Legge la licenza e ritorna il numero di cluster.
     */
    public static int getMaxCluster(LContext ctx) {
        String appl = ctx.getS("SYS_LIC_appl");
        if (!appl.equalsIgnoreCase("QueueMetrics") && !appl.equalsIgnoreCase("")) {
            return 1;
        }
        String keys = ctx.getS("SYS_LIC_keys");

        // Unlike getMaxAgenti this tests substrings, and the first code found in this order
        // decides, so the order of these checks matters.
        if (keys.indexOf("TR") > -1) {
            return 1;
        }
        if (keys.indexOf("MI") > -1) {
            return 1;
        }

        if (keys.indexOf("MD") > -1) {
            return 1;
        }

        if (keys.indexOf("BG") > -1) {
            return 1;
        }

        if (keys.indexOf("BD") > -1) {
            return 2;
        }

        if (keys.indexOf("BV") > -1) {
            return 5;
        }

        if (keys.indexOf("CE") > -1) {
            return 1;
        }

        if (keys.indexOf("CD") > -1) {
            return 2;
        }

        if (keys.indexOf("CV") > -1) {
            return 5;
        }

        if (keys.indexOf("CX") > -1) {
            return 10;
        }

        if (keys.indexOf("UR") > -1) {
            return 1;
        }

        if (keys.indexOf("UD") > -1) {
            return 2;
        }

        if (keys.indexOf("UV") > -1) {
            return 5;
        }

        if (keys.indexOf("UX") > -1) {
            return 10;
        }

        if (keys.indexOf("UU") > -1) {
            return 99;
        }

        return 1;
    }

    public static boolean licencedVersion(LContext ctx) {
        // More than the trial limit of 2 agents counts as licensed.
        return getMaxAgenti(ctx) > 2;
    }

    /**
     * Calcola una data + x giorni o giorno della settimana; unit pu&ograve;
     * essere: Calendar.DAY_OF_MONTH - Calendar.MONTH -
     * Calendar.YEAR<br><br><b>Esempio: </b> <i> <pre> Date d = dateAdd(new
     * Date(), Calendar.MONTH, 1); </pre></i>
     */
    public static Date dateAdd(Date data, int unit, int qta) {
        Calendar c = Calendar.getInstance();
        c.setTime(data);
        c.add(unit, qta);
        return c.getTime();
    }

    /**
     * Counts the distinct agents (codes starting with "agent/") in the table.
     *
     * @param tParam The agent table, agent code in column 0
     */
    public static int contaAgentiDistinti(LTable tParam) {
        HashMap hm = new HashMap();

        for (int i = 0; i < tParam.numRows(); i++) {
            String ag = tParam.getS(i, 0);
            // The "agent/" prefix test ignores case, but the map key keeps the original case, so
            // codes differing only in case count separately.
            if (ag.toLowerCase().startsWith("agent/")) {
                hm.put(ag, "0");
            }
        }

        return hm.keySet().size();
    }

    /**
     * Genera una nuova LTable contenente il sottoinsieme di record che sono
     * &quot;permessi&quot; per l'utente corrente.
     *
     * @param tParam Tabella elaborata
     * @param vis Livello di autorizzazione dell'utente corrente
     */
    public static LTable filtraAgentiConsentiti(LTable tParam, LivelloAgenti vis) {
        LTable rVal = new LTable();

        for (int i = 0; i < tParam.numRows(); i++) {
            // 999 is the level LivelloAgenti gives agents the user cannot see.
            if (vis.getLivello(tParam.getS(i, 0)) != 999) {
                rVal.addLtRow(tParam, i);
            }
        }

        return rVal;
    }

    /**
     * Conta gli eventi di login e logoff degli agenti per giorno, ora e
     * giorno della settimana.
     *
     * @param t Tabella con i TSTS di inizio (colonna 1) e fine (colonna 2)
     */
    public static HashMap ricostruisceEventiAgenti(LTable t) {
        HashMap events = new HashMap();

        for (int i = 0; i < t.numRows(); i++) {
            String tLg = t.getS(i, 1);
            GregorianCalendar tg = new GregorianCalendar();
            // Columns 1 and 2 hold epoch seconds, scaled to milliseconds; the bucket keys use the
            // JVM's default time zone.
            long tsts = 1000L * U.clng(tLg);
            tg.setTimeInMillis(tsts);

            String tLd = t.getS(i, 2);
            GregorianCalendar td = new GregorianCalendar();
            long tsts2 = 1000L * U.clng(tLd);
            td.setTimeInMillis(tsts2);

            hashIncr(events, "G_on_" + getData(tg));
            hashIncr(events, "G_off_" + getData(td));
            hashIncr(events, "H_on_" + getOra(tg));
            hashIncr(events, "H_off_" + getOra(td));
            hashIncr(events, "D_on_" + getGiornoSettimana(tg));
            hashIncr(events, "D_off_" + getGiornoSettimana(td));
        }

        return events;
    }

    public static void hashIncr(HashMap hh, String valore) {
        Integer valInter = (Integer) hh.get(valore);
        int val = 0;
        if (valInter != null) {
            val = valInter.intValue();
        }
        ++val;
        hh.put(valore, val);
    }

    public static int getOra(GregorianCalendar gg) {
        int hour = gg.get(GregorianCalendar.HOUR_OF_DAY);
        return hour;
    }

    public static int getGiornoSettimana(GregorianCalendar gg) {
        int dow = gg.get(GregorianCalendar.DAY_OF_WEEK);

        switch (dow) {
            case GregorianCalendar.MONDAY:
                return 0;
            case GregorianCalendar.TUESDAY:
                return 1;
            case GregorianCalendar.WEDNESDAY:
                return 2;
            case GregorianCalendar.THURSDAY:
                return 3;
            case GregorianCalendar.FRIDAY:
                return 4;
            case GregorianCalendar.SATURDAY:
                return 5;
            case GregorianCalendar.SUNDAY:
                return 6;
        }
        // 7 is returned only if the day lookup falls outside the seven weekdays.
        return 7;
    }

    public static String getData(GregorianCalendar gg) {
        return U.gtData("yyyy-MM-dd", gg.getTime());
    }
    
    
    public static String getTime(GregorianCalendar gg) {
        return U.gtData("HH:mm:ss", gg.getTime());
    }    
        
    public static String getPopupRow(String label, String value) {
        return "<div class='L-column L-gap-8'><label>" + label + "</label>\n<div>" + value + "</div></div>\n" ;
    }
    

    /**
     * Stampa la stringa di generazione del report
     */
    public static String getReportTimeStamp(LUser user, LDecoder decGen) {
        Date adesso = new Date();
        DateTimeLocalizer dt = new DateTimeLocalizer(decGen);
        return user.getRealName() + " - " + dt.getDateComplete(adesso);
    }

    /**
     * Genera una stringa con dati CSV da una LTable.
     *
     * @param tTabellaOrigine La tabella origine
     * @param qualiN Indicazione delle colonne con valori numerici. [N],[D],[S]:
     * Numeri, datetime, stringa
     */
    public static String stampaCSVdati(LTable tTabellaOrigine, String qualiN) {

        String cval = "";
        String sep = " ";
        StringBuilder line = new StringBuilder();
        String tt = "";
        int numcol = qualiN.length();

        for (int i = 0; i < tTabellaOrigine.numRows(); i++) {
            for (int j = 0; j < numcol; j++) {
                // Each character of qualiN sets the type of the matching column, and its length
                // sets how many columns are read. An unknown letter repeats the previous cell
                // value.
                tt = qualiN.substring(j, j + 1);
                if (tt.equalsIgnoreCase("N")) {
                    cval = bonificaN(tTabellaOrigine.getS(i, j));
                } else if (tt.equalsIgnoreCase("S")) {
                    cval = bonificaS(tTabellaOrigine.getS(i, j));
                } else if (tt.equalsIgnoreCase("D")) {
                    cval = bonificaD(tTabellaOrigine.getS(i, j));
                }

                line.append(cval).append(";");
            }
            line.append("\n");
        }

        return line.toString();
    }

    public static String bonificaN(String i) {
        return i;
    }

    public static String bonificaS(String i) {
        return i;
    }

    public static String bonificaD(String i) {
        return i;
    }

    /**
     * This method replaces CR, LF, TAB and the characters [\Q",{}[]:;'\E] that could be dangerous for json (and so for ajax parsing..)
     */
    public static String sanitizeForJSONContent(String s) {
        // The characters are replaced with spaces rather than removed, so word boundaries are
        // kept; the result is trimmed.
        String toReturn = s.replaceAll("[\\Q\"',{}[]:;\\E]", " ").
                replace("\r", " ").
                replace("\n", " ").
                replace("\t", " ").trim();
        return toReturn;
    }

    public static void hashMap(HashMap hh, String ref, int qta) {
        Integer valInter = (Integer) hh.get(ref);
        int val = 0;
        if (valInter != null) {
            val = valInter.intValue();
        }
        val += qta;
        hh.put(ref, val);
    }

    /**
     * Splits a numerical CallerID from a name <CallerName> like Joe <100>
     */
    public static String controlCaller(String src) {
        String si;
        String rVal;

        si = Str.s(src);
        int lb = si.indexOf("<");
        int rb = si.indexOf(">");

        // The name part is only dropped when both brackets exist in order; "Joe <100>" gives
        // "100", while "Joe" or ">x<" is returned unchanged.
        if (lb <= -1 || rb <= -1 || lb >= rb) {
            rVal = si;
        } else {
            rVal = si.substring(lb + 1, rb);
        }
        return rVal;
    }

    // ------------------------------------------------------------------------
    /**
     * Decodifica i "dati tecnici" di una tabella (tipicamente, prefisso: dtech)
     * e genera i campi "insert" e "update".
     *
     * @param conn Connessione al database
     * @param ctx LContext attuale (tipicamente, con l'indirizzo orig. del
     * record)
     * @param pre Prefisso della tabella, (tipicamente 'dtech')
     */
    public static void decodeDatiTecnici(Connection conn, LContext ctx, String pre) throws TechException {
        String dMod;
        String dDat;
        int idMod;

        // Insert
        dMod = decodeNomeUtente(conn, ctx.getI(pre + "_sys_user_creazione"));
        dDat = U.gtData("dd/MM/yyyy, H:mm", U.stringToDate(ctx.getS(pre + "_sys_dt_creazione"), "yyyy-MM-dd HH:mm:ss"));
        ctx.putS(pre + "_nomedata_insert", dMod + ", " + dDat);

        // Update
        idMod = ctx.getI(pre + "_sys_user_modifica");
        // A modifier id of 0 or below means the record was never updated, so the update text is
        // cleared.
        if (idMod > 0) {
            dMod = decodeNomeUtente(conn, idMod);
            dDat = U.gtData("dd/MM/yyyy, H:mm", U.stringToDate(ctx.getS(pre + "_sys_dt_modifica"), "yyyy-MM-dd HH:mm:ss"));
            ctx.putS(pre + "_nomedata_update", dMod + ", " + dDat);
        } else {
            ctx.putS(pre + "_nomedata_update", "");
        }
    }

    /**
     * Recupera il nome utente (il campo &quot;login&quot;) di un record
     * dall'ID. Serve per est. la decodifica di &quot;sys_user&quot;
     *
     * @param user_id <br><b>Inv </b> user_id > 0
     */
    public static String decodeNomeUtente(Connection conn, int user_id) throws TechException {
        // User 0 decodes to "-" without a query.
        if (user_id == 0) {
            return "-";
        }
        return SQL.selectScalare(conn, "SELECT login FROM arch_users WHERE user_id = '" + user_id + "'");
    }

    public static int fromAgentCodeToUserId(Connection conn_db, String agent_code) throws TechException {
        int rVal = 0;
        LTable t = SQL.selectLt(conn_db, "SELECT user_id FROM `arch_users` WHERE login = '" + SQL.quoteString(agent_code) + "'");
        if (t.numRows() != 0) {
            rVal = t.getI(0, 0);
        }
        return rVal;
    }

    public static int fromAgentCodeToAgentId(Connection conn_db, String agent_code) throws TechException {
        int rVal = 0;
        LTable t = SQL.selectLt(conn_db, "SELECT id_agente FROM `agenti_noti` WHERE `nome_agente` = '" + SQL.quoteString(agent_code) + "'");
        if (t.numRows() != 0) {
            rVal = t.getI(0, 0);
        }
        return rVal;
    }

    public static int fromUserIDToAgentId(Connection conn_db, int user_id) throws TechException {
        int rVal = 0;
        LTable t = SQL.selectLt(conn_db, "SELECT AN.id_agente FROM `agenti_noti` AS AN, `arch_users` AS AU WHERE AN.nome_agente = AU.login AND AU.user_id = '" + user_id + "'");
        if (t.numRows() != 0) {
            rVal = t.getI(0, 0);
        }
        return rVal;
    }

    public static int fromUserLoginToUserId(Connection con, String userId) throws TechException {
        int rVal = 0;
        LTable t = SQL.selectLt(con, "SELECT user_id FROM arch_users WHERE login = '" + SQL.quoteString(userId) + "'");
        if (t.numRows() != 0) {
            rVal = t.getI(0, 0);
        }
        return rVal;
    }

    public static int fromAgentIdToUserId(Connection conn_db, int user_id) throws TechException {
        int rVal = 0;
        LTable t = SQL.selectLt(conn_db, "SELECT AU.user_id FROM `agenti_noti` AS AN, `arch_users` AS AU WHERE AN.nome_agente = AU.login AND AN.id_agente = '" + user_id + "'");
        if (t.numRows() != 0) {
            rVal = t.getI(0, 0);
        }
        return rVal;
    }

    /**
     * Returns a string in the minute:second format. eg 0:03 from 3
     *
     * @param sec quantity of second to format
     */
    public static String minSec(long sec) {
        String rVal = "";

        // Negative durations are printed as raw seconds with " s", since nDueCifre cannot show
        // them.
        if (sec >= 0) {

            // For example 185 s gives 3:05.
            long m0 = sec / 60;
            long s0 = sec % 60;

            rVal += m0 + ":";
            rVal += nDueCifre((int) s0);

        } else {
            rVal += sec + " s";
        }

        return rVal;
    }

    /**
     * decodifica un errore in una forma precisa e standard
     *
     * @param src Errore in ingresso
     */
    public static String errorType(String src) {
        String lsrc = src.toLowerCase();
        for (int i = 0; i < KA.ERRORI_NOTI.length; i++) {
            if (lsrc.indexOf(KA.ERRORI_NOTI[i][1].toLowerCase()) > -1) {
                return KA.ERRORI_NOTI[i][0];
            }
        }
        return "";
    }

    public static void checkActiveLicence() throws TechException {
        long now = (new Date().getTime() / 1000);
        // The fixed epoch-second cutoff makes this throw after that instant; before it only a
        // warning is logged.
        if (now > 1492616296L) {
            throw new TechException("The temporary development licence has expired. Please contact Example Vendor for a new build.");
        } else {
            logger.warn("Alpha build. Expires {}", new Date(1492616296000L));
        }
    }

    public static String endOfActiveLicence() {
        return U.gtData("yyyy-MM-dd", new Date(1492616296000L));
    }

    /**
     * Formatta un numero nel formato standard della procedura.
     */
    public static String formattaNumero(int i, int cifre) {
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
        nf.setMaximumFractionDigits(cifre);
        nf.setMinimumFractionDigits(cifre);
        return nf.format(i);
    }

    /**
     * Formatta un numero nel formato standard della procedura.
     */
    public static String formattaNumero(float i, int cifre) {
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
        nf.setMaximumFractionDigits(cifre);
        nf.setMinimumFractionDigits(cifre);
        return nf.format(i);
    }

    /**
     * Formatta un numero nel formato standard della procedura.
     */
    public static String formattaNumero(double i, int cifre) {
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
        nf.setMaximumFractionDigits(cifre);
        nf.setMinimumFractionDigits(cifre);
        return nf.format(i);
    }

    /**
     * This function permits to ipotize if a field value exists in a LTable
     * column
     *
     * @param t any LTable (or empty)
     * @param field the column where to search into
     * @param value the value to search
     *
     * @return true if the value exists
     */
    public static boolean valueExistsInColumn(LTable t, int field, String value) {
        return (valueExistsInColumnAtRow(t, field, value) != -1);
    }

    /**
     * This function permits to ipotize if a field value exists in a LTable
     * column and get the index of the row. Note that if more values are found, the
     * first index is returned
     *
     * @param t any LTable (or empty)
     * @param field the column where to search into
     * @param value the value to search
     *
     * @return the index of the row or -1 if not found
     */
    public static int valueExistsInColumnAtRow(LTable t, int field, String value) {
        for (int i = 0; i < t.numRows(); i++) {
            if (t.getS(i, field).equalsIgnoreCase(value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Decodifica una stringa di codici di code separati da pipe
     *
     */
    public static String decodificaNomiCode(String coda, LTable lti) {
        StringBuilder rVal = new StringBuilder();

        // A multi-queue composition is shown with its overall name followed by each member,
        // decoded one by one. A single queue is shown as name plus code.
        rVal.append(Str.safeHtml(trovaNomeCoda(coda, lti)));

        ArrayList a = U.split(coda, "|");

        if (a.size() > 1) {
            rVal.append(" ");
            for (int i = 0; i < a.size(); i++) {
                String nomeCoda = trovaNomeCoda((String) a.get(i), lti);
                // Members that have no name of their own are shown once, not as "x [x]".
                if (((String) a.get(i)).equalsIgnoreCase(nomeCoda)) {
                    rVal.append(Str.safeHtml(((String) a.get(i))));

                } else {
                    rVal.append(Str.safeHtml(nomeCoda)).append(" [").append(Str.safeHtml((String) a.get(i))).append("] ");

                }
                if (i < (a.size() - 1)) {
                    rVal.append(", ");
                }
            }
        } else {
            rVal.append(" [").append(Str.safeHtml(coda)).append("] ");

        }

        return rVal.toString();
    }

    /**
     * Decodifica una stringa di code in SLA atteso
     *
     */
    public static int getSLAForQueue(String coda, LTable tp_coda) {
        int idx;
        idx = getQueueRow(coda, tp_coda);
        // An unknown queue has an SLA of 0.
        if (idx == -1) {
            return 0;
        }
        return tp_coda.getI(idx, 8);
    }

    /**
     * Decodifica una stringa di code nel nome della coda
     *
     */
    public static String trovaNomeCoda(String coda, LTable lti) {

        int qc;
        qc = getQueueRow(coda, lti);

        if (qc == -1) {
            return coda;
        }
        return lti.getS(qc, 0);
    }

    public static int getQueueRow(String coda, LTable tp_coda) {
        String k = normalizzaNomeCoda(coda);
        int idx = -1;
        for (int i = 0; i < tp_coda.numRows(); i++) {
            // Both sides are normalised, so "b|A" matches "a|b". Every row is scanned and the last
            // matching row wins, not the first.
            String q2 = normalizzaNomeCoda(tp_coda.getS(i, 5));
            if (q2.equalsIgnoreCase(k)) {
                idx = i;
            }
        }
        return idx;
    }

    public static String normalizzaNomeCoda(String source) {
        // Lowercasing and sorting make queue compositions compare independently of member order
        // and case: "Q2|q1" becomes "q1|q2".
        ArrayList a = U.split(source.toLowerCase(), "|");
        Collections.sort(a);
        return U.join(a, "|");
    }

    /**
     * Format a string with pipe separated queuenames in readable or statistical
     * format
     */
    public static String pipeToCommaSeparatedList(String coda) {
        return coda.replaceAll("\\|", ", ");
    }

    public static String reportStats(AnalizzaLog aLg) {
        String rv = "AC stats: ";
        rv += "Mysql fetched " + aLg.spd_MysqlRows + " in " + aLg.spd_MysqlMs + " ms ";
        rv += "(" + reportStatsRatio(aLg.spd_MysqlRows * 1000, aLg.spd_MysqlMs) + " r/s)";
        rv += "- File processed " + aLg.spd_FileRows + " (" + aLg.spd_FileRowsOk + ") in " + aLg.spd_FileMs + " ms ";
        rv += "(" + reportStatsRatio(aLg.spd_FileRows * 1000, aLg.spd_FileMs) + " r/s ";
        rv += "- " + reportStatsRatio(aLg.spd_FileRowsOk * 1000, aLg.spd_FileMs) + " r ok/s )";
        return rv;
    }

    /**
     * Returns "0.0" if the divisor is zero, the ratio otherwise
     */
    public static String reportStatsRatio(int a, int b) {
        // A zero divisor gives "0.0". For 5000 rows in 2000 ms the ratio is 2.5 r/s.
        if (b == 0) {
            return "0.0";
        }
        double n = (double) a / (double) b;
        return U.formattaNumero(n, 1);
    }

    /**
     * generate the needed SQL statement to connect a select statement group and
     * return a LTable Each statement that occurs twice is filtered
     */
    public static LTable makeSqlUnionLt(Connection conn_db, String[] sql_list, String order_by_suffix) throws TechException {

        return SQL.selectLt(conn_db, genSqlUnionStatement(sql_list, order_by_suffix));

    }

    /**
     * generate the needed SQL statement to connect a select statement group and
     * return a LTitledTable Each statement that occurs twice is filtered
     */
    public static LTitledTable makeSqlUnionLtt(Connection conn_db, String[] sql_list, String order_by_suffix) throws TechException {

        return SQL.selectLtt(conn_db, genSqlUnionStatement(sql_list, order_by_suffix));

    }

    private static String genSqlUnionStatement(String[] sql_list, String order_by_suffix) {
        StringBuilder sqlBuilder = new StringBuilder();
        // The wrapping SELECT DISTINCT is only added when an ORDER BY suffix is given. Without a
        // suffix the plain UNION is used, which already removes duplicate rows in SQL.
        boolean isUnionStatement = (order_by_suffix.length() > 0);

        if (isUnionStatement) {
            sqlBuilder.append("SELECT DISTINCT * FROM ( ");
        }

        for (int i = 0; i < sql_list.length; i++) {
            if (i > 0) {
                sqlBuilder.append(" UNION ");
            }
            sqlBuilder.append(sql_list[i]);
        }

        // Add order by and select distinct
        if (isUnionStatement) {
            // The derived table needs an alias for the outer query; the suffix is appended as-is
            // after it.
            sqlBuilder.append(" ) AS TEMPORARY ").append(order_by_suffix);
        }
        return sqlBuilder.toString();
    }

    /**
     * Recupera tutti gli utenti abilitati che possiedono la chiave indicata
     */
    public static LTable caricaUtentiConChiave(Connection conn, String configRequiredKey) throws TechException {

        // carica le classi che hanno la chiave
        LTable tClassi = SQL.selectLt(conn, "SELECT id_classe, nome_classe FROM arch_classes a WHERE chiavi like '%" + SQL.quoteString(configRequiredKey) + "%'");
        String listaClassi = "";

        for (int i = 0; i < tClassi.numRows(); i++) {
            listaClassi += ", " + tClassi.getS(i, 0);
        }

        // Carica tutti gli utenti con certe condizioni
        LTable tDatiUtentiGrezzi = SQL.selectLt(conn, "SELECT a.user_id, a.login, a.abilitato, a.masterkey, a.classe, a.chiavi_utente, c.chiavi, a.real_name "
                + "  FROM arch_users a, arch_classes c "
                + " WHERE a.classe = c.id_classe "
                + " AND abilitato = 1 " // preleva solo utenti abilitati
                + " AND (( classe in ( 0 " + listaClassi + ") ) or ( masterkey=1 ) or (chiavi_utente like '%" + SQL.quoteString(configRequiredKey) + "%')) ");

        // Costruisci tabella di ritorno
        LTable rVal = new LTable();

        // Row 0 is a placeholder "0"/"-" entry, so the result is never empty and real users start
        // at row 1.
        rVal.putS(0, 0, "0");
        rVal.putS(0, 1, "-");
        rVal.putS(0, 2, "-");
        for (int i = 0; i < tDatiUtentiGrezzi.numRows(); i++) {

            String csChiaviUtente = tDatiUtentiGrezzi.getS(i, 5);
            String csChiaviClasse = tDatiUtentiGrezzi.getS(i, 6);
            String csMasterKey = tDatiUtentiGrezzi.getS(i, 3);

            // Verifica effettiva delle chiavi
            LUser lu = new LUser();
            lu.setChiaviUtente(csChiaviUtente);
            lu.setMasterkey(csMasterKey);
            lu.setChiavi(csChiaviClasse);
            // Class keys, user keys and masterkey are combined as LUser would combine them at
            // logon, so the result matches what the user really has.
            if (lu.hasKey(configRequiredKey)) {
                // Aggiungi l'utente in elenco
                int rw = rVal.numRows();
                rVal.putS(rw, 0, tDatiUtentiGrezzi.getS(i, 0));
                rVal.putS(rw, 1, tDatiUtentiGrezzi.getS(i, 1));
                rVal.putS(rw, 2, tDatiUtentiGrezzi.getS(i, 7));
            }
        }

        return rVal;
    }

    /**
     * Genera la MT dei Supervisori
     *
     * @param conn
     * @return
     */
    public static LTable caricaSupervisori(Connection conn) throws TechException {
        return caricaUtentiConChiave(conn, "SUPERVISOR");
    }

    /**
     * Carica i codici esiti di chiamata
     *
     */
    public static LTable loadOutcomes(Connection conn_db) throws TechException {
        String sql = "SELECT status_id, status_code, status_descr FROM `call_status` ORDER BY status_code";
        LTable rVal = new LTable();
        // Row 0 is an empty "0" outcome shown as "-". The query rows are appended after it.
        rVal.putS(0, 0, "0");
        rVal.putS(0, 2, "-");
        rVal.concat(SQL.selectLt(conn_db, sql));
        return rVal;
    }

    /**
     * Filtra una lista di Feature Codes da showare
     *
     * @param lu
     */
    public static LTable filterSelectableFeatureCodes(LUser lu, LTable tf, boolean addEmpty, boolean doFlt) {

        String rk;
        LTable tfn = new LTable();

        if (addEmpty) {
            tfn.putS(0, 0, "");
            tfn.putS(0, 1, "-");
        }

        for (int i = 0; i < tf.numRows(); i++) {

            rk = tf.getS(i, 3);

            // When filtering is off every row is kept; when it is on only rows whose key (column
            // 3) the user holds are kept.
            if (!doFlt || (doFlt && lu.hasKey(rk))) {
                tfn.addLtRow(tf, i);
            }

        }
        return tfn;
    }

    /**
     * Filtra una lista di Call Tags da showare
     *
     * @param lu
     */
    public static LTable filterSelectableCallTags(LUser lu, LTable tf, boolean addEmpty, boolean doFlt) {

        String rk;
        LTable tfn = new LTable();

        if (addEmpty) {
            tfn.putS(0, 0, "");
            tfn.putS(0, 1, "-");
        }

        for (int i = 0; i < tf.numRows(); i++) {

            rk = tf.getS(i, 2);

            if (!doFlt || (doFlt && lu.hasKey(rk))) {
                tfn.addLtRow(tf, i);
            }

        }
        return tfn;
    }

    /**
     * Filter Skills to be show in a Form
     *
     * @param lu
     */
    public static LTable filterSelectableSkills(LUser lu, LTable tf, boolean addEmpty, boolean doFlt) {

        String rk;
        LTable tfn = new LTable();

        if (addEmpty) {
            tfn.putS(0, 0, "");
            tfn.putS(0, 1, "-");
        }

        for (int i = 0; i < tf.numRows(); i++) {

            rk = tf.getS(i, 2);

            if (!doFlt || (doFlt && lu.hasKey(rk))) {
                tfn.addLtRow(tf, i);
            }

        }
        return tfn;
    }

    /**
     * Estrae il prefisso dall'&quot;area&quot;; se non esiste,
     * ritorner&agrave; stringa vuota
     *
     * @param src
     * @param offset
     * @param quantita
     * @return
     */
    public static String ottienePrefissoArea(String src, int offset, int quantita) {
        if (offset < 0) {
            offset = 0;
        }
        int ll = src.length();
        String rVal = "";

        // The substring is clipped to the string's end. An offset at or past the end gives "", and
        // a negative offset is treated as 0.
        if (ll > offset) {
            if (ll >= offset + quantita) {
                rVal = src.substring(offset, quantita + offset);
            } else {
                rVal = src.substring(offset);
            }
        }

        return rVal;
    }

    /**
     * Informa se siamo in modalita' Cluster
     * 
     * @param ctx
     * @return
     */
    public static boolean isClusterMode(LContext ctx) {
        // Cluster mode is set only by a "cluster:" prefix on the queue file setting.
        if (ctx.getS("CODA_file").startsWith("cluster:")) {
            return true;
        }
        return false;
    }

    /**
     * Lists the cluster servers the user has the access key for.
     *
     * @param props
     * @param user
     * @return
     */
    public static LTable getClusterServerList(LProperties props, LUser user) {
        LTable t_cluster = new LTable();

        // Colonne: server id, queuelog, callfilesdir (o manager), sipaddress, websocketurl, iceservers
        String proxy;
        String url;
        String queue_log;
        String manager;
        String box;
        String key_access;
        String ice_servers;

        // Each server named in cluster.servers is read from its own "cluster.<id>.*" properties.
        // Servers whose access key the user lacks are left out entirely.
        ArrayList<String> t_servers = U.split(props.getS("cluster.servers", ""), "|");
        for (int i = 0; i < t_servers.size(); i++) {
            String server = t_servers.get(i);
            key_access = props.getS("cluster." + server + ".agentSecurityKey", "");
            manager = props.getS("cluster." + server + ".manager", "");
            box = props.getS("cluster." + server + ".callfilesdir", "");
            queue_log = props.getS("cluster." + server + ".queuelog", "");
            proxy = props.getS("cluster." + server + ".sipaddress", "");
            url = props.getS("cluster." + server + ".websocketurl", "");
            ice_servers = props.getS("cluster." + server + ".iceservers", "");

            // Solo se l'utente ha la chiave di accesso
            if (user.hasKey(key_access)) {
                int rth = t_cluster.numRows();
                t_cluster.putS(rth, 0, server);
                t_cluster.putS(rth, 1, queue_log);

                // The call files dir takes precedence over the manager in column 2; the manager is
                // used only when the dir is empty.
                if (box.length() > 0) {
                    t_cluster.putS(rth, 2, box);
                } else {
                    t_cluster.putS(rth, 2, manager);
                }

                t_cluster.putS(rth, 3, proxy);
                t_cluster.putS(rth, 4, url);
                t_cluster.putS(rth, 5, ice_servers);

            }
        }

        return t_cluster;
    }

    public static String dump(Object obj) {
        StringBuffer sb = new StringBuffer();
        Class decl;
        Field fld[];

        if (obj == null) {
            return "##NULL##";
        }
        // Strings, numbers, booleans and characters print as their value.
        if (obj instanceof String || obj instanceof Number || obj instanceof Boolean || obj instanceof Character) {
            return String.valueOf(obj);
        }
        decl = obj.getClass();
        if (decl == null) {
            return "##NULL##";
        }
        if (decl.isArray()) {
            sb.append("[");
            for (int i = 0; i < Array.getLength(obj); i++) {
                if (i > 0) {
                    sb.append(",");
                }
                // Arrays are dumped element by element, and null elements give "##NULL##".
                sb.append(dump(Array.get(obj, i)));
            }
            sb.append("]");

        } else {
            sb.append("{");
            // Fields of every superclass are dumped as well, one block per class. Objects that
            // reference each other recurse without end.
            while (decl != null) {
                sb.append((decl.getName()) + ":");
                fld = decl.getDeclaredFields();
                for (int i = 0; i < fld.length; i++) {
                    if (Modifier.isStatic(fld[i].getModifiers())) {
                        continue;
                    }
                    if (i > 0) {
                        sb.append(",\n\t");
                    }
                    sb.append(fld[i].getName());
                    sb.append("=");
                    try {
                        fld[i].setAccessible(true);
                        Object ooj = fld[i].get(obj);
                        // Null fields print as "name=" with nothing after.
                        if (ooj != null) {
                            sb.append(dump(ooj));
                        }
                    } catch (IllegalAccessException | RuntimeException ex1) {
                        sb.append(U.stringifyException(ex1));
                    }

                }
                sb.append("|\n");
                decl = decl.getSuperclass();
            }
            sb.append("}");
        }
        return sb.toString();
    }

    /**
     *
     * @param lista_code_presentate
     * @param coda
     * @param conn
     * @param user
     * @return
     */
    public static boolean isQueuePresentInQueueList(String lista_code_presentate, String coda, Connection conn, LUser user) throws TechException {

        // An empty list or an empty queue counts as present.
        if (lista_code_presentate.length() == 0 || coda.length() == 0) {
            return true; // Se la lista coda da verificare o la coda sono vuote
        }

        // Successivamente, verifica specificatamente ogni singolo gruppo
        String[] ttk = lista_code_presentate.split(" ");
        // The list is split on spaces and each token may be a wildcard that is expanded per user.
        // Empty tokens from repeated spaces are skipped.
        for (int i = 0; i < ttk.length; i++) {

            String tk = ttk[i].trim();
            if (tk.length() == 0) {
                continue;
            }

            List ric = BasicSettings.espansioneWildcardNomeCoda(conn, tk, user);
            for (int h = 0; h < ric.size(); h++) {
                if (((String) ric.get(h)).equalsIgnoreCase(coda)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Controlla che il modulo QA possa "girare".
     */
    public static boolean checkQA() throws TechException {

        long now = (new Date().getTime() / 1000);
        // After this fixed instant the QA module always throws.
        if (now > 1207630860L) {
            throw new TechException("The developement version of the QA module has expired.");
        }
        return true;
    }

    /**
     * Funzione di ricodifica specifica per le maschere del QA: codifica i caratteri &lt; e &gt;
     *
     * @param src Stringa da elaborare
     */
    public static String bonificaCallerPerQA(String src) {
        String st;

        st = U.subst(src, "<", "&lt;");
        st = U.subst(st, ">", "&gt;");

        return st;

    }

    /**
     * Decodifica i nomi code di una MT
     *
     * @param conn_db
     * @param mt
     * @param indice_cq
     * @param ic_decode
     */
    public static void massDecodeCoda(Connection conn_db, LTable mt, int indice_cq,
            int ic_decode) throws TechException {

        SQL.massDecode(conn_db, mt, indice_cq, ic_decode, "",
                " SELECT composizione_coda, nome_coda    FROM code_possibili   WHERE composizione_coda IN ( #VALS# ) ");

    }

    /**
     * Decodifica i nomi agente di una MT
     *
     * @param conn_db
     * @param mt
     * @param indice_cq
     * @param ic_decode
     */
    public static void massDecodeAgente(Connection conn_db, LTable mt, int indice_cq,
            int ic_decode) throws TechException {

        SQL.massDecode(conn_db, mt, indice_cq, ic_decode, "",
                " SELECT nome_agente, descr_agente    FROM agenti_noti   WHERE nome_agente IN ( #VALS# ) ");
    }

    /**
     * Decode an User token into a human user/agent name
     * @param con
     * @param mt
     * @param indice_cq
     * @param ic_decode
     * @throws TechException
     */    
    public static void massDecodeUserId(Connection con, LTable mt, int indice_cq, int ic_decode) throws TechException {
        
        SQL.massDecode(con, mt, indice_cq, ic_decode, "User #", 
                " SELECT user_id, login    FROM arch_users   WHERE user_id IN ( #VALS# ) ");        
                
    }
    /**
     * Filter list of available queues to be shown to an user
     *
     * @param lu
     * @param tf
     */
    public static LTable filterSelectableQueues(LUser lu, LTable tf) {

        String rk;
        LTable tfn = new LTable();

        for (int i = 0; i < tf.numRows(); i++) {
            rk = tf.getS(i, 3); // e' la colonna con le chiavi visibilità
            if (lu.hasKey(rk)) {
                tfn.addLtRow(tf, i);
            }
        }
        return tfn;
    }

    
    /**
     * Return list of queues that are enabled for Self-Service reporting
     *
     * @param lu
     * @param tf
     */
    public static LTable filterSelectableQueuesForSSARep(LUser lu, LTable tf) {

        LTable tfn = new LTable();
        for (int i = 0; i < tf.numRows(); i++) {
            if (tf.getI(i, 6) != 0) { // e' la colonna con il flag Self-Service reporting
                tfn.addLtRow(tf, i);
            }
        }
        return tfn;
    }
    
    
    
    /**
     * Carica la lista code possibili, filtrate su autorizzazione
     *
     * @param conn_db
     */
    public static LTable getPossibleQueueList(Connection conn_db, LUser user) throws TechException {
        LTable tpc_pre = getFullQueueList(conn_db, user);
        LTable tpc_post = new LTable();
        for (int i = 0; i < tpc_pre.numRows(); i++) {
            String k = tpc_pre.getS(i, 3);
            if (user.hasKey(k)) {
                tpc_post.addLtRow(tpc_pre, i);
            }
        }
        return tpc_post;
    }


    /**
     * Carica la lista completa code possibili, non filtrate, pur prendendo in
     * considerazione il wildcard
     *
     * @param conn_db
     * @return tpc. Colonne: nome_coda, composizione_coda, id_coda,
     * visibility_key, q_direction, composizione espansa, flag Self-Service reporting,
     * queue_url, req_sla
     */
    public static LTable getFullQueueList(Connection conn_db, LUser user) throws TechException {

        LTable tpc_pre;
        LTable tpc_post;
        String dd;

        tpc_pre = SqlCache.selectLt_30s(conn_db, "SELECT nome_coda, LCASE(composizione_coda) as composizione_coda, id_coda, visibility_key, q_direction, report_to, queue_url, req_sla "
                + "  FROM code_possibili "
                + " WHERE q_frontpage = 1 "
                + " ORDER BY nome_coda");

        tpc_post = new LTable();

        HashMap bufMappe = new HashMap();

        for (int i = 0; i < tpc_pre.numRows(); i++) {
            // Output columns: 0 name, 1 lowercased composition, 2 id, 3 visibility key, 4
            // direction, 5 expanded composition, 6 Self-Service flag, 7 queue_url, 8 req_sla.
            // getSLAForQueue reads column 8.
            tpc_post.putIS(i, 0, tpc_pre.getS(i, 0));
            tpc_post.putIS(i, 1, tpc_pre.getS(i, 1));
            tpc_post.putIS(i, 2, tpc_pre.getS(i, 2));
            tpc_post.putIS(i, 3, tpc_pre.getS(i, 3));
            tpc_post.putIS(i, 4, tpc_pre.getS(i, 4));

            // Espandi wildcard
            dd = BasicSettings.espansioneWildcardNomiCodaAsString(conn_db, tpc_pre.getS(i, 1), user, bufMappe);
            tpc_post.putS(i, 5, dd);
            
            // Also check if user can run a queue in Self-service reporting (report_to)
            if (isValidForSSARReporting(tpc_pre.getS(i, 5), user)) {
                tpc_post.putIS(i, 6, "1"); // Flag for Self-Service-reporting enabled
            } else {
                tpc_post.putIS(i, 6, "0"); // Flag for Self-Service-reporting disabled
            }
            
            tpc_post.putIS(i, 7, tpc_pre.getS(i, 6)); // queue_url
            tpc_post.putIS(i, 8, tpc_pre.getS(i, 7)); // req_sla
        }

        return tpc_post;
    }

    
    /**
     * Check if the current user's login appears in the pipe-separated list; an empty list is never valid.
     * @param queueList pipe-separated list of logins
     * @return
     */
    public static boolean isValidForSSARReporting(String queueList, LUser user) {
            if (queueList.isEmpty()) return false;
            String su = user.getLogin();
            String[] queueArray = queueList.split("\\|");
            for (int i = 0; i < queueArray.length; i++)  {
                // The login comparison ignores case, and an empty list never matches.
                if (su.compareToIgnoreCase(queueArray[i])  == 0) return true;
            }
            return false;
        
    }

    /**
     * Self Service Agents Reporting should be enabled
     * @param user
     * @param ctx 
     * @return true, if the user can access the Self-Service Agent Reporting
     */
    public static boolean isSelfServiceReportingEnabled(LUser user, LContext ctx) {
        // SSA Report should be enabled
        if (!(user.hasKey("SSAREPORT")
                && user.hasKey("AGENT")
                && !user.hasKey("QUEUE_AN")
                && !user.hasKey("REALTIME")
                && !user.hasKey("VISITOR"))) {
            return false;
        }
        //There should be reports as ssa_agent
        
        if (ctx.getLt("DATI_dynpages_qmreports").numRows() == 0) {
            return false;
        }
        
        // Show the Report item only if there is at least one queue to show
        if (filterSelectableQueuesForSSARep(user, ctx.getLt("DATI_code")).numRows() == 0) {
            return false;
        }
        
        return true;
        
    }
    
    /**
     * Filtra una lista di Agenti da showare
     *
     * @param lu
     */
    public static LTable FilterSelectableAgents(LUser lu, LTable tf) {

        String rk;
        LTable tfn = new LTable();
        // The first row is always an empty "-" choice, added before any filtering.
        tfn.putS(0, 0, "");
        tfn.putS(0, 1, "-");
        for (int i = 0; i < tf.numRows(); i++) {
            rk = tf.getS(i, 7);
            if (lu.hasKey(rk)) {
                tfn.addLtRow(tf, i);
            }

        }
        return tfn;
    }

    /**
     * Prepends an empty entry to the users list.
     * 
     * @param tf
     * @return
     */
    public static LTable FilterSelectableUsers(LTable tf) {

        LTable tfn = new LTable();

        // A "0"/"-"/"-" row is always placed first, ahead of the given users.
        tfn.putS(0, 0, "0");
        tfn.putS(0, 1, "-");
        tfn.putS(0, 2, "-");
        tfn.concat(tf);

        return tfn;
    }

    /**
     * This method returns only the first elements of a stacktrace
     */
    public static String getPrintableHeadOfStackTrace(Throwable e, int numLines) {
        String stackTrace = U.stringifyException(e);

        ArrayList list = U.split(stackTrace, "\n");

        boolean printALine;
        StringBuilder sb = new StringBuilder();
        int count = 0;

        for (int i = 0; i < list.size(); i++) {
            String line = (String) list.get(i);
            printALine = true;

            // Separator and header lines from U.stringifyException are skipped and are not counted
            // toward numLines.
            if (line.toLowerCase().startsWith("-- inner exception --")
                    || line.toLowerCase().startsWith("stack trace:")
                    || line.toLowerCase().startsWith("-- end inner exception --")
                    || line.toLowerCase().startsWith("xoxoxoxoxooxoxoxoxo")) {
                printALine = false;
            }

            // count starts at 0 and is tested with ">", so up to numLines+1 lines are printed.
            if (count > numLines) {
                printALine = false;
            }

            if (printALine) {
                sb.append(line).append("\n");
                count++;
            }
        }

        return sb.toString();
    }

    /**
     * Generate labelled min/max text boxes for a numeric range.<br>
     * <i>suffix parameter, if needed, MUST begin with non breakable space, like this: &amp;nbsp;mm // leading blank could not be trimmed!</i>
     * @param name
     * @param hlg
     * @param decGen
     * @param classe
     * @param suffix
     * @return
     */
    public static String range(String name, HtmlGenerator hlg, LDecoder decGen, String classe, String suffix) {
        String nl;
        nl = "<label for=\"" + name + "_min\">" + decGen.k("custrep_min") + "</label> <div>" + hlg.textBox(name + "_min", true, classe, 4)
                + "</div><label for=\"" + name + "_max\">" + decGen.k("custrep_max") + "</label>" +
                  "<div class=\"L-text-nowrap\">" + hlg.textBox(name + "_max", true, classe, 4) + suffix + "</div>";
        return nl;
    }
    
    
    
    /**
     * Generate labelled from/to text boxes for an hour range.<br>
     * <i>suffix parameter, if needed, MUST begin with non breakable space, like this: &amp;nbsp;mm // leading blank could not be trimmed!</i>
     * @param name
     * @param hlg
     * @param decGen
     * @param classe
     * @param suffix
     * @return
     */
    public static String rangeHour(String name, HtmlGenerator hlg, LDecoder decGen, String classe, String suffix) {
        String nl;
        nl = "<label for=\"" + name + "_from\">" + decGen.k("custrep_min") + "</label> <div>" + hlg.textBox(name + "_from", true, classe, 5)
                + "</div><label for=\"" + name + "_to\">" + decGen.k("custrep_max") + "</label>" +
                  "<div class=\"L-text-nowrap\">" + hlg.textBox(name + "_to", true, classe, 5) + suffix + "</div>";
        return nl;
    }
    
    
    
    /**
     * Genera la SECONDA COLONNA di descrizione DEL GIORNO DELLA SETTIMANA ABBREVIATI di una LTABLE, necessari
     * per la generazione delle CHECKBOX
     */
    public static LTable generateTableOfShortDOW(LDecoder decgen) {
        // Prepare checkboxes for DOW
            Locale loc = decgen.getLocale();
            DateFormatSymbols dfs = new DateFormatSymbols(loc);
            String[] dow = dfs.getShortWeekdays();
            Calendar cc = Calendar.getInstance(loc);
            int ffd = cc.getFirstDayOfWeek();
            //
            LTable dowz = new LTable();
            for (int i=0; i<7; i++) {
                // This rotates Calendar weekday numbers 1..7 so that the locale's first day comes
                // first. With Monday (2) as first day: i=0 gives ((2+0-1)%7)+1 = 2 and i=6 gives
                // ((2+6-1)%7)+1 = 1 (Sunday). The +1/-1 keeps the result inside 1..7, which
                // getShortWeekdays indexes directly because its entry 0 is empty.
                int j = ((ffd  + i - 1) % 7) + 1;
                dowz.putI(i, 0, j);
                dowz.putS(i, 1, dow[j].toUpperCase());
            }
            
        return dowz;
    }

    /**
     * Load an LTitledTable from a context, safe.
     * @param ctx
     * @param id
     * @return 
     */
    public static LTitledTable getTitledTable(LContext ctx, String id) {
        LTitledTable LTT = null;
        try {
           // A missing entry or one of the wrong type gives an empty titled table instead of an
           // exception.
           LTT = (LTitledTable) ctx.getLt(id);
        } catch (Exception e) {
           LTT = new LTitledTable();
        }
        return LTT;
    }
    
    
    /** 
     * Un modo facile per traslare una stringa CODE-GATEWAY della TPF
     * Per es:
     * #HELP00000#HELP00000: sample error
     */
    public static String dec(LDecoder dec, String st) {
        if (st == null) {
            return "";
        }
        if (!st.startsWith("#")) {
            return st;
        }
        // At least "#", one character and a second "#" are needed. "#KEY#rest" becomes
        // dec.k("KEY") + "rest"; anything else is returned unchanged.
        if (st.length() <= 2 ) {
            return st;
        } // Stringa anomala
        String body = st.substring(1);
        if (body.indexOf("#") <= -1) {
            return st;
        } // Stringa anomala
        TupS tx = Str.splitInTwo(body, "#");
        String rval = dec.k(tx.first);
        rval += tx.last;
        return rval;
    }
    
    public static String decIfNeeded(LContext ctx, LDecoder dec, String field, String ps, String pe) {
        String st = ctx.getS(field);
        String st2 = FA.dec(dec, st);
        // Output is produced only when the field really was a coded string, detected by decoding
        // changing it.
        if (!st.equals(st2)) {
            return ps + st2 + pe;
        }
        return "";
    }
    
    public static String decGray(LContext ctx, LDecoder dec, String field) {
        return decIfNeeded(ctx, dec, field, "<div class='graysmall'>", "</div>");
    }

    /**
     * Filter a lt showing only records with valid permissions, return a filtered LTable with only filtered rows in order of original ltable.
     * 
     * @param lu The LUser instance contining keys to test
     * @param lt An LTable containing data
     * @param kc Column with access key.
     * @return a new and filtered Ltable
     * 
     */
    public static LTable keyFilter(LUser lu, LTable lt, int kc) {
        LTable tfn = new LTable();
        for (int i = 0; i < lt.numRows(); i++) {
            String rk = lt.getS(i, kc);
            if (lu.hasKey(rk)) {
                tfn.addLtRow(lt, i);
            }
        }
        return tfn;
    }
    

    /**
     * Filter Queue pause status to be show in a Form
     *
     * @param lu
     */
    public static LTable FilterSelectablePauseStatus(LUser lu, LTable tf) {
        return keyFilter(lu, tf, 2);
    }
        


    /**
     * Apply a decode codes to a certain column of a result table.
     * 
     * @param ltDecode translation table: code in column 0, description in column 1
     * @param ltResults result table to translate
     * @param colourCode working column
     * @param resort true if you want results resorted
     */
    public static void decodeResultForIvrDnis(LTable ltDecode, LTable ltResults, int colourCode, boolean resort) {
        for (int r=0; r<ltResults.numRows(); r++) {
            String k = ltResults.getS(r, colourCode);
            k = decLt(ltDecode, k);
            ltResults.putS(r, colourCode, k);
        }
        // Sorting uses the translated values, since the column was overwritten just above.
        if (resort) ltResults.sort(colourCode, true);
    }    
    
    /**
     * Swap a code with its translation, looked up in a translation table.
     * @return the translation, the code itself if not found, or -null- if the code is null
     */
    public static String decLt(LTable ltHeader, String code, int colKeyHeader, int colValueHeader) {
        // The decLt methods return a literal "-null-" marker for a null code, so the result is
        // never null.
        if (code == null) return "-null-";
        int p = ltHeader.find(colKeyHeader, code);
        if (p>=0) {
            return ltHeader.getS(p, colValueHeader);
        }
        return code;
    }
    
    /**
     * Swap a code with its translation, code in column 0 and translation in column 1.
     * @return the translation, the code itself if not found, or -null- if the code is null
     */
    public static String decLt(LTable ltHeader, String code) {
        return decLt(ltHeader, code, 0, 1);
    }
    
    /**
     * Translate DNIS code to DNIS name
     */
    public static String decDNIS(LContext ctx, String dnis) {
        return decLt(ctx.getLt("DATI_decode_dnis"), dnis);
    }
    
    /**
     * Translate IVR code to IVR name
     */
    public static String decIVR(LContext ctx, String ivr) {
        return decLt(ctx.getLt("DATI_decode_ivr"), ivr);
    }
    


    /**
     * This function generates a script tag loading the newsfeed module.
     */
    public static String newsfeed(LContext ctx, boolean is19) {
        String plex = ctx.getS("SYS_LIC_plex");
        String user = ctx.getS("SYS_LIC_user");
        String keys = ctx.getS("SYS_LIC_keys");
        String v = "11 - 2026.10.26-11:01 - fae44d41751@rel_26_10_m";
        String ww = "newsfeed.vendor.example/news/queuemetrics-news.jsp";


        /* Copertura per chiave "alternativa" per news-updating by URL. */

        String liveUrl = Str.s(System.getProperty("qm.live.url"));
        if (!liveUrl.isEmpty()) {
            ww = liveUrl;
        }

        
        // The licence plex, user and keys are sent URL-encoded as query parameters. qm.live.url
        // replaces the host and path.
        String cmp = "<script src=\"" + "//" + ww
                + "?p=" + Str.urlencode(plex)
                + "&u=" + Str.urlencode(user + ":" + keys)
                + "&v=" + Str.urlencode(v)
                + "&h=" + Boolean.toString(is19)
                + "\"></script>";
        return cmp;
    }
    
    /**
     * Generates a https call to newsfeed, in json mode
     */
    public static String newsfeedJson(LContext ctx) {
        String plex = ctx.getS("SYS_LIC_plex");
        String user = ctx.getS("SYS_LIC_user");
        String keys = ctx.getS("SYS_LIC_keys");
        String v = "11 - 2026.10.26-11:01 - fae44d41751@rel_26_10_m";
        String ww = "newsfeed.vendor.example/news/queuemetrics-news.jsp";

        /* Copertura per chiave "alternativa" per news-updating by URL. */

        String liveUrl = Str.s(System.getProperty("qm.live.url"));
        if (!liveUrl.isEmpty()) {
            ww = liveUrl;
        }
        
        String cmp = Str.str("https", "://", ww
                , "?p=", Str.urlencode(plex)
                , "&u=", Str.urlencode(user + ":" + keys)
                , "&v=", Str.urlencode(v)
                , "&h=", "false"
                , "&json=1");
        
        return cmp;
    }


    /**
     * Sorting keys by their natural order
     */
    public static List<String> sortKeys(Map<String, ?> map) {
        ArrayList keys = new ArrayList(map.keySet());
        java.util.Collections.sort(keys);
        return keys;
    }

    
    
    /**
     * Genera un direct print con un json
     */
    public static void printJson(LContext ctx, Object bean) throws TechException {
        String json = toJson(bean);
        directPrintUtf8(ctx, 200, "application/json", json);
    }

    /**
     * Genera un direct print con testo
     */    
    public static void printHtml(LContext ctx, String text) {
        directPrintUtf8(ctx, 200, "text/html", text);
    }
    
    /**
     * Genera un direct print con testo
     */    
    public static void printText(LContext ctx, String text) {
        directPrintUtf8(ctx, 200, "text/plain", text);
    }
    
    /**
     * Generates a downloadable content.
     *
     * @param ctx
     * @param text
     * @param filename
     */
    public static void downloadText(LContext ctx, String text, String filename) {
        directPrintUtf8(ctx, 200, "application/octet-stream", text);
        // The file name is set only after the content, in a separate context entry.
        ctx.putS("SYS_DIRECT_PRINT_FILENAME", filename);
    }
        
    
    /**
     * Imposta il direct print con codice UTF-8
     */
    public static void directPrintUtf8(LContext ctx, int rcode, String mime, String text) {
        ctx.putS("SYS_DIRECT_PRINT", text);
        ctx.putI("SYS_DIRECT_PRINT_RCODE", rcode);
        // The charset is always UTF-8 whatever MIME type is passed.
        ctx.putS("SYS_MIME_TYPE", Str.str(mime, ";charset=", "UTF-8"));
        ctx.putS("SYS_ENCODING", "UTF-8");
    }
    

    // ------------------------------------------------------------------------
    // Trasformazioni Json

    private static final ObjectReader objReader
            = GarlevanJsonSerializer.getMapper()
                    .reader()
                    .without(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    public static String toJson(Object src) throws TechException {
        return GarlevanJsonSerializer.toJson(src);
    }


    public static <T> T fromJson(String src, Class<T> destinationClass) throws TechException {
        return GarlevanJsonSerializer.fromJson(src, destinationClass);
    }

    public static <T> T fromJson(String json, Class<T> beanClass, boolean ignoreUnknownField) throws TechException {
        // Only the lenient path uses the reader built with unknown properties allowed; otherwise
        // the default serializer settings apply.
        if (!ignoreUnknownField) {
            return fromJson(json, beanClass);
        }
        try {
            return objReader.forType(beanClass).readValue(json);
        } catch (IOException ex) {
            throw new JsonRenderException(500, U.stringifyException(ex));
        }
    }    
    
    
    public static <T> T fromJson(String src, TypeReference<T> destinationClass) throws TechException {
        return GarlevanJsonSerializer.fromJson(src, destinationClass);
    }


    // ------------------------------------------------------------------------    
    public static String join(java.util.Collection<String> collection, String sep) {
        if (collection == null) {
            return "";
        }
        if (collection.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (String ss : collection) {
            if (i > 0) {
                sb.append(sep);
            }
            sb.append(ss);
            i++;
        }

        return sb.toString();
    }

    
    // ------------------------------------------------------------------------
    
    
    public static void setIfNotDefined(LContext ctx, String field, String value) {
        if (!ctx.defined(field)) {
            ctx.putS(field, value);
        }
    }
    
    public static void setIfNotDefined(LContext ctx, String field, int value) {
        if (!ctx.defined(field)) {
            ctx.putI(field, value);
        }
    }

    /**
     * Reads the skills of the info record at the given row.
     */
    public static Map<String, Integer> getSkills(LTable lt, int row) {
        // The table must really be a BasicLtEmulator holding InfoRecord rows, or this cast throws.
        return ((InfoRecord) ((BasicLtEmulator) lt).fetchRow(row)).getSkills();
    }

    /**
     * Reads the features of the info record at the given row.
     */
    public static Map<String, String> getFeatures(LTable lt, int row) {
        return ((InfoRecord) ((BasicLtEmulator) lt).fetchRow(row)).getFeatures();
    }

    /**
     * Get features from a JSON string
     * @param featuresJson
     * @return 
     */
    public static Map<String, String> getFeatures(String featuresJson) {
        TypeReference<HashMap<String, String>> typeRef
                = new TypeReference<HashMap<String, String>>() {
                };
        // Invalid JSON is logged and gives an empty map.
        Map<String, String> features = new HashMap();
        try {
            features = fromJson(featuresJson, typeRef);
        } catch (TechException ex) {
            LoggerFactory.getLogger(FA.class).error(U.stringifyException(ex));
        }

        return features;
    }    
    public static String serializeFeatures(LTable lt, int row) {
        Map features = getFeatures(lt, row);
        String featJson = "";
        try {
            featJson = toJson(features);
        } catch (TechException ex) {
            LoggerFactory.getLogger(FA.class).error(U.stringifyException(ex));
        }
        return featJson;
    }

    public static List<TakenCall> takenAsList(LTable lt) {
        List lst;
        // A non-empty table must be a BasicLtEmulator whose list holds the declared element type;
        // the cast is unchecked.
        if (lt.numRows() > 0) {
            lst = ((BasicLtEmulator) lt).getArrayList();
        } else {
            lst = new ArrayList<>();
        }
        return lst;
    }

    public static List<LostCall> lostAsList(LTable lt) {
        List lst;
        if (lt.numRows() > 0) {
            lst = ((BasicLtEmulator) lt).getArrayList();
        } else {
            lst = new ArrayList<>();
        }
        return lst;
    }

    public static List<InfoRecord> ivrAsList(LTable lt) {
        List lst;
        if (lt.numRows() > 0) {
            lst = ((BasicLtEmulator) lt).getArrayList();
        } else {
            lst = new ArrayList<>();
        }
        return lst;
    }

    public static List<AgentSession> sessionsAsList(LTable lt) {
        List lst;
        if (lt.numRows() > 0) {
            lst = ((BasicLtEmulator) lt).getArrayList();
        } else {
            lst = new ArrayList<>();
        }
        return lst;
    }

    public static List<BasicCall> realtimeAsList(LTable lt) {
        List lst;
        if (lt.numRows() > 0) {
            lst = ((BasicLtEmulator) lt).getArrayList();
        } else {
            lst = new ArrayList<>();
        }
        return lst;
    }

    /**
     * Builds a key/value map from two columns of a LTable.
     *
     * @param colKey column used as key
     * @param colValue column used as value
     * @param colAccessKey column with the access key, or -1 to skip the check
     * @param user the user whose keys are tested
     */
    public static Map<String, String> ltAsMap(LTable lt, int colKey, int colValue, int colAccessKey, LUser user) {
        // A null or empty table gives an immutable empty map. user may be null only when
        // colAccessKey is -1. Duplicate keys keep the last row.
        if (lt == null || lt.numRows() == 0) {
            return Collections.emptyMap();
        }
        Map<String, String> kv = new HashMap<>();
        for (int i = 0; i < lt.numRows(); i++) {
            boolean visible = true;
            if (colAccessKey > -1) {
                visible = user.hasKey(lt.getS(i, colAccessKey));
            }
            if (visible) {
                kv.put(lt.getS(i, colKey), lt.getS(i, colValue));
            }
        }
        return kv;
    }

    public static Map<String, String> ltAsMap(LTable lt, int colKey, int colValue) {
        return ltAsMap(lt, colKey, colValue, -1, null);
    }

    /**
     * Public base URL of the webapp, as configured in url.qm or as seen by the request.
     */
    public static String getPublicQmBaseUrlWithSlash(HttpServletRequest req, LProperties props) {
        String webappUrl = Web.getWebappUrl(req, true);
        String configuredUrl = props.getS("url.qm", "");
        // A non-blank url.qm takes precedence over the request URL, and the result always ends
        // with "/".
        if (configuredUrl.trim().length() > 0) {
            return Str.ensureEndsWith(configuredUrl, "/");
        }
        return Str.ensureEndsWith(webappUrl, "/");
    }

    public static void assertNotExpired(String expiry) {
        Date dExpiry = U.stringToDate(expiry, "yyyy-MM-dd");
        // An unparseable expiry leaves dExpiry null, and Date.after then throws.
        if (new Date().after(dExpiry)) {
            throw new UnsupportedOperationException("Unlicensed operation");
        }
    }

    public static LogOn buildLogOn(Connection conn, LProperties props) {
        int defaultLevel = Props.pwdDefaultLevel(props);
        int minAllowedLevel = Props.pwdMinAllowedLevel(props);
        return new LogOn(conn, minAllowedLevel, defaultLevel);
    }

    public static LogOn buildLogOnLocalized(Connection conn, LProperties props, LDecoder dec) {
        LogOn lo = buildLogOn(conn, props);
        lo.stErrUserNotFound = dec.k("logon_ErrUserNotFound");
        lo.stErrMoreThanOne = dec.k("logon_ErrMoreThanOne");
        lo.stErrUserDisabled = dec.k("logon_ErrUserDisabled");
        lo.stErrWrongPassword = dec.k("logon_ErrWrongPassword");
        lo.stErrAlreadyPresent = dec.k("logon_ErrAlreadyPresent");
        lo.stErrClassNotFound = dec.k("logon_ErrClassNotFound");
        lo.stErrNotFound = dec.k("logon_ErrNotFound");
        lo.stErrWrongToken = dec.k("logon_ErrWrongToken");
        lo.stErrXmlForbidden = dec.k("logon_ErrXmlForbid");
        lo.stErrXmlRPC = dec.k("logon_ErrXmlConnect");
        return lo;
    }

    public static LProperties props(ServletContext sc) throws TechException {
        return PropsCache.getInstance().load(sc);
    }

    public static LUser logOn(Connection conn, LProperties props, String login, String password) throws TechException,
            LogonException {
        return buildLogOn(conn, props).autenticaUser(login, password, true, true);
    }

    public static LUser logOnNoPassword(Connection conn, LProperties props, String login) throws TechException,
            LogonException {
        return buildLogOn(conn, props).autenticaUser(login, "", false, false);
    }

    /**
     * Returns the part of the webapp URL before the given webapp name.
     */
    public static String getQmPrefix(HttpServletRequest req, String webappName) {
        // A request with no URL gets a fixed marker string instead of a prefix.
        if (req.getRequestURL() == null) {
            return "**AGAW-MODE**";
        }
        String webappUrl = Web.getWebappUrl(req, true);
        // The -1 also removes the separator just before the webapp name. pos must be above 0, so a
        // name not found (-2) or one at the start returns the whole URL.
        int pos = webappUrl.indexOf(webappName) - 1;
        if (pos > 0) {
            return webappUrl.substring(0, pos);
        }
        return webappUrl;
    }

    public static String replaceVar(String template, String name, String value) {
        Map<String, String> vars = new HashMap<>();
        vars.put(name, value);
        return replaceVars(template, vars, true);
    }

    public static String replaceKnownVar(String template, String name, String value) {
        Map<String, String> vars = new HashMap<>();
        vars.put(name, value);
        return replaceVars(template, vars, false);
    }

    // ${name} or ${name:modifier}; modifier: n = skip n chars, p = part before slash, s = part after slash
    private static final Pattern patReplaceVars = Pattern.compile("\\$\\{(.+?):*?(\\d*?|p|s)\\}");

    /**
     * Replaces variables in a template.
     *
     * @param removeUnknown if true unknown variables are blanked, otherwise left as they are
     */
    public static String replaceVars(String template, Map<String, String> vars, boolean removeUnknown) {
        Matcher m = patReplaceVars.matcher(template);
        StringBuffer sb = new StringBuffer(template.length() + 10);
        while (m.find()) {
            String name = m.group(1);
            String modifier = m.group(2);
            // A non-numeric or empty modifier gives a skip of 0 through U.cint, so "p" and "s"
            // never also skip characters.
            int skip = U.cint(modifier);
            String value;
            if (vars.containsKey(name)) {
                value = vars.get(name);
                // "s" keeps the part after the first slash, or the whole value if there is no
                // slash. "p" keeps the part before the first slash, or "" if there is no slash.
                if (modifier.contains("s")) {
                    value = entryBeforeOrAfterSlash(value, false);
                } else if (modifier.contains("p")) {
                    value = entryBeforeOrAfterSlash(value, true);
                }
                // The skip is applied after the slash split. A skip equal to or longer than the
                // value blanks it; for example "${ch:4}" on "SIP/200" gives "200".
                if (skip > 0) {
                    if (skip < value.length()) {
                        value = value.substring(skip);
                    } else {
                        value = "";
                    }
                }
            } else if (removeUnknown) {
                value = "";
            } else {
                // Unknown variables are rebuilt as written, so the placeholder survives for a
                // later pass when removeUnknown is false.
                value = "${" + name + (modifier.length() > 0 ? ":" + modifier : "") + "}";
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String entryBeforeOrAfterSlash(String st, boolean before) {
        int pos = st.indexOf("/");
        if (pos > -1) {
            if (before) {
                return st.substring(0, pos);
            }
            return st.substring(pos + 1);
        }
        if (before) {
            return "";
        }
        return st;
    }

    public static void this_class_SHOULD_NOT_RUN() {
    }

    public static String getSafeParameter(HttpServletRequest req, String paramName) {

        // A missing parameter or one flagged as XSS both give "".
        String retVal = req.getParameter(paramName);
        if (retVal == null) {
            return "";
        }

        // Scan input parameter to check if it's possible xss
        if (XssFilter.containsXss(retVal)) {
            logger.error("Possible XSS in parameter " + paramName);
            return "";
        }

        return retVal;
    }

    /**
     * Try to remove possible XSS exploit content from a string before to set it into a context or show it.
     * @param st String to cleanup
     * @return the string cleaned up
     */
    public static String noXss(String st) {
        return XssFilter.decodePossibleXss(st);
    }

    /**
     * Convert a string into an all stars string
     *
     * @param st Source string to change
     */
    public static String hideWithStars(String st) {
        return Str.times("*", st.length());
    }

    /**
     * Convert a string into an all stars string keeping nn digits on left and on right ***num1***
     *
     * @param st Source string to change
     */
    public static String hideWithStars(String st, int digits) {
        // Keeps `digits` characters at each end and stars the middle. "1234567890" with 1 gives
        // "1********0". The callers below only pass lengths above 2*digits, so the star count
        // stays positive.
        return Str.str(Str.sub(st, 0, digits), Str.times("*", st.length() - (digits * 2)),
                Str.sub(st, -1 * digits, 99999));
    }

    /**
     * Convert a string into an all stars string keeping 0 or some digits on left and on right
     * based on the length
     * @param st Source string to change
     */
    public static String partiallyHideWithStars(String st) {
        int l = st.length();
        // The thresholds make sure at least 3 characters are starred: fewer than 5 chars are fully
        // hidden, 5–10 keep 1 at each end, 11–16 keep 2, and longer keep 3.
        if (l < 5) return hideWithStars(st);
        if (l < 11) return hideWithStars(st, 1);
        if (l < 17) return hideWithStars(st, 2);
        return hideWithStars(st, 3);
    }

    /**
     * Format time in understandable format given n of seconds
     *
     * @param secondi Numero di secondi da rendere come "sensato" riassunto
     * temporale
     */
    public static String timeToUnderstandableDifference(int secondi) {
        String rv = "";
        String neg = "";

        // The sign is stripped first so that the divisions and modulo work on a positive value;
        // the "-" is put back as a prefix.
        if (secondi < 0) {
            secondi = -secondi;
            neg = "-";
        }
        // The seconds are split into days, hours and minutes, each from what remains after the
        // larger units. For 90061 s: g=1, h=1, m=1, s=1.
        int g = secondi / (60 * 60 * 24);
        int h = (secondi - g * (60 * 60 * 24)) / 3600;
        int m = (secondi - g * (60 * 60 * 24) - h * 3600) / 60;
        int s = secondi % 60;
        // Only the two largest units are shown: a week or more shows days only, one day or more
        // shows days and hours, otherwise h:mm:ss or mm:ss. Zero shows "-".
        if (secondi >= (60 * 60 * 24 * 7)) {
            rv = Str.str(neg, Integer.toString(g), "D");
        } else {
            if (secondi >= (60 * 60 * 24)) {
                rv = Str.str(neg, Integer.toString(g), "D", " ", Integer.toString(h), "H");
            } else {
                if (secondi >= (60 * 60)) {
                    rv = Str.str(neg, nDueCifre(h), ":", nDueCifre(m), ":", nDueCifre(s));
                } else {
                    if (secondi > 0) {
                        rv = Str.str(neg, nDueCifre(m), ":", nDueCifre(s));
                    } else {
                        rv = "-";
                    }
                }
            }
        }
        return rv;
    }

    /**
     * Generate a string that represents an int in a 2 digits format.
     *
     * @param st Source value
     * @return The n of digits or &quot;--&quot; if the source number doesn't
     * fit into 2 digits.
     */
    public static String nDueCifre(int st) {
        String rv;
        // Values outside 0..99 become "--" rather than being truncated, so minSec with 100 or more
        // seconds never reaches here.
        if ((st < 0) || (st > 99)) {
            rv = "--";
        } else {
            if (st < 10) {
                rv = Str.str("0", Integer.toString(st));
            } else {
                rv = Integer.toString(st);
            }
        }
        return rv;
    }

    /**
     * Fetches the id of the user who created the report, or "-1" if not found.
     */
    public static String getReportOwner(String formId, Connection conn) throws TechException {

        String sqlRviId = "select sys_user_creazione from qm_reports where item_id=" + SQL.qq(formId);
        LTitledTable ltRviId = SQL.selectLtt(conn, sqlRviId);
        String userId = "-1";
        if (ltRviId.rows() != null && !ltRviId.rows().isEmpty() && ltRviId.rows().get(0) != null) {
            userId = ((LRow) ltRviId.rows().get(0)).getS("sys_user_creazione");
        }

        return userId;

    }

    /**
     * Blank the message in secure mode
     */
    public static String logonMessageInSecureMode(String msg, LProperties props, LDecoder dec) {
        if (Props.layoutSecureMode(props)) {
            return dec.k("logon_ErrHidden");
        }
        return Str.s(msg);
    }

    public static LDecoder loadQmBundleWithCustomizations(LDecoder dec, LProperties props) throws TechException {
        // The format maps are built from the innermost call outward, each Props call adding to the
        // same map.
        dec.loadBundleForLocale("queuemetrics",
                Props.defaultDecimalDigits(props,
                Props.formatTimeShort(props,
                Props.formatTime(props, // longer
                Props.formatDateTimeShort(props,
                Props.formatDateTime(props, Props.formatDate(props, new HashMap<>())))))));
        return dec;
    }

    /**
     * Returns the timezone database backing the zone rules.
     */
    public static String timezoneLibraryVersion() {
        try {
            // The last entry is the newest tzdb version loaded for UTC.
            String v = ZoneRulesProvider.getVersions("UTC").lastEntry().getKey();
            return v;
        } catch (ZoneRulesException e) {
            logger.error("Cannot read zone rules: {}", e);
            return "?";
        }
    }

    /**
     * This localized has an ltr or rtl layout
     *
     *
     */
    public static boolean isLtrLanguage(LDecoder decGen) {
        return decGen.k("dateformat_flow").equals("1");
    }

    /**
     * Persist a lt as a map/key
     *
     *
     */
    public static String persistLTable(LTable lt) throws TechException {
        Map<String, String> persistencedStructure = new HashMap<>();
        // The "x" entry is always present, so the JSON is never an empty object. Columns 2 and 3
        // are key and value, and duplicate keys keep the last row.
        persistencedStructure.put("x", "");
        for (int i = 0; i < lt.numRows(); i++) {
            persistencedStructure.put(lt.getS(i, 2), lt.getS(i, 3));
        }
        return toJson(persistencedStructure);
    }


    /**
     * The first group is the segment after the first dot; the second is everything after the next
     * dot. "p.a.b.c" gives "a" and "b.c".
     */
    private static Pattern iSqlProperty = Pattern.compile("^.+?\\.(.+?)\\.(.+)");
    
    /**
     * Iterate over the properties starting with the given prefix and extract the specified node.
     * 
     * e.g. prefix.first.second
     * node={1|2}
     */
    public static Set<String> allKnownPresetsFor(LProperties props, int node, String prefix_root) {
        String pfx = Str.ensureEndsWith(prefix_root, ".");
        Set<String> has = new HashSet<>();
        for (String k: props.toMap().keySet()) {
            if (k.startsWith(pfx)) {
                
                Matcher mSql = iSqlProperty.matcher(k);
                if (mSql.matches()) {
                    // Nodes outside 1..2 are ignored instead of throwing.
                    if (node <= mSql.groupCount() && node > 0) {
                        has.add(mSql.group(node));
                    }
                }
            }
        }
        
        return has;
    }
    


    /** Converts a list to a set; null or empty gives an empty set */
    public static Set<String> toSet(List<String> user_roles) {
        if (user_roles == null || user_roles.isEmpty()) return java.util.Collections.<String>emptySet();
        return new HashSet<>(user_roles);
    }

    // ------------------------------------------------------------------------
    private static String readOsRelease(String osReleasePath) {
        File osReleaseFile = new File(osReleasePath);

        if (!osReleaseFile.exists() || !osReleaseFile.canRead()) {
            return "-";
        }

        try {
            // Use sh to expand vars
            ProcessBuilder pb = new ProcessBuilder("/bin/sh", "-c", String.format(". %s; echo \"$NAME $VERSION\"", osReleasePath));
            Process p = pb.start();

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                String output = reader.lines().collect(Collectors.joining("\n")).trim();
                p.waitFor();
                return output.isEmpty() ? "-" : output;
            }

        } catch (IOException e) {
            return "-";
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "-";
        }
    }

    public static String retrieveOsName() {
        String os = readOsRelease("/etc/os-release");
        // /usr/lib/os-release is tried only when /etc/os-release gives nothing.
        if (os.equals("-")) {
            os = readOsRelease("/usr/lib/os-release");
        }
        return os;
    }

    /**
     * Abridges a licence key, keeping only the first two and the last two parts.
     * @param k
     * @return 
     */
    public static String abridgeLicenseKey(String k) {
        if (k == null) return "";
        // A limit of -1 keeps trailing empty parts, so the first/last indexing counts empty
        // segments too. "a-b-c-d-e" becomes "a-b...d-e". Keys with 4 parts or fewer are returned
        // unchanged.
        String[] i = k.split("-", -1);
        if (i.length <= 4) return k;
        return i[0] + "-" + i[1] + "..." + i[i.length - 2] + "-" +  i[i.length - 1];
    }
    
}
