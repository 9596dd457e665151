/*
 * Runs processor classes in-process through ClassRunner, reads start-up parameters with ParamList,
 * and runs the licence start-up with no key present. ClassRunner needs a JDBC URL, the webapp
 * folder and credentials before initContextPreFlight; after that, the classes added with addClass
 * run on each runTransaction against one object context, which the checks then read. The ParamList
 * test writes tpf.properties with CmdRun and loads it over servlet parameters that were set first.
 */
package it.garlevan.tpf.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.garlevan.app.queuemetrics.cli.CmdRun;
import it.garlevan.app.queuemetrics.agaw.classRunner.ClassRunner;
import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.cs.CryFeatIniter;
import it.garlevan.tpf.transaction.cs.LLMv2;
import it.garlevan.tpf.transaction.cs.pub.SysProps;
import it.garlevan.tpf.transaction.servlets.ParamList;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Processors run through ClassRunner's fake request, session and context; the start-up parameters;
 * the licence check finding no valid licence.
 */
class TransactionTest {

    @Test
    void classRunnerRunsProcessorsAndReportsTheFailingOne() throws Exception {
        ClassRunner cr = new ClassRunner();
        cr.setJdbcUrl(QmRun.db());
        cr.setWebapp(QmRun.WEBAPP);
        cr.setUserName("admin", "admin");
        // Logs in with the credentials set above; a wrong password makes this throw TechException,
        // as the second runner shows.
        cr.initContextPreFlight();
        // The classes of the verb qm_start: the first one makes the session's decoder
        cr.addClass("it.garlevan.app.queuemetrics.autenticazione.start");
        // This class fills LANG_languages and AUTH_language in the object context, which are read
        // back below.
        cr.addClass("it.garlevan.app.queuemetrics.autenticazione.caricaLingueAmmesse");
        cr.runTransaction();
        assertTrue(cr.everythingOkay(), cr.getRunErrors());
        LTable langs = cr.getObContext().getLt("LANG_languages");
        assertEquals("en_US English (US)", langs.getS(0, 0) + " " + langs.getS(0, 1));
        assertEquals("en_US", cr.getObContext().getS("AUTH_language"));

        // Without a licence key the crypto check fails, and ClassRunner says so
        cr.addClass("it.garlevan.app.queuemetrics.autenticazione.testNLicMod");
        cr.runTransaction();
        // A failing class turns everythingOkay false, and getRunErrors carries its message.
        assertFalse(cr.everythingOkay());
        assertTrue(cr.getRunErrors().contains("No licence public key"), cr.getRunErrors());
        cr.shutdownContextPostFlight();

        ClassRunner bad = new ClassRunner();
        bad.setJdbcUrl(QmRun.db());
        bad.setWebapp(QmRun.WEBAPP);
        bad.setUserName("admin", "wrong");
        assertThrows(TechException.class, bad::initContextPreFlight);
        // Shutdown is called even for the runner whose start-up threw.
        bad.shutdownContextPostFlight();
    }

    @Test
    void paramListReadsTheTpfPropertiesTheRunCommandWrites() throws Exception {
        Path dir = Files.createTempDirectory("qm-tpf");
        Files.createDirectories(dir.resolve("WEB-INF"));
        CmdRun run = new CmdRun();
        run.jdbcUri = QmRun.db();
        // Writes WEB-INF/tpf.properties under the temp folder with the jdbcUri set above; WEB-INF
        // is created first to hold it.
        run.createCustomTpfProperties(dir.toString());

        ParamList pl = new ParamList();
        // The servlet parameters are set before the file loads; the file's JDBC_DRIVER replaces
        // "other.Driver", as the assertion below expects.
        pl.setServletParm("JDBC_DRIVER", "other.Driver");
        pl.setServletParm("SMTP_PORT", " 2525 ");
        pl.loadFromFile(dir + "/WEB-INF/tpf.properties");
        // Loading a file that does not exist must not fail or clear the values already loaded.
        pl.loadFromFile(dir + "/WEB-INF/missing.properties");
        assertEquals(QmRun.db(), pl.getS("JDBC_URL"));
        assertEquals("org.mariadb.jdbc.Driver", pl.getS("JDBC_DRIVER"));
        // getI reads " 2525 " as 2525, so spaces around a number are tolerated; the 25 default
        // applies only when the key is absent.
        assertEquals(2525, pl.getI("SMTP_PORT", 25));
        assertFalse(pl.getB("SMTP_AUTH", true));
        assertEquals("localhost", pl.getS("SMTP_HOST", "localhost"));
        assertEquals(2, pl.getAll("LICENZA_ARCHITETTURA").size() + pl.getAll("LICENZA_ARCHITETTURA_DB").size());
    }

    @Test
    void theLicenceCheckFindsNoValidLicenceWithoutAKey() throws Exception {
        // With no licence public key available, publicKey gives null and verify throws
        // TechException.
        assertNull(CryFeatIniter.publicKey());
        assertThrows(TechException.class, () -> new CryFeatIniter().verify());

        ParamList pl = new ParamList();
        pl.setServletParm("JDBC_URL", QmRun.db());
        // Only JDBC_URL is supplied; SysProps is a single shared instance, so after this init it
        // stays unverified with no licences but keeps the JDBC URI in getTpfInfo.
        new LLMv2().performInitSequence(pl);
        assertFalse(SysProps.getInstance().isVerified());
        assertTrue(SysProps.getInstance().getLicenses().isEmpty());
        assertEquals(QmRun.db(), SysProps.getInstance().getTpfInfo().jdbcUri);
    }
}
