package it.garlevan.tpf.transaction.user;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.util.HexFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Authenticates users against arch_users / arch_classes and builds their LUser.
 * <p>
 * A user is found by login or by e-mail. Passwords are stored according to the
 * password version (pversion) of the row:
 * <ul>
 * <li>1: the password as it is (as written by the configuration wizard)</li>
 * <li>2: the SHA-256 hex of the salt (psalt) followed by the password</li>
 * </ul>
 * New passwords are written at the default level; stored passwords below the minimum
 * allowed level are refused. A one-time secret from SecretOTP is accepted in place of
 * the password.
 */
public class LogOn {

    private static final Logger logger = LoggerFactory.getLogger(LogOn.class);

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Public so callers can replace the texts. They become the messages of the LogonExceptions
     * thrown below.
     */
    public String stErrUserNotFound = "User not found";
    public String stErrMoreThanOne = "More than one user matches this login";
    public String stErrUserDisabled = "User disabled";
    public String stErrWrongPassword = "Wrong password";
    public String stErrAlreadyPresent = "User already present";
    public String stErrClassNotFound = "Class not found";
    public String stErrNotFound = "Not found";
    public String stErrWrongToken = "Wrong token";
    public String stErrXmlForbidden = "Access forbidden by the authentication server";
    public String stErrXmlRPC = "Cannot connect to the authentication server";

    private final Connection conn;
    private final int minAllowedLevel;
    private final int defaultLevel;

    /**
     * @param conn the database
     * @param minAllowedLevel the lowest password version accepted on logon
     * @param defaultLevel the password version new passwords are written with
     */
    public LogOn(Connection conn, int minAllowedLevel, int defaultLevel) {
        this.conn = conn;
        this.minAllowedLevel = minAllowedLevel;
        this.defaultLevel = defaultLevel;
    }

    // ------------------------------------------------------------------------------------
    // Hooks for subclasses that read more data along with the user
    // ------------------------------------------------------------------------------------

    /** The (empty) user object to fill. */
    public LUser createLUser() {
        return new LUser();
    }

    /** Extra columns to read, each followed by a comma. */
    public String extraFieldsToRead() {
        // Placed right after SELECT and before U.user_id, so a non-empty value must end with a
        // comma, as in "X.code, ".
        return "";
    }

    /** Extra tables, LEFT JOINed to arch_users U. */
    public String extraTablesToLeftJoin() {
        // Appended after the arch_classes join and before the WHERE clause.
        return "";
    }

    /** Fills the user with the extra columns of the row read (row 0). */
    public LUser extraLUserProcessing(LUser oU, LTitledTable oTable) {
        // Called last, after the standard fields are set. The returned object is the one callers
        // get.
        return oU;
    }

    // ------------------------------------------------------------------------------------
    // Authentication
    // ------------------------------------------------------------------------------------

    /** Checks login and password, without counting a logon. */
    public LUser autenticaUser(String login, String password) throws TechException, LogonException {
        // The password is checked but realLogon is false, so the enabled flag is not checked and
        // n_logon is not counted.
        return autenticaUser(login, password, true, false);
    }

    /**
     * Loads a user by login (or e-mail).
     * @param checkPassword if the password (or a one-time secret) must match
     * @param realLogon if this is a logon: the user must be enabled, and the logon is counted
     */
    public LUser autenticaUser(String login, String password, boolean checkPassword, boolean realLogon)
            throws TechException, LogonException {
        // Surrounding spaces are dropped, and an empty login fails before any query.
        String l = Str.s(login).trim();
        if (l.isEmpty()) {
            throw new LogonException(stErrUserNotFound);
        }
        // Asked only when the password must be checked. When the secret is accepted, the stored
        // password is not compared.
        boolean otp = checkPassword && SecretOTP.getInstance().useSecret(l, password);
        // Matches login or e-mail, so a value that is one user's login and another user's e-mail
        // gives two rows and stErrMoreThanOne.
        LUser u = loadUser(" WHERE U.login = " + SQL.qq(l) + " OR U.email = " + SQL.qq(l), password, checkPassword && !otp, realLogon);
        u.setLoggedOnViaOTP(otp);
        return u;
    }

    /** Loads a user by id, without any check. */
    public LUser autenticaUserById(int userId) throws TechException, LogonException {
        // No password, enabled check or logon count. A missing class still fails.
        return loadUser(" WHERE U.user_id = " + SQL.qq(userId), "", false, false);
    }

