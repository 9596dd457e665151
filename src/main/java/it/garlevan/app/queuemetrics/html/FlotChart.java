/*
 * Renders a chart as an empty div with a random id plus an inline script run from a jQuery ready
 * handler. The script defines an array filled by the subclass's getDataTable and passes the div
 * id, the size and that array to the JS function named by getFunctionToCall.
 */
package it.garlevan.app.queuemetrics.html;

import it.garlevan.tpf.U;

public abstract class FlotChart extends BasicChart
{

    /* (non-Javadoc)
     * @see it.garlevan.app.queuemetrics.html.BasicChart#getHtml()
     */
    @Override
    public String getHtml()
    {
        String chartID = "fc_" + U.getRandomString( 8 );

        StringBuilder sb = new StringBuilder();

        sb.append("<div id='").append( chartID ).append("'></div>");
        sb.append("<script>$(function () { \n");


        sb.append("var d").append( chartID ).append(" = [ \n");
        getDataTable( sb );
        sb.append("];\n");

        // With id fc_ab12cd34 and size 250x100, the call reads name( 'fc_ab12cd34', '250x100',
        // dfc_ab12cd34 ).
        sb.append( getFunctionToCall() ).append("( '").append( chartID ).append("', ");
        sb.append( "'").append( sizeX ).append("x").append( sizeY ).append("'").append( ", d" ).append( chartID ).append(" );\n");

        sb.append( "\n });</script>" );
        return sb.toString();
    }

    /**
     * Nome della funzione da invocare nel JS.
     */
    public abstract String getFunctionToCall();

    /**
     * Genera il dataTable.
     * @param sb
     */
    public abstract void getDataTable( StringBuilder sb );

}
