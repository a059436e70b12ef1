/*
 * Collects a name and an ID card number, checks the card format locally, and submits them for
 * real-name verification. The check is for the logged-in account, or for the device when no user
 * is held. Text watchers keep the nameEmpty and cardInvalid flags current, and updateSubmitState
 * enables submitting only when both pass. A submit click posts message 3 to the SafeHandler;
 * handleMsg sends the network request, and replies return as message 10 or 11, leading to
 * onAuthSuccess, handleSubmitFail or the anti-addiction follow-up. Every exit reports through
 * RealNameManager and either finishes the activity or starts another MobileActivity fragment,
 * while the finished flag tells onDestroy whether the exit was deliberate.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.LocalConfigStore;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.SafeHandler;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.callback.LGRealNameAuthCallback;
import com.ss.union.login.sdk.constants.LoginConstants;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.module.user.callback.NickNameCallback;
import com.ss.union.login.sdk.module.user.nickdialog.NickNameDialogHelper;
import com.ss.union.login.sdk.support.EventLogger;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.dispatch.OperationDispatch;
import com.ss.union.sdk.base.ui.ToastManager;
import com.ss.union.sdk.realname.BaseAntiAddi;
import com.ss.union.sdk.realname.RealNameManager;
import com.ss.union.sdk.realname.model.AntiAddiInfo;
import com.ss.union.sdk.realname.model.RealNameState;
import com.ss.union.sdk.realname.net.RealNameNetwork;
import com.ss.union.sdk.realname.report.RealNameEventReporter;
import com.ss.union.sdk.realname.request.AntiAddiRequest;
import com.ss.union.sdk.realname.request.BaseRealNameRequest;
import com.ss.union.sdk.realname.request.IdentifyVerifyRequest;
import com.ss.union.sdk.realname.request.SignedIdentifyRequest;
import com.ss.union.sdk.views.LGFormattedEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * 防沉迷实名认证Fragment
 */
public class LGRealNameAuthFragment extends AbsMobileFragment implements MessageHandler.MessageCallback {
    /**
     * Drives the message text, the show event and result routing. It is read from the
     * "real_name_type" argument, defaulting to 100 when arguments exist but lack it. Value 108
     * sends results to the callback held by RealNameManager instead of starting follow-up
     * fragments.
     */
    private int realNameType;
    /**
     * Set by every deliberate exit (close, submit, back, finishActivity) and cleared again at the
     * end of onDestroy; if it is still false when onDestroy runs, the fragment asks MobileActivity
     * to start fragment 17 with its saved state.
     */
    private boolean finished;
    /**
     * Device verification state, assigned in no-login mode or replaced by saveDeviceRealNameInfo;
     * handleAntiAddiInfo reads its identified and adult flags whenever user is null.
     */
    private RealNameState deviceState;
    /**
     * When true, the cancel and success paths copy result_code, error_code and the user or error
     * message from the arguments into an activity result intent.
     */
    private boolean fromLogin;
    private Bundle args;
    /**
     * Logged-in user from AppData, left null in no-login mode; a null user selects device
     * verification throughout (see isDeviceAuth).
     */
    private User user;
    private boolean showBackBtn;
    /**
     * Built around this fragment as its MessageCallback; carries the submit message 3 and the
     * network replies 10 and 11 that handleMsg processes.
     */
    private SafeHandler handler;

    LinearLayout rootLayout;
    ImageView closeBtn;
    ImageView nameClearBtn;
    ImageView cardClearBtn;
    EditText nameEdit;
    LGFormattedEditText cardEdit;
    TextView cardErrorText;
    TextView nameErrorText;
    TextView nextBtn;
    ProgressBar loadingBar;
    FrameLayout submitLayout;
    TextView msgText;
    ImageView backBtn;

    /**
     * Both start true so submitting stays disabled until the watchers have seen a non-empty name
     * and a card number that matches isValidIdCard.
     */
    boolean nameEmpty = true;
    boolean cardInvalid = true;

    /**
     * Arguments are attached only when non-null; with no bundle, initData reads nothing, so
     * realNameType stays 0 rather than 100 and fromLogin and showBackBtn stay false.
     */
    public static LGRealNameAuthFragment newInstance(Bundle args) {
        LGRealNameAuthFragment fragment = new LGRealNameAuthFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so the mode, type and user are ready when onViewCreated
        // decides the close button, message text and events.
        initData();
    }

