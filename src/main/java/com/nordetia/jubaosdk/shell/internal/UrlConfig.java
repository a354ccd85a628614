/*
 * Holds process-wide network settings as volatile statics, so a change made on one thread is seen
 * by other threads. It also prefixes API addresses with a scheme chosen by useHttps.
 */
package com.nordetia.jubaosdk.shell.internal;

public final class UrlConfig {
    
    /* 是否使用HTTPS  */
    public volatile static boolean useHttps = true;
    public volatile static boolean enableFlagB = true;
    public volatile static boolean enableFlagC = true;
    public volatile static boolean enableFlagD = true;
    /**
     * 2 * 60 * 1000 is 120000 ms, or two minutes; the retry and poll intervals below work out to
     * 2000 and 5000 ms.
     */
    public volatile static long sessionTimeoutMs = 2 * 60 * 1000L;
    public volatile static long retryIntervalMs = 2 * 1000L;
    public volatile static long pollIntervalMs = 5 * 1000L;
    public volatile static int maxRetries = 10;
    public volatile static int connectTimeoutMs = 8 * 1000;
    public volatile static int readTimeoutMs = 8 * 1000;
    
    
    
    public static String addScheme(String apiAddress) {
        if (apiAddress == null) {
            return null;
        }
        return useHttps ? "https://" + apiAddress : "http://" + apiAddress;
    }
}
