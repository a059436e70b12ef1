/*
 * Keeps HTTP cookies in an in-memory CookieStore mirrored to shared preferences. The constructor
 * reloads each stored entry into memory, add writes to both, and remove and removeAll delete from
 * both, while the get methods read only memory. Each prefs entry is keyed "host|name|path" and
 * holds a Base64 serialized SerializableCookie.
 */
package com.ss.union.gamecommon.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * A CookieStore kept in memory and in the prefs "lg_cookie_store" (each cookie a SerializableCookie), so
 * sessions survive a restart. Without a Context it keeps cookies in memory only.
 */
public class PersistentCookieStore implements CookieStore {

    private final CookieStore memory = new CookieManager().getCookieStore();
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context == null ? null : context.getSharedPreferences("lg_cookie_store", Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        // An entry that fails to decode or deserialize, or whose key has no '|', throws inside the
        // try and is deleted, so it is not read again on the next start.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                byte[] data = Base64.decode(String.valueOf(entry.getValue()), Base64.NO_WRAP);
                HttpCookie cookie = ((SerializableCookie) new ObjectInputStream(new ByteArrayInputStream(data)).readObject()).getCookie();
                memory.add(URI.create("http://" + entry.getKey().substring(0, entry.getKey().indexOf('|'))), cookie);
            } catch (Exception e) {
                prefs.edit().remove(entry.getKey()).apply();
            }
        }
    }

    /**
     * Cookies with the same host, name and path share a key, so adding one again overwrites its
     * stored copy.
     */
    private static String key(URI uri, HttpCookie cookie) {
        return uri.getHost() + "|" + cookie.getName() + "|" + cookie.getPath();
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        memory.add(uri, cookie);
        if (prefs == null) {
            return;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream objects = new ObjectOutputStream(out);
            objects.writeObject(new SerializableCookie(cookie));
            objects.close();
            // apply writes to disk in the background; the memory copy was already updated above.
            prefs.edit().putString(key(uri, cookie), Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            // the cookie stays in memory
        }
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return memory.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return memory.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return memory.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        if (prefs != null) {
            prefs.edit().remove(key(uri, cookie)).apply();
        }
        return memory.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
        return memory.removeAll();
    }
}
