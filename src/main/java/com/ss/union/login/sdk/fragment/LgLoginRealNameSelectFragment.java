/*
 * Shows a dialog that offers either real-name verification or a login, and picks its texts from
 * the real_name_type argument. onCreate reads that argument into realNameType and isOuterInvoke.
 * onViewCreated uses both to fill the shared common-dialog layout and then reports that the choice
 * was shown. onClick then pushes either the verification fragment or a bind or switch login
 * fragment.
 */
package com.ss.union.login.sdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.gamecommon.util.FragmentUtils;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.login.sdk.login.onekey.impl.OneKeyBindFragment;
import com.ss.union.login.sdk.login.onekey.impl.OneKeySwitchFragment;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.realname.report.RealNameEventReporter;

public class LgLoginRealNameSelectFragment extends AbsMobileFragment implements View.OnClickListener, MessageHandler.MessageCallback {


    private ImageView backIcon;
    private ImageView closeIcon;
    private TextView titleView;
    private TextView contentView;
    private Button authButton;
    private Button loginButton;
    private boolean isOuterInvoke;
    private int realNameType;


    /**
     * Arguments are attached only when a bundle is given. With null the fragment has none, so
     * onCreate leaves realNameType at 0 and isOuterInvoke false.
     */
    public static LgLoginRealNameSelectFragment newInstance(Bundle bundle) {
        LgLoginRealNameSelectFragment fragment = new LgLoginRealNameSelectFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is absent, and 0 falls to the default branch of the
            // switch in onViewCreated.
            realNameType = getArguments().getInt("real_name_type");
            // type 108 is the outer invoke
            isOuterInvoke = realNameType == 108;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getInstance().getResourceId("layout", "lg_fragment_sdk_common_dialog"), container, false);

        backIcon = view.findViewById(ResourceUtils.getInstance().getResourceId("id", "lg_sdk_common_dialog_iv_back"));
        closeIcon = view.findViewById(ResourceUtils.getInstance().getResourceId("id", "lg_sdk_common_dialog_iv_close"));
        titleView = view.findViewById(ResourceUtils.getInstance().getResourceId("id", "lg_sdk_common_dialog_tv_title"));
        contentView = view.findViewById(ResourceUtils.getInstance().getResourceId("id", "lg_sdk_common_dialog_tv_content"));
        authButton = view.findViewById(ResourceUtils.getInstance().getResourceId("id", "lg_sdk_common_weakness_btn"));
        loginButton = view.findViewById(ResourceUtils.getInstance().getResourceId("id", "lg_sdk_common_enhance_btn"));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView.setText(ResourceUtils.getInstance().getString("lg_real_name_title"));
        loginButton.setText(ResourceUtils.getInstance().getString("lg_login_and_real_name_dialog_to_login"));
        // The back icon is hidden in both modes, while the close icon is shown only for the outer
        // invoke. closePage, which finishes the host activity, is reached only through that close
        // icon.
        backIcon.setVisibility(View.GONE);
        if (isOuterInvoke) {
            closeIcon.setVisibility(View.VISIBLE);
            contentView.setText(ResourceUtils.getInstance().getString("lg_login_and_real_name_dialog_description_outer_invoke"));
            authButton.setText(ResourceUtils.getInstance().getString("lg_login_and_real_name_dialog_continue_auth"));
        } else {
            closeIcon.setVisibility(View.GONE);
            // For other callers the description depends on realNameType: 103 and 104 each get
            // their own text, and any other value, including 0 from missing arguments, gets the
            // inner-invoke text. The auth button text is the same in all three cases.
            switch (realNameType) {
                case 103:
                    contentView.setText(ResourceUtils.getInstance().getString("lg_login_and_real_name_dialog_description_guest_create_fail"));
                    break;
                case 104:
                    contentView.setText(ResourceUtils.getInstance().getString("lg_login_and_real_name_dialog_description_guest_time_limit"));
                    break;
                default:
                    contentView.setText(ResourceUtils.getInstance().getString("lg_login_and_real_name_dialog_description_inner_invoke"));
                    break;
            }
            authButton.setText(ResourceUtils.getInstance().getString("lg_login_and_real_name_dialog_to_auth"));
        }
        backIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        authButton.setOnClickListener(this);
        // The report runs on every onViewCreated, so recreating the view reports the choice screen
        // again.
        reportChoseShow();
    }

    @Override
    public void onClick(View v) {
        if (v == closeIcon) {
            closePage();
            return;
        }
        if (v == authButton) {
            // This fragment's own arguments bundle is changed and handed to the auth fragment, so
            // these keys also stay in this fragment's arguments. The auth page gets a back button,
            // and its close button is turned off only when this is not an outer invoke.
            Bundle bundle = getArguments();
            bundle.putBoolean("show_back_btn", true);
            bundle.putString("key_page_from", "page_from_login_real_name_select");
            if (!isOuterInvoke) {
                bundle.putBoolean("key_real_name_show_close_btn", false);
            }
            addFragment(LGRealNameAuthFragment.newInstance(bundle));
            RealNameEventReporter.reportRealNameShow(isOuterInvoke ? "realname_window_zhudong" : "realname_window_beidong");
            return;
        }
        if (v == loginButton) {
            // The login branch builds a fresh bundle (flow_type 11) in which the target page's
            // close button follows isOuterInvoke. With no open id in AppData it opens the switch
            // fragment flagged with key_from_visitor_limit; otherwise it opens the bind fragment.
            if (getActivity() != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("flow_type", 11);
                bundle.putBoolean("key_from_login_or_real_name", true);
                bundle.putBoolean("key_is_show_close_btn", isOuterInvoke);
                if (TextUtils.isEmpty(AppData.getInstance().getOpenId())) {
                    bundle.putBoolean("key_from_visitor_limit", true);
                    addFragment(FragmentUtils.withArguments(OneKeySwitchFragment.createSwitchFragment(), bundle));
                } else {
                    addFragment(FragmentUtils.withArguments(OneKeyBindFragment.createBindFragment(), bundle));
                }
                RealNameEventReporter.reportRealNameShow(isOuterInvoke ? "realname_login_zhudong" : "realname_login_beidong");
            }

        }
    }


    private void closePage() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void reportChoseShow() {
        RealNameEventReporter.reportRealNameShow(isOuterInvoke ? "realname_chose_zhudong" : "realname_chose_beidong");
    }

    @Override
    public boolean isBackPressEnabled() {
        return true;
    }

}
