/*
 * Builds the demo game's only screen in code. The screen is a vertical layout whose first child is
 * a status text, followed by one button per SDK call in the order addButton is called. onCreate
 * registers the init callback, then starts the SDK with the Application's config. Every button and
 * SDK callback reports only by overwriting that one status text, so the latest answer wins.
 * onActivityResult passes every result on to the SDK's share controller, which the
 * screen-recording buttons depend on.
 */
package com.ss.union.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.login.sdk.callback.LGLoginCallback;
import com.ss.union.login.sdk.callback.LGSdkInitCallback;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.callback.LGSimpleHttpRequestCallback;
import com.ss.union.login.sdk.callback.LGUserFeedbackCallback;
import com.ss.union.sdk.feedback.bean.LGFeedbackStatus;
import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.callback.LGRealNameAuthCallback;
import com.ss.union.sdk.realname.callback.LGAntiAddictionGlobalCallback;
import com.ss.union.sdk.realname.result.LGAntiAddictionGlobalResult;
import com.ss.union.sdk.mail.MailManager;
import com.ss.union.sdk.mail.api.MailApi;
import com.ss.union.sdk.redeemcode.RedeemCodeServiceImpl;
import com.ss.union.sdk.redeemcode.RedemptionCodeService;

import org.json.JSONArray;

import java.util.List;
import com.ss.union.sdk.videoshare.service.RecordManager;

/**
 * The demo game's screen: it starts the SDK and has a button per public call.
 */
public class DemoActivity extends Activity {
    /**
     * The only output of the screen; ExampleRun reads it directly and waits for its text to change
     * after each click.
     */
    TextView status;
    /**
     * Child 0 is the status text; the buttons follow it in the order of the addButton calls.
     */
    LinearLayout buttons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        buttons.setPadding(32, 32, 32, 32);
        status = new TextView(this);
        status.setText("SDK starting");
        buttons.addView(status);
        setContentView(buttons);

        // Registered before LGSDK.init is called, so the callback is in place for the whole of
        // init.
        LGSDK.addSdkInitCallback(new LGSdkInitCallback() {
            @Override
            public void onInitSuccess() {
                status.setText("SDK ready");
            }
        });
        // The config comes from DemoApplication.onCreate, which runs before any activity; running
        // under another Application class would throw ClassCastException on this cast.
        LGSDK.init(this, ((DemoApplication) getApplication()).getConfig());

