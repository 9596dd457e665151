/*
 * Writes one pie slice object per table row, with a label and an integer value, into a
 * StringBuilder, and names the flotPieGraph function as the one to call.
 */
package it.garlevan.app.queuemetrics.html;

import it.garlevan.tpf.presentation.html.Tag;

public class FlotPieChart extends FlotChart
{


    /* (non-Javadoc)
     * @see it.garlevan.app.queuemetrics.html.FlotChart#getDataTable(StringBuilder)
     */
    @Override
    public void getDataTable( StringBuilder sb )
    {
        for ( int i=0; i<ltD.numRows(); i++ ) {
            String label = ltD.getS(i,colLabel);
            int valore = ltD.getI(i,colData);
            // The label goes through Tag.safeJSParmContent before being wrapped in double quotes.
            sb.append("{ label: \"").append( Tag.safeJSParmContent(label) ).append("\", ");
            // Every object, including the last, ends with a comma and newline.
            sb.append("  data: ").append( valore ).append(" },\n");
        }
    }

    /* (non-Javadoc)
     * @see it.garlevan.app.queuemetrics.html.FlotChart#getFunctionToCall()
     */
    @Override
    public String getFunctionToCall()
    {
        return "flotPieGraph";
    }

}
