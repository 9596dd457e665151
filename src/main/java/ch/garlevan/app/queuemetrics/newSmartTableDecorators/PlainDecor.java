/*
 * Returns the cell's string value with no HTML wrapping and no escaping; the alignment flag set
 * through the constructors is kept but not used here.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 ** Renders plain string as-is
 **
 **/
public class PlainDecor extends BaseDecor {
    
    public PlainDecor()
    {
        super();
    }
    
    public PlainDecor(boolean leftToRight) {
        super(leftToRight);
    }

    @Override
    public String decorate(LTable qr, int rnum, int cnum, String width) throws TechException {
        return( qr.getS(rnum, cnum) );
    }
}
