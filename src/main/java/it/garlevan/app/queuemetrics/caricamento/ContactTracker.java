/*
 * Counts coded outcomes per named slot and overall, then reports hits, contacts, QContacts and
 * sales with their hourly rates. addCode registers which codes count as contact, QContact or sale,
 * and setUnknown sets the flags used for any code that is not registered. measureEntry looks up a
 * code's attributes, creating the named slot on first use, and updates both that slot and the
 * overall slot. Durations from setDuration or setDurationForAll turn counts into per-hour rates.
 * getResultList flattens every named slot into an LTable whose columns are the CT_ indexes.
 */
package it.garlevan.app.queuemetrics.caricamento;

import it.garlevan.tpf.common.containers.LTable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ContactTracker {
    /**
     * Column indexes of the table built by getResultList.
     */
    public static final int CT_ENTRY = 0 ;
    public static final int CT_N_HITS = 1 ;
    public static final int CT_N_CONT = 2 ;
    public static final int CT_N_QCON = 3 ;
    public static final int CT_N_SALE = 4 ;
    public static final int CT_DURAT = 5 ;
    public static final int CT_HPH = 6 ;
    public static final int CT_CPH = 7 ;
    public static final int CT_QCPH = 8 ;
    public static final int CT_SPH = 9 ;
    public static final int CT_CONV = 10 ;
    public static final int CT_QCONV = 11 ;

    public static class CodeAttrs {
        public String stCode = "";
        public String stDesc = "";
        public boolean isContact = false ;
        public boolean isQContact = false ;
        public boolean isSale = false ;

        public CodeAttrs() {
        }

        public String toString() {
            return "CodeAttrs: '"+stCode+"'-'"+stDesc+"'  CON:"+isContact+" QCON:"+isQContact+" SAL:"+isSale;
        }

        /**
         * The first true flag wins in the order sale, QContact, contact: a code flagged both
         * contact and sale returns "SA", and a code with no flags returns "KN".
         */
        public String getAttributeType() {
            if (isSale) return "SA" ;
            if (isQContact) return "QC" ;
            if (isContact) return "CO" ;
            return "KN" ;
        }
    }

    /***********
     *    A slot on which we keep count of various things
     *    ===============================================
     */
    public static class ContactSlot {
        /**
         * Slot name, set by getSlot when the slot is created.
         */
        public String attr = "";

        /**
         * Divisor of the per-hour rates; while it is 0, every rate reports 0.0.
         */
        public int duration = 0 ;

        public int nHits = 0 ;
        public int nContacts = 0 ;
        public int nQContacts = 0 ;
        public int nSales = 0;

        public ContactSlot() {
        }

        /**
         * Every call adds one hit, and each flag is counted separately, so a code that is both
         * contact and sale raises both counters.
         */
        public void update(CodeAttrs ct) {
            nHits++ ;
            if (ct.isContact) nContacts ++ ;
            if (ct.isQContact) nQContacts ++ ;
            if (ct.isSale) nSales ++ ;
        }

        public int getNHits() {
            return nHits ;
        }

        public int getNContact() {
            return nContacts ;
        }

        public int getNQContact() {
            return nQContacts ;
        }

        public int getNSales() {
            return nSales ;
        }

        public double getHPH() {
            return perHour(nHits);
        }

        public double getCPH() {
            return perHour(nContacts);
        }

        public double getQCPH() {
            return perHour(nQContacts);
        }

        public double getSPH() {
            return perHour(nSales);
        }

        public double getConv() {
            return 12.34 ;
        }

        public double getQConv() {
            return 23.45 ;
        }

        /**
         * For example, 5 hits with duration 1800 give 5*3600/1800 = 10.0. The product is computed
         * as an int, so n above 596523 overflows before the division.
         */
        private double perHour(int n) {
            if (duration==0) return 0.0 ;
            return (double)(n * 3600)/duration ;
        }

        @Override
        public String toString() {
            return "Hi:"+getNHits()+" Co:"+getNContact()+" Qc:"+getNQContact()+" Sa:"+getNSales() ;
        }
    }

    /**
     * hmCodes maps each normalized code to its CodeAttrs, and hmSlots maps each slot name to its
     * ContactSlot. Both are raw maps, so values are cast on read.
     */
    HashMap hmCodes = new HashMap();
    HashMap hmSlots = new HashMap();
    /**
     * Fallback attributes for codes that are not in hmCodes; all flags stay false until setUnknown
     * is called.
     */
    CodeAttrs obCodeUnk  = new CodeAttrs();

    /**
     * Running totals over every measured entry, whatever its slot.
     */
    ContactSlot obSlotAll = new ContactSlot();


    public ContactTracker() {

    }

    public void addCode(String code,
            boolean bContact,
            boolean bQContact,
            boolean bSales) {

        // Codes are stored lowercased and trimmed, so adding " ABC" and "abc" registers one code,
        // and the later call replaces the earlier one.
        code = code.toLowerCase().trim().intern();

        CodeAttrs ca = new CodeAttrs();
        ca.stCode = code ;
        ca.stDesc = "SET" ;
        ca.isContact = bContact ;
        ca.isQContact = bQContact ;
        ca.isSale = bSales ;

        hmCodes.put(code, ca);
    }

    public void setUnknown(boolean isContact, boolean isQContact, boolean isSale) {
        obCodeUnk.stDesc = "UNK" ;
        obCodeUnk.isContact = isContact ;
        obCodeUnk.isQContact = isQContact ;
        obCodeUnk.isSale = isSale ;
    }

    public String toString() {
        LTable lt = new LTable();
        int row = 0 ;

        // Dump the UNKNOWN thing
        lt.putS(row++, 0, obCodeUnk.toString());

        // Dump the rest
        Iterator it = hmCodes.entrySet().iterator();
        while (it.hasNext()) {
            // Each map entry prints in key=value form, and the sort on column 0 orders these rows,
            // including the unknown row, by their text.
            lt.putS(row++, 0, it.next().toString());
        }

        // Sort it and dump
        lt.sort(0, true);
        return lt.dump("ContactTracker ");
    }

    public void measureEntry(String slot, String code) {
        // A null or empty code is ignored entirely: no slot is created and no hit is counted.
        if (code == null) return ;
        if (code.length() == 0) return ;

        ContactSlot cs = getSlot(slot);
        // The code is looked up exactly as passed, while addCode stores codes lowercased and
        // trimmed, so a code matches only if it is passed already in that form; anything else uses
        // obCodeUnk.
        CodeAttrs ca = getCodeAttrs(code);
        cs.update(ca);

        obSlotAll.update(ca);
    }

    /**
     * This creates the slot if it is missing, so a slot can appear in getResultList with zero
     * counts.
     */
    public void setDuration(String slot, int duration) {
        ContactSlot cs = getSlot(slot);
        cs.duration = duration ;
    }

    /**
     * Only slots already present in hmSlots are updated; obSlotAll's duration is not touched here.
     */
    public void setDurationForAll(int duration) {
        ContactSlot cs = null ;
        Iterator it = hmSlots.keySet().iterator();
        while (it.hasNext()) {
            cs = (ContactSlot)hmSlots.get(it.next()) ;
            cs.duration = duration ;
        }
    }

    public ContactSlot getResultEntry(String slot) {
        if (hmSlots.containsKey(slot)) {
            return (ContactSlot)hmSlots.get(slot);
        }

        return null ;
    }

    public ContactSlot getResultsAll() {
        return obSlotAll ;
    }

    public String getResultEntryAsString(String slot) {
        if (slot.equalsIgnoreCase("**ALL**"))
            return getResultsAll().toString();

        // An unknown slot yields the string "null", because getResultEntry returns null.
        return ""+getResultEntry(slot) ;
    }

    /**
     * Rows follow HashMap iteration order, not any sort. Rates are stored as strings, such as
     * "10.0".
     */
    public LTable getResultList() {
        int row = 0 ;

        LTable r = new LTable();
        ContactSlot cs = null ;
        Iterator it = hmSlots.keySet().iterator();
        while (it.hasNext()) {
            cs = (ContactSlot)hmSlots.get(it.next());
            row = r.numRows();
            r.putS(row, CT_ENTRY, cs.attr);
            r.putI(row, CT_N_HITS,cs.nHits);
            r.putI(row, CT_N_CONT,cs.nContacts);
            r.putI(row, CT_N_QCON,cs.nQContacts);
            r.putI(row, CT_N_SALE,cs.nSales);

            r.putI(row, CT_DURAT, cs.duration);

            r.putS(row, CT_HPH, ""+cs.getHPH());
            r.putS(row, CT_CPH, ""+cs.getCPH());
            r.putS(row, CT_QCPH, ""+cs.getQCPH());
            r.putS(row, CT_SPH, ""+cs.getSPH());

            r.putS(row, CT_CONV, ""+cs.getConv());
            r.putS(row, CT_QCONV, ""+cs.getQConv());
        }

        return r ;
    }

    private ContactSlot getSlot(String slot) {
        if (hmSlots.containsKey(slot)) {
            return (ContactSlot)hmSlots.get(slot);
        }

        ContactSlot cs = new ContactSlot();
        cs.attr = slot ;
        hmSlots.put(slot,cs);

        return cs  ;
    }

    private CodeAttrs getCodeAttrs(String code) {
        if (hmCodes.containsKey(code))
            return (CodeAttrs)hmCodes.get(code);

        return obCodeUnk ;
    }

    public String getCodeAttrType(String code) {
        return getCodeAttrs(code).getAttributeType();
    }

}
