/*
 * Manages game downloads through the downloader from getDownloader: tasks are built and stored per
 * ID, downloads start once storage permissions are granted, and downloader events become analytics
 * reports. One instance holds the application context and a map from ID to task, so bindDownload
 * must store a task before download or cancelDownload can find it. download also saves a
 * DownloadEvent that reportEvent later loads to add rec, notice, position and package fields.
 * initDownloader wires permission, UI, HTTP, config and event callbacks into the downloader, and
 * runs on demand from the no-argument getInstance.
 */
package com.ss.union.sdk.download;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTDownloadEventLogger;
import com.ss.android.c.a.c.g;
import com.ss.android.c.a.c.h;
import com.ss.android.c.a.c.i;
import com.ss.android.c.a.c.j;
import com.ss.android.c.a.c.k;
import com.ss.android.c.a.c.l;
import com.ss.android.c.a.d.d;
import com.ss.android.c.a.d.e;
import com.ss.android.c.a.d.f;
import com.ss.android.downloadlib.b_2;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.util.ActivityUtils;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.sdk.base.ui.ToastManager;
import com.ss.union.login.sdk.callback.LGRequestPermissionCallback;
import com.ss.union.login.sdk.support.EventLogger;
import com.ss.union.sdk.common.applog.AppLogConfigProvider;
import com.ss.union.sdk.common.applog.EventReporter;
import com.ss.union.sdk.common.permission.checker.PermissionChecker;
import com.ss.union.sdk.debug.DebugLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏下载管理器
 **/
public class GameDownloadManager {
    /**
     * Set only by getInstance(Context); the no-argument getInstance reads it directly, so
     * getInstance(Context) must have run first.
     */
    private static GameDownloadManager instance;
    public static String TAG = "DownloadManager";
    private Context context;
    /**
     * Keyed by the download ID given to bindDownload. download looks tasks up by viewToken, so
     * the two must be the same value.
     */
    private Map<Long, com.ss.android.c.a.d.c> downloadTasks = new HashMap<>();


    private GameDownloadManager(Context context) {
        this.context = context;
    }

    /**
     * synchronized so that concurrent first calls create a single instance; only the application
     * context is kept, so an Activity passed here is not held.
     */
    public static synchronized GameDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new GameDownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the existing instance; when the downloadlib check returns null, initDownloader
     * configures the downloader first, so setup happens on demand.
     */
    public static GameDownloadManager getInstance() {
        if (com.ss.android.downloadlib.b.a_2.b() == null) {
            instance.initDownloader();
        }
        return instance;
    }


    /**
     * reportEvent later compares eventModel.e() against the same 100001 passed to b here.
     */
    private com.ss.android.c.a.d.c buildTask(long downloadID, @NonNull String downloadUrl, @NonNull String packageName,
                                             @NonNull String appname, @NonNull String savePath) {
        return new f.a_2().a(downloadID)
                .d(savePath)
                .a(downloadUrl)
                .c(packageName)
                .b(appname)
                .b(100001L)
                .a();
    }


    /**
     * The callback ignores its onMobile argument and returns the inverse of allowed: allowed true
     * gives false, the same value the callback in initDownloader returns.
     */
    public void setMobileDownloadAllowed(final Context context, final boolean allowed) {
        b_2.a(context.getApplicationContext()).
                a().a(new com.ss.android.c.a.c.c() {
            @Override
            public boolean a(boolean onMobile) {
                return !allowed;
            }
        });
    }

    /**
     * Stores the task under downloadID, replacing any earlier task with that ID, then registers it
     * with the downloader; download and cancelDownload use this map entry.
     */
    public void bindDownload(Context context, final long downloadID, String downloadUrl, final String packageName,
                             final String appname, String savePath, d dtl) {
        DebugLog.logInfo("LightGameLog", "bind downloadID:" + downloadID + "，downloadUrl：" + downloadUrl + ",packageName :" + packageName + ",appnamne:" + appname);

        com.ss.android.c.a.d.c downTask = buildTask(downloadID, downloadUrl, packageName, appname, savePath);
        downloadTasks.put(downloadID, downTask);
        // The (int) cast keeps only the low 32 bits, so an ID above Integer.MAX_VALUE reaches the
        // downloader altered while the map keeps the full long.
        getDownloader().a(context, (int) downloadID, dtl, downTask);
    }


