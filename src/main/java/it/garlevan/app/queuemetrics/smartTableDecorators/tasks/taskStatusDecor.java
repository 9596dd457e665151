/*
 * Translates a task status code into a localized label, using the decoder given to the
 * constructor. Codes 0 to 4 map to tbd, ok, and three ko variants: disputed, refused and rejected.
 * Any other value gives an empty string. The label is returned as plain text with no td around it.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.tasks;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class taskStatusDecor implements TpfCellDecoratorInterface {

    /**
     * Set only by the constructor; it must not be null when any status from 0 to 4 appears.
     */
    private LDecoder od = null;

    public taskStatusDecor(LDecoder decoder) {
        od = decoder;
    }

    @Override
    public String decorate(LTable lt, int rowIdx, int colIdx, String sColWidth) throws TechException {

        String sRet = "";
        // The cell is read as an int; a value outside 0 to 4 matches no case and leaves sRet
        // empty.
        int taskStatus = lt.getI(rowIdx, colIdx);

        switch (taskStatus) {

            case 0:

                sRet = od.k("tsk_status_tbd");
                break;

            case 1:

                sRet = od.k("tsk_status_ok");
                break;

            case 2:

                sRet = od.k("tsk_status_ko_disputed");
                break;

            case 3:

                sRet = od.k("tsk_status_ko_refused");
                break;

            case 4:

                sRet = od.k("tsk_status_ko_rejected");
                break;

        }

        return sRet;

    }

};
