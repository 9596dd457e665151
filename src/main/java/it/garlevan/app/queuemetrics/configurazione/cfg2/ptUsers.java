/*
 * Runs the paged admin editor for user accounts. doRun takes the context, decoder and user from
 * the HTTP session and passes them to doRunExternal, which loads the class list for the search
 * combo, sets up the environment and dispatches the requested verb to the base transactor. The
 * base transactor then calls the PT hooks here to build the list query, validate, clone, load,
 * check deletion and store passwords after a save. The servlet context kept by doRunExternal is
 * read later by PTImproveLoadedRecord. Holders of USRADMIN_RESTRICTED are checked against
 * PolicyRestricted during validation, cloning and deletion checks.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper.SecKeyConfigParser;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.user.LogOn;

import java.sql.Connection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ptUsers extends CacheAwarePagedTransactor implements TpfProcessorInterface {

    private static final Logger logger = LoggerFactory.getLogger(ptUsers.class);

    @Override
    public List<String> requiredSecurityKeys() {
         // Access needs the USRADMIN key; the restricted variant is told apart at run time through
         // PolicyRestricted.isRestricted.
         return Str.iListOf("USRADMIN");
    }    

    /**
     * Each row maps a sort code to its ascending and descending ORDER BY clauses; the nome_classe
     * row uses the alias C, so the list queries must keep arch_classes joined as C.
     */
    public final static String[][] SORTINGS =  {
        {"login",	"ORDER BY U.login ASC",   		"ORDER BY U.login DESC" },
        {"abilit",	"ORDER BY U.abilitato ASC",  	"ORDER BY U.abilitato DESC" },
        {"mastkey", 	"ORDER BY U.masterkey ASC",  	"ORDER BY U.masterkey DESC" },
        {"chiavi", 	"ORDER BY U.chiavi_utente ASC",  "ORDER BY U.chiavi_utente DESC" },
        {"rname", 	"ORDER BY U.real_name ASC", "ORDER BY U.real_name DESC" },
        {"nclasse",  	"ORDER BY C.nome_classe ASC", 	"ORDER BY C.nome_classe DESC" },
        {"email",  	"ORDER BY U.email ASC", 	"ORDER BY U.email DESC" }
        
    };
    
    public ptUsers() {
        // Every context field read below is named TABUSERS_ followed by a column name, matching
        // the prefix given here.
        PTSetup( KA.TABELLA_USERS, "TABUSERS", "user_id","arch_users",30,SORTINGS);
    }

    /**
     * Set only by doRunExternal; while it is null, PTImproveLoadedRecord keeps the empty JSON
     * defaults.
     */
    private ServletContext context = null;
    
    @Override
    public void doRun(
            HttpServletRequest o, 
            ServletContext db, 
            Connection conn) throws UserException, OptiLockException, TechException
    {
        HttpSession oSes = o.getSession();

        // A missing session attribute arrives as null and is passed on unchanged to doRunExternal.
        LContext oC = (LContext) oSes.getAttribute("TPF_CONTESTO");
        LDecoder oDec = (LDecoder) oSes.getAttribute("TPF_DECODER");
        LUser oU = (LUser) oSes.getAttribute("TPF_USER");
        LProperties props = FA.props(db);

        doRunExternal(oC, conn, oU, oDec, props, db);
    }

    public void doRunExternal(
        LContext oC, 
        Connection conn, 
        LUser p_oU, 
        LDecoder p_oDec, 
        LProperties p_props,
        ServletContext servletContext
    ) throws TechException, UserException, OptiLockException
    {
        // Save the servlet context
        context = servletContext;
        
        // Load the list of classes for the search combo
        final LTable lt = SQL.selectLt(conn, "SELECT id_classe, nome_classe FROM arch_classes ORDER BY nome_classe ");
        // The combo table is put in the context before the verb runs, so it is available whatever
        // the verb renders.
        oC.putLt("ADM2_CLASSI_carica_combo_ricerca", lt);

        // The environment is set before the verb is processed, because the verb dispatches to the
        // hooks below.
        PTSetEnvironment(oC, conn, p_oU, p_oDec, p_props);
        PTProcessVerb();
    }


    @Override
    public EditorLoggingInfo getLoggingConfiguration() {
        return EditorLoggingInfo.build(
                4231,
                4232,
                "TABUSERS_login"
                );
    }

    
    /** 
     * Return the list of records. If parameter "restr" is not empty, use the
     * table search string field to create a restricted set of records to take.
     * @param cmd Command: "all|withquery"
     * @param restr Restriction query
     * @throws TechException 
     */
    @Override
    public void PTSelectListSql(String cmd, String restr) throws TechException {
        String campiSelect = 
            "U.user_id, U.login, U.real_name, U.abilitato, " +
            "U.classe, U.chiavi_utente, C.nome_classe, U.masterkey, U.email";
        // Both branches start from login ascending as the default order.
        String sortOrder = "ORDER BY U.login ASC";

        // A restriction applies only when cmd is "WithQuery" in any letter case and restr is
        // non-empty; otherwise every user joined to a class is listed.
        if (cmd.equalsIgnoreCase("WithQuery") && restr.length() > 0) {
            // The quoted value is reused in each LIKE, so it matches as a substring on seven
            // columns. For example, "ann" matches the login "joanna" or a class whose keys contain
            // "ann".
            String restrSql = SQL.quoteString(restr);
            
            String sqlCercaNome = 
                    "FROM arch_users AS U, arch_classes AS C "+
                    "  WHERE U.classe = C.id_classe " +
                    " AND ( U.login         like '%" + restrSql + "%'"+
                    "     OR U.real_name     like '%" + restrSql + "%'"+
                    "     OR C.nome_classe   like '%" + restrSql + "%'"+
                    "     OR C.des_classe    like '%" + restrSql + "%'"+
                    "     OR C.chiavi        like '%" + restrSql + "%'"+
                    "     OR U.chiavi_utente like '%" + restrSql + "%'"+
                    "     OR U.email         like '%" + restrSql + "%' "+
                    "     )";

            String sqlOrder = sortOrder;
            // The label, for example "Restriction: ann", describes the restricted query alongside
            // its SQL.
            PTSetPagedQuery("Restriction: " + restr, campiSelect, sqlCercaNome, sqlOrder);

        } else {
            String sqlSelect = "FROM arch_users AS U, arch_classes AS C "+
                    "  WHERE U.classe = C.id_classe ";
            String sqlOrder = sortOrder;
            PTSetPagedQuery("", campiSelect, sqlSelect, sqlOrder);
        }
    }

    @Override
    public void PTValidateRecord() throws TechException, UserException {
        // The base checks run first, then the restricted-admin rules, before any field is
        // examined.
        super.PTValidateRecord();

        assertRestrictedAdminCanSave();

        int user_id = pt_oC.getI("TABUSERS_user_id");
        String login = pt_oC.getS("TABUSERS_login").trim();
        String mail = pt_oC.getS("TABUSERS_email").trim();        
        String pep = pt_oC.getS("TABUSERS_password_new").trim();
        String pec = pt_oC.getS("TABUSERS_password_confirm").trim();
        String n = pt_oC.getS("TABUSERS_real_name").trim();


        // A login or email containing a space is rejected, with the offending value echoed back.
        if (Str.containsIgnoreCase(login, " ")) {
            throw new UserException(pt_oDec.k("reports_invalid_input")
                    +" : '"+login+"'");
        }
        if (Str.containsIgnoreCase(mail, " ")) {
            throw new UserException(pt_oDec.k("reports_invalid_input")
                    +" : '"+mail+"'");
        }
        
        // A password is required only when user_id is 0, a new record. An existing user may leave
        // it blank, and PTAfterRecordSaved then leaves the stored password alone.
        if ((login.length() == 0) || (user_id==0 && pep.length()==0) || 
                (n.length()==0)) {
            throw new UserException("You must enter a Login, a Password and a User name");
        }
                
        // Two blank fields are equal, so an edit without a new password passes this check.
        if (!pep.equals(pec)) {
            throw new UserException("The Password and Confirm Password field do not match");
        }
        
        // Check email and login are not being used elsewhere
        assertUserEmailNotUsedElsewhere(user_id, login, mail);
        
        // Trim the user keys
        String chiavi = U.subst(pt_oC.getS("TABUSERS_chiavi_utente").trim(), "\r", " ");
        // Line breaks become spaces, but only the ends are trimmed. For example, "A\r\nB" becomes
        // "A  B", with two spaces in the middle.
        chiavi = U.subst(chiavi, "\n", " ").trim();
        // Written back so the record is saved with the keys on a single line.
        pt_oC.putS("TABUSERS_chiavi_utente", chiavi);
    }
    
    
    /** 
     * Check that login and email have not been used by another user,
     * neither as a login nor as an email.
     */
    
    public void assertUserEmailNotUsedElsewhere(
            int user_id,
            String ulogin,
            String uemail) throws TechException, UserException 
    {
        // Logins and emails share one namespace. If user 5 saves login "alpha" while user 7 has
        // email "alpha", the third check below throws.
        checkFieldPresence("login", ulogin, user_id);
        checkFieldPresence("login", uemail, user_id);
        checkFieldPresence("email", ulogin, user_id);
        checkFieldPresence("email", uemail, user_id);
    }
    

    /**
     * Throws if the value is already present in the given field of
     * a user other than user_id. Empty values are not checked.
     */
    private void checkFieldPresence(String fieldname, String value, int user_id) throws UserException, TechException {
        // An empty value is never checked, so any number of users may leave the email blank.
        if (Str.isEmpty(value)) return;
        String sql;
        
        // A user_id of 0 marks a new record, so no row is excluded from the count.
        if (user_id == 0) {
            sql = String.format("SELECT COUNT(*) FROM arch_users WHERE %s = '%s'", 
                    SQL.quoteString(fieldname), 
                    SQL.quoteString(value));
        } else {
            sql = String.format("SELECT COUNT(*) FROM arch_users WHERE %s = '%s' AND user_id != %d", 
                    SQL.quoteString(fieldname),
                    SQL.quoteString(value),
                    user_id);
        }

        int n = SQL.selectInt(pt_conn, sql);
        // Any matching row other than the user itself makes the value unavailable.
        if (n > 0) {
            throw new UserException("The value '"+value+"' is already present in field '"+fieldname+"'. Please use another one.");
        }
    }
    
    
    /** 
     * Clone, resetta password e date
     */
    @Override
    public void PTCloneThisRecord(int user_id) throws TechException, UserException {

        // A restricted admin may clone only a user they could delete, meaning one in an allowed
        // class, and the current fields must also pass the save rules.
        assertRestrictedAdminCanDelete(user_id);
        assertRestrictedAdminCanSave();

        int def_password_exp = Props.pwdDefaultLevel(pt_props);
        int pwd_level = Props.pwdMinAllowedLevel(pt_props);

        // For example, a default level of 2 with a minimum allowed level of 3 stops the clone.
        if (def_password_exp < pwd_level) {
            throw new TechException("The password's default level is lower than the minimum password level allowed.");
        }

        // Empty fields are left as they are.
        if (!Str.isEmpty(pt_oC.getS("TABUSERS_login"))) fixNewRecordName("login");
        if (!Str.isEmpty(pt_oC.getS("TABUSERS_real_name"))) fixNewRecordName("real_name");
        if (!Str.isEmpty(pt_oC.getS("TABUSERS_email"))) fixNewRecordName("email");
        // The logon count and last logon time are cleared so the copy starts with no logon
        // history.
        pt_oC.putS("TABUSERS_n_logon", "");
        pt_oC.putS("TABUSERS_ultimo_logon", "");
    }


    /** 
     * New account, ensure it's not valid
     */

    @Override
    public void PTRecordJustCloned(int record_id, int other_record_id) throws TechException {
        // Set a random password
        String randomString = U.getRandomString(40);
        // The new record gets a password built from a random 40-character string that is never
        // shown, so nobody knows the copy's password until an admin sets one.
        LogOn.UpdateInsertPasswordSql upd = FA.buildLogOn(pt_conn, pt_props).updateClause(randomString);
            
        // record_id is the newly created record.
        String sql = Str.str("UPDATE arch_users SET ", upd.updateValsSql(), 
                " WHERE user_id = '"+record_id+"'");
        SQL.execSql(pt_conn, sql);
    }

    @Override
    public void PTImproveLoadedRecord(int user_id) throws TechException, UserException {

        // The password fields are blanked on load, so saving the form without typing a password
        // keeps the stored one.
        pt_oC.putS("TABUSERS_password_new", "");
        pt_oC.putS("TABUSERS_password_confirm", "");

        // Add the json configuration to the record (if possible)
        String keyJsonConfig = "{}";
        String keyJsonClasses = "{}";

        // Without a servlet context, both fields stay "{}".
        if (context != null) {
            try {
                keyJsonConfig = SecKeyConfigParser.getSecurityKeyConfigurationFile(
                        context, pt_oDec);
                keyJsonClasses = SecKeyConfigParser.getClassesSecurityKeys(pt_conn);
            } catch (Throwable th) {
                logger.error("Error reading security key configuration info: \""+U.stringifyException(th)+"\"");
            }
        }
        pt_oC.putS("TABUSERS_keyConfig", keyJsonConfig);
        pt_oC.putS("TABUSERS_keyClasses", keyJsonClasses);
    }

    @Override
    public void PTAssertRecordIsDeletable(int record_id) throws TechException, UserException {
        assertRestrictedAdminCanDelete(record_id);
    }

    private void assertRestrictedAdminCanSave() throws TechException, UserException {
        // Admins without USRADMIN_RESTRICTED skip every restriction.
        if (!PolicyRestricted.isRestricted(pt_oU)) {
            return;
        }
        int userId = pt_oC.getI("TABUSERS_user_id");
        // An id with no matching row also gives null, so canSave then applies the new-user rules.
        PolicyRestricted.UserData existing = (userId > 0) ? loadUserData(userId) : null;
        PolicyRestricted.UserData proposed = new PolicyRestricted.UserData(
                pt_oC.getI("TABUSERS_classe"),
                pt_oC.getI("TABUSERS_abilitato"),
                pt_oC.getI("TABUSERS_masterkey"),
                pt_oC.getS("TABUSERS_chiavi_utente"),
                pt_oC.getS("TABUSERS_token"));
        // Only a non-blank new password counts as a change, matching the test in
        // PTAfterRecordSaved.
        boolean passwordChanged = !pt_oC.getS("TABUSERS_password_new").trim().isEmpty();
        if (!PolicyRestricted.canSave(allowedClassIds(), existing, proposed, passwordChanged)) {
            throw new UserException(pt_oDec.k("usradmin_restricted_unavailable"));
        }
    }

    private void assertRestrictedAdminCanDelete(int userId) throws TechException, UserException {
        if (!PolicyRestricted.isRestricted(pt_oU)) {
            return;
        }
        if (!PolicyRestricted.canDelete(allowedClassIds(), loadUserData(userId))) {
            throw new UserException(pt_oDec.k("usradmin_restricted_unavailable"));
        }
    }

    private PolicyRestricted.UserData loadUserData(int userId) throws TechException {
        LTable u = SQL.selectLt(pt_conn, "SELECT classe, abilitato, masterkey, chiavi_utente, token "
                + "FROM arch_users WHERE user_id = " + userId);
        // A null result makes canDelete return false.
        if (u.numRows() == 0) {
            return null;
        }
        return new PolicyRestricted.UserData(
                u.getI(0, 0), u.getI(0, 1), u.getI(0, 2),
                u.getS(0, 3), u.getS(0, 4));
    }

    private Set<Integer> allowedClassIds() throws TechException {
        // Names are compared case-insensitively after trimming. For example, a property of "Agents
        // Supervisors" gives {"agents","supervisors"}, which matches a class named " AGENTS".
        Set<String> allowed = PolicyRestricted.parseClassNames(Props.adminClassesWhenRestricted(pt_props));
        LTable cls = SQL.selectLt(pt_conn, "SELECT id_classe, nome_classe FROM arch_classes");
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < cls.numRows(); i++) {
            if (allowed.contains(cls.getS(i, 1).trim().toLowerCase(java.util.Locale.ROOT))) {
                ids.add(cls.getI(i, 0));
            }
        }
        return ids;
    }

    /**
     * Decision logic for a restricted user administrator (key
     * USRADMIN_RESTRICTED). Such a user may only create and delete users in
     * the allowed classes, may only move users into allowed classes, and may
     * never change a user's custom keys or master key flag.
     */
    static final class PolicyRestricted {

        /**
         * A snapshot of the user fields that the restricted rules compare.
         */
        record UserData(int classId, int enabled, int masterkey,
                        String customKeys, String token) {
        }

        private PolicyRestricted() {
        }

        static boolean isRestricted(LUser oU) {
            return oU.hasKey("USRADMIN_RESTRICTED");
        }

        /**
         * Parse the whitespace separated list of allowed class names.
         */
        static Set<String> parseClassNames(String csv) {
            Set<String> names = new HashSet<>();
            // Splitting an all-blank string yields one empty part, which is skipped, so the result
            // is an empty set that allows no class.
            for (String part : csv.trim().split("\\s+")) {
                if (!part.isEmpty()) {
                    names.add(part.toLowerCase(java.util.Locale.ROOT));
                }
            }
            return names;
        }

        static String normalizeKeys(String keys) {
            // Collapses whitespace so that "A  B\nC " and "A B C" compare as equal keys.
            return keys.trim().replaceAll("\\s+", " ");
        }

        /**
         * Does this save operation fall within the rules of a restricted admin?
         *
         * @param existing The persisted user, or null if the user is new
         * @param proposed The data that is about to be saved
         */
        static boolean canSave(Set<Integer> allowedClassIds, UserData existing,
                               UserData proposed, boolean passwordChanged) {
            String keys = normalizeKeys(proposed.customKeys());
            // New users must be in an allowed class and have no custom keys and no master key;
            // these are the only conditions for a new user.
            if (existing == null) {
                // New user: must belong to an allowed class, with no custom keys and no master key
                return allowedClassIds.contains(proposed.classId())
                        && keys.isEmpty()
                        && proposed.masterkey() == 0;
            }
            // Custom keys and master key flag may never change
            if (!keys.equals(normalizeKeys(existing.customKeys()))
                    || proposed.masterkey() != existing.masterkey()) {
                // Any change to the keys, beyond spacing, or to the master key flag is refused,
                // whatever the class.
                return false;
            }
            // Changing the class is allowed only from an allowed one towards an allowed one
            if (proposed.classId() != existing.classId()
                    && (!allowedClassIds.contains(proposed.classId())
                        || !allowedClassIds.contains(existing.classId()))) {
                // For example, moving from allowed class 3 to class 8, which is not allowed, is
                // refused, and so is a move between two classes that are not allowed.
                return false;
            }
            // Users outside the allowed classes: no password change,
            // no enabling and no token change
            if (!allowedClassIds.contains(existing.classId())) {
                // Only a change from 0 to non-zero counts as enabling, so disabling such a user is
                // still permitted.
                boolean newlyEnabled = proposed.enabled() != 0 && existing.enabled() == 0;
                return !passwordChanged
                        && !newlyEnabled
                        && proposed.token().equals(existing.token());
            }
            // Inside an allowed class, with keys and master key unchanged, every other edit is
            // accepted.
            return true;
        }

        static boolean canDelete(Set<Integer> allowedClassIds, UserData target) {
            // A missing user, or one outside the allowed classes, cannot be deleted.
            return target != null && allowedClassIds.contains(target.classId());
        }
    }

    @Override
    public void PTAfterRecordSaved(int user_id) throws TechException {
        String pew = pt_oC.getS("TABUSERS_password_new").trim();
        // This runs after the save, so a new record already has its user_id. A blank field leaves
        // the stored password unchanged.
        if (pew.length() > 0) {
            // Store the new password in the logon password format
            LogOn.UpdateInsertPasswordSql upd = FA.buildLogOn(pt_conn, pt_props).updateClause(pew);
            // The SET clause comes from the logon component, so the password is stored in that
            // component's format.
            String sql = Str.str("UPDATE arch_users SET ", upd.updateValsSql(), 
                    " WHERE user_id = '"+user_id+"'");
            SQL.execSql(pt_conn, sql);
        }
    }    
}
