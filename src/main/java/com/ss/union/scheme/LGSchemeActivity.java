/*
 * Receives a scheme intent, checks it, and hands it to a SchemeRequest once the SDK is ready, then
 * closes. When AppData can be obtained, the request is handled at once. Otherwise, a request that
 * needs game init either ends the process with status 9999 or waits for an SDK init callback
 * before it is handled. Results that come back with request code 1001 are passed on to this
 * activity's caller.
 */
package com.ss.union.scheme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.ss.union.game.sdk.GameSdkInitializer;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.login.sdk.callback.LGSdkInitCallback;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.init.fragment.PrivacyPolicyFragment;

public class LGSchemeActivity extends FragmentActivity {


    /**
     * Built from the launching intent in onCreate and reused by the init callback, which may run
     * after onCreate has returned.
     */
    private SchemeRequest schemeHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        schemeHandler = new SchemeRequest(getIntent());
        if (!schemeHandler.isValid(this)) {
            SchemeLogger.log("非法的intent，return");
            finish();
            return;
        }
        if (hasBuiltinSdk()) {
            schemeHandler.handle(this);
            finish();
        } else {
            if (schemeHandler.requiresGameInit(LGSchemeActivity.this)) {
                //未经游戏初始化，不能使用
                if (!isSdkInitialized()) {
                    Log.e("LGScheme", "游戏没有正常初始化，拉起失败，请打开游戏后重试");
                    // The result is set before the process is killed: status 9999, with the same
                    // message as the log line.
                    Intent data = new Intent();
                    data.putExtra("status", 9999);
                    data.putExtra("msg", "游戏没有正常初始化，拉起失败，请打开游戏后重试");
                    setResult(Activity.RESULT_OK, data);
                    exitProcess();
                    return;
                }
                PrivacyPolicyFragment.needShow = false;

                // Handling and finish happen only in onInitSuccess, so on this path the activity
                // stays open until that callback fires.
                LGSDK.addSdkInitCallback(new LGSdkInitCallback() {
                    @Override
                    public void onInitSuccess() {
                        Log.e("LGScheme", "游戏初始化成功");
                        schemeHandler.handle(LGSchemeActivity.this);
                        finish();
                    }
                });
            } else {
                schemeHandler.handle(this);
                finish();
            }
        }
    }

    /**
     * Finishes the activity first, then kills this app's own process by its pid.
     */
    private void exitProcess() {
        finish();
        Log.e("LGScheme", "当前cp没有初始化sdk，准备销毁进程");
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * True only when GameSdkInitializer.getInstance returns non-null without throwing.
     */
    private boolean isSdkInitialized() {
        try {
            GameSdkInitializer initializer = GameSdkInitializer.getInstance();
            return initializer != null;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean hasBuiltinSdk() {
        try {
            //取不到AppData实例时抛出异常，返回false
            AppData.getInstance();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1001 is forwarded; any other code leaves the activity as it is.
        if (requestCode == 1001) {
            //把返回结果转交给调用方
            setResult(resultCode, data);
            finish();
        }
    }
}
