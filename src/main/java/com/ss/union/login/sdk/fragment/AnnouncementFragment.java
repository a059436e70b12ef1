/*
 * Shows one announcement from a list in a web view. The announcement's type picks the layout: an
 * activity card, an update dialog with update and skip buttons, or an agreement dialog with an
 * agree button and a toggle. The list and the position arrive as fragment arguments.
 * onActivityCreated picks the entry, builds the views, loads its URL, records it and reports a
 * show event. Every close, button and back press goes through showNextOrFinish, which swaps in a
 * new fragment for the next index or finishes the activity after the last one. The web view
 * clients switch the loading and retry views through the shared retrying and loadFailed flags. For
 * update entries a download is bound during setup, started on the update click and unbound in
 * onDestroy.
 */
package com.ss.union.login.sdk.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.ss.android.download.api.core.DownloadController;
import com.ss.android.download.api.core.DownloadModel;
import com.ss.android.download.api.core.DownloadStatusListener;
import com.ss.android.download.api.info.DownloadShortInfo;
import com.ss.union.game.sdk.JsBridge;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.sdk.article.base.browser.settings.WebSettingsHelper;
import com.ss.union.sdk.article.base.util.AppVersionUtils;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.common.helper.AnnounceRecorder;
import com.ss.union.sdk.common.applog.EventReporter;
import com.ss.union.sdk.download.AppDownloadHelper;
import com.ss.union.sdk.views.CircleWebview;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementFragment extends AbsMobileFragment implements MessageHandler.MessageCallback {
    public static final String TAG = "AnnouncementFragment";

    /**
     * State of the agreement toggle, starting as agreed. A tap on the agreement row flips it. On
     * agreement-window clicks it is reported as error_code 0 when agreed and 1 otherwise.
     */
    private boolean agreed = true;
    private Activity activity;
    private View rootView;
    private RelativeLayout bottomLayout;
    private View closeView;
    private View updateLayout;
    private View activityLayout;
    private Button agreeButton;
    private ImageView agreementSwitch;
    private TextView titleView;
    private WebView webView;

    /**
     * Set by the retry tap and cleared by showLoadError. While it is true, onPageStarted leaves a
     * visible retry view in place.
     */
    boolean retrying = false;
    /**
     * Set by showLoadError and cleared by the retry tap. While it is true, onPageFinished leaves
     * the loading and retry views as they are.
     */
    boolean loadFailed = false;
    /**
     * Stays 0 unless setupDownloadListener binds an update download. The same id is used to start
     * the download and to unbind it.
     */
    private long downloadId = 0;

    protected JsBridge jsBridge;
    private ArrayList<AnnounceInfo> announceList;
    private AnnounceInfo announceInfo;
    /**
     * Position of announceInfo in announceList. showNextOrFinish compares it with the last index
     * and passes index + 1 to the next fragment.
     */
    private int index;

    private View loadingView;
    private View loadingRetryView;
    /**
     * Lets reportUpdateClick start the download at most once per fragment.
     */
    private boolean updateReported = false;

    /**
     * Last orientation handled by onConfigurationChanged. It starts at -1, so the first change
     * always applies the sizes.
     */
    private int orientation = -1;
    public AnnounceInfo getAnnounceInfo() {
        return announceInfo;
    }

    /**
     * The whole list travels with every step, so each announcement in the sequence is a fresh
     * fragment that reads the same list at a new position. onActivityCreated reads the keys
     * "announces" and "index".
     */
    public static AnnouncementFragment newInstance(ArrayList<AnnounceInfo> announceList, int index) {
        AnnouncementFragment fragment = new AnnouncementFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("announces", announceList);
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resource ids are looked up by name through ResourceUtils. The one layout holds both the
        // dialog container and the activity container, and initViews makes only one of them
        // visible.
        rootView = inflater.inflate(ResourceUtils.getInstance().getResourceId("layout", "lg_ss_fragment_announce_pop"), container, false);
        updateLayout = rootView.findViewById(ResourceUtils.getInstance().getResourceId("id", "update_user_agree_ll"));
        activityLayout = rootView.findViewById(ResourceUtils.getInstance().getResourceId("id", "activity_ll"));
        titleView = rootView.findViewById(ResourceUtils.getInstance().getResourceId("id", "announce_title"));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity kept here is used later by finishActivity and by the download helper calls.
        // Without an activity nothing is set up.
        activity = getActivity();
        if (activity == null) {
            return;
        }
        Bundle arguments = getArguments();
        // Missing arguments or a missing list close the activity at once.
        if (arguments == null || arguments.getParcelableArrayList("announces") == null) {
            finishActivity();
            return;
        }
        announceList = arguments.getParcelableArrayList("announces");
        index = arguments.getInt("index");
        // announceInfo stays null when the list is empty or the index is negative. For example, an
        // empty list gives size 0, the entry is skipped and the check below finishes the activity.
        if (announceList.size() > 0 && index >= 0) {
            announceInfo = announceList.get(index);
        }
        // An entry with no URL finishes the activity rather than moving on to the next entry.
        if (announceInfo == null || TextUtils.isEmpty(announceInfo.url)) {
            finishActivity();
        } else {
            // initViews must run before loadUrl, because it assigns webView and installs the
            // clients that react to the load.
            initViews();
            webView.loadUrl(announceInfo.url);
            AnnounceRecorder.getInstance(getActivity()).record(announceInfo);
            sendWindowEvent("window_show");
        }
    }

    private void initViews() {
        // Update entries get the dialog with update and skip buttons. ANNOUNCE entries get the
        // activity card. Every other type, agreement included, gets the dialog with the agree
        // button. Each branch assigns webView, closeView, loadingView and loadingRetryView, which
        // the code below relies on.
        if (announceInfo.type == AnnounceInfo.AnnounceType.UPDATE_VERSION.value) {
            initDialogViews(true);
        } else if(announceInfo.type == AnnounceInfo.AnnounceType.ANNOUNCE.value) {
            initActivityViews();
        }else {
            initDialogViews(false);
        }

        // Closing counts as moving on: the next announcement is shown or the activity finishes,
        // and then window_close is reported.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextOrFinish();
                sendWindowEvent("window_close");
            }
        });
        // Clearing loadFailed lets a later successful onPageFinished hide the loading views again.
        // The reload and showLoadingState then bring back the spinner and hide the retry view.
        loadingRetryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retrying = true;
                loadFailed = false;
                webView.reload();
                showLoadingState();
            }
        });
        titleView.setText(announceInfo.title);

        setupWebView();
        // The bridge is given this web view and fragment so that bytedance URLs caught in
        // shouldOverrideUrlLoading act on this page. onDestroy clears both references.
        jsBridge = AppData.getInstance().newGameHelper(getActivity());
        jsBridge.setWebView(webView);
        jsBridge.setFragment(this);
        // Returns at once for any type other than update.
        setupDownloadListener();
    }

    private void setupWebView() {
        // JavaScript must be on for the ToutiaoJSBridge.noticeInfo call that sendNoticeInfo makes.
        WebSettingsHelper.with(getActivity()).setJavaScriptEnabled(true).apply(webView);

        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mixed-content setting exists only from API 21, so older devices keep their
            // default.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new AnnouncementWebViewClient());
        webView.setWebChromeClient(new AnnouncementWebChromeClient());
    }

    private void initActivityViews() {
        activityLayout.setVisibility(View.VISIBLE);
        updateLayout.setVisibility(View.GONE);
        // The activity card uses a CircleWebview; the cast requires the layout's activity_webview
        // to be that class. Its corner radius comes from a dimen resource.
        webView = rootView.findViewById(ResourceUtils.getInstance().getResourceId("id", "activity_webview"));
        ((CircleWebview) webView).setRadius(getResources().getDimensionPixelSize(ResourceUtils.getInstance().getResourceId("dimen", "lg_tt_ss_circle_webview_redius")));
        closeView = rootView.findViewById(ResourceUtils.getInstance().getResourceId("id","btn_activity_close"));
        loadingView = rootView.findViewById(ResourceUtils.getInstance().getResourceId("id", "loading"));
        loadingRetryView = rootView.findViewById(ResourceUtils.getInstance().getResourceId("id", "loading_retry"));
    }

    private void initDialogViews(boolean isUpdate) {
        activityLayout.setVisibility(View.GONE);
        updateLayout.setVisibility(View.VISIBLE);
        webView = rootView.findViewById(ResourceUtils.getInstance().getResourceId("id", "webview"));
        closeView = rootView.findViewById(ResourceUtils.getInstance().getResourceId("id", "announce_top_close"));
        Button updateButton = rootView.findViewById(ResourceUtils.getInstance().getResourceId("id", "update_btn"));
        Button unUpdateButton = rootView.findViewById(ResourceUtils.getInstance().getResourceId("id", "un_update_btn"));
        bottomLayout = rootView.findViewById(ResourceUtils.getInstance().getResourceId("id", "user_agree_bottom_rl"));
        agreeButton = rootView.findViewById(ResourceUtils.getInstance().getResourceId("id", "agree_btn"));
        LinearLayout agreementLayout = rootView.findViewById(ResourceUtils.getInstance().getResourceId("id", "user_agreement_layout"));
        agreementSwitch = rootView.findViewById(ResourceUtils.getInstance().getResourceId("id", "user_agreement_switch"));
        TextView agreementText = rootView.findViewById(ResourceUtils.getInstance().getResourceId("id", "user_agreement_tv"));
        loadingView = rootView.findViewById(ResourceUtils.getInstance().getResourceId("id", "agree_loading"));
        loadingRetryView = rootView.findViewById(ResourceUtils.getInstance().getResourceId("id", "agree_loading_retry"));
        // In the update dialog the update button starts the download once and moves on. The skip
        // button moves on with event_value non_download. The agreement row and agree button are
        // hidden, and the dialog width and web view height come from update-specific dimens.
        if (isUpdate) {
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the download with the downloadId bound in setupDownloadListener,
                    // before this fragment is replaced or the activity finished.
                    reportUpdateClick();
                    showNextOrFinish();
                    sendWindowEvent("window_click");
                }
            });
            unUpdateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNextOrFinish();
                    sendWindowEventWithValue("window_click", "non_download");
                }
            });

            agreementLayout.setVisibility(View.GONE);
            agreeButton.setVisibility(View.GONE);
            updateButton.setVisibility(View.VISIBLE);
            unUpdateButton.setVisibility(View.VISIBLE);

            // The cast requires updateLayout's parent to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) updateLayout.getLayoutParams();
            layoutParams.width = getResources().getDimensionPixelSize(ResourceUtils.getInstance().getResourceId("dimen", "lg_tt_ss_announce_update_width"));
            updateLayout.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams webviewLayoutPramas = webView.getLayoutParams();
            webviewLayoutPramas.height = getResources().getDimensionPixelSize(ResourceUtils.getInstance().getResourceId("dimen", "lg_tt_ss_announce_update_webview_height"));
            webView.setLayoutParams(webviewLayoutPramas);

        } else {
            // Texts from the entry override the layout defaults only when they are non-empty.
            if (!TextUtils.isEmpty(announceInfo.agreeButtonText)) {
                agreeButton.setText(announceInfo.agreeButtonText);
            }
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNextOrFinish();
                    sendWindowEvent("window_click");
                }
            });
            // Tapping flips agreed and swaps the icon. The agree button moves on whatever the
            // state is; the state only shows up as error_code in the click event.
            agreementLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agreed = !agreed;
                    if (agreed) {
                        agreementSwitch.setImageResource(ResourceUtils.getInstance().getResourceId("drawable", "tt_ss_agree_user_agreement"));
                    } else {
                        agreementSwitch.setImageResource(ResourceUtils.getInstance().getResourceId("drawable", "tt_ss_deny_user_agreement"));
                    }
                }
            });

            agreementLayout.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(announceInfo.agreementText)) {
                agreementText.setText(announceInfo.agreementText);
            }
        }
    }

    /**
     * Re-reads the sizes from dimen resources so that the values for the new configuration apply.
     * Only ANNOUNCE and USER_AGGREMENT entries are resized; update entries keep the sizes set in
     * initDialogViews.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A repeated report of the same orientation changes nothing.
        if (orientation == newConfig.orientation) {
            return;
        }
        orientation = newConfig.orientation;
        if(announceInfo.type == AnnounceInfo.AnnounceType.ANNOUNCE.value) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activityLayout.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(ResourceUtils.getInstance().getResourceId("dimen", "lg_tt_ss_announce_height"));
            layoutParams.width = getResources().getDimensionPixelSize(ResourceUtils.getInstance().getResourceId("dimen", "lg_tt_ss_announce_agree_width"));
            activityLayout.setLayoutParams(layoutParams);
        } else if (announceInfo.type == AnnounceInfo.AnnounceType.USER_AGGREMENT.value) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) updateLayout.getLayoutParams();
            layoutParams.width = getResources().getDimensionPixelSize(ResourceUtils.getInstance().getResourceId("dimen", "lg_tt_ss_announce_agree_width"));
            updateLayout.setLayoutParams(layoutParams);

            // agreeButton and bottomLayout are set only by initDialogViews, which is the path
            // agreement entries take.
            RelativeLayout.LayoutParams agreeButtonLayout = (RelativeLayout.LayoutParams) agreeButton.getLayoutParams();
            agreeButtonLayout.leftMargin = agreeButtonLayout.rightMargin = getResources().getDimensionPixelSize(ResourceUtils.getInstance().getResourceId("dimen", "lg_tt_ss_announce_agree_margin_left"));
            agreeButton.setLayoutParams(agreeButtonLayout);
            bottomLayout.setPadding(bottomLayout.getPaddingLeft(), bottomLayout.getPaddingTop(), bottomLayout.getPaddingRight(), getResources().getDimensionPixelSize(ResourceUtils.getInstance().getResourceId("dimen", "lg_tt_ss_announce_agree_margin_bottom")));

            RelativeLayout.LayoutParams webviewLayoutPramas = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            webviewLayoutPramas.height = getResources().getDimensionPixelSize(ResourceUtils.getInstance().getResourceId("dimen", "lg_tt_ss_announce_agree_webveiw_height"));
            webView.setLayoutParams(webviewLayoutPramas);

        }
    }

    /**
     * Used only by the retry tap: the spinner shows and the retry view hides until the reload
     * reports back.
     */
    private void showLoadingState() {
        webView.setVisibility(View.VISIBLE);
        if (loadingRetryView != null) {
            loadingRetryView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets loadFailed so onPageFinished leaves the retry view up. Clears retrying so the next
     * non-retry onPageStarted may hide it again. The spinner is not hidden here.
     */
    private void showLoadError() {
        webView.setVisibility(View.VISIBLE);
        if (loadingRetryView != null) {
            loadingRetryView.setVisibility(View.VISIBLE);
        }
        retrying = false;
        loadFailed = true;
    }

    /**
     * Only a progress of 100 hides the spinner; lower values change nothing. The spinner is shown
     * again by onPageStarted or showLoadingState.
     */
    private void updateLoadingProgress(int progress) {
        if (progress >= 100) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    public AnnounceInfo getCurrentAnnounce() {
        return announceInfo;
    }

    // Shows the next announcement, or closes when this was the last one.
    public void showNextOrFinish() {
        // For example, with 3 entries index 2 satisfies 2 >= 2 and the activity finishes, while
        // index 0 is replaced by a fragment for index 1.
        if (index >= announceList.size() - 1) {
            finishActivity();
        } else {
            replaceFragment(AnnouncementFragment.newInstance(announceList, index + 1));
        }
    }

    private void setupDownloadListener() {
        // Only update entries with both a download URL and a package name bind a download;
        // otherwise downloadId stays 0.
        if (announceInfo.type != AnnounceInfo.AnnounceType.UPDATE_VERSION.value) {
            return;
        }
        if (!TextUtils.isEmpty(announceInfo.downloadUrl) && !TextUtils.isEmpty(announceInfo.packageName)) {
            final String downloadUrl = announceInfo.downloadUrl;
            String packageName = announceInfo.packageName;
            String appName = announceInfo.appName;
            // The download id is the absolute value of the URL's hash code.
            int hashCode = downloadUrl.hashCode();
            downloadId = hashCode < 0 ? -hashCode : hashCode;
            // Every callback only logs the download state; none of them changes the UI.
            DownloadStatusListener downloadListener = new DownloadStatusListener() {
                @Override
                public void onIdle() {
                    Logger.debug(TAG, "onIdle");
                }

                @Override
                public void onDownloadStart(DownloadModel downloadModel, DownloadController downloadController) {
                    Logger.debug(TAG, "DownloadListenerForBtn onDownloadStart");
                }

                @Override
                public void onDownloadActive(DownloadShortInfo modelContainer, int percent) {
                    Logger.debug(TAG, "DownloadListenerForBtn onDownloadActive percent:" + percent);
                }

                @Override
                public void onDownloadPaused(DownloadShortInfo modelContainer, int percent) {
                    Logger.debug(TAG, "DownloadListenerForBtn onDownloadPaused");
                }

                @Override
                public void onDownloadFailed(DownloadShortInfo modelContainer) {
                    Logger.debug(TAG, "DownloadListenerForBtn onDownloadFailed");
                }

                @Override
                public void onInstalled(DownloadShortInfo modelContainer) {
                    Logger.debug(TAG, "DownloadListenerForBtn onInstalled");
                }

                @Override
                public void onDownloadFinished(final DownloadShortInfo model) {
                    Logger.error(TAG, "DownloadListenerForBtn onDownloadFinished");
                }
            };
            // The binding is keyed by downloadId; reportUpdateClick and unregisterDownload use the
            // same id.
            AppDownloadHelper.getInstance().bind(activity, downloadId, downloadUrl, packageName, appName, announceInfo.downloadExtra, downloadListener);
            AppDownloadHelper.getInstance().setActive(activity, true);
        }
    }

    private void reportUpdateClick() {
        // A repeated update click does not start a second download.
        if (updateReported) {
            return;
        }
        // Started with the entry's event label and notice id, tagged update_window like the window
        // events.
        AppDownloadHelper.getInstance().startDownload(activity, downloadId, announceInfo.eventLabel, -1L, announceInfo.noticeId, "update_window", "");
        updateReported = true;
    }

    /**
     * Builds a JSON object from the entry's image and content fields plus the device id from
     * AppLog, then passes it to the page's ToutiaoJSBridge.noticeInfo. It is called only from
     * onPageFinished for the entry's own URL. If a put throws, the partly filled object is still
     * sent.
     */
    private void sendNoticeInfo() {
        JSONObject msg = new JSONObject();
        try {
            msg.put("image", announceInfo.image);
            msg.put("content", announceInfo.content);
            msg.put("image_link", announceInfo.imageLink);
            msg.put("image_last_link", announceInfo.imageLastLink);
            msg.put("content_last_link", announceInfo.contentLastLink);
            msg.put("bd_did", AppLog.getDid());
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException:" + e.getMessage());
        }
        evaluateJs("javascript:ToutiaoJSBridge.noticeInfo(" + msg.toString() + ");");
    }

    private void evaluateJs(String jsString) {
        // evaluateJavascript exists only from KitKat; older devices run the script as a
        // javascript: URL. On newer ones the returned value is only logged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl(jsString);
        } else {
            webView.evaluateJavascript(jsString, new ValueCallback() {
                @Override
                public void onReceiveValue(Object o) {
                    logJsValue((String) o);
                }
                public void logJsValue(String s) {
                    Logger.debug(TAG, "value:" + s);
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        // Reports the back press and then moves on like a close. Always returns true.
        sendWindowEvent("window_back");
        showNextOrFinish();
        return true;
    }

    private void unregisterDownload() {
        AppDownloadHelper.getInstance().unbind(downloadId);
    }
    /**
     * Shortcut for events that carry no event_value.
     */
    private void sendWindowEvent(String event) {
        sendWindowEventWithValue(event, "");
    }
    /**
     * event_type_value comes from the type: activity_window, update_window, authorize_window, or
     * an empty string for other types. error_code is added only for window_click in the agreement
     * window: 0 when agreed, 1 otherwise. event_value is added only when non-empty, for example
     * non_download from the skip button. The event goes out under Light_GAME with the entry's
     * event label.
     */
    private void sendWindowEventWithValue(String event, String value) {
        JSONObject reportJson = new JSONObject();
        String eventTypeValue = "";
        if (announceInfo.type == AnnounceInfo.AnnounceType.ANNOUNCE.value) {
            eventTypeValue = "activity_window";
        } else if (announceInfo.type == AnnounceInfo.AnnounceType.UPDATE_VERSION.value) {
            eventTypeValue = "update_window";
        } else if (announceInfo.type == AnnounceInfo.AnnounceType.USER_AGGREMENT.value) {
            eventTypeValue = "authorize_window";
        }
        try {
            if (event.equals("window_click") && eventTypeValue.equals("authorize_window")) {
                int errorCode = agreed ? 0 : 1;
                reportJson.put("error_code", errorCode);
            }
            reportJson.put("event_type_value", eventTypeValue);
            reportJson.put("notice_id", announceInfo.noticeId);
            if (!TextUtils.isEmpty(value)) {
                reportJson.put("event_value", value);
            }
        } catch (JSONException e) {
            Logger.debug(TAG, "JSONException:" + e.getMessage());
        }
        EventReporter.onUmengEventDuration("Light_GAME", event, announceInfo.eventLabel, reportJson);
    }

    private void finishActivity() {
        // Several paths can call this; once the activity is finishing, later calls do nothing.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds even when no download was bound, in which case the id is 0.
        unregisterDownload();
        if (webView != null) {
            // A blank page is loaded and the history cleared before the view is detached from its
            // parent and destroyed. The bridge's references to the fragment and the view are
            // dropped afterwards.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;

            if (jsBridge != null) {
                jsBridge.setFragment(null);
                jsBridge.setWebView(null);
                jsBridge = null;
            }
        }
    }


    /**
     * Decides which navigations the web view may follow and turns load errors into the retry view.
     */
    class AnnouncementWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            Logger.debug(TAG, "onLoadResource " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Logger.debug(TAG, "shouldOverrideUrlLoading " + url);
            // URLs accepted by AppVersionUtils.isHttpUrl load inside the web view.
            if (AppVersionUtils.isHttpUrl(url)) {
                return false;
            }
            // Other URLs are never loaded; bytedance:// ones are passed to the JS bridge.
            try {
                Uri uri = Uri.parse(url);

                final String scheme = uri.getScheme();
                if ("bytedance".equals(scheme)) {
                    if (jsBridge != null) {
                        try {
                            jsBridge.handleUri(uri);
                        } catch (Exception e) {
                            Logger.warn(TAG, "TTAndroidObj handleUri exception: " + e);
                        }
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when parsing or reading the scheme throws; the web view then handles
            // the URL itself.
            return false;
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            Logger.error(TAG, "errorCode: " + errorCode + " description: " + description + "failingUrl: " + failingUrl);
            // From API 23 the request-based overload below decides about the error view, so this
            // one just logs there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            showLoadError();
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            Logger.error(TAG,"onReceivedError: " + view.getUrl() + ",error:" + error.getErrorCode() + ",:" + error.getDescription()
                    + ",url:" + view.getUrl() + ",:" + request.getUrl());
            // Only an error for the page currently shown brings up the retry view. Failing
            // subresources are ignored.
            if (request.getUrl().toString().equals(view.getUrl())) {
                showLoadError();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the request instead of proceeding.
            handler.cancel();
        }

        @Override
        public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
            if (Logger.isDebugEnabled()) Logger.verbose(TAG, "doUpdateVisitedHistory " + webView.getUrl() + " " + url + " " + isReload);
            super.doUpdateVisitedHistory(webView, url, isReload);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // Notice data is pushed only when the finished URL equals the entry's URL exactly, so
            // other pages the view reaches don't receive it.
            if (url.equals(announceInfo.url)) {
                sendNoticeInfo();
            }
            super.onPageFinished(webView, url);

            // After a failed load the retry view stays visible, and the web view stays shown
            // behind it.
            if (!loadFailed) {
                AnnouncementFragment.this.webView.setVisibility(View.VISIBLE);
                if (loadingRetryView != null) {
                    loadingRetryView.setVisibility(View.GONE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }

            // A new load hides a leftover retry view unless the load was started by the retry tap.
            if (loadingRetryView != null && loadingRetryView.getVisibility() == View.VISIBLE && !retrying) {
                loadingRetryView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Feeds page progress into updateLoadingProgress, which hides the spinner at 100.
     */
    class AnnouncementWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Logger.debug(TAG, "onProgressChanged:" + newProgress);
            updateLoadingProgress(newProgress);
        }
    }
}
