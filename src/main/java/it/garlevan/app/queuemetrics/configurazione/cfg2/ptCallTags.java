/*
 * Provides a paged editor for call tags stored in call_tags, with no parent record to bind. doRun
 * installs the session's environment and lets the base class dispatch the verb to the hooks below.
 * Listing supports a substring search over three columns. Validation requires a code and a
 * description, flattens the queue security keys onto one line, lowercases the tag code and rejects
 * codes already present.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ptCallTags extends CacheAwarePagedTransactor implements TpfProcessorInterface {
    
    public ptCallTags() {
        // SORTINGS is declared at the end of the class, but as a static field it is set before
        // this constructor runs.
        PTSetup( KA.TABELLA_CALL_TAGS,"TABCALL_TAGS","tag_id","call_tags", 30, SORTINGS );
    }
    
    
    @Override
    public void doRun(HttpServletRequest request, ServletContext application, Connection qmDb) throws UserException, OptiLockException, TechException {
        HttpSession session = request.getSession();
        LContext oC = (LContext)session.getAttribute("TPF_CONTESTO");
        LDecoder oDec = (LDecoder)session.getAttribute("TPF_DECODER");
        LUser oU = (LUser)session.getAttribute("TPF_USER");
        
        PTSetEnvironment(oC, qmDb, oU, oDec, FA.props(application));
        PTProcessVerb();
    }
    
    
    @Override
    public CacheAwarePagedTransactor.EditorLoggingInfo getLoggingConfiguration() {
        // Editor logging identifies the edited tag by its tag_code field in the context.
        return CacheAwarePagedTransactor.EditorLoggingInfo.build(4041, 4042, "TABCALL_TAGS_tag_code");
    }        

    @Override
    public List<String> requiredSecurityKeys() {
        return Str.iListOf("USR_CALLTAG");
    }
        
    
    @Override
    public void PTSelectListSql(String querytipo, String param) throws TechException {
        String f = "tag_id, tag_code, tag_descr, read_key ";
        String t = "FROM call_tags  ";
        String o = "ORDER BY tag_code ASC";
        if (querytipo.equalsIgnoreCase("WithQuery") && param.length()>0) {
            // The search text is passed through SQL.quoteString and wrapped in %...%, so "vip"
            // matches tag_code, tag_descr or read_key containing "vip".
            String x = SQL.quoteString(param);
            t = t + " WHERE ( tag_code like '%" + x + "%' OR tag_descr like '%" + x + "%' OR read_key like '%" + x + "%')";
            PTSetPagedQuery("Restriction: "+param,f,t,o);
        } else {
            PTSetPagedQuery("",f,t,o);
        }
    }
    
    
    @Override
    public void PTValidateRecord() throws TechException,UserException
    {
        // Both checks run before any normalisation, so a missing code or description fails first.
        if (pt_oC.defined("TABCALL_TAGS_tag_code")==false)
            throw new UserException("Please enter a valid Tag Code");
        if (pt_oC.defined("TABCALL_TAGS_tag_descr")==false)
            throw new UserException("Please enter a tag description");
        
        // Line breaks become spaces so the keys stay on one line; "A\r\nB" becomes "A  B", and
        // trimming both before and after removes edge whitespace.
        String x = pt_oC.getS("TABCALL_TAGS_seckey_queues");
        x = x.trim();
        x = x.replace("\r", " ");
        x = x.replace("\n", " ");
        x = x.trim();
        pt_oC.putS("TABCALL_TAGS_seckey_queues", x);
        
        int li = pt_oC.getI("TABCALL_TAGS_tag_id");
        // The code is lowercased both in the context and in the duplicate check, so "VIP" collides
        // with a stored "vip".
        String tag = pt_oC.getS("TABCALL_TAGS_tag_code").toLowerCase();
        pt_oC.putS("TABCALL_TAGS_tag_code",tag);
        
        if (isFieldValueAlreadyPresent(li,"tag_code",tag))
            throw new UserException("The call tag you entered is already present.");
        
    }
    
    @Override
    public void PTCloneThisRecord(int oldRecid) throws TechException, UserException
    {
        // Adjusts the copy's tag_code, which PTValidateRecord requires to be unique.
        fixNewRecordName("tag_code");
    }
    
     @Override
    public void PTRecordJustCloned(int oldRecid, int newRecid) throws TechException
    {
        
    }

    /**
     * Sort keys nome, des and key map to tag_code, tag_descr and read_key, each with an ascending
     * and a descending clause.
     */
    public static final String SORTINGS[][] = {
        {"nome","ORDER BY tag_code ASC","ORDER BY tag_code DESC"},
        {"des","ORDER BY tag_descr ASC","ORDER BY tag_descr DESC"},
        {"key","ORDER BY read_key ASC","ORDER BY read_key DESC"}
    };
}
