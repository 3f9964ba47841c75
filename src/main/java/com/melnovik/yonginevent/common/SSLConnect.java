/*
 * Opens an HTTPS connection with the given connect and read timeouts, after installing
 * process-wide defaults that accept any certificate chain and any host name. postHttps sets these
 * defaults on every call, so they also govern each HttpsURLConnection created later in the
 * process, not only the one it returns. Any failure is printed and becomes a null return, which
 * callers must check.
 */
package com.melnovik.yonginevent.common;

import java.net.URL;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SSLConnect {

    // Accepts every server certificate, so HTTPS pages load whatever their certificate chain.
    private TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[]{};
        }

        // A body that throws nothing is how an X509TrustManager accepts a chain;
        // checkServerTrusted below works the same way.
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }
    }};

    // Makes HTTPS connections trust the server and its host name, then opens one to the url.
    public HttpsURLConnection postHttps(String url, int connTimeout, int readTimeout) {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });

            HttpsURLConnection https = (HttpsURLConnection) new URL(url).openConnection();
            https.setConnectTimeout(connTimeout);
            https.setReadTimeout(readTimeout);
            return https;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
