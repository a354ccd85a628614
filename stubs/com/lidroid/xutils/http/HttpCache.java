/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) http.HttpCache, which no package registry serves.
 * Written from the callers in this tree; only what they use.
 */
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.HttpRequest;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory cache of text responses by request URL (query string included). Only GET is cached
 * unless setEnabled says otherwise; an entry lives for the expiry of the HttpUtils that stored it
 * (60 s by default). Shared by every HttpUtils through HttpUtils.sHttpCache.
 */
public class HttpCache {
    private static final int MAX_ENTRIES = 100;
    private static volatile long defaultExpiryTime = 60 * 1000L;

    private final EnumSet<HttpRequest.HttpMethod> enabledMethods = EnumSet.of(HttpRequest.HttpMethod.GET);
    private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<String, Entry>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Entry> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    private static final class Entry {
        final String text;
        final long expiresAt;

        Entry(String text, long expiresAt) {
            this.text = text;
            this.expiresAt = expiresAt;
        }
    }

    public HttpCache() {
    }

    public static long getDefaultExpiryTime() {
        return defaultExpiryTime;
    }

    public static void setDefaultExpiryTime(long expiryMillis) {
        defaultExpiryTime = expiryMillis;
    }

    public synchronized void setEnabled(HttpRequest.HttpMethod method, boolean enabled) {
        if (enabled) {
            enabledMethods.add(method);
        } else {
            enabledMethods.remove(method);
            entries.clear();
        }
    }

    synchronized boolean isEnabled(HttpRequest.HttpMethod method) {
        return enabledMethods.contains(method);
    }

    synchronized void put(String url, String text, long expiryMillis) {
        if (url == null || text == null || expiryMillis <= 0) {
            return;
        }
        entries.put(url, new Entry(text, System.currentTimeMillis() + expiryMillis));
    }

    synchronized String get(String url) {
        Entry entry = entries.get(url);
        if (entry == null) {
            return null;
        }
        if (System.currentTimeMillis() >= entry.expiresAt) {
            entries.remove(url);
            return null;
        }
        return entry.text;
    }
}
