/*
 * Renders one table cell as an HTML td whose content sits in a div with the ellipsis class, while
 * the full text is also escaped into the div's title attribute so it can still be read in full.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.Tag;

public class EllipsisDecor extends BaseDecor {
    
    String cssClassName;
    
    public EllipsisDecor(String cssClassName)
    {
        this.cssClassName = cssClassName;
    }
    
    public EllipsisDecor()
    {
        
    }

    @Override
    public String decorate(LTable qr, int rnum, int cnum, String width) throws TechException {
        
        String field = qr.getS(rnum, cnum);
        StringBuffer sb = new StringBuffer();
        
        // The width string goes straight into the inline style, so passing "120px" gives width:
        // 120px.
        sb.append("<td class='stData' style='width: " + width + ";'>");
        sb.append(
                "<div title=\"" + Tag.safeHtmlParameterContent(field) + "\" " +
                "class=\"ellipsis\">" + Tag.safeHtml(field) + "</div>");
        sb.append(" </td>\n");
        
        return(sb.toString());
    }
}
