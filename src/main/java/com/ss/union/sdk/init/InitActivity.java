/*
 * Hosts three start-up flows in one activity: an in-app browser, the privacy policy and a
 * permission request, picked by the "flow_type" extra (20, 21 or 22). The static entry points
 * build a launch from the top activity, the given context or the application context, in that
 * order, and put in the extras each flow needs. onCreate and onNewIntent both pass through
 * dispatchFlow, which builds the matching fragment and shows it through replaceFragment. A
 * permission request may skip the activity entirely and report the current grant state at once.
 */
package com.ss.union.sdk.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.ss.union.gamecommon.app.AppInit;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.StatusBarUtils;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.login.sdk.support.ActivityFinisher;
import com.ss.union.login.sdk.support.FragmentBuilder;
import com.ss.union.sdk.base.AppContext;
import com.ss.union.sdk.common.permission.checker.PermissionChecker;
import com.ss.union.sdk.init.fragment.InitBrowserFragment;
import com.ss.union.sdk.init.fragment.PermissionFragment;
import com.ss.union.sdk.init.fragment.PrivacyPolicyFragment;

import java.util.ArrayList;
import java.util.List;

public class InitActivity extends FragmentActivity {

    /**
     * The privacy-policy flow needs no extras.
     */
    public static void startPrivacyPolicy(Context context) {
        createLaunchBuilder(context).setTargetActivity(InitActivity.class).putExtra("flow_type", 21).start();
    }

    public static void requestPermission(Context context,boolean skipTimeSpace, String[] targetPermissions) {
        // When PermissionFragment decides a request should be shown, the activity starts with a
        // transparent background and passes the permissions and skip flag as extras for that
        // fragment.
        if (PermissionFragment.shouldShowRequest(AppInit.getInstance().getTopActivity(), targetPermissions, skipTimeSpace)) {
            createLaunchBuilder(context).setTargetActivity(InitActivity.class).putExtra("flow_type", 22).putExtra("key_skip_time_space", skipTimeSpace).putExtra("key_target_permission", targetPermissions).putExtra("bg_transparent", true).start();
        } else {
            // Otherwise results are reported straight away from the current state: for example
            // CAMERA and STORAGE with only CAMERA granted give granted [CAMERA] and denied
            // [STORAGE]; a null or empty array still dispatches two empty lists.
            List<String> grantedPermissions = new ArrayList<>();
            List<String> deniedPermissions = new ArrayList<>();
            if (targetPermissions != null && targetPermissions.length > 0) {
                for (String permission : targetPermissions) {
                    if (PermissionChecker.INSTANCE.isGranted(context, permission)) {
                        grantedPermissions.add(permission);
                    } else {
                        deniedPermissions.add(permission);
                    }
                }
            }
            PermissionFragment.dispatchResult(grantedPermissions, deniedPermissions);
        }
    }

    public static void startBrowser(Context context, String url) {
        createLaunchBuilder(context).setTargetActivity(InitActivity.class).putExtra("flow_type", 20).putExtra("extra_url", url).start();
    }

    /**
     * The top activity is tried first, then the given context, then the application context, so a
     * launcher is always returned.
     */
    private static ActivityFinisher.ActivityStarter createLaunchBuilder(Context context) {
        Activity topActivity = AppInit.getInstance().getTopActivity();
        if (topActivity != null) {
            return ActivityFinisher.ActivityStarter.ofActivity(topActivity);
        }
        if (context != null) {
            return ActivityFinisher.ActivityStarter.ofContext(context);
        }
        return ActivityFinisher.ActivityStarter.ofContext(AppContext.getInstance());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarUtils.setTransparent(this);
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getInstance().getLayoutId("lg_init_activity"));
        // An intent without a flow type finishes the activity at once, since there is nothing to
        // show.
        int flowType = getIntent().getIntExtra("flow_type", -1);
        if (flowType == -1) {
            finish();
        } else {
            dispatchFlow(getIntent(), flowType);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing flow type here reaches the default branch, so the activity stays on its
        // current fragment.
        dispatchFlow(intent, intent.getIntExtra("flow_type", -1));
    }

    // 20: browser, 21: privacy policy, 22: permission request
    private void dispatchFlow(Intent intent, int flowType) {
        switch (flowType) {
            case 20:
                // The whole extras bundle, URL included, becomes the fragment's arguments.
                showFragment(FragmentBuilder.forFragment(InitBrowserFragment.class).putArguments(intent.getExtras()).build());
                break;
            case 21:
                showFragment(FragmentBuilder.forFragment(PrivacyPolicyFragment.class).build());
                break;
            case 22:
                showFragment(FragmentBuilder.forFragment(PermissionFragment.class).putArguments(intent.getExtras()).build());
                break;
            default:
                break;
        }
    }

    public void showFragment(Fragment fragment) {
        replaceFragment(fragment, false);
    }

    /**
     * Three cases: with no fragments yet, the first one replaces the container without a
     * back-stack entry, so back will finish the activity; with canBack set and a back stack
     * present, the top entry is popped and the given fragment is not shown; otherwise it replaces
     * the container and is pushed so back returns to the previous one. showFragment passes false,
     * so a flow arriving through onNewIntent is stacked.
     */
    public void replaceFragment(Fragment fragment, boolean canBack) {
        if (getSupportFragmentManager().getFragments() == null || getSupportFragmentManager().getFragments().isEmpty()) {
            createFragmentTransaction()
                    .replace(
                            ResourceUtils.getInstance().getId("id", "fragment_container"),
                            fragment,
                            fragment.getClass().getSimpleName()
                    ).commitAllowingStateLoss();
        } else if (canBack && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            popFragment();
        } else {
            createFragmentTransaction()
                    .replace(
                            ResourceUtils.getInstance().getId("id", "fragment_container"),
                            fragment,
                            fragment.getClass().getSimpleName()
                    )
                    .addToBackStack(null).commitAllowingStateLoss();
        }
    }

    private FragmentTransaction createFragmentTransaction() {
        // The four animations are enter, exit, pop enter and pop exit, looked up by name as anim
        // resources.
        return getSupportFragmentManager().beginTransaction().setCustomAnimations(
                ResourceUtils.getInstance().getId("anim", "slide_in_right"),
                ResourceUtils.getInstance().getId("anim", "slide_out_left"),
                ResourceUtils.getInstance().getId("anim", "slide_in_left"),
                ResourceUtils.getInstance().getId("anim", "slide_out_right")
        );
    }

    public void popFragment() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        // MessageHandler gets the first chance; if it takes the back press, nothing else happens.
        if (!MessageHandler.handleBackPressed(this)) {
            // With an empty back stack the activity is closed through ActivityFinisher; otherwise
            // the default handling pops the top fragment.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                ActivityFinisher.finish(this, true, true);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so the closing activity slides out to the right, with no
        // enter animation for the one beneath.
        overridePendingTransition(0, ResourceUtils.getInstance().getId("anim", "slide_out_right"));
    }
}
