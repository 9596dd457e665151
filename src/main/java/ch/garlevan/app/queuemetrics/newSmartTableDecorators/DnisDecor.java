package ch.garlevan.app.queuemetrics.newSmartTableDecorators;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 ** Shows the DNIS as-is, or an "untracked" label when it is empty.
 **/
public class DnisDecor extends BaseDecor {


    LDecoder oDec;

    public DnisDecor(boolean leftToRight) {
        super(leftToRight);
    }

    /**
     * This constructor leaves leftToRight at its field default of false, so alignment helpers are
     * swapped.
     */
    public DnisDecor(LDecoder oDec)
    {
        this.oDec = oDec;
    }

    @Override
    public String decorate(LTable qr, int rnum, int cnum, String width) throws TechException {
        String key = qr.getS(rnum, cnum);
        
        // oDec is null when built with the boolean constructor, so an empty cell then stays empty.
        if (key.equals("") && oDec != null)
        {
            key = oDec.k( "clok_untracked" );
        }    
        
        return( key );
    }
}
