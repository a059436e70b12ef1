/*
 * Reports analytics events by wrapping each one in a JSON body that carries a fixed header about
 * the host app and SDK, gzipping it and posting it asynchronously through an OkHttp client that
 * has a retry interceptor. init must run once before getInstance returns anything but null; the
 * header is built in the constructor and shared by every later send. Control runs from reportEvent
 * through reportEventWithCallback, logEvent and sendEvent to gzip. The optional EventCallback is
 * told the outcome from OkHttp's callback or from the catch block in sendEvent.
 */
package com.ss.union.sdk.init.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.network.RetryInterceptor;
import com.ss.union.gamecommon.util.CryptoUtils;
import com.ss.union.gamecommon.util.HashUtils;
import com.ss.union.login.sdk.LoginUrls;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventReporter {
    /**
     * Declared volatile so the double-checked locking in init publishes a fully constructed
     * instance to threads that read it without the lock.
     */
    private static volatile EventReporter instance;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final OkHttpClient httpClient;
    private final JSONObject header;
    /**
     * The header is filled once here and never rebuilt, so later changes to the config or package
     * are not reflected in events.
     */
    private EventReporter(Context context,LGConfig config) {
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(new RetryInterceptor())
                .build();
        header = new JSONObject();
        buildHeader(context,config);

    }
    /**
     * Only the first call builds the instance; later calls with another context or config are
     * ignored. The second null check inside the lock stops two racing threads from both
     * constructing one.
     */
    public static void init(Context context,LGConfig config){
        if (instance == null) {
            synchronized (EventReporter.class){
                if (instance == null){
                    instance = new EventReporter(context,config);
                }
            }
        }
    }
    /**
     * Returns null until init has run.
     */
    public static EventReporter getInstance(){
        return instance;
    }
    /**
     * Each group of fields sits in its own try block, so a failure in one group (for example an
     * app id that does not decode) leaves the others filled; failures are dropped silently and the
     * keys are simply absent.
     */
    private void buildHeader(Context context,LGConfig config){
        try {
            // the configured app id is an encoded JSON document carrying the real "appID"
            String decStr = CryptoUtils.decode(config.getAppID());
            JSONObject jsonObject = new JSONObject(decStr);
            header.put("local_app_id", jsonObject.optString("appID"));
        }catch (Throwable t){

        }
        try {
            final String packageName = context.getPackageName();
            header.put("package", packageName);
            header.put("os", "Android") ;
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            header.put("app_version", versionName);
            header.put("version_code", versionCode);
            if (packageInfo.applicationInfo != null) {
                int lableRes = packageInfo.applicationInfo.labelRes;
                // A labelRes of 0 means the application has no label resource, so display_name is
                // added only for a positive id.
                if (lableRes > 0) {
                    final String displayName = context.getString(lableRes);
                    header.put("display_name",displayName);
                }
            }
            String channel = config.getAp_channel();
            header.put("channel", channel);

        }catch (Throwable t){
        }
        try {
            // Only the first signature is hashed, and sig_hash is omitted when there are no
            // signatures or the hash comes back null.
            PackageInfo localPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if ((localPackageInfo != null) && (localPackageInfo.signatures != null) && (localPackageInfo.signatures.length > 0)) {
                Signature localSignature = localPackageInfo.signatures[0];
                if (localSignature != null) {
                    String sign_hash = HashUtils.hash(localSignature.toByteArray());
                    if (sign_hash != null) {
                        header.put("sig_hash", sign_hash);
                    }
                }
            }
        } catch (Throwable t) {

        }

        try {
            header.put("sdk_type", "lg_sdk");
            header.put("sdk_version", 1681);
            header.put("sdk_version_name", "1.6.8.1");
            header.put("applog_version","5.3.0");
            header.put("dy_version", "0.0.1.3");
            header.put("tt_version", "0.0.1.2");
            // Kept last in the block, so if the ad SDK call throws, the fixed version fields above
            // are already in the header.
            header.put("ad_sdk_version",TTAdSdk.getAdManager().getSDKVersion());
        } catch (Throwable t) {
        }
    }
    public void reportEvent(String tag,String label,String typeValue){
        reportEventWithCallback(tag,label,typeValue,null);
    }
    public void reportEventWithCallback(String tag, String label, String typeValue, EventCallback callback){
        // Passes no extra, no log id, no map, and 0 for both error code and value, so params end
        // up holding at most event_type_value.
        logEvent(tag, label, typeValue, null, 0, 0, null,null,callback);
    }
    /**
     * An empty or null label drops the event before anything is sent, and the callback is never
     * called in that case. errorCode 0 means none, so a code of 0 cannot be sent; map entries are
     * put after the named fields and can overwrite them.
     */
    private void logEvent(String tag,String label,String typeValue,String extra, int errorCode, long extValue, String logId,Map<String, Object> jsonObj, EventCallback callback){
        if (TextUtils.isEmpty(label)) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            if (!TextUtils.isEmpty(typeValue)) {
                params.put("event_type_value", typeValue);
            }
            if (errorCode != 0) {
                params.put("error_code", errorCode);
            }
            if (!TextUtils.isEmpty(logId)) {
                params.put("logid", logId);
            }
            if (!TextUtils.isEmpty(extra)) {
                params.put("event_value", extra);
            }
            if (jsonObj != null && !jsonObj.isEmpty()) {
                for (Map.Entry<String, Object> stringObjectEntry : jsonObj.entrySet()) {
                    String key = stringObjectEntry.getKey();
                    Object value = stringObjectEntry.getValue();
                    if (!TextUtils.isEmpty(key) && value != null) {
                        params.put(key, value);
                    }
                }
            }
        } catch (Throwable t) {
        }
        sendEvent("umeng", tag,label,extValue, params,callback);
    }

    /**
     * The params object is changed in place. category, tag, label, value and datetime are put
     * last, so they replace any same-named keys from the map. For tag "login", label "click" and
     * extValue 0, the single array entry carries category "umeng", tag "login", label "click",
     * value 0 and the local time as yyyy-MM-dd HH:mm:ss.
     */
    private void sendEvent(String category,String tag,String label,long extValue,JSONObject params,EventCallback callback)  {
        try {
            JSONObject body = new JSONObject();
            body.put("magic_tag", "ss_app_log");
            body.put("header", header);
            final JSONArray jsonArray = new JSONArray();
            params.put("category", category);
            params.put("tag", tag);
            params.put("label", label);
            params.put("value", extValue);
            long currentTime = System.currentTimeMillis();
            String dateStr = dateFormat.format(new Date(currentTime));
            params.put("datetime",dateStr);
            jsonArray.put(params);
            body.put("event", jsonArray);
            String url = LoginUrls.logBase+"?timestamp="+System.currentTimeMillis();
            // The JSON text is encoded as UTF-8 and then gzipped; the Content-Encoding header
            // tells the server to inflate it.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),gzip(body.toString().getBytes("UTF-8")));
            Request request = new Request.Builder()
                    .url(url)
                    .header("Content-Encoding", "gzip")
                    .header("Content-Type", "application/json; charset=utf-8")
                    .post(requestBody)
                    .build();
            // enqueue returns at once and OkHttp runs the callbacks on its own worker threads, not
            // on the caller's thread.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback !=null){
                        callback.onFailure();
                    }
                }

                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {
                    // isSuccessful only checks for a 2xx status code, so it still works after the
                    // body is closed; a non-2xx reply counts as failure.
                    response.close();
                    if (callback != null){
                        if (response.isSuccessful()) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                }
            });
        }catch (Throwable t){
            // Any error while building or queuing the request reports failure at once on the
            // calling thread.
            if (callback !=null){
                callback.onFailure();
            }

        }
    }
    /**
     * Closing the GZIPOutputStream writes the gzip trailer, so toByteArray must come after close
     * or the data would be incomplete.
     */
    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        gzip.close();
        return out.toByteArray();
    }

    public interface EventCallback{
        void onSuccess();
        void onFailure();
    }
}
