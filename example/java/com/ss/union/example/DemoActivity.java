package com.ss.union.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.login.sdk.callback.LGSdkInitCallback;
import com.ss.union.sdk.videoshare.service.RecordManager;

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
        // issue 11: push
        addButton("notificationPermissionEnable", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status.setText("notifications enabled: " + LGSDK.getPushService().notificationPermissionEnable(DemoActivity.this));
            }
        });
        addButton("setRedBadgeNumber(3)", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LGSDK.getPushService().setRedBadgeNumber(DemoActivity.this, 3);
                status.setText("red badge set to 3");
            }
        });
        // issue 13: screen recording
        addButton("startRecord", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            }
        });
        addButton("stopRecord", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status.setText("video: " + LGSDK.getShareController().stopRecord());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // issue 13: the screen-capture answer goes to the SDK
        LGSDK.getShareController().onActivityResult(requestCode, resultCode, data);
    }

    Button addButton(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        buttons.addView(button);
        return button;
    }
}