    /**
     * Logs on through the external authentication source configured (auth.externalSource),
     * or against the database when there is none. The source may refuse the user, accept it
     * (the user must exist here), accept it with its data (the user is created or updated
     * here) or leave the decision to the database.
     */
    public LUser autenticaUserRpc(String login, String password, String systemId, LProperties props)
            throws TechException, LogonException {
        ExternalAuthSource.AuthModule am;
        try {
            // A bad configuration arrives as IllegalArgumentException and is reported as a
            // TechException.
            am = ExternalAuthSource.factory(props);
        } catch (IllegalArgumentException e) {
            throw new TechException(e.getMessage());
        }
        if (am == null) {
            return autenticaUser(login, password, true, true);
        }
        ExternalAuthSource.Result r;
        try {
            r = am.authOverRpc(login, password, systemId);
        } catch (Exception e) {
            // Any failure of the call, runtime errors included, becomes a TechException and not a
            // refusal.
            throw new TechException(stErrXmlRPC + ": " + e, e);
        }
        logger.info("External authentication of '{}': {}", login, r.type);
        switch (r.type) {
            case RESPONSE_FORBIDDEN_KO:
                throw new LogonException(stErrXmlForbidden);
            case RESPONSE_DELEGATE_KO:
                return autenticaUser(login, password, true, true);
            case RESPONSE_AUTHORITATIVE_OK:
                // The user is created or updated first, then loaded with no password check. The
                // returned login is used, which may differ from the one typed.
                censisciUtenteRpcSeNecessario(r.login, r.realName, r.email, r.userClass, r.userKeys);
                return autenticaUser(r.login, "", false, true);
            default:
                // Any other result loads the returned login without a password, so that user must
                // already exist and be enabled.
                return autenticaUser(r.login, "", false, true);
        }
    }

    /**
     * Registers a user known to an external source: created if its login is missing,
     * otherwise its name, e-mail, class and keys are updated.
     * @throws LogonException if the class does not exist or the e-mail belongs to another user
     */
    public void censisciUtenteRpcSeNecessario(String login, String realName, String email, String className, String keys)
            throws TechException, LogonException {
        // A class id of 0 is taken as no such class.
        int classId = SQL.selectInt(conn, "SELECT id_classe FROM arch_classes WHERE nome_classe = " + SQL.qq(className));
        if (classId == 0) {
            throw new LogonException(stErrClassNotFound + ": '" + className + "'");
        }
        // The e-mail is checked against both columns, because logons match either one.
        if (!Str.s(email).isEmpty() && SQL.selectInt(conn, "SELECT COUNT(*) FROM arch_users WHERE ( email = " + SQL.qq(email)
                + " OR login = " + SQL.qq(email) + " ) AND login <> " + SQL.qq(login)) > 0) {
            throw new LogonException(stErrAlreadyPresent + ": '" + email + "'");
        }
        String vals = "real_name = " + SQL.qq(realName) + ", email = " + SQL.qq(Str.s(email))
                + ", classe = " + SQL.qq(classId) + ", chiavi_utente = " + SQL.qq(Str.s(keys));
        // Existing users keep their password. Only name, e-mail, class and keys change.
        if (SQL.selectInt(conn, "SELECT COUNT(*) FROM arch_users WHERE login = " + SQL.qq(login)) > 0) {
            SQL.execSql(conn, "UPDATE arch_users SET " + vals + " WHERE login = " + SQL.qq(login));
            return;
        }
        try {
            // New users are inserted enabled. Afterwards 24 random bytes, as 48 hex chars, are
            // stored through updateClause, so the row has no password anyone knows.
            SQL.insertSql(conn, "INSERT INTO arch_users ( login, real_name, email, classe, chiavi_utente, abilitato, #INS_COLS# )"
                    + " VALUES ( " + SQL.qq(login) + ", " + SQL.qq(realName) + ", " + SQL.qq(Str.s(email)) + ", "
                    + SQL.qq(classId) + ", " + SQL.qq(Str.s(keys)) + ", 1, #INS_VALS# )", new LUser());
        } catch (OptiLockException e) {
            throw new TechException(e.toString());
        }
        // no usable local password
        SQL.execSql(conn, "UPDATE arch_users SET " + updateClause(HexFormat.of().formatHex(randomBytes(24))).updateValsSql()
                + " WHERE login = " + SQL.qq(login));
        logger.warn("User '{}' registered from an external source, class '{}'", login, className);
    }

