/*
 * Shows a web page in a fragment. It reads a URL, a title and a hide-title flag from its arguments
 * and configures a WebView with JavaScript and compatible mixed-content mode. When the main page
 * fails to load, the page is swapped for a failure layout with a reload button. The lifecycle
 * calls must follow their usual order: onCreate darkens the status bar, onCreateView binds views,
 * onActivityCreated configures and loads, onDestroyView tears down the WebView and onDestroy
 * restores the status bar. The reloading and loadFailed flags are shared by the reload button,
 * showLoadError and the WebViewClient, and decide whether the failure layout or the page stays
 * visible.
 */
package com.ss.union.sdk.init.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.StatusBarUtils;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.sdk.article.base.browser.settings.WebSettingsHelper;

public class InitBrowserFragment extends Fragment implements MessageHandler.MessageCallback{

    private View topBar;
    private Activity activity;
    private View backButton;
    private WebView webView;
    private TextView titleView;
    private LinearLayout loadFailLayout;
    private Button reloadButton;
    private ProgressBar progressBar;
    /**
     * Set by the reload button and cleared only in showLoadError. While it is true, onPageStarted
     * leaves the failure layout in place, so it stays up until the reloaded page finishes or fails
     * again.
     */
    boolean reloading = false;
    /**
     * Set only by showLoadError and cleared only by the reload button. While it is true,
     * onPageFinished keeps the page hidden, because WebView still reports a finished page after a
     * failed load.
     */
    boolean loadFailed = false;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The status bar stays black until onDestroy restores it; failures are ignored so the
            // screen still opens.
            StatusBarUtils.setStatusBarColor(getActivity(), Color.BLACK, false);
        } catch (Throwable e) {

        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            StatusBarUtils.restoreStatusBar(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is looked up by resource name through ResourceUtils, so the layout and ids
        // must exist under these exact names.
        View view = inflater.inflate(ResourceUtils.getInstance().getId("layout","lg_tt_ss_init_browser"), container, false);
        webView = (WebView) view.findViewById(ResourceUtils.getInstance().getId("id","ss_webview"));
        topBar = view.findViewById(ResourceUtils.getInstance().getId("id","ll_top"));
        titleView = (TextView) view.findViewById(ResourceUtils.getInstance().getId("id","title"));
        backButton = view.findViewById(ResourceUtils.getInstance().getId("id","lg_rl_back"));
        loadFailLayout = (LinearLayout) view.findViewById(ResourceUtils.getInstance().getId("id","ll_loading_fail"));
        reloadButton = (Button) view.findViewById(ResourceUtils.getInstance().getId("id","btn_reload"));
        progressBar = (ProgressBar) view.findViewById(ResourceUtils.getInstance().getId("id","progress_bar"));
        // Clearing loadFailed before reload lets the next onPageFinished show the page.
        // showWebView does not hide the failure layout; that is left to onPageFinished.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloading = true;
                loadFailed = false;
                webView.reload();
                showWebView();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try{
            // The WebView is stopped, cleared and destroyed, then detached from its parent; any
            // error during teardown is swallowed.
            webView.stopLoading();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
            ViewGroup parent = (ViewGroup)webView.getParent();
            if(parent != null){
                parent.removeView(webView);
            }

        }catch (Throwable t){
        }
    }
    /**
     * Tries web history first, then the activity's fragment back stack, and finishes the activity
     * only when both are empty. Exceptions are printed and ignored, including a null activity
     * field before onActivityCreated has set it.
     */
    protected void goBack() {
        try {
            if (webView !=null&&webView.canGoBack()) {
                webView.goBack();
            } else if (getActivity().getSupportFragmentManager().getBackStackEntryCount() >0){
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @TargetApi(19)
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the fragment is not attached, it returns before loading anything, so the WebView is
        // never configured.
        activity = getActivity();
        if (activity == null) {
            return;
        }
        // The arguments Bundle must be present; a missing URL leaves the WebView empty, and a
        // missing title keeps the layout's default text.
        Bundle arguments = getArguments();
        String url = arguments.getString("extra_url");
        String title = arguments.getString("extra_title");
        boolean hide_title_layout = arguments.getBoolean("extra_hide_title_layout", false);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (hide_title_layout) {
            topBar.setVisibility(View.GONE);
        }

        // initWebView must run before loadUrl so the settings, user agent and clients apply to the
        // first load.
        initWebView();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // The helper applies its settings first; JavaScript is then enabled again directly on the
        // WebView's own settings, with any error printed.
        WebSettingsHelper.with(getActivity()).setJavaScriptEnabled(true).apply(webView);
        WebSettings webSettings = webView.getSettings();
        try {
            webSettings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        /*
         * 该方法表示webView使用兼容的混合内容模式，即https页面中允许加载http的图片等被动内容，不加载http脚本；
         * */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The marker is added to the device's default user agent rather than replacing it, so
        // pages still get the normal browser string.
        String ua = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(ua + ";/android_ohayoo_sdk");
        webView.setWebViewClient(new BrowserWebViewClient());
        webView.setWebChromeClient(new BrowserChromeClient());
    }

    /**
     * Returns true only when it handled the back press by going back in web history; false leaves
     * the press to the caller.
     */
    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    class BrowserWebViewClient extends WebViewClient {
        public BrowserWebViewClient() {
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Logger.verbose("BrowserFragment", "onLoadResource " + url);
        }

        /**
         * Returning false lets the WebView load every link itself instead of passing it to another
         * app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.verbose("BrowserFragment", "shouldOverrideUrlLoading " + url);
            return false;
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode,
                                    String description, String failingUrl) {
            Logger.error("BrowserFragment", "errorCode: " + errorCode + " description: " + description + "failingUrl: " + failingUrl);
            // On API 23 and later the newer overload calls super, which reaches this method for
            // main-frame errors, so returning here keeps showLoadError from running twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            showLoadError();
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webView, request, error);
            // Only a failure of the main document shows the failure layout; failed images or
            // scripts leave the page visible.
            if (request.isForMainFrame())
                showLoadError();
        }

        @Override
       public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // pages with an invalid certificate are not loaded
            handler.cancel();
        }

        @Override
        public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
            if (Logger.isDebugEnabled()) Logger.debug("BrowserFragment", "doUpdateVisitedHistory " + webView.getUrl() + " " + url + " " + isReload);
            super.doUpdateVisitedHistory(webView, url, isReload);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.debug("BrowserFragment", "onPageFinished:" + url);
            super.onPageFinished(view, url);
            // The failure layout is hidden and the page shown only when no error was recorded for
            // this load.
            if (!loadFailed){
                loadFailLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.debug("BrowserFragment", "onPageStarted " + url);
            // During a reload, the failure layout is kept until the page finishes, so the screen
            // does not flash blank.
            if (loadFailLayout.getVisibility() == View.VISIBLE && !reloading) {
                loadFailLayout.setVisibility(View.GONE);
            }
        }
    }
    private void showWebView(){
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }
    /**
     * Resetting reloading lets a later navigation's onPageStarted hide the failure layout again.
     */
    private void showLoadError() {
        webView.setVisibility(View.GONE);
        loadFailLayout.setVisibility(View.VISIBLE);
        reloading = false;
        loadFailed = true;
    }


    class BrowserChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Logger.verbose("BrowserFragment", "onProgressChanged:" + newProgress);
            updateProgress(newProgress);
        }

        /**
         * 网页标题
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Any title the page reports replaces the one passed in the arguments.
            if (titleView !=null && title!=null){
                titleView.setText(title);
            }
        }
    }

    /**
     * For example, 40 moves the bar to 40 and 100 hides it. After that only the reload button
     * makes it visible again.
     */
    private void updateProgress(int newProgress) {
        progressBar.setProgress(newProgress);
        if (newProgress>=100){
            progressBar.setVisibility(View.GONE);
        }
    }
}
