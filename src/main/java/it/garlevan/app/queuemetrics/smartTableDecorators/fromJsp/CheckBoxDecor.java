package it.garlevan.app.queuemetrics.smartTableDecorators.fromJsp;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

/**
 * Renders an integer cell as a checkbox, checked when the value is not zero.
 */
public class CheckBoxDecor implements TpfCellDecoratorInterface{

    private String stName = "";

    /**
     * Constructor
     *
     * @param  stName the name used to build the checkbox field name
     */
    public CheckBoxDecor( String stName) {
        this.stName   = stName  ;
    }//constructor


    @Override
    public String decorate(LTable oRT,
            int iRow,
            int iCol,
            String stWidth)throws TechException {

        String td = "";

        boolean st_checked = true;

        // Any non-zero value, negative included, renders the box as checked; only exactly zero
        // leaves it unchecked.
        st_checked = (oRT.getI(iRow,iCol)==0) ? false : true;

        StringBuilder sb = new StringBuilder();
        sb.append("<input type='checkbox' ");
        if (st_checked){
            sb.append("CHECKED");
        }
        
        // The field name joins the constructor name and the row index with a semicolon, e.g.
        // "I_abc;3" for row 3, so each row posts a distinct field.
        sb.append(" name='I_").append(stName).append(";").append(iRow).append("' ");
        // The submitted value always comes from column 2 of the row, not from the decorated
        // column.
        sb.append(" value='").append(oRT.getI(iRow, 2)).append("' >");
        
        td += "  <td class='stData'>" + sb.toString() + "</td>\n";
        return td;
    }//decorate
    
}//class
