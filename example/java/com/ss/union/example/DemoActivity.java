package com.ss.union.example;

import android.app.Activity;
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
import com.ss.union.login.sdk.callback.LGSdkInitCallback;

import java.util.List;

/**
 * The demo game's screen: it starts the SDK and has a button per public call.
 */
public class DemoActivity extends Activity {
    TextView status;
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

        LGSDK.addSdkInitCallback(new LGSdkInitCallback() {
            @Override
            public void onInitSuccess() {
                status.setText("SDK ready");
            }
        });
        LGSDK.init(this, ((DemoApplication) getApplication()).getConfig());

        addButton("isSdkInitSuccess", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status.setText("isSdkInitSuccess: " + LGSDK.isSdkInitSuccess());
            }
        });
        // issue 10: ads
        addButton("loadNativeExpressAd", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdSlot slot = new AdSlot.Builder().setCodeId("demo-express").setExpressViewAcceptedSize(300, 100).build();
                LGSDK.getAdManager().loadNativeExpressAd(DemoActivity.this, slot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        status.setText("express ad error " + code + " " + message);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        DemoAdListener listener = new DemoAdListener();
                        LGSDK.getAdManager().showNativeExpressAd(DemoActivity.this, ads.get(0), listener, listener);
                    }
                });
            }
        });
    }

    Button addButton(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        buttons.addView(button);
        return button;
    }

    // issue 10: ads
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

        @Override
        public void onCancel() {
        }

        @Override
        public void onRefuse() {
        }
    }
}