    /**
     * An ID never passed to bindDownload finds no task, and the call returns without touching the
     * downloader.
     */
    public void cancelDownload(long id) {
        com.ss.android.c.a.d.c downTask = downloadTasks.get(id);
        if (downTask == null) {
            return;
        }
        getDownloader().a(downTask.a(), 0);

    }

    public void download(Activity activity, final long viewToken, final long gameID, final long recID,
                         final long noticeID, final String position, final String packageName) {
        DebugLog.logInfo("LightGameLog", "download()"
                + "viewToken" + viewToken
                + ",gameID:" + gameID
                + ",recID:" + recID
                + ",noticeID:" + noticeID
                + ",position:" + position
                + ",packageName:" + packageName);
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // The event is saved before the task lookup, so it is stored even when no task is bound
        // under viewToken and the method returns early.
        if (PermissionChecker.INSTANCE.hasPermissions(activity, permissions)) {
            AppLogConfigProvider.getInstance(GameSdk.getInstance().getContext())
                    .saveEvent(new DownloadEvent(viewToken, recID, gameID, noticeID, position, packageName));
            e eventConfig = createEventConfig();
            com.ss.android.c.a.d.c downTask = downloadTasks.get(viewToken);
            if (downTask == null) {
                return;
            }
            getDownloader().a(downTask.a(), viewToken,
                    2, eventConfig, null);
        } else {
            // Without both storage permissions the SDK asks for them. If none is permanently
            // denied, download is called again, which checks again and either proceeds or asks
            // once more. A permanent denial ends the flow with no download and no saved event.
            GameSdk.getInstance().requestPermissions(permissions, new LGRequestPermissionCallback() {
                @Override
                public void onRequestPermissionResult(List<String> deniedPermissions, List<String> permanentDeniedPermissions) {
                    if (permanentDeniedPermissions == null || permanentDeniedPermissions.size() <= 0) {
                        download(activity, viewToken, gameID, recID, noticeID, position, packageName);
                    }

                }
            });
        }

    }


    /**
     * A null config is ignored. The logger's onEvent sends events through reportEvent, like the
     * listener in initDownloader, while onV3Event only logs.
     */
    public void setAdConfig(TTAdConfig adConfig) {
        if (adConfig == null) {
            return;
        }
        adConfig.setTTDownloadEventLogger(new TTDownloadEventLogger() {
            @Override
            public void onV3Event(com.ss.android.c.a.e.b e) {
                DebugLog.logInfo("LightGameLog", "setTTAdConfig:onV3Even:" + e.toString());
            }

            @Override
            public void onEvent(com.ss.android.c.a.e.b e) {
                DebugLog.logInfo("LightGameLog", "setTTAdConfig:onEvent:" + e.toString());
                reportEvent(e);
            }

            @Override
            public boolean shouldFilterOpenSdkLog() {
                return false;
            }
        });
        // Also registers, on the downloader's config, a callback whose a() returns true.
        getDownloader().a().a(new j() {
            @Override
            public boolean a() {
                return true;
            }
        });
    }


    /**
     * Looked up from the application context on every call instead of being cached in a field.
     */
    private b_2 getDownloader() {
        return b_2.a(context.getApplicationContext());
    }


    /**
     * Builds the event-name config passed on each download call: button, start, pause, continue,
     * install, open and failure names, with three boolean flags set true.
     */
    private e createEventConfig() {
        return new e.a_2()
                .a("click_button")
                .b("click_start")
                .c("click_pause")
                .d("click_continue")
                .e("click_install")
                .f("click_open")
                .g("download_failed")
                .a(true)
                .c(true)
                .b(true)
                .a();
    }

