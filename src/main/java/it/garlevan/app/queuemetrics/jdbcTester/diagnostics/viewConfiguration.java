/*
 * Collects four key/value tables for a configuration diagnostic page: the application properties,
 * the JVM system properties, memory and CPU figures, and the request headers with URLs derived
 * from the request. Every row goes through addItems, which drops the qm.hideprops key and partly
 * stars the values of hidden properties. When JvmProps.isQmlInstance() is true, the JVM, memory
 * and HTTP tables stay empty and only the application properties are listed. Every non-empty table
 * is sorted on its key column before it is stored in the session context.
 */
package it.garlevan.app.queuemetrics.jdbcTester.diagnostics;

import ch.garlevan.app.queuemetrics.JvmProps;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class viewConfiguration implements TpfProcessorInterface{
    public void doRun(HttpServletRequest req, ServletContext servletContext, Connection conn)
            throws UserException, OptiLockException, TechException {

        HttpSession sessione = req.getSession();
        LContext contesto = (LContext) sessione.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder)sessione.getAttribute("TPF_DECODER");
        LUser user = (LUser)sessione.getAttribute("TPF_USER");
        LProperties props = FA.props(servletContext);

        LTable qmConfigItems = tableOfCurrentProperties(props);
        LTable systemJavaItems = tableOfJavaProperties();
        LTable systemItems = tableOfRamProps();
        LTable httpItems = tableOfHttpProps(req, props);

        contesto.putLt("DBTEST_configProps",qmConfigItems);
        contesto.putLt("DBTEST_sysJava",systemJavaItems);
        contesto.putLt("DBTEST_ramJava",systemItems);
        contesto.putLt("DBTEST_http",httpItems);
    }

    private LTable tableOfJavaProperties() {
        Properties  propsJ = System.getProperties();
        LTable t = new LTable();

        if (JvmProps.isQmlInstance()) {
        } else {
            // Each system property key and value is cast to String before it is added.
            for (Iterator<Map.Entry<Object, Object>> iterator = propsJ.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<Object, Object> entry = iterator.next();

                addItems(t, (String)entry.getKey(), (String)entry.getValue());
            }
            t.sort(0,true);
        }
        return t;
    }

    private LTable tableOfCurrentProperties(LProperties props) {
        LTable t = new LTable();

        for (Iterator iterator = props.keySet().iterator(); iterator.hasNext(); ) {
            String p = (String)iterator.next();
            addItems(t,p,props.getS(p));
        }
        // The table is sorted on column 0, the property name.
        t.sort(0,true);

        return t;
    }

    private LTable tableOfRamProps() {
        LTable t = new LTable();

        if (JvmProps.isQmlInstance()) {
        } else {
            Runtime ramEnv = Runtime.getRuntime();
            // freeMemory is the unused part of totalMemory, the heap currently reserved; maxMemory
            // is the largest size the heap may grow to.
            addItems(t, "Tot free RAM", inMegs(ramEnv.freeMemory()));
            addItems(t, "Total memory", inMegs(ramEnv.totalMemory()));
            addItems(t, "Max possible RAM", inMegs(ramEnv.maxMemory()));
            addItems(t, "Available CPUs", "" + ramEnv.availableProcessors());
        }
        return t;
    }

    /**
     * Integer division truncates the result: 1,572,864 bytes shows as "1 M".
     */
    private String inMegs(long mem) {
        return ""+(mem/(1024*1024))+" M";
    }

    private LTable tableOfHttpProps(HttpServletRequest req, LProperties props) {
        LTable t = new LTable();

        if (JvmProps.isQmlInstance()) {
        } else {
            // Each header becomes a row prefixed with "Header: ". For a repeated header, getHeader
            // returns only the first value.
            for (String h : Collections.list(req.getHeaderNames())) {
                String v = req.getHeader(h);
                addItems(t, "Header: " + h, v);
            }

            // The "C:" rows show how the Web helpers resolve addresses and URLs for this request.
            // The "Q:" row is the public base URL computed by FA.
            addItems(t, "C: realRemoteIP", Web.getRealRemoteIp(req));
            addItems(t, "C: webApp", Web.getWebApp(req));
            addItems(t, "C: WebappURI", Web.getWebappURI(req));
            addItems(t, "C: WebappURL", Web.getWebappUrl(req, true));
            addItems(t, "C: localURI", Web.getLocalURI(req));
            addItems(t, "C: localURL", Web.getLocalURL(req));
            addItems(t, "C: localWebappUrl", Web.getLocalWebappUrl(req));
            addItems(t, "C: proxyIP", Web.getProxyIP(req));
            addItems(t, "Q: getPublicQmBaseUrl", FA.getPublicQmBaseUrlWithSlash(req, props));
            t.sort(0, true);
        }
        return t;
    }


    /**
     * Rows are appended at the end of the table. The qm.hideprops entry itself is never listed,
     * and values whose key PropsCache marks as hidden are partly starred before they are stored.
     */
    private void addItems(LTable t, String key, String value) {
        if ("qm.hideprops".equals(key)) return;
        if (PropsCache.isHiddenProperty(key)) value = FA.partiallyHideWithStars(value);
        int i = t.numRows();
        t.putS(i,0, key);
        t.putS(i,1, value);
    }

}
