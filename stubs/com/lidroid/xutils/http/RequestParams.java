/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) http.RequestParams, which no package registry serves.
 * Written from the callers in this tree; only what they use.
 */
package com.lidroid.xutils.http;

import com.lidroid.xutils.task.Priority;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Headers, query-string parameters and form body parameters of one request, and the priority of its
 * place in the request queue. Body parameters go into a form-url-encoded body for POST; for GET they
 * are appended to the query string.
 */
public class RequestParams {
    final List<NameValuePair> headers = new ArrayList<NameValuePair>();
    final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
    final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    private Priority priority;

    public RequestParams() {
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    /** Adds a request header; a header of the same name added earlier is kept too. */
    public void addHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    /** The query-string parameters added so far (not the body parameters). */
    public List<NameValuePair> getQueryStringParams() {
        return queryStringParams;
    }
}
