/*
 * Routes jsbridge URLs from a WebView to static Java handlers. register scans a class once and
 * files its handler methods under a caller-chosen name. dispatch splits a URL into that name, a
 * method name, JSON parameters and a port, then invokes the matching method by reflection, so a
 * class must be registered before its URLs can dispatch.
 */
package com.ss.sys.jsbridge;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsBridgeInvoker {

    /**
     * Shared by all calls: maps each registered name to its handlers keyed by method name;
     * register fills it and dispatch only reads it.
     */
    private static Map<String, HashMap<String, Method>> handlers = new HashMap<String, HashMap<String, Method>>();


    private static HashMap<String, Method> findBridgeMethods(Class clz) {
        HashMap<String, Method> bridgeMethods = new HashMap<String, Method>();
        Method[] methods = clz.getDeclaredMethods();
        for (Method m : methods) {
            // only "public static" methods taking (WebView, JSONObject, JsBridgeCallback)
            if (m.getModifiers() == (Modifier.STATIC | Modifier.PUBLIC)) {
                String name = m.getName();
                if (name != null) {
                    Class[] paramTypes = m.getParameterTypes();
                    if (paramTypes != null && paramTypes.length == 3 &&
                            paramTypes[0] == WebView.class && paramTypes[1] == JSONObject.class && paramTypes[2] == JsBridgeCallback.class) {
                        // Modifiers must equal exactly public plus static, so a final or
                        // synchronized method is skipped; the fixed parameter list means each name
                        // maps to one method.
                        bridgeMethods.put(name, m);
                    }
                }
            }
        }
        return bridgeMethods;
    }

    public static void register(String clazzName, Class<?> clazz) {
        // Only the first registration under a name counts; a later call with the same name is
        // ignored, and a failed scan leaves the name unregistered.
        if (!handlers.containsKey(clazzName)) {
            try {
                handlers.put(clazzName, findBridgeMethods(clazz));
            } catch (Exception e) {
            }
        }
    }

    public static boolean dispatch(WebView webView, String url) {
        String clz = "", method = "", params = "{}", port = "";
        if (!TextUtils.isEmpty(url) && url.startsWith("jsbridge")) {
            try {
                Uri uri = Uri.parse(url);
                clz = uri.getHost();
                if (!TextUtils.isEmpty(uri.getQuery())) {
                    params = uri.getQuery();
                }
                port = "" + uri.getPort();
                String strMethod = uri.getPath();
                if (!TextUtils.isEmpty(strMethod)) {
                    // Every slash is dropped, so a path /a/b names method ab.
                    method = strMethod.replace("/", "");
                }
            } catch (Throwable e) {
                return false;
            }
        }

        if (handlers.containsKey(clz)) {
            HashMap<String, Method> bms = handlers.get(clz);
            if (bms == null || bms.size() == 0) {
                return false;
            }

            if (bms.containsKey(method)) {
                Method m = bms.get(method);
                if (m != null && webView != null) {
                    try {
                        // Returns true only when the handler runs without throwing; a query that
                        // is not a JSON object makes the JSONObject constructor throw, so false is
                        // returned.
                        m.invoke(null, webView, new JSONObject(params), new JsBridgeCallback(webView, port));
                        return true;
                    } catch (Throwable e) {
                        Log.e("CZL", "invoke encounter ERROR!");
                        e.printStackTrace();
                    }
                } else {
                    Log.e("CZL", "handler is NULL");
                }
            }
        }
        return false;
    }

}
