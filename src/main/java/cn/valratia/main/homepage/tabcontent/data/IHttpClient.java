/*
 * Abstract fluent HTTP client behind a lazily created singleton, which getInstance makes an
 * OkClient. Callers chain setUrl, setListener and optionally addParam on the shared instance, then
 * call send, which hands the current field values to execute. The fields stay set between
 * requests, so each caller sets url and listener right before send. Params collects name-value
 * pairs in insertion order for a query string or a form body.
 */
package cn.valratia.main.homepage.tabcontent.data;

import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class IHttpClient {

    static private IHttpClient instance;

    public static IHttpClient getInstance() {
        if(instance == null) {
            instance = new OkClient();
        }
        return instance;
    }
    String url;
    Params params;
    URLListner listener;
    boolean post;
    protected Handler handler;

    public IHttpClient setListener(URLListner listener) {
        this.listener = listener;
        return this;
    }

    public IHttpClient setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Numbers are stored as decimal text, so addParam("page", 3) adds page=3.
     */
    public IHttpClient addParam(String type, long value) {
        if (params == null) {
            params = new Params();
        }
        params.add(type, String.valueOf(value));
        return this;
    }
    public IHttpClient addParam(String type, String value) {
        if (params == null) {
            params = new Params();
        }
        params.add(type, value);
        return this;
    }

    public static class Param {
        public Param(String name, String value) {
            this.name = name;
            this.value = value;
        }

        String name;
        String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    public static class Params {
        public void add(String type, String value) {
            items.add(new Param(type, value));
        }

        List<Param> items = new ArrayList<>();

        /**
         * Each pair is written as name=value followed by '&', without URL encoding: a=1 and b=x
         * give "a=1&b=x&", and no items give an empty string.
         */
        public String toQueryString() {
            StringBuffer sb = new StringBuffer();
            for (Param param: items) {
                sb.append(param.getName());
                sb.append("=");
                sb.append(param.getValue());
                sb.append("&");
            }
            return sb.toString();
        }
    }

    abstract public void execute(String url, Params params, boolean post, URLListner listener);


    public Handler getHandler() {
        return handler;
    }

    public void send() {
        try {
            // Exceptions thrown by execute, such as OkHttp rejecting a malformed URL, are printed,
            // and the listener is not called.
            execute(url, params ,post, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface URLListner{

        void onFailure(IHttpRequest request, IOException e);

        void onSuccess(IHttpRequest request, String response);
    }
}
