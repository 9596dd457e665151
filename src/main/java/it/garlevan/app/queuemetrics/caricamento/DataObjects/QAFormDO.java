/*
 * Builds the HTML tables for three quality-assessment views: form structure, per-call section
 * values and form comments. dispatch picks a builder from the graph name. Each builder loads an
 * LTable from oC under its own key, wraps it in a new SmartTable stored in the inherited field T,
 * and maps each displayed column to a source column index. Each call replaces T, so the last table
 * built is the one T holds.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;

public class QAFormDO extends BasicDO {

    /** This Data Object name */
    public static final String THIS_DO = "QualAssFormDO";
    public static final String FORM_STRUCTURE = "FormStructure";
    public static final String FORM_SECTIONVALUES = "SectionValues";
    public static final String FORM_COMMENTS = "Comments";

    /**
     * Maps the graph name to a builder by exact, case-sensitive match, and throws TechException
     * for any other name; parameters plays no part in the choice.
     */
    @Override
    public SmartTable dispatch(String graph, String parameters)
            throws TechException {

        // A null graph fails here with a NullPointerException, because equals is called on graph
        // itself.
        if (graph.equals(FORM_STRUCTURE))
            return computeFormStructure();
        else if (graph.equals(FORM_SECTIONVALUES))
            return computeSectionValues();
        else if (graph.equals(FORM_COMMENTS))
            return computeComments();
        else
            throw new TechException("Class QualAssFormDO: unknown graph '" + graph + "'");
    }


    private SmartTable computeFormStructure()
    {
        LTable lt = oC.getLt("QAR_FormStructure");
        this.T = new SmartTable("x", lt);

        T.addSortableColumn("ID", 0, "50", new DangerouslySetHTMLDecor(), "N");
        T.addSortableColumn("Name", 1, "100", new DangerouslySetHTMLDecor(), "N");
        T.addSortableColumn("Locked", 2, "50", new DangerouslySetHTMLDecor(), "N");
        // Each section takes two adjacent source columns, its value then its length: section 1
        // uses indexes 3 and 4, and section 10 uses 3+9*2=21 and 22.
        for (int i=1; i<=10; i++) {
            T.addSortableColumn("Section" + i, 3 + (i-1) * 2, "50", new DangerouslySetHTMLDecor(), "N");
            T.addSortableColumn("Section" + i + " Len", 4 + (i-1) * 2, "50", new DangerouslySetHTMLDecor(), "N");
        }
        // These three columns continue straight after section 10's last index, 22.
        T.addSortableColumn("Issue", 23, "50", new DangerouslySetHTMLDecor(), "N");
        T.addSortableColumn("Improv.", 24, "50", new DangerouslySetHTMLDecor(), "N");
        T.addSortableColumn("MeetsExp.", 25, "50", new DangerouslySetHTMLDecor(), "N");
        // Item i reads source index 25+i, so the 130 items cover 26 to 155, just past MeetsExp. at
        // 25.
        for (int i=1; i<=130; i++) {
            T.addSortableColumn("Item" + i, 25 + i, "50", new DangerouslySetHTMLDecor(), "N");
        }
        return T;
    }

    private SmartTable computeSectionValues()
    {
        LTable lt = oC.getLt("QAR_SectionValues");
        this.T = new SmartTable("x", lt);

        T.addSortableColumn("ID", 0, "50", new DangerouslySetHTMLDecor(), "N");
        T.addSortableColumn("CallID", 1, "100", new DangerouslySetHTMLDecor(), "N");
        T.addSortableColumn("Caller", 2, "100", new DangerouslySetHTMLDecor(), "N");
        T.addSortableColumn("Agent", 3, "100", new DangerouslySetHTMLDecor(), "N");
        T.addSortableColumn("Queue", 4, "100", new DangerouslySetHTMLDecor(), "N");
        // Score_1 to Score_10 read source indexes 5 to 14.
        for (int i=1; i<=10; i++) {
            T.addSortableColumn("Score_" + i, 4 + i, "50", new DangerouslySetHTMLDecor(), "N");
        }
        // ItemVal_i reads 14+i, so the values cover 15 to 144 with no overlap with the scores.
        for (int i=1; i<=130; i++) {
            T.addSortableColumn("ItemVal_" + i, 14 + i, "50", new DangerouslySetHTMLDecor(), "N");
        }
        return T;
    }


    private SmartTable computeComments()
    {
        LTable lt = oC.getLt("QAR_FormComments");
        this.T = new SmartTable("x", lt);

        T.addSortableColumn("ID", 0, "50", new DangerouslySetHTMLDecor(), "N");
        T.addSortableColumn("CallID", 1, "100", new DangerouslySetHTMLDecor(), "N");
        // Display order does not follow source order: UserID (4) is shown after InsertionDate (5),
        // and source indexes 2 and 6 are not shown.
        T.addSortableColumn("FormComment", 3, "300", new DangerouslySetHTMLDecor(), "N");
        T.addSortableColumn("InsertionDate", 5, "100", new DangerouslySetHTMLDecor(), "N");
        T.addSortableColumn("UserID", 4, "50", new DangerouslySetHTMLDecor(), "N");
        T.addSortableColumn("UserName", 7, "150", new DangerouslySetHTMLDecor(), "N");
        T.addSortableColumn("ItemCode", 8, "150", new DangerouslySetHTMLDecor(), "N");
        T.addSortableColumn("FormId", 9, "150", new DangerouslySetHTMLDecor(), "N");
        T.addSortableColumn("FormName", 10, "150", new DangerouslySetHTMLDecor(), "N");

        return T;
    }    
    
}
