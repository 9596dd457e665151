/*
 * Builds a centered status cell from several columns of the same row. The decorated column is
 * checked only for emptiness. The logged-on and paused flags count as set when nonzero. Their
 * timestamp columns hold seconds, which are compared with one reading of the current clock so both
 * durations use the same instant. Localized labels come from oLDec, and the pause code, when
 * present, is shown on its own line, decoded through ltPauseCodes.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.Date;

/**
 * Creates HTML content that describes whether the agent is logged on and for how long,
 * and, when paused, the pause duration and the pause code if it is not empty.
 *
 */
public class AgentMultipleStatusInfo extends InternationalizedDecor {

    /**
     * A localization key rather than display text. It is passed through oLDec.k when the agent
     * column is empty.
     */
    private final String invalidAgentReplacementText;
    private final int loggedOnCol;
    private final int loggedOnTstCol;
    private final int onPauseCol;
    private final int onPauseTstCol;
    private final int pauseCodeCol;
    private final LTable ltPauseCodes;

    public AgentMultipleStatusInfo(String invalidAgentReplacementText, int loggedOnCol, int loggedOnTstCol, int onPauseCol, int onPauseTstCol, int pauseCodeCol, LTable ltPauseCodes) {
        this.invalidAgentReplacementText = invalidAgentReplacementText;
        this.loggedOnCol = loggedOnCol;
        this.loggedOnTstCol = loggedOnTstCol;
        this.onPauseCol = onPauseCol;
        this.onPauseTstCol = onPauseTstCol;
        this.pauseCodeCol=pauseCodeCol;
        this.ltPauseCodes=ltPauseCodes;
    }

    @Override
    public String decorate(LTable curTable, int row, int col, String width) throws TechException {
        StringBuilder ret = new StringBuilder();

        // An empty value in the decorated column replaces the whole status with the invalid-agent
        // text, so none of the other columns are read for that row.
        if(curTable.getS(row, col).isEmpty())
            ret.append(oLDec.k(invalidAgentReplacementText));
        else {
            boolean isLoggedOn = curTable.getI(row, loggedOnCol) != 0;
            // The timestamp text is read as seconds and scaled to milliseconds to match
            // Date.getTime().
            long loggedOnTst = U.clng(curTable.getS(row, loggedOnTstCol)) * 1000;

            boolean isOnPause = curTable.getI(row, onPauseCol) != 0;
            long onPauseTst = U.clng(curTable.getS(row, onPauseTstCol)) * 1000;

            String pauseCode = curTable.getS(row,pauseCodeCol);
            
            // Both durations below are measured against this single instant.
            Date currTime = new Date();
            if(isLoggedOn) {
                ret.append(oLDec.k("decorator_agentloggedon"));
                ret.append(" - ");
                // Elapsed milliseconds are turned into seconds for getHMSduration. For example, a
                // login 3725 seconds ago gives 3725.
                ret.append(dtl.getHMSduration((int) (currTime.getTime() - loggedOnTst) / 1000));
            }
            else
                ret.append(oLDec.k("decorator_agentloggedoff"));

            // The pause part is added whether or not the agent is logged on, so a logged-off but
            // paused row shows both lines.
            if(isOnPause) {
                ret.append("<br>");
                ret.append(oLDec.k("decorator_agentpaused"));
                ret.append(" - ");
                ret.append(dtl.getHMSduration((int) (currTime.getTime() - onPauseTst) / 1000));
                // The code line appears only for a non-empty pause code; an empty code leaves just
                // the pause duration.
                if(!pauseCode.isEmpty()) {
                    ret.append("<br>");
                    ret.append(" (");
                    ret.append(FA.decodificaDaLTable(pauseCode,ltPauseCodes,0,1,true));
                    ret.append(")");
                }
            }
        }
        return     "  <td class='stData' style='width: " + width + ";'"
                +  " align=center>"
                +  ret.toString()
                +  "</td>\n";
    }

}