    private LUser loadUser(String where, String password, boolean checkPassword, boolean realLogon)
            throws TechException, LogonException {
        // The password column is read as pwd, and the extra columns and joins go where their hooks
        // describe.
        LTitledTable t = SQL.selectLtt(conn, "SELECT " + extraFieldsToRead()
                + " U.user_id, U.login, U.PASSWORD AS pwd, U.pversion, U.psalt, U.real_name, U.abilitato, U.email,"
                + " U.masterkey, U.classe, U.chiavi_utente, U.n_logon, U.ultimo_logon, U.commento, U.token,"
                + " U.sys_dt_creazione, U.sys_user_creazione, U.sys_dt_modifica, U.sys_user_modifica, U.sys_optilock,"
                + " C.id_classe, C.nome_classe, C.des_classe, C.chiavi"
                + " FROM arch_users AS U LEFT JOIN arch_classes AS C ON U.classe = C.id_classe "
                + extraTablesToLeftJoin() + where);
        // Exactly one row is required. Zero rows and several rows are refused with different
        // messages.
        if (t.numRows() == 0) {
            throw new LogonException(stErrUserNotFound);
        }
        if (t.numRows() > 1) {
            throw new LogonException(stErrMoreThanOne);
        }
        String login = t.getS(0, "login");
        // The password is checked before the class and the enabled flag, so a wrong password is
        // reported first.
        if (checkPassword && !passwordMatches(t.getI(0, "pversion"), t.getS(0, "psalt"), t.getS(0, "pwd"), password)) {
            throw new LogonException(stErrWrongPassword);
        }
        // The LEFT JOIN leaves the class columns empty when classe points to no class. Such a user
        // is refused even without a password check.
        if (t.getI(0, "id_classe") == 0) {
            throw new LogonException(stErrClassNotFound);
        }
        int nLogon = t.getI(0, "n_logon");
        if (realLogon) {
            // Only a real logon needs abilitato = 1. Lookups by id or without logon accept
            // disabled users.
            if (t.getI(0, "abilitato") != 1) {
                throw new LogonException(stErrUserDisabled);
            }
            // Also counted in the returned user, so the user matches the row after the UPDATE.
            nLogon++;
            SQL.execSql(conn, "UPDATE arch_users SET n_logon = n_logon + 1, ultimo_logon = " + SQL.now()
                    + " WHERE user_id = " + SQL.qq(t.getI(0, "user_id")));
        }

        LUser u = createLUser();
        u.setUserId(t.getS(0, "user_id"));
        u.setLogin(login);
        u.setRealName(t.getS(0, "real_name"));
        u.setAbilitato(t.getS(0, "abilitato"));
        u.setEmail(t.getS(0, "email"));
        u.setMasterkey(t.getS(0, "masterkey"));
        u.setClasse(t.getS(0, "classe"));
        u.setNLogon(Integer.toString(nLogon));
        // Read before the UPDATE, so this is the previous logon time, not the current one.
        u.setLastLogon(t.getS(0, "ultimo_logon"));
        u.setCommento(t.getS(0, "commento"));
        u.setToken(t.getS(0, "token"));
        u.setSysDtCreazione(t.getS(0, "sys_dt_creazione"));
        u.setSysUserCreazione(t.getS(0, "sys_user_creazione"));
        u.setSysDtModifica(t.getS(0, "sys_dt_modifica"));
        u.setSysUserModifica(t.getS(0, "sys_user_modifica"));
        u.setSysOptilock(t.getS(0, "sys_optilock"));
        u.setIdClasse(t.getS(0, "id_classe"));
        u.setNomeClasse(t.getS(0, "nome_classe"));
        u.setDesClasse(t.getS(0, "des_classe"));
        u.setChiaviUtenteEClasse(t.getS(0, "chiavi_utente"), t.getS(0, "chiavi"));
        return extraLUserProcessing(u, t);
    }

    // ------------------------------------------------------------------------------------
    // Password codec
    // ------------------------------------------------------------------------------------

    private boolean passwordMatches(int version, String salt, String stored, String password) {
        // Versions below the minimum are refused even with a correct password. An empty password
        // never matches, even when it is stored empty.
        if (version < minAllowedLevel || Str.s(password).isEmpty()) {
            return false;
        }
        // isEqual takes time that does not depend on where the bytes first differ.
        return MessageDigest.isEqual(encode(version, salt, password).getBytes(StandardCharsets.UTF_8),
                Str.s(stored).getBytes(StandardCharsets.UTF_8));
    }

    private static String encode(int version, String salt, String password) {
        // Every version from 2 up hashes the salt followed by the password, so salt "ab" and
        // password "x" hash "abx". Below 2 the password is kept as it is.
        return version >= 2 ? hex("SHA-256", salt + password) : password;
    }

    private static String hex(String algorithm, String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required on every Java platform, so this is not expected.
            throw new IllegalStateException(e);
        }
    }

    private static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    /**
     * The columns to write for a new password, stored at the default level.
     */
    public UpdateInsertPasswordSql updateClause(String password) {
        // At least 1 and never below the minimum, so a new password can always be used to log on.
        // With default 1 and minimum 2 the level is 2.
        int level = Math.max(1, Math.max(defaultLevel, minAllowedLevel));
        // 16 random bytes give a 32-char hex salt. Level 1 stores no salt.
        String salt = level >= 2 ? HexFormat.of().formatHex(randomBytes(16)) : "";
        return new UpdateInsertPasswordSql(encode(level, salt, password), level, salt);
    }

    /**
     * The password columns of arch_users for a password: stored form, version and salt.
     */
    public static class UpdateInsertPasswordSql {
        public final String password;
        public final int version;
        public final String salt;

        public UpdateInsertPasswordSql(String password, int version, String salt) {
            this.password = password;
            this.version = version;
            this.salt = salt;
        }

        /** "PASSWORD = ..., pversion = ..., psalt = ..." for an UPDATE. */
        public String updateValsSql() {
            // pversion and psalt must be written together with the password, or the stored form
            // cannot be checked.
            return "`PASSWORD` = " + SQL.qq(password) + ", pversion = " + SQL.qq(version) + ", psalt = " + SQL.qq(salt);
        }
    }
}
