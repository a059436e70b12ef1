/*
 * Adapts NetworkClient's get and post calls to plain HttpURLConnection requests. The list-based
 * post joins its pairs into a key=value&key=value body and forwards to the byte[] post; get adds
 * the query params and forwards to the static get. Both reach sendRequest, which appends a fixed
 * version parameter, sends optional headers and body, and decodes a 200 response using the gzip
 * flag and the charset from Content-Type. A non-200 status raises HttpResponseException, which the
 * overridden methods turn into NetworkException carrying that status; any other failure becomes
 * NetworkException with code 0.
 */
package com.bytedance.push.http;

import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.common.push.utility.NetworkClient;
import com.bytedance.common.push.utility.NetworkException;
import com.ss.android.message.util.UrlUtils;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HttpClient extends NetworkClient {

    @Override
    public String get(String url, Map<String, String> params, NetworkClient.RequestOptions options) throws NetworkException {
        try {
            // The null header map means the static get sends only the default Accept-Encoding
            // header.
            return get(UrlUtils.addUrlParams(url, params), null);
        } catch (Throwable ex) {
            if (ex instanceof HttpResponseException) {
                throw new NetworkException(((HttpResponseException) ex).getStatusCode(), ex.getMessage());
            } else {
                throw new NetworkException(0, ex.getMessage());
            }
        }
    }

    @Override
    public String post(String url, List<Pair<String, String>> params, Map<String, String> headers, NetworkClient.RequestOptions options) throws NetworkException {
        try {
            JSONObject json = new JSONObject();
            StringBuilder sb = new StringBuilder("");

            for (int i = 0; i < params.size(); ++i) {
                Pair pair = params.get(i);
                // Pairs [(a,1),(b,2)] become a=1&b=2; the separator is skipped after the last
                // pair.
                sb.append((String) pair.first + "=" + (String) pair.second);
                if (i < params.size() - 1) {
                    sb.append("&");
                }
            }

            byte[] body = sb.toString().getBytes("UTF-8");
            // Marks the request as form encoded before handing the UTF-8 body and the caller's
            // headers to the byte[] overload.
            options.formEncoded = true;
            return this.post(url, body, headers, options);
        } catch (Exception ex) {
            throw new NetworkException(0, ex.getMessage());
        }
    }

    @Override
    public String post(String url, byte[] body, Map<String, String> headers, NetworkClient.RequestOptions options) throws NetworkException {
        try {
            // doOutput is true because a POST may carry a body; an empty or null body is simply
            // not written.
            return sendRequest(url, body, headers, "POST", true);
        } catch (Throwable ex) {
            if (ex instanceof HttpResponseException) {
                throw new NetworkException(((HttpResponseException) ex).getStatusCode(), ex.getMessage());
            } else {
                throw new NetworkException(0, ex.getMessage());
            }
        }
    }

    public static String get(String url, Map<String, String> headers) throws Throwable {
        // A URL made only of digits cannot be requested, so null is returned without opening a
        // connection.
        if (TextUtils.isDigitsOnly(url)) {
            return null;
        } else {
            return sendRequest(url, null, headers, "GET", false);
        }
    }

    public static String sendRequest(final String url, byte[] dataBytes, Map<String, String> requestProps, String method, boolean doOutput) throws Throwable {
        HttpURLConnection connection = null;
        try {
            HashMap<String, String> versionParams = new HashMap<>();
            versionParams.put("business_push_version", "3.2.0-honor");
            // Every request, GET or POST, carries this business_push_version query parameter on
            // top of the caller's URL.
            String requestUrl = UrlUtils.addUrlParams(url, versionParams);
            connection = (HttpURLConnection) (new URL(requestUrl)).openConnection();
            connection.setRequestMethod(method);
            // Connect and read each time out after 15 seconds.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Accept-Encoding", "gzip");
            if (requestProps != null && !requestProps.isEmpty()) {
                Iterator<Map.Entry<String, String>> iterator = requestProps.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    // Headers with an empty key or value are skipped rather than sent.
                    if (!entry.getKey().isEmpty() && !entry.getValue().isEmpty()) {
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }

            if (doOutput) {
                connection.setDoOutput(true);
            } else {
                connection.setDoOutput(false);
            }

            if (method != null) {
                if (dataBytes != null && dataBytes.length > 0) {
                    // 选择DataOutputStream
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    // 赋值参数到其中
                    out.write(dataBytes);
                    out.flush();
                    out.close();
                }

                String result = null;
                // getResponseCode sends the request if it has not gone out yet; only 200 counts as
                // success, so even other 2xx codes throw.
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    boolean isGzip = "gzip".equals(connection.getHeaderField("Content-Encoding"));
                    String contentType = connection.getHeaderField("Content-Type");
                    boolean isLogZipData = StreamUtils.isLogZipData(contentType);

                    Pair contentTypePair = parseContentType(contentType);
                    // A charset the JVM does not support is treated as absent; for example
                    // text/plain; charset=ISO-8859-1 keeps ISO-8859-1, while an unknown name falls
                    // back to UTF-8 below.
                    if (contentTypePair == null || contentTypePair.second == null || !Charset.isSupported((String) contentTypePair.second)) {
                        contentTypePair = null;
                    }

                    String charset = contentTypePair != null && contentTypePair.second != null ? (String) contentTypePair.second : "UTF-8";
                    // One-element array so readStream can report how many bytes of the returned
                    // buffer are valid.
                    int[] length = new int[1];
                    final HttpURLConnection callbackConnection = connection;
                    // The callback lets readStream close the connection itself; the finally block
                    // may disconnect it again, which is why both calls swallow errors.
                    byte[] responseBytes = StreamUtils.readStream(isGzip, -1, inputStream, length, new DisconnectCallback() {
                        @Override
                        public void disconnect() {
                            try {
                                if (null != callbackConnection) {
                                    callbackConnection.disconnect();
                                }
                            } catch (Throwable ex) {
                                // 这里ignore
                            }
                        }
                    });
                    // The buffer may be larger than the data: with a 4096-byte buffer and length
                    // 120, only the first 120 bytes are decoded; a zero length or a null buffer
                    // leaves result as null.
                    if (responseBytes != null && length[0] > 0 && length[0] <= responseBytes.length) {
                        if (isLogZipData) {
                            // Runs on the raw bytes before they are decoded into a string.
                            StreamUtils.unpackLogZipData(responseBytes, length[0]);
                        }

                        result = new String(responseBytes, 0, length[0], charset);
                    }
                } else {
                    String responseMessage = connection.getResponseMessage();
                    throw new HttpResponseException(responseCode, responseMessage);
                }

                return result;
            }

            throw new IllegalArgumentException("request method is not null");
        } finally {
            // Runs on success and on every exception, so the connection is released even when the
            // response code or stream read fails.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ignored) {

                }
            }
        }
    }

    /**
     * Returns null only for a null header; a parse failure still returns a pair whose missing
     * parts are null.
     */
    public static Pair<String, String> parseContentType(String contentType) {
        if (contentType == null) {
            return null;
        } else {
            String mediaType = null;
            String charset = null;

            try {
                ContentTypeParser parser = new ContentTypeParser(contentType);
                mediaType = parser.getMediaType();
                charset = parser.getParameter("charset");
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            return new Pair<>(mediaType, charset);
        }
    }
}
