/*
 * Lets a subclass build an HTML reply as a list of fragments plus headers, then writes that reply
 * to the servlet response. setRequest stores the request. processRequest passes it to the
 * subclass's process() and stores the returned HtmxResponse as the output. generateResponse then
 * copies every header and writes each fragment as UTF-8 followed by a newline. The calls must come
 * in that order, and dispose clears the stored request afterwards.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.grader;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.transaction.servlets.svc.BaseTpfSvcProcessor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;

/**
 * Base class for all HTMX processors. Simplifies the process of returning
 * things: just fill the list of target strings and the response headers.
 */
public abstract class HtmxProcessor extends BaseTpfSvcProcessor<Object> {
    /**
     * Set by setRequest and cleared by dispose, so process() receives null if processRequest runs
     * outside that window.
     */
    HttpServletRequest req = null;

    public abstract Logger getLogger();
    public abstract HtmxResponse process(HttpServletRequest request) throws TechException;

    public static class HtmxResponse {
        /**
         * Fragments are written in insertion order, so the first added target comes first in the
         * body.
         */
        List<String> targets = new ArrayList<>();
        Map<String,String> headers = new HashMap<>();

        public HtmxResponse addTarget(String html) {
            targets.add(html);
            return this;
        }

        public HtmxResponse addHeader(String headerName, String headerValue) {
            // A repeated header name replaces the earlier value, so only the last value set is
            // sent.
            headers.put(headerName, headerValue);
            return this;
        }
    }


    @Override
    public void setRequest(HttpServletRequest req) throws TpfException {
        this.req = req;
    }

    @Override
    public void dispose() {
        super.dispose();
        this.req = null;
    }

    @Override
    public Object processRequest() throws TechException {
        var response = process(this.req);
        setOutput(response);
        return response;
    }

    @Override
    public void generateResponse(HttpServletResponse resp) throws TpfException {
        // The cast expects the HtmxResponse stored by processRequest, so processRequest must run
        // before this method.
        var myOut = (HtmxResponse) getOutput();

        for (var me: myOut.headers.entrySet()) {
            resp.addHeader(me.getKey(), me.getValue());
        }

        resp.setCharacterEncoding("UTF-8");
        try {
            for (var s : myOut.targets) {
                // The string is encoded to UTF-8 bytes here because raw bytes written to the
                // output stream do not go through the character encoding set above.
                resp.getOutputStream().write(s.getBytes(StandardCharsets.UTF_8));
                resp.getOutputStream().print('\n');
            }
        } catch (IOException e) {
            // The failure is only logged, so headers and any fragments already written stay in the
            // response.
            getLogger().error("While outputting response:",e);
        }

    }


    public static String withOobSwap(boolean withOobSwap) {
        // Spaces on both sides let the result sit between other attributes; when false it adds
        // nothing.
        return withOobSwap ? "  hx-swap-oob=\"true\" " : "" ;
    }
}
