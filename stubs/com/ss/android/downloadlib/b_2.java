/* Stand-in for the ad download library (outside code): the downloader. It keeps every callback
 * the host registers (Config), binds a download model and its status listener to an id, and for a
 * download it is asked to start it asks the host for storage permission when that is missing,
 * fetches the URL through the host's network callback into the model's save path, and tells the
 * status listener and the host's event logger as it goes. Cancel removes the download and its file. */
package com.ss.android.downloadlib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;

import com.ss.android.c.a.c.k;
import com.ss.android.c.a.c.l;
import com.ss.android.c.a.d.c;
import com.ss.android.c.a.d.d;
import com.ss.android.c.a.d.e;
import com.ss.android.c.a.d.f;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class b_2 {
    public static final int STATUS_RUNNING = 1, STATUS_FINISHED = 2, STATUS_FAILED = 3;
    public static final int FAIL_NETWORK = -1, FAIL_PERMISSION = -2, FAIL_FILE = -3, FAIL_DELETED = -4;

    private static b_2 instance;
    private final Context context;
    private final Config config = new Config();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Integer, d> listeners = new HashMap<>();
    private final Map<Integer, f> models = new HashMap<>();
    private final Map<Long, e> eventConfigs = new HashMap<>();
    private final Map<Long, DownloadInfo> infos = new HashMap<>();
    private Activity activity;

    private b_2(Context context) {
        this.context = context;
    }

    public static synchronized b_2 a(Context context) {
        if (instance == null) {
            instance = new b_2(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized Object configured() {
        return instance == null ? null : instance.config.permission;
    }

    public Config a() {
        return config;
    }

    /** Binds a model and its status listener to an id; an activity bound here asks for permissions. */
    public synchronized void a(Context context, int id, d listener, c model) {
        f bound = (f) model;
        if (bound.savePath == null || bound.savePath.isEmpty()) {
            File dir = this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            bound.savePath = new File(dir != null ? dir : this.context.getFilesDir(),
                    URLUtil.guessFileName(bound.url, null, null)).getPath();
        }
        listeners.put(id, listener);
        models.put(id, bound);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        DownloadInfo info = info(bound);
        tell(info, x -> x.onIdle());
    }

    /** The activity in front, which asks for permissions and shows dialogs; inactive: none. */
    public synchronized void a(Activity activity, boolean active) {
        if (active) {
            this.activity = activity;
        } else if (this.activity == activity) {
            this.activity = null;
        }
    }

    /** Unbinds the status listener of an id. */
    public synchronized void b(int id) {
        listeners.remove(id);
    }

    /** Cancels: the download stops, its file is removed and it is reported as deleted. */
    public void a(String url, int action) {
        f model = find(url);
        if (model == null) {
            return;
        }
        DownloadInfo info = info(model);
        new File(model.savePath).delete();
        fail(model, info, FAIL_DELETED, "deleted");
        tell(info, x -> x.onIdle());
    }

    /** Starts the download of a bound URL. */
    public void a(String url, long id, int action, e eventConfig, com.ss.android.c.a.d.b controller) {
        final f model = find(url);
        if (model == null) {
            return;
        }
        final DownloadInfo info = info(model);
        synchronized (this) {
            eventConfigs.put(model.id, eventConfig);
            info.status = STATUS_RUNNING;
        }
        event(model, "click", null);
        event(model, eventConfig.start, null);
        tell(info, x -> x.onDownloadStart(model, controller));
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Activity asker;
        synchronized (this) {
            asker = activity;
        }
        if (config.permission != null && asker != null && !config.permission.hasPermission(context, permissions[0])) {
            config.permission.requestPermission(asker, permissions, new l() {
                @Override
                public void a() {
                    fetch(model, info);
                }

                @Override
                public void a(String deniedPermission) {
                    fail(model, info, FAIL_PERMISSION, deniedPermission + " denied");
                }
            });
        } else {
            fetch(model, info);
        }
    }

    private void fetch(final f model, final DownloadInfo info) {
        new Thread(() -> {
            final boolean[] answered = {false};
            if (config.network != null) {
                config.network.execute("GET", model.url, null, new k() {
                    @Override
                    public void a(String body) {
                        answered[0] = true;
                        save(model, info, body);
                    }

                    @Override
                    public void a(Throwable error) {
                        answered[0] = true;
                        fail(model, info, FAIL_NETWORK, String.valueOf(error));
                    }
                });
            }
            if (!answered[0]) {
                fail(model, info, FAIL_NETWORK, "no answer");
            }
        }, "download-" + model.id).start();
    }

    private void save(f model, DownloadInfo info, String body) {
        if (info.status != STATUS_RUNNING) {
            return;
        }
        // The stub turns the response body, a String, into UTF-8 bytes and writes them in one
        // piece; a real downloader writes the bytes it receives as they arrive.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        File file = new File(model.savePath);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (Exception e) {
            fail(model, info, FAIL_FILE, e.getMessage());
            return;
        }
        info.currentBytes = info.totalBytes = bytes.length;
        info.status = STATUS_FINISHED;
        // Progress is reported once, at 100, just before finishing; a real downloader reports
        // progress as the download proceeds.
        tell(info, x -> {
            x.onDownloadActive(info, 100);
            x.onDownloadFinished(info);
        });
        event(model, "download_finish", null);
        done(info, null);
    }

    private void fail(f model, DownloadInfo info, int failStatus, String message) {
        info.status = STATUS_FAILED;
        tell(info, x -> x.onDownloadFailed(info));
        JSONObject extra = new JSONObject();
        try {
            extra.put("extra", new JSONObject().put("fail_status", failStatus));
        } catch (Exception ignored) {
        }
        e eventConfig;
        synchronized (this) {
            eventConfig = eventConfigs.get(model.id);
        }
        event(model, eventConfig == null ? "download_failed" : eventConfig.failed, extra);
        done(info, new BaseException(failStatus, message));
    }

    private void done(DownloadInfo info, BaseException e) {
        post(() -> {
            if (config.downloadResult != null) {
                config.downloadResult.a(info, e, 0);
            }
            if (config.downloader != null && config.downloader.listener != null) {
                config.downloader.listener.a(info);
            }
        });
    }

    private void event(f model, String label, JSONObject extra) {
        e eventConfig;
        synchronized (this) {
            eventConfig = eventConfigs.get(model.id);
        }
        final com.ss.android.c.a.e.b event = new com.ss.android.c.a.e.b(
                eventConfig == null ? null : eventConfig.tag, label, model.id, model.extValue, extra);
        post(() -> {
            if (config.eventLogger != null) {
                config.eventLogger.onEvent(event);
            }
        });
    }

    private synchronized f find(String url) {
        for (f model : models.values()) {
            if (model.url.equals(url)) {
                return model;
            }
        }
        return null;
    }

    private synchronized DownloadInfo info(f model) {
        DownloadInfo info = infos.get(model.id);
        if (info == null) {
            info = new DownloadInfo();
            info.id = model.id;
            info.fileName = new File(model.savePath).getName();
            infos.put(model.id, info);
        }
        return info;
    }

    private void tell(DownloadInfo info, java.util.function.Consumer<d> call) {
        post(() -> {
            d listener;
            synchronized (this) {
                listener = listeners.get((int) info.id);
            }
            if (listener != null) {
                call.accept(listener);
            }
        });
    }

    private void post(Runnable r) {
        main.post(r);
    }

    /** Every callback the host registers; the ones this stand-in never calls are accepted, not kept. */
    public static class Config {
        public com.ss.android.c.a.c.g permission;
        public com.ss.android.c.a.c.e eventLogger;
        public com.ss.android.c.a.c.i ui;
        public com.ss.android.c.a.c.f network;
        public a_2 downloadResult;
        public com.ss.android.socialbase.downloader.downloader.a_2 downloader;

        public Config a(com.ss.android.c.a.c.g v) { permission = v; return this; }

        public Config a(com.ss.android.c.a.c.e v) { eventLogger = v; return this; }

        public Config a(com.ss.android.c.a.c.i v) { ui = v; return this; }

        public Config a(com.ss.android.c.a.c.f v) { network = v; return this; }

        public Config a(com.ss.android.c.a.c.b v) { return this; }

        public Config a(a_2 v) { downloadResult = v; return this; }

        public Config a(com.ss.android.c.a.c.h v) { return this; }

        public Config a(com.ss.android.c.a.c.a_2 v) { return this; }

        public Config a(com.ss.android.c.a.c.c v) { return this; }

        public Config a(String v) { return this; }

        public Config a(com.ss.android.c.a.c.d v) { return this; }

        public Config a(com.ss.android.c.a.c.j v) { return this; }

        public Config a(com.ss.android.socialbase.downloader.downloader.a_2 v) { downloader = v; return this; }
    }
}
