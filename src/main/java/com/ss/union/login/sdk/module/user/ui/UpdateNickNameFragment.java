/*
 * Screen that lets the user type or randomly fetch a nickname and submit it through
 * NickNameRequester. initView binds the views, and initData reads the "key_from" argument and
 * pre-fills a guest's current nickname. initListener wires the random and confirm buttons and a
 * watcher that caps the input length and enables confirm only when text is present. A successful
 * update shows a toast and closes the page, and closePage then calls the NickNameCallback. Clicks
 * and the screen's appearance are logged under "ohayoo_sdk_nickname".
 */
package com.ss.union.login.sdk.module.user.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.login.sdk.callback.LGSimpleHttpRequestCallback;
import com.ss.union.login.sdk.module.user.callback.NickNameCallback;
import com.ss.union.login.sdk.module.user.model.BaseUser;
import com.ss.union.login.sdk.module.user.nickname.NickNameRequester;
import com.ss.union.login.sdk.support.EventLogger;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.ui.ToastManager;
import com.ss.union.sdk.base.dialog.BaseFragment;
import com.ss.union.sdk.debug.DebugLog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class UpdateNickNameFragment extends BaseFragment {

    private TextView descriptionView;
    private EditText nickNameInput;
    private ImageView randomButton;
    private TextView confirmButton;
    private NickNameCallback callback;

    /**
     * Bundle key for the entry-point tag. It is public static and not final, so other code can
     * reassign it.
     */
    public static String keyFrom = "key_from";
    /**
     * Read in initData. Expected values are those produced by
     * NickNameDialogHelper.toNickNameSource.
     */
    private String pageFrom;

    public static UpdateNickNameFragment newInstance(Bundle bundle) {
        UpdateNickNameFragment fragment = new UpdateNickNameFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCallback(NickNameCallback callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getInstance().getLayoutId("lg_fragment_update_nick_name");
    }

    @Override
    protected void initView() {
        descriptionView = (TextView) findViewByName("lg_nick_name_update_description_tv");
        nickNameInput = (EditText) findViewByName("lg_input_nick_et");
        randomButton = (ImageView) findViewByName("lg_nick_name_random_btn");
        confirmButton = (TextView) findViewByName("lg_nick_name_confirm");
    }

    @Override
    protected void initData() {
        if (getArguments() != null) {
            pageFrom = getArguments().getString(keyFrom, "");
        }
        boolean isVisitor = AppData.getInstance().isGuestLogin();
        // Guests see a different description and start with their existing nickname in the field.
        descriptionView.setText(ResourceUtils.getInstance().getString(isVisitor ? "lg_nick_name_update_visitor_description" : "lg_nick_name_update_description"));
        if (isVisitor) {
            fillNickName(AppData.getInstance().getUser().nick_name);
        }
        // Sets the starting enabled state and color of the confirm button, which is disabled for
        // an empty field.
        updateConfirmState(nickNameInput.getText().toString());
        reportNickNameShown();
    }

    @Override
    protected void initListener() {
        randomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRandomClick();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirmClick();
            }
        });

        nickNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String editContent = s.toString();
                // Input over 14 units, as counted by StringUtils.getCharLength, is cut at the
                // index getCharIndex gives for 14, and the cursor moves to the cut point. setText
                // fires this watcher again with the shorter text.
                if (StringUtils.getCharLength(editContent) > 14) {
                    int lastCharIndex = StringUtils.getCharIndex(editContent, 14);
                    CharSequence validContent = editContent.subSequence(0, lastCharIndex);
                    nickNameInput.setText(validContent);
                    Selection.setSelection(nickNameInput.getText(), lastCharIndex);
                }
                // Uses the text as it was before any cut. That text was longer than 14 units, so
                // it is non-empty and the button's state is the same as after the cut.
                updateConfirmState(editContent);
            }
        });
    }

    private void updateConfirmState(String currentText) {
        // Only emptiness is checked here; content rules are applied in validateNickName when
        // confirm is clicked.
        confirmButton.setEnabled(currentText.length() > 0);
        refreshConfirmColor();
    }

    /**
     * Black text when enabled, white when disabled.
     */
    private void refreshConfirmColor() {
        if (confirmButton.isEnabled()) {
            confirmButton.setTextColor(Color.parseColor("#000000"));
        } else {
            confirmButton.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    protected void loadData() {

    }

    private String getNickNameText() {
        return nickNameInput.getText().toString();
    }

    /**
     * Returns before showLoading when there is no activity, so no loading state is left shown with
     * no request to clear it.
     */
    private void onRandomClick() {
        if (getActivity() == null) {
            DebugLog.logError("UpdateNickNameFragment", "randomNickName activity is null...");
            return;
        }
        showLoading();
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("nickname_click", "random_click");
        EventLogger.logEventMap("ohayoo_sdk_nickname", eventMap);

        new NickNameRequester().fetchNickName(getActivity().getPackageName(), new LGSimpleHttpRequestCallback<String>() {
            @Override
            public void onSuccess(String nickName) {
                DebugLog.logInfo("UpdateNickNameFragment", "onSuccess is MainThread = " + (Looper.myLooper() == Looper.getMainLooper()));
                hideLoading();
                // Goes through fillNickName, which sets the text and so runs the watcher's length
                // cap and confirm update on the server's name.
                fillNickName(nickName);
            }

            @Override
            public void onError(int code, String message) {
                hideLoading();

                DebugLog.logError("UpdateNickNameFragment",
                        "code : " + code + "--message = " + message);
                ToastManager.getInstance().show(message);
            }
        });
    }

    /**
     * No request is sent and no event is logged when validateNickName returns true.
     */
    private void onConfirmClick() {
        // 先校验昵称
        String nickNameText = getNickNameText();
        if (validateNickName(nickNameText)) {
            return;
        }
        showLoading();

        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("nickname_click", "confirm_click");
        EventLogger.logEventMap("ohayoo_sdk_nickname", eventMap);

        String pkgName = getActivity().getPackageName();
        new NickNameRequester().updateNickName(pkgName, nickNameText, new LGSimpleHttpRequestCallback<BaseUser>() {
            @Override
            public void onSuccess(BaseUser baseUser) {
                hideLoading();
                ToastManager.getInstance().show(ResourceUtils.getInstance().getString("lg_update_success"));
                // closePage also calls the NickNameCallback, so the callback's onComplete runs
                // only after a successful update.
                closePage();
            }

            @Override
            public void onError(int code, String message) {
                hideLoading();

                DebugLog.logError("UpdateNickNameFragment",
                        "code : " + code + "--message = " + message);
                ToastManager.getInstance().show(message);
            }
        });
    }

    /**
     * Returns true when the input is rejected, after showing the reason as a toast. The checks run
     * in order: empty, then characters, then length.
     */
    private boolean validateNickName(String input) {
        // 空
        if (TextUtils.isEmpty(input)) {
            ToastManager.getInstance().show(ResourceUtils.getInstance().getString("lg_nick_warning"));
            return true;
        }
        // 字母数字汉字校验
        String REGEX_CHINESE_ENGLISH_NUMBER = "[a-zA-Z0-9\u4E00-\u9FA5]*";
        boolean isValidChars = Pattern.matches(REGEX_CHINESE_ENGLISH_NUMBER, input);
         if (!isValidChars) {
            // 非汉字、字母数字的组合
            ToastManager.getInstance().show(ResourceUtils.getInstance().getString("lg_nick_name_combination_rule"));
            return true;
        }
        // 超过14个字符
        if (StringUtils.getCharLength(input) > 14) {
            ToastManager.getInstance().show(ResourceUtils.getInstance().getString("lg_nick_name_char_length_limit"));
            return true;
        }
        return false;
    }

    /**
     * Called from async callbacks, so it does nothing once the activity is gone or finishing, or
     * the view is unbound. It puts the cursor at the end of the text, and any exception is
     * swallowed.
     */
    private void fillNickName(String nickName) {
        try {
            if (getActivity() == null || getActivity().isFinishing() || nickNameInput == null) {
                return;
            }
            nickNameInput.setText(nickName);
            Selection.setSelection(nickNameInput.getText(), nickNameInput.getText().length());
        } catch (Exception e) {
        }
    }

    @Override
    public void handleMsg(Message msg) {

    }

    @Override
    protected void closePage() {
        // The parent close runs first, then the callback is notified.
        super.closePage();
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * An empty or missing tag logs an error and sends no event. "switch_to_phone" maps to
     * "nickname_switch", "nick_name_login" to "nickname_login", and anything else, such as
     * "visitor_bind", to "nickname_bind".
     */
    private void reportNickNameShown() {
        if (TextUtils.isEmpty(pageFrom)) {
            DebugLog.logError("NickName", "pageFrom is null");
            return;
        }
        Map<String, String> eventMap = new HashMap<>();
        String eventValue;
        switch (pageFrom) {
            case "switch_to_phone":
                eventValue = "nickname_switch";
                break;
            case "nick_name_login":
                eventValue = "nickname_login";
                break;
            default:
                eventValue = "nickname_bind";
                break;
        }
        eventMap.put("nickname_show", eventValue);
        EventLogger.logEventMap("ohayoo_sdk_nickname", eventMap);
    }

    @Override
    protected boolean interceptBack() {
        return true;
    }
}