    /**
     * 上报事件
     */
    private void reportEvent(com.ss.android.c.a.e.b eventModel) {
        try {
            // click is renamed to click_item before the membership check, so it is matched under
            // the same name the switch below reports.
            String label = eventModel.b();
            if (!EventLogger.adEventNames.contains("click".equals(label) ? "click_item" : label)) {
                return;
            }
            // Only events whose e() equals 100001, the number buildTask sets, go any further.
            if (eventModel.e() != 100001) {
                return;
            }
            // position starts as video_window; it is replaced below by a non-empty saved position
            // or by the notification override.
            JSONObject jsObj = new JSONObject();
            jsObj.put("position", "video_window");
            // The saved DownloadEvent is looked up by eventModel.d(); when none was saved, the
            // event is dropped after the log line.
            DownloadEvent downEvent = AppLogConfigProvider.getInstance(GameSdk.getInstance().getContext()).getEvent(eventModel.d());
            DebugLog.logInfo("LightGameLog", "eventModel:label:" + eventModel.b());

            if (downEvent == null) {
                return;
            }
            // Only click, and a download_failed with fail_status -4, change the label; the other
            // listed cases assign the value it already has, and labels not listed pass through
            // unchanged.
            switch (eventModel.b()) {
                case "download_finish":
                    label = "download_finish";
                    break;
                case "install_finish":
                    label = "install_finish";
                    break;
                case "install_window_show":
                    label = "install_window_show";
                    break;
                case "click":
                    label = "click_item";
                    break;
                case "download_failed":
                    // getFailStatus returns Integer.MAX_VALUE when extra data is missing, so such
                    // failures keep the download_failed label. The position change is written onto
                    // the loaded DownloadEvent object itself.
                    if (getFailStatus(eventModel) == -4) {
                        label = "click_delete";
                        downEvent.position = "download_notification";
                    }
                    break;
            }

            // Example: a click event with e() 100001, a saved recId 5, noticeId -1, an empty
            // position and packageName p is reported as click_item with {position: video_window,
            // rec_id: 5, rec_package_name: p} under the saved gameId.
            if (downEvent.recId != -1) {
                jsObj.put("rec_id", downEvent.recId);
            }
            if (downEvent.noticeId != -1) {
                jsObj.put("notice_id", downEvent.noticeId);
            }
            if (!TextUtils.isEmpty(downEvent.position)) {
                jsObj.put("position", downEvent.position);
            }
            if (!TextUtils.isEmpty(downEvent.packageName)) {
                jsObj.put("rec_package_name", downEvent.packageName);
            }
            // Checked last, so a match on eventModel.a() overrides any position set above.
            if (eventModel.a().equals("download_notificaion")) {
                jsObj.put("position", "download_notification");
            }
            EventReporter.onUmengEventDuration("Light_GAME",
                    label,
                    downEvent.gameId,
                    jsObj);
        } catch (JSONException e) {
            DebugLog.logError("LightGameLog", "JSONException:" + e.getMessage());

        }

    }

    /**
     * 获取下载失败原因
     */
    private int getFailStatus(com.ss.android.c.a.e.b eventModel) {
        // Reads fail_status from the object nested under extra. optInt gives 0 when that key is
        // missing or not a number, and Integer.MAX_VALUE stands for missing extra data, so neither
        // case equals -4.
        JSONObject extra = eventModel.f();
        if (extra == null) {
            return Integer.MAX_VALUE;
        }
        JSONObject jsExt = extra.optJSONObject("extra");
        if (jsExt == null) {
            return Integer.MAX_VALUE;
        }
        return jsExt.optInt("fail_status");

    }

