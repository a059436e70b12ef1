/*
 * Inflates the policy layout, fills its text with the app name from the SDK config, and wires four
 * buttons. Two of them open the agreement and policy pages in a browser; agree and refuse each
 * report an event and finish the host activity. Only agree records consent and then calls
 * requestPermissions, so the permission step follows consent. When needShow is false,
 * onActivityCreated closes the screen at once and goes straight to requestPermissions without
 * saving anything.
 */
package com.ss.union.sdk.init.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.union.game.sdk.GameSdkInitializer;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.sdk.init.InitActivity;
import com.ss.union.sdk.init.analytics.EventReporter;

/**
 * Flow 21: the privacy policy with links to the user agreement and the policy. Agree saves the
 * choice and goes on to the permission step; refuse closes the screen and init stops there.
 */
public class PrivacyPolicyFragment extends Fragment {
    /**
     * False while another app's request is on top: the policy is not shown then, nothing is
     * saved, and init goes on.
     */
    public static boolean needShow = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ResourceUtils res = ResourceUtils.getInstance();
        View view = inflater.inflate(res.getLayoutId("lg_privacy_policy"), container, false);
        TextView content = (TextView) view.findViewById(res.getId("id", "lg_privacy_content"));
        // The content string is a format pattern whose placeholder takes the app name.
        content.setText(String.format(res.getString("lg_privacy_policy_content"),
                GameSdkInitializer.getInstance().getConfig().getAd_appName()));
        view.findViewById(res.getId("id", "lg_privacy_user_agreement")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitActivity.startBrowser(getActivity(), LoginUrls.getDealUrl());
            }
        });
        view.findViewById(res.getId("id", "lg_privacy_policy_link")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitActivity.startBrowser(getActivity(), LoginUrls.getClauseText());
            }
        });
        view.findViewById(res.getId("id", "lg_privacy_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("agree");
                // Order: save consent, close this screen, then start the permission step.
                GameSdkInitializer.getInstance().markPrivacyAgreed();
                getActivity().finish();
                GameSdkInitializer.getInstance().requestPermissions();
            }
        });
        view.findViewById(res.getId("id", "lg_privacy_refuse")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("refuse");
                // Refuse only closes the screen; nothing is saved and requestPermissions isn't
                // called.
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the view has been built, but the screen closes before any
        // show event is reported.
        if (!needShow) {
            getActivity().finish();
            GameSdkInitializer.getInstance().requestPermissions();
            return;
        }
        report("show");
    }

    /**
     * Skips reporting when no reporter instance is available.
     */
    private static void report(String typeValue) {
        EventReporter reporter = EventReporter.getInstance();
        if (reporter != null) {
            reporter.reportEvent("Light_GAME", "privacy_policy", typeValue);
        }
    }
}