        // Reads the current flag at click time without waiting for init.
        addButton("isSdkInitSuccess", v -> status.setText("isSdkInitSuccess: " + LGSDK.isSdkInitSuccess()));
        // sign-in
        addButton("login", v -> LGSDK.login(DemoActivity.this, new LGLoginCallback() {
            @Override
            public void onSuccess(User user) {
                // Shows the User's login_type and open_id fields as they arrive.
                status.setText("login: " + user.login_type + " " + user.open_id);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                status.setText("login failed: " + errorCode + " " + errorMsg);
            }
        }));
        // feedback
        addButton("openFeedback", v -> LGSDK.openFeedback(DemoActivity.this, new LGUserFeedbackCallback() {
            @Override
            public void onOpenSuccess() {
                status.setText("openFeedback: opened");
            }

            @Override
            public void onOpenFail(int code, String message) {
                status.setText("openFeedback: failed " + code + " " + message);
            }
        }));
        addButton("getFeedbackStatus", v -> LGSDK.getFeedbackStatus(new LGSimpleHttpRequestCallback<LGFeedbackStatus>() {
            @Override
            public void onSuccess(LGFeedbackStatus data) {
                // unreadReplyCount is the only field of the status the demo shows.
                status.setText("unread replies: " + data.unreadReplyCount);
            }

            @Override
            public void onError(int code, String message) {
                status.setText("getFeedbackStatus: " + code + " " + message);
            }
        }));
        // real name and anti-addiction
        LGSDK.setAntiAddictionGlobalCallback(new LGAntiAddictionGlobalCallback() {
            @Override
            public void onTriggerAntiAddiction(LGAntiAddictionGlobalResult result) {
                // Shows the result's errno and its canPlayTime field, labelled as minutes left.
                status.setText("anti-addiction: " + result.getErrno() + " minutes left " + result.canPlayTime);
            }
        });
        // One callback object serves both real-name buttons, so the status shows whichever answer
        // came last.
        final LGRealNameAuthCallback realNameCallback = new LGRealNameAuthCallback() {
            @Override
            public void onSuccess(boolean identified, boolean adult) {
                status.setText("real name: identified " + identified + ", adult " + adult);
            }

            @Override
            public void onFail(LGException e) {
                status.setText("real name failed: " + e.getCode() + " " + e.getMessage());
            }
        };
        addButton("realNameAuth", v -> LGSDK.realNameAuth(DemoActivity.this, realNameCallback));
        addButton("getRealNameResult", v -> LGSDK.getRealNameResult(realNameCallback));
        // mail and redeem codes
        addButton("fetchMail", v -> MailManager.getInstance().fetchMail(DemoActivity.this, new MailApi.LGMailFetchCallBack() {
            @Override
            public void onSuccess(JSONArray mails) {
                status.setText("fetchMail: " + mails);
            }

            @Override
            public void onFail(int code, String message) {
                status.setText("fetchMail failed: " + code + " " + message);
            }
        }));
        // Inquires the fixed code written in the button label; only the callback's answer changes
        // the status.
        addButton("inquireRedeemCode WELCOME2026", v -> RedeemCodeServiceImpl.getInstance().inquireRedeemCode("WELCOME2026", new RedemptionCodeService.LGRedemptionCodeInquireCallback() {
            @Override
            public void onSuccess(String code) {
                status.setText("inquireRedeemCode: " + code);
            }

            @Override
            public void onFail(int code, String message) {
                status.setText("inquireRedeemCode failed: " + code + " " + message);
            }
        }));
        // account
        final LGLoginCallback accountCallback = new LGLoginCallback() {
            @Override
            public void onSuccess(User user) {
                status.setText("account: " + user.login_type + " " + user.open_id);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                status.setText("account failed: " + errorCode + " " + errorMsg);
            }
        };
        // The status says "opened" right after the call returns; the shared accountCallback later
        // overwrites it with the new user or the failure.
        addButton("switchAccount", v -> {
            LGSDK.switchAccount(DemoActivity.this, accountCallback);
            status.setText("switchAccount: opened");
        });
        addButton("bindVisitor", v -> {
            LGSDK.bindVisitor(DemoActivity.this, accountCallback);
            status.setText("bindVisitor: opened");
        });
        addButton("showAnnouncements", v -> {
            LGSDK.showAnnouncements(DemoActivity.this);
            status.setText("showAnnouncements: opened");
        });
        // ads
        addButton("loadNativeExpressAd", v -> {
            // Asks for the express ad slot "demo-express" with an accepted size of 300 by 100.
            AdSlot slot = new AdSlot.Builder().setCodeId("demo-express").setExpressViewAcceptedSize(300, 100).build();
            LGSDK.getAdManager().loadNativeExpressAd(DemoActivity.this, slot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    status.setText("express ad error " + code + " " + message);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    // One DemoAdListener serves as both the interaction listener and the dislike
                    // callback, which is why it is passed twice.
                    DemoAdListener listener = new DemoAdListener();
                    LGSDK.getAdManager().showNativeExpressAd(DemoActivity.this, ads.get(0), listener, listener);
                }
            });
        });
        // push
        addButton("notificationPermissionEnable", v -> status.setText("notifications enabled: " + LGSDK.getPushService().notificationPermissionEnable(DemoActivity.this)));
        // Sets the badge to 3 and reports at once, without waiting for any answer.
        addButton("setRedBadgeNumber(3)", v -> {
            LGSDK.getPushService().setRedBadgeNumber(DemoActivity.this, 3);
            status.setText("red badge set to 3");
        });
        // screen recording
        addButton("startRecord", v -> {
            // The capture permission comes back through onActivityResult below, which is why that
            // method must keep forwarding results.
            LGSDK.getShareController().startRecord(DemoActivity.this, new RecordManager.RecordCallback() {
                @Override
                public void onFailed() {
                    status.setText("recording failed");
                }

                @Override
                public void onError(int errorCode) {
                    status.setText("recording ended: " + errorCode);
                }
            });
            status.setText("asked for screen capture");
        });
        // stopRecord's return value is shown as the video.
        addButton("stopRecord", v -> status.setText("video: " + LGSDK.getShareController().stopRecord()));
    }

    /**
     * Forwards every result whatever its request code; the super call runs first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the screen-capture answer goes to the SDK
        LGSDK.getShareController().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Appends to buttons, so call order is both the display order and the order ExampleRun presses
     * them.
     */
    void addButton(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        buttons.addView(button);
    }

    // ads
    class DemoAdListener implements TTNativeExpressAd.ExpressAdInteractionListener, TTAdDislike.DislikeInteractionCallback {
        @Override
        public void onAdClicked(View view, int type) {
            status.setText("express ad clicked");
        }

        @Override
        public void onAdShow(View view, int type) {
            status.setText("express ad shown");
        }

        @Override
        public void onRenderFail(View view, String message, int code) {
            status.setText("express ad render failed " + code);
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            status.setText("express ad rendered " + width + "x" + height);
        }

        @Override
        public void onSelected(int position, String value) {
            status.setText("express ad disliked: " + value);
        }

        /**
         * A dislike cancel or refusal leaves the status unchanged.
         */
        @Override
        public void onCancel() {
        }

        @Override
        public void onRefuse() {
        }
    }
}