    /**
     * Sets every callback on the config chain in one pass, using the stored application context.
     * onEvent goes to reportEvent, toasts to ToastManager, dialogs to createAlertDialog, HTTP
     * calls to HttpUtil and the extra config to buildDownloadConfig; the remaining callbacks only
     * log or return fixed values.
     */
    private void initDownloader() {

        b_2.a(this.context)
                .a()
                .a(createPermissionHandler())//设置下载是否需要权限
                .a(new com.ss.android.c.a.c.e() {
                    @Override
                    public void onV3Event(@NonNull com.ss.android.c.a.e.b eventModel) {
                        DebugLog.logInfo("LightGameLog", "onV3Event :" + eventModel.b());
                    }

                    @Override
                    public void onEvent(@NonNull com.ss.android.c.a.e.b eventModel) {
                        DebugLog.logInfo("LightGameLog", "onEvent:" + eventModel.b());
                        reportEvent(eventModel);
                    }
                })
                .a(new i() {
                    @Override
                    public void showToastWithDuration(int type, @Nullable Context context,
                                                      @Nullable com.ss.android.c.a.d.c downloadTask,
                                                      String toastText,
                                                      Drawable drawable, int duration) {
                        ToastManager.getInstance().show(toastText);
                    }

                    @Override
                    public Dialog showAlertDialog(@NonNull com.ss.android.c.a.e.a_2 params) {
                        return createAlertDialog(params);
                    }
                })
                .a(new com.ss.android.c.a.c.f() {
                    @Override
                    public void execute(String method, String url, Map<String, Object> postParams,
                                        k iDownloadHttpConnection) {
                        try {
                            // Only POST and GET are routed, and any other method does nothing. An
                            // exception, including an IOException thrown by HttpUtil, is only
                            // logged; this catch makes no call to iDownloadHttpConnection.
                            switch (method) {
                                case "POST":
                                    HttpUtil.post(url, postParams, iDownloadHttpConnection);
                                    break;
                                case "GET":
                                    HttpUtil.get(url, iDownloadHttpConnection);
                                    break;
                            }
                        } catch (Exception e) {
                            DebugLog.logError("LightGameLog", "Exception:" + e.getMessage());

                        }
                    }
                })
                .a(new com.ss.android.c.a.c.b() {
                    @Override
                    public void a(@Nullable Context context,
                                  @NonNull com.ss.android.c.a.d.c downloadTask,
                                  @Nullable com.ss.android.c.a.d.a_2 adInfoModel,
                                  @Nullable com.ss.android.c.a.d.b extraInfo) {
                        DebugLog.logInfo("LightGameLog", "onItemClick");
                    }

                    @Override
                    public void a(@Nullable Context context,
                                  @NonNull com.ss.android.c.a.d.c downloadTask,
                                  @Nullable com.ss.android.c.a.d.a_2 adInfoModel,
                                  @Nullable com.ss.android.c.a.d.b extraInfo, String urlPath) {
                        DebugLog.logInfo("LightGameLog", "onOpenApp");
                    }
                })
                .a(new com.ss.android.downloadlib.a_2(){

                    @Override
                    public void a(DownloadInfo downloadInfo, BaseException e, int fromCache) {
                        super.a(downloadInfo, e, fromCache);
                    }
                })
                .a(new h() {
                    @Override
                    public JSONObject get() {
                        return buildDownloadConfig();
                    }
                })

                .a(new com.ss.android.c.a.c.a_2() {
                    // Always answers false, whatever the app's actual state.
                    @Override
                    public boolean isAppInBackground() {
                        return false;
                    }
                })
                .a(new com.ss.android.c.a.c.c() {
                    @Override
                    public boolean a(boolean onMobile) {
                        return false;
                    }
                })
                .a(context.getPackageName() + ".TTSSFileProvider")
                .a(new com.ss.android.c.a.c.d() {
                    @Override
                    public void a() {
                        DebugLog.logInfo("LightGameLog", "clearStorageSpace 开始清理空间");
                    }
                })
                .a(new com.ss.android.socialbase.downloader.downloader.a_2(this.context).a(new DownloadEventListener()));


    }