    private void initData() {
        // Any exception while reading arguments or shared preferences is printed and swallowed,
        // leaving the remaining fields at their Java defaults.
        try {
            args = getArguments();
            if (args != null) {
                fromLogin = args.getBoolean("from_login");
                realNameType = args.getInt("real_name_type", 100);
                showBackBtn = args.getBoolean("show_back_btn", false);
            }
            // The inherited sharedPreferences field is filled from GameSdk only when the base
            // class has not set it already.
            if (sharedPreferences == null) {
                sharedPreferences = GameSdk.getInstance().getSharedPreferences();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only one of deviceState and user is assigned here, which fixes the device or account
        // path for the life of this fragment.
        if (AppData.getInstance().isNoUseLogin()) {
            deviceState = RealNameManager.getInstance().getDeviceRealNameState();
        } else {
            user = AppData.getInstance().getUser();
        }
        handler = new SafeHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are resolved by name through ResourceUtils at runtime, so the
        // resource names in the layout must match these strings exactly.
        View rootView = inflater.inflate(ResourceUtils.getInstance().getIdentifier("layout", "lg_real_name_authentication"), container, false);
        rootLayout = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_rl_ll"));
        closeBtn = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_rl_close"));
        nameClearBtn = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_name_del_iv"));
        cardClearBtn = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_card_del_iv"));
        nameEdit = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_rl_name_et"));
        cardEdit = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_rl_card_et"));
        cardErrorText = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_card_error_tv"));
        nameErrorText = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_name_error_tv"));
        nextBtn = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_rl_next"));
        loadingBar = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_rl_loading"));
        submitLayout = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_submit_fl"));
        msgText = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "real_name_msg_tv"));
        backBtn = rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_real_name_iv_back"));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clearing a field fires its text watcher, which updates the matching flag, clear-button
        // visibility and submit state.
        nameClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameEdit != null) {
                    nameEdit.setText("");
                }
            }
        });
        cardClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardEdit != null) {
                    cardEdit.setText("");
                }
            }
        });
        // Sets the initial disabled state; at this point both flags are still true.
        updateSubmitState();
        // Gaining focus hides any card error, which also sets cardInvalid false, so the next line
        // recomputes cardInvalid from the current text; without it a bad number could become
        // submittable just by refocusing.
        cardEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setCardError(2, null);
                    cardInvalid = !isValidIdCard(cardEdit.getRealText());
                }
            }
        });
        cardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("RealNameAuthFragment", "afterTextChanged: ");
                // Traces: 16 digits gives cardInvalid true with no message; 19 characters shows
                // the over-18 message; 18 matching characters clears the error and sets
                // cardInvalid false; 15 characters containing a letter shows the format message.
                // Below 15 characters no message is shown but cardInvalid still follows the regex.
                String card = cardEdit.getRealText();
                if (card != null) {
                    int length = card.length();
                    if (length > 0) {
                        cardInvalid = !isValidIdCard(card);
                        if (length >= 15) {
                            if (length != 15 && length != 18) {
                                if (length > 18) {
                                    setCardError(1, "身份证长度不能超过18位！");
                                }
                            } else {
                                if (!isValidIdCard(card)) {
                                    setCardError(1, "填写格式不正确");
                                } else {
                                    setCardError(2, null);
                                }
                            }
                        }
                        // The clear button appears once the card text is non-empty.
                        if (cardClearBtn != null && cardClearBtn.getVisibility() == View.GONE) {
                            cardClearBtn.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Reached only when getRealText returns null; an empty string takes the first
                    // branch and skips every step inside it.
                    setCardError(2, null);
                    if (cardClearBtn != null && cardClearBtn.getVisibility() == View.VISIBLE) {
                        cardClearBtn.setVisibility(View.GONE);
                    }
                }
                // Recomputed after every edit so the submit area follows the flags just set.
                updateSubmitState();
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text counts, with no trimming, so a name of only spaces sets
                // nameEmpty false.
                if (s != null && s.length() > 0) {
                    if (nameClearBtn != null && nameClearBtn.getVisibility() == View.GONE) {
                        nameClearBtn.setVisibility(View.VISIBLE);
                    }
                    nameEmpty = false;
                } else {
                    if (nameClearBtn != null && nameClearBtn.getVisibility() == View.VISIBLE) {
                        nameClearBtn.setVisibility(View.GONE);
                    }
                    nameEmpty = true;
                }
                updateSubmitState();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the exit as deliberate, then cancels with -1004, which getErrorMessage
                // maps to the cancellation message.
                finished = true;
                cancelRealName(-1004);
                RealNameEventReporter.reportCloseButtonClick(realNameType);
            }
        });
        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offline check comes before finished is set, so an offline click only shows a
                // toast and leaves the page as it is.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastManager.getInstance().show(ResourceUtils.getInstance().getString("lg_common_net_work_unavailable"));
                    return;
                }
                // Setting finished before posting message 3 means a destroy during the request
                // does not start fragment 17 again.
                finished = true;
                handler.sendEmptyMessage(3);
            }
        });
        if (shouldShowCloseButton()) {
            closeBtn.setVisibility(View.VISIBLE);
        } else {
            closeBtn.setVisibility(View.GONE);
        }

        showRealNameMessage();
        // The show event is sent only when logged in; guests are split by whether the type is 108,
        // and every non-guest login uses one event name.
        if (AppData.getInstance().isLoggedIn()) {
            boolean isInputBox = realNameType == 108;
            if (AppData.getInstance().isGuestLogin()) {
                RealNameEventReporter.reportRealNameShow(isInputBox ? "realname_window_login_zhudong" : "realname_window_login_beidong");
            } else {
                RealNameEventReporter.reportRealNameShow("realname_window_login_nontourist");
            }
        }
        backBtn.setVisibility(showBackBtn ? View.VISIBLE : View.GONE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the exit as deliberate before switching, so this fragment's onDestroy does
                // not start fragment 17; the select fragment receives the same arguments.
                finished = true;
                switchFragment(LgLoginRealNameSelectFragment.newInstance(getArguments()));
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onBackClicked() {
        super.onBackClicked();
    }

    /**
     * 根据实名类型显示提示文案
     */
    private void showRealNameMessage() {
        // Picks the message string by type; all values 100 to 108 are covered, and any other
        // value, such as 0 when there were no arguments, leaves the layout's own text.
        if (102 == realNameType) {
            msgText.setText(ResourceUtils.getInstance().getIdentifier("string", "lg_tt_ss_real_name_msg_visitor"));
        } else if (100 == realNameType ||
                101 == realNameType) {
            msgText.setText(ResourceUtils.getInstance().getIdentifier("string", "lg_tt_ss_real_name_after_login"));
        } else if (103 == realNameType) {
            msgText.setText(ResourceUtils.getInstance().getIdentifier("string", "lg_tt_ss_real_name_msg_create_visitor_fail"));
        } else if (104 == realNameType) {
            msgText.setText(ResourceUtils.getInstance().getIdentifier("string", "lg_tt_ss_real_name_msg_visitor_anti_addi"));
        } else if (105 == realNameType ||
                106 == realNameType ||
                107 == realNameType) {
            msgText.setText(ResourceUtils.getInstance().getIdentifier("string", "lg_tt_ss_real_name_msg_teenager_anti_add"));
        } else if (108 == realNameType) {
            msgText.setText(ResourceUtils.getInstance().getIdentifier("string", "lg_tt_ss_real_name_msg_outer"));
        }
    }

    /**
     * 是否显示关闭按钮
     */
    private boolean shouldShowCloseButton() {
        // The skip flag comes from the device or account config, depending on the login mode.
        boolean deviceSkipRealName;
        if (AppData.getInstance().isNoUseLogin()) {
            deviceSkipRealName = LocalConfigStore.getInstance().isDeviceSkipRealName();
        } else {
            deviceSkipRealName = LocalConfigStore.getInstance().isAccountSkipRealName();
        }
        if (args == null) {
            return deviceSkipRealName;
        }
        String pageFrom = args.getString("key_page_from", "");
        // Example: coming from the select page with key_real_name_show_close_btn false gives false
        // even when the skip flag is true; otherwise either that argument or the skip flag shows
        // the button, and with no arguments only the skip flag counts.
        if ("page_from_login_real_name_select".equals(pageFrom) && !args.getBoolean("key_real_name_show_close_btn")) {
            return false;
        }
        return args.getBoolean("key_real_name_show_close_btn") || deviceSkipRealName;
    }

    /**
     * 取消实名认证
     *
     * @param errorCode 错误码
     */
    private void cancelRealName(int errorCode) {
        // Returns before logging or setting any result when the fragment is detached.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("realname_status", "unnamed");  //未实名认证
        EventLogger.logEventMap("ohayoo_sdk_realname", params);

        String login = "login";
        final Intent intent = new Intent();

        // In the login flow the result intent copies result_code, defaulting to "login", along
        // with error_code and the user parcel from the arguments.
        if (fromLogin) {
            if (args != null) {
                intent.putExtra("result_code", args.getString("result_code", login));
                intent.putExtra("error_code", args.getInt("error_code", 0));
                intent.putExtra("user", (Parcelable) args.getParcelable("user"));
            }
            User nickNameModel = intent.getParcelableExtra("user");
            // When the nickname dialog is shown, setting the result and handleResult wait for its
            // onComplete, reportLoginFail runs immediately, and the early return keeps
            // handleResult from running twice.
            if (NickNameDialogHelper.shouldShowNickNameDialog(nickNameModel)) {
                String source = NickNameDialogHelper.toNickNameSource(args != null ? args.getString("result_code", login) : "");
                OperationDispatch.DispatchActions.showUpdateNickName(activity, source, new NickNameCallback() {
                    @Override
                    public void onComplete() {
                        activity.setResult(Activity.RESULT_OK, intent);
                        handleResult(errorCode, activity, intent);
                    }
                });
                reportLoginFail();
                return;
            }
            activity.setResult(Activity.RESULT_OK, intent);
        }
        handleResult(errorCode, activity, intent);
    }

    /**
     * 在反防沉迷时决定回调还是跳Fragment
     */
    private void handleResult(int errorCode, FragmentActivity activity, Intent intent) {
        // The manager is told of the failure first, with the message from getErrorMessage. Then
        // the type, login mode and config choose a branch, and it ends in finishActivity unless a
        // branch starts a fragment or shows the dialog.
        RealNameManager.getInstance().onRealNameFail(errorCode, getErrorMessage(errorCode));
        if (108 == realNameType) {
            LGRealNameAuthCallback callback = RealNameManager.getInstance().getRealNameCallback();
            if (callback != null) {
                callback.onFail(new LGException(errorCode, getErrorMessage(errorCode)));
            }
            RealNameManager.getInstance().setRealNameCallback(null);
            finishActivity(activity);
            return;
        }
        // Type 103 overwrites error_code with 50000, sets the result and starts fragment 205
        // without finishing the activity here.
        if (103 == realNameType) {
            intent.putExtra("error_code", 50000);
            activity.setResult(Activity.RESULT_OK, intent);
            MobileActivity.startFragment(this.getActivity(), 205);
            return;
        }
        // Device path: with the device real-name config on, the device anti-addiction check runs
        // with both flags false and the activity then finishes. Otherwise types 105 and 107 show
        // the till-22-point dialog, passing true only for 107, and return without finishing.
        if (user == null) {
            Logger.d("RealNameAuthFragment", "realname fragment -> handleDeviceAntiAddi()");
            if (LocalConfigStore.getInstance().isDeviceShowRealName()) {
                Logger.d("RealNameAuthFragment", "handleDeviceAntiAddi()");
                RealNameManager.getInstance().checkDeviceAntiAddiction(false, false);
            } else {
                if (105 == realNameType || 107 == realNameType) {
                    RealNameManager.getInstance().getAntiAddiction().showTill22PointDialog(this.getActivity(), 107 == realNameType, false);
                    return;
                }
            }
        } else {
            Logger.d("RealNameAuthFragment", "realname fragment -> handleAccountAntiAddi()");
            // Account path: with the config on, the account check runs and the activity finishes.
            // Otherwise types 104 to 107 each start their own fragment; 105 chooses 203 or 204
            // from the cached canPlayIn22To8 flag.
            if (LocalConfigStore.getInstance().isAccountShowRealName()) {
                RealNameManager.getInstance().checkAccountAntiAddiction();
            } else {
                if (104 == realNameType) {
                    MobileActivity.startFragment(this.getActivity(), 206);
                    return;
                } else if (105 == realNameType) {
                    AntiAddiInfo antiInfo = RealNameManager.getInstance().getAntiAddiInfo();
                    MobileActivity.startFragment(LGRealNameAuthFragment.this.getActivity(), antiInfo.canPlayIn22To8 ? 203 : 204);
                    return;
                } else if (107 == realNameType) {
                    MobileActivity.startFragment(this.getActivity(), 202);
                    return;
                } else if (106 == realNameType) {
                    MobileActivity.startFragment(this.getActivity(), 201);
                    return;
                }
            }
        }
        finishActivity(activity);
    }

    /**
     * 认证成功
     *
     * @param identified 是否是绑定了身份信息
     * @param adult      是否是成年人
     */
    private void onAuthSuccess(boolean identified, boolean adult) {
        // The manager and reporter are updated before the detached check, so they hear of the
        // success even when no activity is left to close; the adult or minor event is sent only
        // for identified users.
        RealNameManager.getInstance().onRealNameSuccess(identified, adult);
        RealNameEventReporter.reportVerifyResult(true, realNameType, 0);
        if (identified) {
            RealNameEventReporter.reportRealNameSuccess(adult ? "adult" : "minor");
        }

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        final Intent intent = new Intent();
        if (fromLogin) {
            if (args != null) {
                intent.putExtra("result_code", args.getString("result_code", "login"));
                intent.putExtra("error_code", args.getInt("error_code", 0));
                intent.putExtra("error_msg", args.getString("error_msg", "成功"));
            }
            // The held user is updated in place before being put into the intent, so the result
            // carries the new flags; in device mode there is no user extra.
            if (user != null) {
                user.is_identify_validated = identified;
                user.is_adult = adult;

                intent.putExtra("user", user);
            }
            // Same deferral as in cancelRealName: the result and finishAuth wait for the nickname
            // dialog, and the return prevents a second run.
            if (NickNameDialogHelper.shouldShowNickNameDialog(user)) {
                String source = NickNameDialogHelper.toNickNameSource(args != null ? args.getString("result_code", "login") : "");
                OperationDispatch.DispatchActions.showUpdateNickName(activity, source, new NickNameCallback() {
                    @Override
                    public void onComplete() {
                        activity.setResult(Activity.RESULT_OK, intent);
                        finishAuth(identified, adult, activity);
                    }
                });
                reportLoginFail();
                return;
            }
            activity.setResult(Activity.RESULT_OK, intent);
        }
        finishAuth(identified, adult, activity);
    }

    /**
     * Verified adults mark anti-addiction as passed before any branch, so the type-108 callback
     * path gets that update too.
     */
    private void finishAuth(boolean identified, boolean adult, FragmentActivity activity) {
        if (identified && adult) {
            RealNameManager.getInstance().onAntiAddictionPassed();
        }
        // Type 108 delivers success to the stored callback and clears it, so a later verification
        // finds none unless one is set again.
        if (108 == realNameType) {
            LGRealNameAuthCallback callback = RealNameManager.getInstance().getRealNameCallback();
            if (callback != null) {
                callback.onSuccess(identified, adult);
            }
            RealNameManager.getInstance().setRealNameCallback(null);
            finishActivity(activity);
            return;
        }
        // Only a verified adult closes straight away; every other result goes on to an
        // anti-addiction lookup while the activity stays open.
        if (identified && adult) {
            // 已认证的成年人直接关闭页面
            finishActivity(activity);
        } else {
            // 未认证或未成年，重新获取防沉迷信息
            if (user != null) {
                // Stores the new flags on the user; a guest login also records them as the device
                // state.
                user.is_identify_validated = identified;
                user.is_adult = adult;
                AppData.getInstance().updateUser(user, true);
                if (LoginConstants.LoginType.LOGIN_TYPE_GUEST.getValue().equals(user.login_type)) {
                    saveDeviceRealNameInfo(identified, adult);
                }
                Logger.d("RealNameAuthFragment", "realname fragment -> handleAccountAntiAddi()");
            }
            // The reply arrives in handleMsg as message 10 or 11 carrying an AntiAddiRequest and
            // ends in handleAntiAddiInfo.
            requestAntiAddictionInfo();
        }
    }


    /**
     * Uses the fresh server values from a successful lookup.
     */
    private void applyAntiInfo(AntiAddiRequest request) {

        handleAntiAddiInfo(request.isAntiAddictionEnabled(), request.serverTimestamp, request.remainingTime, request.canPlayIn22To8);
    }

    /**
     * After a failed lookup, the enabled flag, remaining time and night flag come from the
     * manager's cached info, but the timestamp still comes from the request.
     */
    private void applyCachedAntiInfo(AntiAddiRequest request) {
        AntiAddiInfo antiInfo = RealNameManager.getInstance().getAntiAddiInfo();
        handleAntiAddiInfo(antiInfo.isAntiAddictionEnabled(), request.serverTimestamp, antiInfo.remainingTime, antiInfo.canPlayIn22To8);
    }


    /**
     * When anti-addiction is off, the user is marked as passed and the activity closes.
     */
    private void handleAntiAddiInfo(boolean antiEnabled, long now, long remainingTime, boolean canPlayIn22To8) {
        if (!antiEnabled) {
            Logger.d("RealNameAuthFragment", "handleAntiAddiInfo() antiEnable：" + antiEnabled);
            RealNameManager.getInstance().onAntiAddictionPassed();
            finishActivity(getActivity());
            return;
        }

        // 服务器时间为秒，换算成毫秒
        long nextTime = BaseAntiAddi.remainTimeTill22Point(now * 1000);
        // When both values are non-zero, the manager's device or account check runs again and the
        // activity then finishes; the device path passes deviceState's flags.
        if (remainingTime != 0 && nextTime != 0) {
            if (user == null) {
                RealNameManager.getInstance().checkDeviceAntiAddiction(deviceState.identified, deviceState.adult);
            } else {
                RealNameManager.getInstance().checkAccountAntiAddiction();
            }

        } else {
            // Otherwise nextTime 0 starts 201 for identified users and 202 for others; a non-zero
            // nextTime with a minor starts 203 or 204 by canPlayIn22To8. An adult with
            // remainingTime 0 and nextTime 5000 falls through to finishActivity.
            if (user == null) {
                if (nextTime == 0) {
                    MobileActivity.startFragment(this.getActivity(), deviceState.identified ? 201 : 202);
                    return;
                } else if (!deviceState.adult) {
                    MobileActivity.startFragment(this.getActivity(), canPlayIn22To8 ? 203 : 204);
                    return;
                }
            } else {
                if (nextTime == 0) {
                    MobileActivity.startFragment(this.getActivity(), user.is_identify_validated ? 201 : 202);
                    return;
                } else if (!user.is_adult) {
                    MobileActivity.startFragment(this.getActivity(), canPlayIn22To8 ? 203 : 204);
                    return;
                }
            }
        }
        finishActivity(getActivity());
    }

    /**
     * 关闭当前页面
     */
    private void finishActivity(Activity activity) {
        // Finishing is skipped when the activity is null or already finishing, but finished is set
        // in every case so onDestroy will not start fragment 17.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        finished = true;
    }


    /**
     * Builds a new state with the AppLog device id, pushes it to the manager, and replaces the
     * field read later by handleAntiAddiInfo.
     */
    private void saveDeviceRealNameInfo(boolean success, boolean adult) {
        deviceState = new RealNameState();
        deviceState.did = AppLog.getDid();
        deviceState.identified = success;
        deviceState.adult = adult;
        Logger.d("RealNameAuthFragment", "updateDeviceRealNameInfo() " + deviceState.toJson().toString());
        RealNameManager.getInstance().updateDeviceRealNameState(deviceState);
    }


    /**
     * The raw field texts and both flags must all pass; nextBtn is toggled only inside the
     * submitLayout null check.
     */
    private void updateSubmitState() {
        if (TextUtils.isEmpty(nameEdit.getText().toString()) ||
                TextUtils.isEmpty(cardEdit.getText().toString()) ||
                nameEmpty || cardInvalid) {
            if (submitLayout != null) {
                submitLayout.setEnabled(false);
                nextBtn.setEnabled(false);
            }
        } else {
            if (submitLayout != null) {
                submitLayout.setEnabled(true);
                nextBtn.setEnabled(true);
            }
        }
    }

    /**
     * @param errorType 1:显示错误 2:隐藏错误
     */
    private void setCardError(int errorType, String errorMsg) {
        // Does nothing when either view is null or the type is not 1 or 2. Type 1 with an empty
        // message still sets the error background and cardInvalid but leaves the error text
        // unchanged.
        if (cardEdit != null && cardErrorText != null) {
            switch (errorType) {
                case 1:
                    if (!StringUtils.isEmpty(errorMsg)) {
                        cardErrorText.setVisibility(View.VISIBLE);
                        cardErrorText.setText(errorMsg);
                    }
                    cardEdit.setBackgroundResource(ResourceUtils.getInstance().getIdentifier("drawable", "lg_rl_input_error"));
                    cardInvalid = true;
                    break;
                case 2:
                    if (cardErrorText.getVisibility() == View.VISIBLE) {
                        cardErrorText.setVisibility(View.GONE);
                    }
                    cardEdit.setBackgroundResource(ResourceUtils.getInstance().getIdentifier("drawable", "selector_real_name_input"));
                    cardInvalid = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The value must be non-null, because toUpperCase is called on it. Upper-casing first lets a
     * lowercase x pass, so "12345678901234567x" matches, while 16 digits fail both alternatives.
     */
    public static boolean isValidIdCard(String value) {
        return value.toUpperCase().matches("(^\\d{15}$)|(^\\d{17}([0-9]|X)$)");
    }

    @Override
    public void handleMsg(final Message msg) {
        // Messages that arrive after the fragment is detached are dropped, so no views or results
        // are touched.
        if (getActivity() == null) {
            return;
        }
        switch (msg.what) {
            case 10:    //实名认证成功
                // An identity reply restores the button, stores the result as device state or on
                // the user depending on its request class, then continues in onAuthSuccess.
                if (msg.obj instanceof BaseRealNameRequest) {
                    loadingBar.setVisibility(View.GONE);
                    nextBtn.setVisibility(View.VISIBLE);
                    BaseRealNameRequest req = (BaseRealNameRequest) msg.obj;
                    if (msg.obj instanceof SignedIdentifyRequest) {
                        saveDeviceRealNameInfo(req.hasIdentifyValidated, req.isAdult);
                    } else if (msg.obj instanceof IdentifyVerifyRequest) {
                        user.is_identify_validated = req.hasIdentifyValidated;
                        user.is_adult = req.isAdult;
                        AppData.getInstance().updateUser(user, true);
                    }
                    onAuthSuccess(req.hasIdentifyValidated, req.isAdult);
                } else if (msg.obj instanceof AntiAddiRequest) {
                    applyAntiInfo((AntiAddiRequest) msg.obj);
                }
                break;
            case 11:
                // Failed identity requests go to handleSubmitFail; a failed anti-addiction lookup
                // falls back to cached info; any other failure is ignored.
                if (!(msg.obj instanceof SignedIdentifyRequest) && !(msg.obj instanceof IdentifyVerifyRequest)) {
                    if (msg.obj instanceof AntiAddiRequest) {
                        applyCachedAntiInfo((AntiAddiRequest) msg.obj);
                    }
                } else {
                    BaseRealNameRequest req = (BaseRealNameRequest) msg.obj;
                    handleSubmitFail(req.errorCode, req.errorMessage);
                }
                break;
            case 3:  //点击实名认证要验证的按钮
                // Shows the spinner and hides the keyboard before sending, so the button cannot be
                // pressed again until a reply restores it.
                loadingBar.setVisibility(View.VISIBLE);
                nextBtn.setVisibility(View.GONE);
                hideSoftInput(getActivity());
                String name = nameEdit.getText().toString();
                String cardId = cardEdit.getRealText();
                // A null user means device verification, which sends only the name and card
                // number.
                if (isDeviceAuth()) {   //设备实名认证
                    authDeviceRealName(cardId, name);
                } else {    //账号实名认证
                    authAccountRealName(cardId, name);
                }
                Map<String, String> params = new HashMap<>();
                params.put("realname_click", "realname_submit");
                EventLogger.logEventMap("ohayoo_sdk_realname", params);
                break;
        }
    }

    /**
     * 是否按设备进行实名认证
     */
    private boolean isDeviceAuth() {
        return user == null;
    }

    private void handleSubmitFail(int errorCode, String errorMsg) {
        // Reports the failure, restores the button and shows the error text. Later assignments
        // override earlier ones: with the network down and code 40002, the network tip is set
        // first and then replaced by the server message.
        RealNameEventReporter.reportVerifyResult(false, realNameType, errorCode);
        RealNameEventReporter.reportRealNameFail("" + errorCode);
        loadingBar.setVisibility(View.GONE);
        cardErrorText.setVisibility(View.VISIBLE);
        nextBtn.setVisibility(View.VISIBLE);

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            cardErrorText.setText(ResourceUtils.getInstance().getString("game_sdk_network_error_tips"));
        } else {
            if (errorCode == -18) {
                cardErrorText.setText(ResourceUtils.getInstance().getString("lg_common_net_work_unavailable"));
                ToastManager.getInstance().showStringRes("lg_common_net_work_unavailable");
            }
        }
        // Code 40001 runs the full cancel path with that code, which getErrorMessage describes as
        // the account already being verified.
        if (errorCode == 40001) {
            cancelRealName(errorCode);
        } else if (errorCode == 40002 || errorCode == 40003 || errorCode == 41000 || errorCode == 6) {
            cardErrorText.setText(errorMsg);
        }
        Log.d("RealNameAuthFragment", "submit fail: error_code =" + errorCode + "--errorMsg = " + errorMsg);
    }

    /**
     * Called only when user is non-null; the user's open_id and token identify the account to the
     * server.
     */
    private void authAccountRealName(String cardId, String name) {
        Logger.d("RealNameAuthFragment", "accountRealNameAuth()");
        IdentifyVerifyRequest req = new IdentifyVerifyRequest();
        req.openId = user.open_id;
        req.token = user.token;
        req.identifyCode = cardId;
        req.identifyName = name;
        new RealNameNetwork(getContext()).requestIdentifyVerify(handler, req);
    }

    private void authDeviceRealName(String cardId, String name) {
        Logger.d("RealNameAuthFragment", "deviceRealNameAuth()");
        SignedIdentifyRequest req = new SignedIdentifyRequest();
        req.identifyCode = cardId;
        req.identifyName = name;
        new RealNameNetwork(getContext()).requestSignedIdentify(handler, req);
    }

    /**
     * Reads the user from AppData again instead of the field; the lookup is of type ACCOUNT only
     * when that user exists and is marked logged in, and DEVICE otherwise.
     */
    protected void requestAntiAddictionInfo() {
        Logger.d("RealNameAuthFragment", "getAntiAddictionInfo()");
        AntiAddiRequest req = new AntiAddiRequest();
        User user = AppData.getInstance().getUser();
        if (user != null && user.mIsLogin) {
            req.token = user.token;
            req.openId = user.open_id;
            req.type = AntiAddiRequest.RealNameType.ACCOUNT;
        } else {
            req.type = AntiAddiRequest.RealNameType.DEVICE;
        }
        new RealNameNetwork(getActivity()).requestGameTime(handler, req);
    }

    @Override
    protected void onThemeUpdated() {

    }

    @Override
    protected ViewGroup getKeyboardContainer() {
        // Gives the base class the root layout for its keyboard handling.
        return rootLayout;
    }

    @Override
    protected void onCaptchaSubmit(String captcha, int requestCode) {

    }

    @Override
    public boolean shouldInterceptBack() {
        // Always true; what the base class does with it is decided there.
        return true;
    }

    /**
     * The token comes from the current activity's decor view, not from the passed context; nothing
     * happens if the input service is missing.
     */
    public void hideSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getActivity().getWindow()
                    .getDecorView().getWindowToken(), 0);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A destroy that no deliberate exit marked starts fragment 17 with the same user, login
        // flag, arguments, close-button choice and type; exceptions from that start are ignored.
        if (!finished && getActivity() != null) {
            try {
                MobileActivity.startFragmentWithArgs(getActivity().getApplication(), 17, user, fromLogin, args, shouldShowCloseButton(), realNameType);
            } catch (Exception e) {

            }
        }
        // Reset so the next instance lifecycle starts with no exit recorded.
        finished = false;
    }

    public static boolean isRealNameErrorCode(int errorCode) {
        // True only for 103 to 107; 100 to 102 and 108 give false.
        return 105 == errorCode ||
                106 == errorCode ||
                107 == errorCode ||
                104 == errorCode ||
                103 == errorCode;
    }


    /**
     * Known codes map to fixed messages, and anything else, for example 41000, gets the generic
     * server-error text; handleResult passes the result both to the manager and to the type-108
     * callback.
     */
    public static String getErrorMessage(int errorCode) {
        String errorMessage;
        switch (errorCode) {
            case 4:
                errorMessage = "参数错误";
                break;
            case 10002:
                errorMessage = "自动登录token不合法";
                break;
            case 40000:
                errorMessage = "不能对游客帐号进行实名";
                break;
            case 40001:
                errorMessage = "该帐号已经完成实名认证";
                break;
            case -1004:
                errorMessage = "取消实名认证";
                break;
            case 40003:
                errorMessage = "实名认证失败";
                break;
            case 40002:
                errorMessage = "身份证号不合法";
                break;
            default:
                errorMessage = "服务器出错,请稍后重试";
                break;
        }
        return errorMessage;
    }
}
