/*
 * Writes one filled line series with point markers per table row, labelled from colLabel, for the
 * JS function flotSimpleLinesGraph to draw.
 */
package it.garlevan.app.queuemetrics.html;

public class FlotSimpleLines extends FlotChart
{


    /* (non-Javadoc)
     * @see it.garlevan.app.queuemetrics.html.FlotChart#getDataTable(StringBuilder)
     */
    @Override
    public void getDataTable( StringBuilder sb )
    {
        String label;

        int nCol = ltD.nCols();

        for ( int i=0; i<ltD.numRows(); i++ ) {
            label = ltD.getS(i,colLabel);

            int valore = ltD.getI(i,colData);
            sb.append("{ label: \"").append( label ).append("\", ");
            sb.append("lines: { show: true, fill: true },");
            sb.append("points: { show: true }, ");
            sb.append("  data: [");

            // Every column from colData to the last becomes one point whose x is its offset from
            // colData. With colData 2 and five columns, the points are [0, col2], [1, col3], [2,
            // col4].
            for ( int j=colData; j<nCol; j++ )
                sb.append(" [ ").append( j-colData ).append(", ").append( ltD.getI(i,j) ).append("], ");

            sb.append("] },\n");
        }
    }

    /* (non-Javadoc)
     * @see it.garlevan.app.queuemetrics.html.FlotChart#getFunctionToCall()
     */
    @Override
    public String getFunctionToCall()
    {
        return "flotSimpleLinesGraph";
    }

}