    /**
     * Permissions already granted trigger callback.a() at once. Otherwise the SDK requests them: a
     * permanent denial calls callback.a with the first permanently denied permission, and any
     * other outcome, including a plain denial, calls callback.a(). A null callback is skipped in
     * both branches.
     */
    private g createPermissionHandler() {
        return new g() {
            @Override
            public void requestPermission(@NonNull Activity activity, @NonNull String[] permissions,
                                          final l callback) {
                if (PermissionChecker.INSTANCE.hasPermissions(activity, permissions)) {
                    if (callback != null) {
                        callback.a();
                    }
                } else {
                    GameSdk.getInstance().requestPermissions(permissions, new LGRequestPermissionCallback() {

                        @Override
                        public void onRequestPermissionResult(List<String> deniedPermissions, List<String> permanentDeniedPermissions) {
                            if (callback != null) {
                                if (permanentDeniedPermissions != null && permanentDeniedPermissions.size() > 0) {
                                    callback.a(permanentDeniedPermissions.get(0));
                                } else {
                                    callback.a();
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public boolean hasPermission(@NonNull Context context, @NonNull String permission) {
                return ActivityUtils.hasPermission(context, permission);
            }

            // Left empty; results arrive through the LGRequestPermissionCallback above.
            @Override
            public void onRequestPermissionsResult(@NonNull Activity activity, int requestCode,
                                                   @NonNull String[] permissions, @NonNull int[] grantResults) {

            }
        };
    }

    /**
     * Saved per viewToken by download and read back in reportEvent. recId and noticeId use -1 for
     * absent.
     */
    public static class DownloadEvent {
        public long viewToken;
        public long recId;
        public long gameId;
        public long noticeId;
        public String position;
        public String packageName;


        public DownloadEvent() {
        }


        DownloadEvent(long viewToken, long recID, long gameID, long noticeID, String position, String packageName) {
            this.viewToken = viewToken;
            this.recId = recID;
            this.gameId = gameID;
            this.noticeId = noticeID;
            this.position = position;
            this.packageName = packageName;
        }
    }

    /**
     * Returns null for null params. When params.i is set, it becomes the view of a dialog that
     * cannot be cancelled, and the title, message and buttons are not used.
     */
    private static Dialog createAlertDialog(final com.ss.android.c.a.e.a_2 params) {
        if (params == null) {
            return null;
        }
        //      自定义dialog view
        if (params.i != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(params.a).
                    create();
            alertDialog.setView(params.i);
            alertDialog.setCancelable(false);
            alertDialog.show();
            return alertDialog;
        }
        // Picks the dialog style by SDK level: Lollipop and later use Theme.Dialog.TTDownload,
        // older levels use the Old variant, both resolved through ResourceUtils.
        int themeId =
                Build.VERSION.SDK_INT >=
                        Build.VERSION_CODES.LOLLIPOP ?
                        ResourceUtils.getInstance().getIdentifier("style", "Theme.Dialog.TTDownload") :
                        ResourceUtils.getInstance().getIdentifier("style", "Theme.Dialog.TTDownloadOld");
        AlertDialog.Builder builder = new
                AlertDialog.Builder(params.a, themeId)
                .setTitle(params.b)
                .setMessage(params.c)
                .setPositiveButton(params.d, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (params.h != null) {
                            params.h.a(dialog);
                        }
                    }
                })
                .setNegativeButton(params.e, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (params.h != null) {
                            params.h.b(dialog);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (params.h != null) {
                            params.h.c(dialog);
                        }
                    }
                });
        if (params.g != null) {
            builder.setIcon(params.g);
        }
        AlertDialog dialog = builder.show();
        // Applied to the already shown dialog, taking its value from params.f.
        dialog.setCanceledOnTouchOutside(params.f);
        return dialog;

    }

    /**
     * download_notification_config is stored as a JSON string, not as a nested object, so a reader
     * receives the text of the four interval and count settings; the other keys are fixed ints.
     */
    private JSONObject buildDownloadConfig() {
        JSONObject configJso = new JSONObject();
        String downloadConfig = "{\"min_resume_failed_interval_time\":10000,\"min_resume_uninstall_interval_time\":10000,\"max_resume_failed_notification_show_count\":3,\"max_resume_uninstall_notification_show_count\":3}";
        try {
            //添加下载通知配置
            configJso.put("download_notification_config", downloadConfig);
            configJso.put("hook", 1);

            configJso.put("check_hijack", 1);

            configJso.put("need_backup", 1);

            configJso.put("is_enable_start_install_again", 0);

            configJso.put("next_install_min_interval", 10000);
        } catch (JSONException e) {
            DebugLog.logError("LightGameLog", "JSONException:" + e.getMessage());

        }
        return configJso;
    }
}
