/*
 * Image downloader for Universal Image Loader that opens each image URI with HttpURLConnection and
 * applies the configured connect and read timeouts. For HTTPS connections it installs the socket
 * factory built for this instance and a hostname verifier. The verifier passes every check to the
 * default HttpsURLConnection verifier.
 */
package com.brirovio.sina.libcommon.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class AuthImageDownloader extends BaseImageDownloader {

    /**
     * Created once when the instance is constructed, so every HTTPS download from this instance
     * shares one factory.
     */
    private SSLSocketFactory sslSocketFactory = createTrustAllSslContext()
            .getSocketFactory();

    public AuthImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }

    public SSLContext createTrustAllSslContext() {
        SSLContext instance = null;
        try {
             instance = SSLContext.getInstance("SSL");
            // Passing null key managers, trust managers and random source makes the context use
            // the default implementations. On either exception the stack trace is printed and
            // whatever instance exists is returned.
            instance.init(null, null, null);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } finally {
            return instance;
        }

    }

    class TrustAllManager implements TrustManager, X509TrustManager {


        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }
    }

    final HostnameVerifier hostnameVerifier = new HostnameVerifier() {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        HttpURLConnection conn = null;
        URL url = null;
        try {
            url = new URL(imageUri);
        } catch (MalformedURLException e) {
        }
        conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(connectTimeout);
        // 建立读取响应数据超时
        conn.setReadTimeout(readTimeout);
        if (conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn)
                    .setSSLSocketFactory(sslSocketFactory);
            ((HttpsURLConnection) conn)
                    .setHostnameVerifier(hostnameVerifier);
        }
        // Buffers the response in 32 KB chunks; a connection failure or HTTP error status makes
        // getInputStream throw an IOException, which propagates to the loader.
        return new BufferedInputStream(conn.getInputStream(), 32 * 1024);
    }

}
