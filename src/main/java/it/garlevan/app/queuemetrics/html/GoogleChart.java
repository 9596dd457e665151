/*
 * Renders a chart as an img tag pointing at the Google chart URL, with the type and pixel size as
 * query values and the rest of the query taken from generateGraph.
 */
package it.garlevan.app.queuemetrics.html;

public class GoogleChart extends BasicChart
{
    public final String TYPE_PIE_3D = "p3";

    public String chType = "*";

    public boolean mkGraph = true;

    @Override
    public String getHtml()
    {
        // generateGraph runs before mkGraph and chType are read, so a subclass can set both there;
        // if mkGraph is false, the output is only a non-breaking space.
        String chTAD = generateGraph();
        if ( mkGraph ) {
            StringBuilder sb = new StringBuilder();

            sb.append("<img width=\"");
            sb.append( sizeX );
            sb.append("\" height=\"");
            sb.append( sizeY );
            sb.append("\" src=\"http://chart.apis.google.com/chart?cht=");
            sb.append( chType );
            sb.append("&chs=");
            sb.append( sizeX ).append("x").append( sizeY );
            sb.append( chTAD );
            sb.append("\">");

            return sb.toString();
        } else return "&nbsp;";
    }

    /**
     *  Overload sta classe per specificare il markup.
     */
    public String generateGraph() {
        return "";
    }
}
