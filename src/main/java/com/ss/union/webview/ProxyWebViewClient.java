/*
 * Lets a WebView load requests through URLs rewritten by TncManager. interceptRequest asks for a
 * replacement URL and, for a changed http or https GET, fetches it with HttpURLConnection,
 * following redirects by hand, carrying cookies between CookieManager and the connection, and
 * wrapping the result as a WebResourceResponse. A null result or any exception lets the WebView
 * load the request itself. Main-frame load errors are reported to TncManager, and HTTPS uses a
 * socket factory that sets SNI and checks the certificate against the Host request property.
 */
package com.ss.union.webview;

import android.content.Context;
import android.net.SSLCertificateSocketFactory;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.sdk.adtnc.TncManager;
import com.bytedance.sdk.adtnc.sdk.model.RequestInfo;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class ProxyWebViewClient extends WebViewClient {

    /**
     * Key passed with every TncManager call, both for rewriting and for error reports.
     */
    private String appKey = "YOUR_APP_ID";

    @Override
    @CallSuper
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse ret = null;
        try {
            ret = interceptRequest(view, request);
        } catch (Throwable ignored) {
        }
        // A null from interceptRequest, or any throwable, hands the request back to the WebView's
        // own loading.
        return ret == null ? super.shouldInterceptRequest(view, request) : ret;
    }

    @Override
    @CallSuper
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Only main-frame failures are reported; errors on subresources such as images or
                // scripts are not.
                if (request.isForMainFrame()) {
                    reportMainFrameError(request.getUrl().toString());
                }
            }
        } catch (Throwable ignored) {

        }
    }

    private WebResourceResponse interceptRequest(WebView view, WebResourceRequest request) throws Exception {
        WebResourceResponse response = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri currentUri = request.getUrl();
            String url = currentUri.toString();
            String newUrl = rewriteUrl(url);
            // An unchanged URL means no rewrite applies, so null lets the WebView fetch it
            // directly.
            if (url.equals(newUrl)) {
                return null;
            }
            String scheme = currentUri.getScheme().trim();
            String method = request.getMethod();
            Map<String, String> headers = request.getRequestHeaders();
            // Only GET over http or https is proxied; any other method falls through with a null
            // response and the WebView loads the original URL.
            if ((scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
                    && method.equalsIgnoreCase("get")) {
                // Cookies are looked up for the original URL, not the rewritten one, and only when
                // no header name contains Cookie; they are written into the request's own header
                // map, which is then sent on the new connection.
                if (headers != null && !hasCookieHeader(headers)) {
                    attachCookies(headers, url);
                }

                URLConnection urlConnection = openConnection(newUrl, headers);
                if (urlConnection == null) {
                    return null;
                }
                // openConnection has already read the response code, so these getters read the
                // finished response.
                String contentTypeRet = urlConnection.getContentType();
                String mimeType = extractMimeType(contentTypeRet);
                String charset = extractCharset(contentTypeRet);
                HttpURLConnection http = (HttpURLConnection) urlConnection;
                int statusCode = http.getResponseCode();
                String responseMsg = http.getResponseMessage();
                // With no content type the connection is closed and null returned. Types other
                // than text/html need an explicit charset, while image, audio and video types pass
                // without one.
                if (!TextUtils.isEmpty(mimeType)) {
                    if (TextUtils.isEmpty(charset) && !isMediaType(mimeType) && !mimeType.equals("text/html")) {
                        http.disconnect();
                        return null;
                    }
                    response = new WebResourceResponse(mimeType, charset, http.getInputStream());
                    // An exception thrown while building the response propagates to
                    // shouldInterceptRequest, which falls back to normal loading.
                    response.setStatusCodeAndReasonPhrase(statusCode, responseMsg);
                    Set<String> headerKeys = http.getHeaderFields().keySet();
                    Map<String, String> responseHeaders = new HashMap<>();
                    for (String key : headerKeys) {
                        // getHeaderField keeps only the last value of a repeated header, so every
                        // Set-Cookie value is also stored one by one, under the original URL
                        // rather than the rewritten one.
                        responseHeaders.put(key, http.getHeaderField(key));
                        if ("set-cookie".equalsIgnoreCase(key)) {
                            for (String cookieHeader : http.getHeaderFields().get(key)) {
                                storeCookie(view.getContext(), url, cookieHeader);
                            }
                        }
                    }
                    response.setResponseHeaders(responseHeaders);
                } else {
                    http.disconnect();
                }
            }
        }
        return response;
    }

    private String rewriteUrl(String url) {
        return TncManager.getInstance().replaceUrl(appKey, url);
    }

    private void reportMainFrameError(String url) {
        // The WebResourceError is not forwarded; a new empty Exception goes along with the failed
        // URL.
        TncManager.getInstance().reportError(appKey, new RequestInfo(url), new Exception());
    }

    private void attachCookies(Map<String, String> headers, String url) {
        try {
            String cookies = CookieManager.getInstance().getCookie(url);
            if (!TextUtils.isEmpty(cookies)) {
                // An empty cookie string adds no header, and any failure is swallowed so the
                // request proceeds without cookies.
                headers.put("Cookie", cookies);
            }
        } catch (Throwable ignored) {
        }
    }

    private void storeCookie(Context context, String url, String cookieHeader) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Below Lollipop CookieSyncManager must be created before the getInstance call in
                // the sync below, or that call throws.
                CookieSyncManager.createInstance(context.getApplicationContext());
            }
            int end = cookieHeader.indexOf(";");
            // Only the part before the first semicolon is stored: "a=1; Path=/; HttpOnly" sets
            // "a=1", so attributes such as Path and Expires are dropped.
            CookieManager.getInstance().setCookie(url, end >= 0 ? cookieHeader.substring(0, end) : cookieHeader);
            CookieSyncManager.getInstance().sync();
        } catch (Throwable ignored) {
        }
    }

    private URLConnection openConnection(String url, final Map<String, String> headers) {
        try {
            URL originUrl = new URL(url);
            final HttpURLConnection customUrlConnection = (HttpURLConnection) originUrl.openConnection();

            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    customUrlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // Host becomes the host of the URL being opened, overriding any Host from the WebView
            // headers; the verifier and socket factory below read it back.
            customUrlConnection.setRequestProperty("Host", originUrl.getHost());
            customUrlConnection.setConnectTimeout(30000);
            customUrlConnection.setReadTimeout(30000);
            // Redirects are followed below by hand, so each hop gets the same headers, timeouts
            // and TLS setup.
            customUrlConnection.setInstanceFollowRedirects(false);

            if (customUrlConnection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) customUrlConnection;
                // Both the socket factory and the verifier check the certificate against the Host
                // request property, falling back to the URL's host.
                httpsURLConnection.setSSLSocketFactory(new HostnameSslSocketFactory(httpsURLConnection));
                httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        String host = customUrlConnection.getRequestProperty("Host");
                        if (host == null) {
                            host = customUrlConnection.getURL().getHost();
                        }
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                    }
                });
            }

            // getResponseCode performs the request, so every request property and TLS setting must
            // be set before this line.
            if (isRedirectCode(customUrlConnection.getResponseCode())) {
                String location = customUrlConnection.getHeaderField("Location");
                if (location == null) {
                    location = customUrlConnection.getHeaderField("location");
                }
                customUrlConnection.disconnect();
                if (location != null) {
                    if (!(location.startsWith("http://") || location.startsWith("https://"))) {
                        // resolved against the URL asked for, keeping its port and path
                        location = new URL(originUrl, location).toString();
                    }
                    return openConnection(location, headers);
                } else {
                    return null;
                }
            }
            return customUrlConnection;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A malformed URL or an I/O failure, including a failed TLS hostname check, ends here with
        // null, so the WebView loads normally.
        return null;
    }

    private boolean isMediaType(String mimeType) {
        // Prefix match: image/png or video/mp4 count as media, text/css does not.
        return mimeType.startsWith("image") || mimeType.startsWith("audio") || mimeType.startsWith("video");
    }

    private String extractMimeType(String response) {
        if (response == null) {
            return null;
        }
        // "text/html; charset=utf-8" gives "text/html"; with no semicolon the whole string is
        // returned.
        return response.split(";")[0];
    }

    private String extractCharset(String response) {
        if (response == null) {
            return null;
        }
        String[] contentType = response.split(";");
        if (contentType.length <= 1) {
            return null;
        }
        // Only the first parameter after the type is read: "text/html; charset=utf-8" yields
        // "utf-8", while "text/html; q=1; charset=utf-8" yields "1".
        String handledPart = contentType[1];
        if (!handledPart.contains("=")) {
            return null;
        }
        return handledPart.substring(handledPart.indexOf("=") + 1);
    }

    private boolean hasCookieHeader(Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // Case-sensitive substring match on the header name, so a header named cookie in
            // lowercase is not counted.
            if (entry.getKey().contains("Cookie")) {
                return true;
            }
        }
        return false;
    }

    private boolean isRedirectCode(int code) {
        // Any 3xx counts, including 304, which without a Location header makes openConnection
        // return null.
        return code >= 300 && code < 400;
    }

    /**
     * Builds TLS sockets for one HttpsURLConnection so that SNI and the hostname check use that
     * connection's Host request property. Only the layered createSocket overload produces a
     * socket; the other overloads return null and both cipher-suite lists are empty.
     */
    class HostnameSslSocketFactory extends SSLSocketFactory {
        private final String tag = HostnameSslSocketFactory.class.getSimpleName();
        private HttpsURLConnection connection;
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();

        public HostnameSslSocketFactory(HttpsURLConnection connection) {
            this.connection = connection;
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
            return null;
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
            return null;
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return null;
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return null;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return new String[0];
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return new String[0];
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            // use the "Host" header as SNI name and for hostname verification
            String verifyHost = connection.getRequestProperty("Host");
            if (verifyHost == null) {
                verifyHost = host;
            }
            // The plain socket only supplies the peer address; a fresh SSL socket is opened to
            // that address and port, and the plain one is closed first when autoClose is set.
            InetAddress address = s.getInetAddress();
            if (autoClose) {
                s.close();
            }
            SSLCertificateSocketFactory factory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
            SSLSocket ss = (SSLSocket) factory.createSocket(address, port);

            String[] supportedProtocols = ss.getSupportedProtocols();
            // Every protocol the socket supports is enabled, not only the default set.
            ss.setEnabledProtocols(supportedProtocols);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // SNI must be set before the handshake that getSession triggers below; older
                // releases reach setHostname by reflection and continue without SNI if that fails.
                factory.setHostname(ss, verifyHost);
            } else {
                try {
                    Method setHostnameMethod = ss.getClass().getMethod("setHostname", String.class);
                    setHostnameMethod.invoke(ss, verifyHost);
                } catch (Exception e) {
                }
            }

            SSLSession sslSession = ss.getSession();
            // A session whose certificate does not match verifyHost throws here, and
            // openConnection catches it and returns null.
            if (!verifier.verify(verifyHost, sslSession)) {
                throw new SSLPeerUnverifiedException("Cannot verify hostname: " + verifyHost);
            }
            return ss;
        }

        @Override
        public Socket createSocket() throws IOException {
            return null;
        }
    }
}
