/*
 * Shows a welcome banner near the top of an Activity's window for three seconds. The constructor
 * does everything: it inflates the layout, picks an animated GIF logo or a static logo from an
 * AppData flag, adds the view through the Activity's WindowManager, and posts a delayed message to
 * itself. handleMessage later removes the view and calls clearObject, which nulls the window
 * manager, view and params, so a later removal attempt only logs.
 */
package com.ss.union.sdk.views;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.util.UIUtils;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.debug.DebugLog;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 描述：显示启动时的欢迎提示
 */
public class SplashToast implements Handler.Callback {

    private WindowManager mWdm;
    private View mToastView;
    private WindowManager.LayoutParams mParams;


    private static final int MSG_REMOVE_TOAST = 1;
    private Handler handler;

    /**
     * The instance is never stored by its caller; it stays reachable only through the Handler,
     * whose queued message references it until removal.
     */
    private SplashToast(Activity activity) {
        try {
            mWdm = activity.getWindowManager();
            mToastView = LayoutInflater.from(activity).inflate(ResourceUtils.getInstance().getResourceId("layout", "lg_splash_toast"), null);
            LinearLayout linearLayout = (LinearLayout) mToastView.findViewById(ResourceUtils.getInstance().getResourceId("id", "lg_ll_toast"));
            GifImageView splashGif = (GifImageView) mToastView.findViewById(ResourceUtils.getInstance().getResourceId("id", "gif_view"));
            ImageView commonLogo = (ImageView) mToastView.findViewById(ResourceUtils.getInstance().getResourceId("id", "common_logo"));
            TextView title = (TextView) mToastView.findViewById(ResourceUtils.getInstance().getResourceId("id", "welcome_slogan"));
            // The flag picks between the animated GIF with its own title and the static logo with
            // a generic title; exactly one of the two images is visible.
            if (AppData.getInstance().isShowDefaultLogo()) {
                splashGif.setVisibility(View.VISIBLE);
                commonLogo.setVisibility(View.GONE);
                splashGif.setImageDrawable(new GifDrawable(activity.getResources(), ResourceUtils.getInstance().getResourceId("drawable", "lg_splash")));
                title.setText("欢迎来到Playbox");
            } else {
                splashGif.setVisibility(View.GONE);
                commonLogo.setVisibility(View.VISIBLE);
                title.setText("欢迎进入游戏世界");
            }
            // Fixes the banner body at 294 by 48 dp, converted to pixels for the Activity's screen
            // density.
            linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(UIUtils.dip2Px(activity, 294.0F), UIUtils.dip2Px(activity, 48.0F)));
            setParams(activity);
            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one. Otherwise an exception lands in the catch block, and the view
            // is never added.
            handler = new Handler(this);
            DebugLog.logInfoWithPrefix("LightGameLog", "fun_account 帐号", "addView-- mWdm =" + mWdm + " mToastView=" + mToastView);
            mWdm.addView(mToastView, mParams);
            // Removal is scheduled only after addView succeeds; if addView throws, no message is
            // queued and the fields are cleared.
            handler.sendEmptyMessageDelayed(MSG_REMOVE_TOAST, 3000);
            DebugLog.logInfoWithPrefix("LightGameLog", "fun_account 帐号", "send delay message");
        } catch (Exception e) {
            DebugLog.logInfoWithPrefix("LightGameLog", "fun_account 帐号", "splash occur problem--" + Log.getStackTraceString(e));
            // Nulling the fields here makes a later handleMessage take its logging branch instead
            // of touching a half-built view.
            clearObject();
        }
    }

    public static void showSplashAnimation(Activity activity) {
        new SplashToast(activity);
    }

    private void setParams(Activity activity) {
        mParams = new WindowManager.LayoutParams();
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.TRANSLUCENT;

        //窗体的动画样式
        mParams.windowAnimations = ResourceUtils.getInstance().getResourceId("style","SplashToast");

        // Not focusable and not touchable, so keys and touches go to the Activity underneath. The
        // screen is kept on while the banner is attached.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Anchors the window at top center; y then pushes it 48 dp down from the top edge.
        mParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        mParams.y = UIUtils.dip2Px(activity, 48.0F);
    }

    private void clearObject() {
        mWdm = null;
        mToastView = null;
        mParams = null;
    }


    @Override
    public boolean handleMessage(Message message) {
        if (message.what == MSG_REMOVE_TOAST) {
            try {
                if (mWdm != null && mToastView != null) {
                    DebugLog.logInfoWithPrefix("LightGameLog", "fun_account 帐号", "receive close message--" + message.what + " mWdm =" + mWdm + " mToastView=" + mToastView);
                    // removeViewImmediate detaches the view synchronously, so clearObject right
                    // after never drops a view that is still attached.
                    mWdm.removeViewImmediate(mToastView);
                    clearObject();
                } else {
                    DebugLog.logInfoWithPrefix("LightGameLog", "fun_account 帐号", "mWdm is null or mToastView is null");
                }
            } catch (Exception e) {
                DebugLog.logInfoWithPrefix("LightGameLog", "fun_account 帐号", "remove exception--" + Log.getStackTraceString(e));
                //发生异常即对象损坏，每个对象重新赋空值
                clearObject();
            }
        }
        // Returns true for every message, including unknown what values, so the Handler treats
        // them all as handled.
        return true;
    }

}
