/*
 * Provides one shared OkHttpClient plus synchronous and asynchronous request helpers that expect
 * JSON replies carrying a "message" field. The client is built once in the static initializer with
 * 10 second timeouts, HTTP/1.1 only, a persistent cookie store, the SecurityConfig SSL settings
 * and three application interceptors. getText and postText block on executeForString and readBody,
 * which return the body text and add a "logid" taken from the response header when the message is
 * not "success". postAsync, postThirdParty and uploadFiles enqueue the call and report through
 * ResultCallback: onSuccess with the raw text, or onError with a ResponseError. The static fields
 * are declared before the static block, so sslConfig and the interceptors are set before
 * initClient reads them.
 */
package com.ss.union.gamecommon.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.UrlBuilder;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import com.ss.union.sdk.article.base.util.AppVersionUtils;
import com.ss.union.sdk.base.AppContext;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {

    public static String TAG = "j";
    private static OkHttpClient httpClient;
    /**
     * Created eagerly in class initialization; the instance holds no state, and all calls share
     * the static client.
     */
    private static HttpManager instance = new HttpManager();
    private static SecurityConfig.SslContextHolder sslConfig = SecurityConfig.getSslContextHolder();
    private static HeaderInterceptor headerInterceptor = new HeaderInterceptor();
    private static RetryInterceptor retryInterceptor = new RetryInterceptor();
    private static ParamsInterceptor paramsInterceptor = new ParamsInterceptor();

    static {
        initClient();
    }

    public static HttpManager getInstance() {
        return instance;
    }

    /**
     * If building fails, the exception is only printed and httpClient stays null; getClient then
     * throws through ensureClient.
     */
    private static void initClient() {
        try {
            CookieManager cookieManager = new CookieManager(new PersistentCookieStore(AppContext.getContext()),
                    CookiePolicy.ACCEPT_ALL);
            // Application interceptors run in the order added: header, then retry, then params.
            // The logging interceptor is a network interceptor, so it sees each request as finally
            // sent.
            httpClient = new OkHttpClient.Builder()
                    .readTimeout(10 * 1000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(10 * 1000L, TimeUnit.MILLISECONDS)
                    .connectTimeout(10 * 1000L, TimeUnit.MILLISECONDS)
                    .protocols(Collections.unmodifiableList(Collections.singletonList(Protocol.HTTP_1_1)))
                    .hostnameVerifier(SecurityConfig.HOSTNAME_VERIFIER)
                    .cookieJar(new JavaNetCookieJar(cookieManager))
                    .sslSocketFactory(sslConfig.sslSocketFactory, sslConfig.trustManager)
                    .addInterceptor(headerInterceptor)
                    .addInterceptor(retryInterceptor)
                    .addInterceptor(paramsInterceptor)
                    // full body logging only in debug builds
                    .addNetworkInterceptor(new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                        @Override
                        public void log(String message) {
                            // Output needs two conditions: a debuggable app, which sets level
                            // BODY, and VERBOSE logging enabled for the "SSRetrofit" tag.
                            if (Log.isLoggable("SSRetrofit", Log.VERBOSE)) {
                                Logger.log("Retrofit", message);
                            }
                        }
                    }).setLevel(AppVersionUtils.isDebuggable(AppContext.getContext()) ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE))
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static <T> T ensureClient(T t) {
        if (t == null) {
            throw new NullPointerException("please call OkHttpUtils.getInstance() for OkHttpClient!");
        }
        return t;
    }

    /**
     * Pairs with an empty name or value are dropped, and a null or empty list yields an empty
     * form. For example, [("a","1"),("b","")] encodes as "a=1".
     */
    static RequestBody buildFormBody(List<NameValuePair> pairs) {
        FormBody.Builder builder = new FormBody.Builder();
        if (pairs != null && !pairs.isEmpty()) {
            for (NameValuePair pair : pairs) {
                if (TextUtils.isEmpty(pair.getName()) || TextUtils.isEmpty(pair.getValue())) {
                    continue;
                }
                builder.add(pair.getName(), pair.getValue());
            }
        }
        return builder.build();
    }

    public OkHttpClient getClient() {
        return ensureClient(httpClient);
    }

    /**
     * The optional extra becomes one request header only when both its name and value are
     * non-empty. The body must be JSON even on success, otherwise a JSONException is thrown.
     */
    public String getText(String url, NameValuePair extra) throws IOException, JSONException {
        Request.Builder builder = new Request.Builder();

        if (extra != null && !TextUtils.isEmpty(extra.getName()) && !TextUtils.isEmpty(extra.getValue())) {
            builder.header(extra.getName(), extra.getValue());
        }

        Request request = builder.url(url).build();

        try {
            return executeForString(request);
        } catch (IOException e) {
            throw e;
        } catch (JSONException e) {
            throw e;
        }
    }

    /**
     * Returns the open Response, and the caller is responsible for closing it. A non-empty
     * userAgent replaces any User-Agent set through extras, because header() overwrites earlier
     * values.
     */
    public Response head(String url, List<NameValuePair> extras, String userAgent) throws Exception {

        Request.Builder builder = new Request.Builder();
        if (extras != null && !extras.isEmpty()) {
            for (NameValuePair extra : extras) {
                if (!TextUtils.isEmpty(extra.getName()) && !TextUtils.isEmpty(extra.getValue())) {
                    builder.header(extra.getName(), extra.getValue());
                }
            }
        }

        if (!TextUtils.isEmpty(userAgent)) {
            builder.header("User-Agent", userAgent);
        }
        Request request = builder.url(url).head().build();

        // Unlike getClient, this uses httpClient directly, so a failed initClient shows up here as
        // a NullPointerException.
        return httpClient.newCall(request).execute();
    }

    /**
     * The form comes from buildFormBody, so empty fields are silently left out of the POST.
     */
    public String postText(String url, List<NameValuePair> pairs) throws IOException, JSONException {
        RequestBody body = buildFormBody(pairs);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        try {
            return executeForString(request);
        } catch (IOException e) {
            throw e;
        } catch (JSONException e) {
            throw e;
        }
    }

    public void postAsync(String url, List<NameValuePair> pairs, final ResultCallback callback) throws Exception {
        RequestBody body = buildFormBody(pairs);

        url += (url.contains("?") ? "&" : "?") + "timestamp=" + System.currentTimeMillis();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // Callbacks run on an OkHttp worker thread, not the caller's thread, so UI work in a
        // ResultCallback must be posted elsewhere.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onError(new ResponseError(e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String text = response.body().string();
                    JSONObject jsonObject = new JSONObject(text);
                    String message = jsonObject.optString("message");

                    // On failure, the error code and message come from the "data" object when it
                    // exists; otherwise the top-level message is used, which may be an empty
                    // string.
                    if (!"success".equals(message)) {
                        String logId = response.header("x-tt-logid");
                        if (TextUtils.isEmpty(logId)) {
                            logId = response.header("X-TT-LOGID");
                        }
                        jsonObject.put("logid", logId);
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        if (dataObject != null) {
                            String errorMessage = dataObject.optString("error_msg");
                            int errorCode = dataObject.optInt("error_code");
                            if (callback != null) {
                                ResponseError responseError = new ResponseError(errorCode, errorMessage);
                                if (!TextUtils.isEmpty(logId)) {
                                    responseError.setLogId(logId);
                                }
                                callback.onError(responseError);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(new ResponseError(message));
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onSuccess(text);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(new ResponseError(e.getMessage()));
                    }
                }
            }
        });
    }

    /**
     * Blocks the calling thread for up to the configured timeouts plus any retries, so it must not
     * run on the main thread.
     */
    private String executeForString(Request request) throws JSONException, IOException {
        String result = null;
        try {
            Call call = httpClient.newCall(request);
            Response response = call.execute();
            result = readBody(response);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (JSONException e) {
            throw e;
        }
        return result;
    }

    /**
     * A "success" body is returned exactly as received. Any other body is parsed and serialized
     * again with a logid added: {"message":"error"} with header x-tt-logid: abc returns
     * {"message":"error","logid":"abc"}.
     */
    private String readBody(Response response) throws IOException, JSONException {
        String ret = response.body().string();
        JSONObject jsonObject = new JSONObject(ret);
        String message = jsonObject.optString("message");
        if (!"success".equals(message)) {
            addLogId(response, jsonObject);
            ret = jsonObject.toString();
        }
        return ret;
    }

    /**
     * The lowercase header name is tried first, and the uppercase form is used when it is empty.
     */
    private void addLogId(Response response, JSONObject jsonObject) throws JSONException {
        String logId = response.header("x-tt-logid");
        jsonObject.put("logid", TextUtils.isEmpty(logId) ? response.header("X-TT-LOGID") : logId);
    }

    /**
     * Reads the stored "third_party_scope" JSON for open_id and auto_login_token. If that
     * preference is empty or is not valid JSON, the method returns without ever calling the
     * callback. Type 2 sends a form with video_id and package through postAsync; any other type
     * uploads the file at path as a multipart "video" part.
     */
    public void postThirdParty(Context context, @NonNull String url, @NonNull final String path, int type, String videoId, final ResultCallback callback) {

        String thirdPartyInfo = GameSdk.getInstance().getPreferences().getString("third_party_scope", "");

        if (!TextUtils.isEmpty(thirdPartyInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(thirdPartyInfo);
                String loginToken = jsonObject.optString("auto_login_token", "");
                String openId = jsonObject.optString("open_id");
                if (type == 2) {
                    UrlBuilder urlBuilder = new UrlBuilder(url);
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new NameValuePair("open_id", openId));
                    nameValuePairs.add(new NameValuePair("login_token", loginToken));
                    nameValuePairs.add(new NameValuePair("app_id", GameSdk.getInstance().getPreferences().getString("local_appID", "")));
                    nameValuePairs.add(new NameValuePair("video_id", videoId));
                    nameValuePairs.add(new NameValuePair("package", context.getPackageName()));
                    try {
                        // postAsync appends the timestamp and reports through the same callback;
                        // only exceptions thrown while building the request are caught here.
                        postAsync(urlBuilder.toString(), nameValuePairs, callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The file is read only when the request body is written, so a missing file
                    // surfaces later through onFailure.
                    File file = new File(path);
                    RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);

                    MultipartBody.Builder builder = new MultipartBody.Builder();
                    builder.setType(MultipartBody.FORM)
                            .addFormDataPart("open_id", openId)
                            .addFormDataPart("login_token", loginToken)
                            .addFormDataPart("app_id", GameSdk.getInstance().getPreferences().getString("local_appID", ""))
                            .addFormDataPart("video_mime_type", "video/mp4")
                            .addFormDataPart("video", file.getName(), fileBody)
                            .build();
                    RequestBody body = builder.build();
                    Request request = new Request.Builder().url(url).post(body).build();
                    httpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            if (callback != null) {
                                // -2000 marks a transport failure, while -2001 below marks a
                                // response body that could not be read or parsed.
                                callback.onError(new ResponseError(-2000, e.getMessage()));
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                String result = response.body().string();
                                JSONObject jsonObject = new JSONObject(result);
                                String message = jsonObject.optString("message");
                                if (!"success".equals(message)) {
                                    if (callback != null) {
                                        // getJSONObject throws when "data" is absent, so a
                                        // non-success reply without it reaches the catch and is
                                        // reported as -2001.
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        int errorCode = data.optInt("error_code");
                                        String errorMsg = data.optString("error_msg");
                                        callback.onError(new ResponseError(errorCode, errorMsg));
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onSuccess(result);
                                    }
                                }
                            } catch (JSONException | IOException e) {
                                if (callback != null) {
                                    callback.onError(new ResponseError(-2001, e.getMessage()));
                                }
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends every pair as a form field without the empty-value filter that buildFormBody applies,
     * then adds each file as a part under the same field name. A null files array sends only the
     * fields.
     */
    public void uploadFiles(String url, List<NameValuePair> nameValuePairs, String name, File[] files, final ResultCallback callback) {

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        if (nameValuePairs != null) {
            for (NameValuePair pair : nameValuePairs) {
                builder.addFormDataPart(pair.getName(), pair.getValue());
            }
        }

        if (files != null) {
            for (File file : files) {
                RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                builder.addFormDataPart(name, file.getName(), fileBody);
            }
        }

        Request request = new Request.Builder().url(url).post(builder.build()).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onError(new ResponseError(-2000, e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();

                    JSONObject jsonObject = new JSONObject(result);
                    String message = jsonObject.optString("message");
                    if (!"success".equals(message)) {
                        if (callback != null) {
                            // A non-success reply without a "data" object throws here and is
                            // reported as -2001 by the catch below.
                            JSONObject data = jsonObject.getJSONObject("data");
                            int errorCode = data.optInt("error_code");
                            String errorMsg = data.optString("error_msg");
                            callback.onError(new ResponseError(errorCode, errorMsg));
                        }
                    } else {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(new ResponseError(-2001, e.getMessage()));
                    }
                }
            }
        });
    }
}
