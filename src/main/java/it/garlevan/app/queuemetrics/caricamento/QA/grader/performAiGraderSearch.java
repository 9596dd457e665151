package it.garlevan.app.queuemetrics.caricamento.QA.grader;

import ch.garlevan.app.queuemetrics.chats.transcribe.TranscriptionWorkers;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.AiGradingStats;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** Perform an AI grading search
 * 
 * This will check access, form and targets, and reset the state left
 * by previous searches.
 * 
 */
public class performAiGraderSearch implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext application, Connection conn)
            throws UserException, OptiLockException, TechException {
        
        HttpSession session = request.getSession();
        LContext xctx = (LContext)session.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder)session.getAttribute("TPF_DECODER");
        LUser user = (LUser)session.getAttribute("TPF_USER");
        
        // QA_TRACK is required to access the grading section
        if (!user.hasKey("QA_TRACK")) {
            throw new UserException(decoder.k("qa_grader_notrack_err"));
        } // endif
        
        FA.props(application);
        
        // A grading batch needs an unlocked form with a prompt
        assertFormIsGradable(conn, xctx.getI("QAG_form"));
        if (!GraderTargets.fromContext(xctx, decoder).hasValidTargets()) {
            throw new UserException(decoder.k("qa_grading_no_valid_targets"));

        } // end if
        
        // Reset the extracted calls and stats from previous iterations
        initCallIdsAlreadyExtracted(xctx).clear();
        initAiTranscriptionStats(xctx).reset();
        
        // Run the reaper of the transcription workers
        new TranscriptionWorkers().reaper(conn);
    } // end doRun()

    /**
     * Fail the search request if the form is locked or its prompt is empty.
     */
    private void assertFormIsGradable(Connection conn, int formId)
            throws UserException, TechException {
        String sqlFindPrompt =
               "SELECT ai_prompt, is_locked FROM qa_forms "
                +"WHERE form_id = "+SQL.qq(formId);
        LTable ltForm = SQL.selectLt(conn, sqlFindPrompt);
        // Only the exact lowercase "y" counts as locked.
        boolean isLocked = ltForm.numRows() > 0 && "y".equals(ltForm.getS(0,1));
        // A missing form counts as having an empty prompt, so an unknown id is rejected as well.
        boolean isEmptyPrompt = ltForm.numRows() ==0 || Str.isEmpty(ltForm.getS(0,0)); 
        if (isLocked || isEmptyPrompt) {
            throw new UserException("The form is locked or missing AI prompt");
        } // end if
    } // end assertFormIsGradable()    
    
    /**
     * Returns the shared Set kept in the context, creating it on first use; callers mutate it in
     * place.
     */
    public static Set<String> initCallIdsAlreadyExtracted(LContext xctx) {
        Set<String> callsExtracted = null;
        Object old = xctx.get("QAG_callsExtracted");
        if (old == null) {
            callsExtracted = new HashSet<>();
            xctx.put("QAG_callsExtracted", callsExtracted);
        } else 
        if(old instanceof Set) {
            callsExtracted = (Set)old;        
        } else {
            // Any other object under this key is refused instead of being replaced, so the wrong
            // type is reported.
            throw new IllegalArgumentException("Label QAG_callsExtracted should contain Set<String> but got "+old.toString());
        } // endif            
        return callsExtracted;
    } // end initCallIdsAlreadyExtracted()
    
    /**
     * Same create-or-reuse rule as the set of calls, for the stats object.
     */
    public static AiGradingStats initAiTranscriptionStats(LContext xctx) {
        AiGradingStats stats = null;
        Object old = xctx.get("QAG_transcriptionStats");
        if (old == null) {
            stats = new AiGradingStats();
            xctx.put("QAG_transcriptionStats", stats);
        } else 
        if(old instanceof AiGradingStats) {
            stats = (AiGradingStats)old;        
        } else {
            throw new IllegalArgumentException("Label QAG_transcriptionStats should contain AiGradingStats but got "+old.toString());
        } // endif            
        return stats;
    } // end initAiTranscriptionStats()

} // end performAiGraderSearch()
