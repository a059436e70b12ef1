package com.ss.union.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.login.sdk.callback.LGSdkInitCallback;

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
    }

    Button addButton(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        buttons.addView(button);
        return button;
    }
}
