package ch.garlevan.app.queuemetrics.newSmartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

/**
 ** Base decoration for Smart Table headers and cells.<br>
 ** 
 ** Used to control alignment - as English is a L-R language, header cells
 ** are aligned left and numerical cells are aligned right.<br>
 ** 
 ** You can tell the decorifier that we are building under an R-L language
 ** and it will swap alignment for you.<br>
 **
 **/
public class BaseDecor implements TpfCellDecoratorInterface
{
    /**
     * True renders in left-to-right order; false swaps what left() and right() return.
     */
    boolean leftToRight;

    public void setLeftToRight(boolean leftToRight)
    {
        this.leftToRight = leftToRight;
    }
    
    public BaseDecor()
    {
        leftToRight = true;
    }

    public BaseDecor(boolean leftToRight)
    {
        this.leftToRight = leftToRight;
    }

    @Override
    public String decorate(LTable qr, int rnum, int cnum, String width) throws TechException
    {
        // Subclasses must override this; the base class only supplies the alignment helpers.
        throw new UnsupportedOperationException("Not supported yet.");
    }


    // Standard alignments
    public String right()
    {
        if (leftToRight) {
            return("right");
        }
        else
        {
            return("left");
        }
    }

    public String left()
    {
        if (leftToRight) {
            return("left");
        }
        else
        {
            return("right");
        }
    }

}
