/*
 * Abstract test double that connect calls instead of the network. connect first passes the request
 * it would send to setInputs, then calls mock(), then reads status, result, transactiontime and
 * serverHttpHeaders from the public fields. A subclass implements mock() to inspect the inputs,
 * for example through getParmValue, and reports an answer through setHttpResult. setInputs clears
 * the previous outcome, so each redirect hop starts from status 0, an empty result and no headers.
 */
package it.garlevan.tpf.web;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.web.GarlevanHttpClient.HttpParm;
import it.garlevan.tpf.web.GarlevanHttpClient.Request;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public abstract class GarlevanHttpClientMock {
    public String encoding;
    public String url;
    public String realUrl; // con parms
    public Request mode;
    public List<HttpParm> parameters;
    public String rawBody;
    public Map<String, String> httpHeaders;
    public boolean abortOnErrors;
    public int connectTimeout;
    public int readTimeout;
    public long transactiontime = 0;
    public String result = "";
    public int status = 0;
    /**
     * connect reads only the Location entry of this map, to decide whether to follow a redirect.
     */
    public Map<String, String> serverHttpHeaders;

    public void setInputs(String url, Request mode,
            List<HttpParm> parameters, String rawBody, Map<String, String> httpHeaders,
            boolean abortOnErrors,
            String realUrl) {
        this.url = url;
        this.realUrl = realUrl;
        this.mode = mode;
        this.encoding = encoding;
        this.parameters = parameters;
        this.rawBody = rawBody;
        this.httpHeaders = httpHeaders;
        this.abortOnErrors = abortOnErrors;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;

        transactiontime = 0;
        result = "";
        this.serverHttpHeaders = new HashMap<>();
        status = 0;
    }

    /** dopo aver chiamato mock() da qualche parte chiamare questo */
    public void setHttpResult(int code, String result) {
        // Short form: 10 ms and no response headers, so connect never follows a redirect from this
        // answer.
        setHttpResult(code, result, Collections.emptyMap(), 10);
    }

    /** dopo aver chiamato mock() da qualche parte chiamare questo */
    public void setHttpResult(int code, String result, Map<String, String> headers, int time) {
        this.transactiontime = time;
        this.status = code;
        this.result = result;
        // The given map is stored as it is, and connect only reads from it, so an immutable map
        // such as Collections.emptyMap works.
        this.serverHttpHeaders = headers;
    }

    public abstract void mock() throws TechException;

    public String getParmValue(String name, String defaultValue) {
        // The first parameter whose name matches exactly, with case, wins; the list is the one the
        // client passed in through setInputs.
        for (HttpParm p : parameters) {
            if (p.name.equals(name))
                return p.value;
        }
        return defaultValue;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", GarlevanHttpClientMock.class.getSimpleName() + "[", "]")
                .add("encoding='" + encoding + "'")
                .add("url='" + url + "'")
                .add("mode=" + mode)
                .add("parameters=" + parameters)
                .add("rawBody='" + rawBody + "'")
                .add("httpHeaders=" + httpHeaders)
                .add("abortOnErrors=" + abortOnErrors)
                .add("connectTimeout=" + connectTimeout)
                .add("readTimeout=" + readTimeout)
                .add("transactiontime=" + transactiontime)
                .add("result='" + result + "'")
                .add("status=" + status)
                .toString();
    }

}
