package com.ss.union.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.login.sdk.callback.LGLoginCallback;
import com.ss.union.login.sdk.callback.LGSdkInitCallback;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.callback.LGSimpleHttpRequestCallback;
import com.ss.union.login.sdk.callback.LGUserFeedbackCallback;
import com.ss.union.sdk.feedback.bean.LGFeedbackStatus;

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
        // issue 5
        addButton("login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LGSDK.login(DemoActivity.this, new LGLoginCallback() {
                    @Override
                    public void onSuccess(User user) {
                        status.setText("login: " + user.login_type + " " + user.open_id);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        status.setText("login failed: " + errorCode + " " + errorMsg);
                    }
                });
            }
        });
        // issue 8: feedback
        addButton("openFeedback", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LGSDK.openFeedback(DemoActivity.this, new LGUserFeedbackCallback() {
                    @Override
                    public void onOpenSuccess() {
                        status.setText("openFeedback: opened");
                    }

                    @Override
                    public void onOpenFail(int code, String message) {
                        status.setText("openFeedback: failed " + code + " " + message);
                    }
                });
            }
        });
        addButton("getFeedbackStatus", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LGSDK.getFeedbackStatus(new LGSimpleHttpRequestCallback<LGFeedbackStatus>() {
                    @Override
                    public void onSuccess(LGFeedbackStatus data) {
                        status.setText("unread replies: " + data.unreadReplyCount);
                    }

                    @Override
                    public void onError(int code, String message) {
                        status.setText("getFeedbackStatus: " + code + " " + message);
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
}
