/*
 * Static starters put flow_type and other extras in an intent and start this activity. onCreate
 * maps flow_type to one page, and pages move through switchFragment, replaceFragment and
 * addFragment in a single container. The back key goes first to the top page, then to the back
 * stack, and closes the activity only when the page allows it.
 */
package com.ss.union.login.sdk.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.login.sdk.fragment.AbsMobileFragment;
import com.ss.union.login.sdk.fragment.AnnouncementFragment;
import com.ss.union.login.sdk.fragment.AntiAddiFragment;
import com.ss.union.login.sdk.fragment.LGRealNameAuthFragment;
import com.ss.union.login.sdk.fragment.LgLoginRealNameSelectFragment;
import com.ss.union.login.sdk.fragment.LoginSelectFragment;
import com.ss.union.login.sdk.fragment.SwitchUserWarningFragment;
import com.ss.union.login.sdk.login.onekey.impl.OneKeyBindFragment;
import com.ss.union.login.sdk.login.onekey.impl.OneKeyLoginFragment;
import com.ss.union.login.sdk.login.onekey.impl.OneKeySwitchFragment;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.support.FragmentBuilder;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.init.InitActivity;

import java.util.List;

/**
 * Hosts the SDK's account pages. The page comes from the intent's flow_type (1: login); the
 * other extras become the page's arguments.
 */
public class MobileActivity extends FragmentActivity {

    public static void startFragment(Context context, int type) {
        startMobileActivity(context, type);
    }

    public static void showAntiAddiction(Application application, int type) {
        startMobileActivity(application, type);
    }

    public static void startFragmentWithArgs(Application application, int flowType, User user, boolean fromLogin,
                                             Bundle args, boolean showCloseButton, int realNameType) {
        startMobileActivity(application, flowType, user, fromLogin, args, showCloseButton, realNameType);
    }

    public static void startMobileActivity(Context context, int flowType) {
        Intent intent = new Intent(context, MobileActivity.class);
        intent.putExtra("flow_type", flowType);
        // The same value also goes in as type, so pages built from the extras see it under both
        // keys.
        intent.putExtra("type", flowType);
        start(context, intent);
    }

    public static void startMobileActivity(Context context, int flowType, User user, boolean fromLogin, Bundle args,
                                           boolean showCloseButton, int realNameType) {
        Intent intent = new Intent(context, MobileActivity.class);
        // Extras from args go in first, so the fixed keys put after them win when names clash.
        if (args != null) {
            intent.putExtras(args);
        }
        intent.putExtra("flow_type", flowType);
        intent.putExtra("user", user);
        intent.putExtra("from_login", fromLogin);
        intent.putExtra("key_real_name_show_close_btn", showCloseButton);
        intent.putExtra("real_name_type", realNameType);
        start(context, intent);
    }

    /**
     * Opens a web page in the SDK's browser.
     */
    public static void start(Activity activity, String url, String title, boolean fromBuoy) {
        InitActivity.startBrowser(activity, url);
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context, such as the Application, needs a new
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getInstance().getLayoutId("lg_mobile_activity"));
        // After recreation the fragment manager restores the shown page, so building one again
        // would put a second page over it.
        if (savedInstanceState != null) {
            return;
        }
        // A missing flow_type reads as -1, which has no page, so the activity closes at once.
        Fragment fragment = createFragment(getIntent().getIntExtra("flow_type", -1));
        if (fragment == null) {
            finish();
        } else {
            switchFragment(fragment);
        }
    }

    // 1: login (one-key first when the game gave carrier keys), 2: switch account, 3: bind the guest, 4: announcements ("announces")
    private Fragment createFragment(int flowType) {
        switch (flowType) {
            case 1:
                // A non-null one-key config picks the one-key page, which gets no arguments;
                // otherwise the chooser gets all of the intent's extras.
                if (GameSdk.getInstance().getConfig().getOnekeyLoginConfig() != null) {
                    return OneKeyLoginFragment.createLoginFragment();
                }
                return FragmentBuilder.forFragment(LoginSelectFragment.class).putArguments(getIntent().getExtras()).build();
            case 2:
                // A guest account gets SwitchUserWarningFragment instead of the one-key switch
                // page.
                return AppData.getInstance().isGuestLogin() ? new SwitchUserWarningFragment()
                        : OneKeySwitchFragment.createSwitchFragment();
            case 3:
                return OneKeyBindFragment.createBindFragment();
            case 4:
                // A missing announces extra passes a null list on.
                return AnnouncementFragment.newInstance(getIntent().<AnnounceInfo>getParcelableArrayListExtra("announces"), 0);
            case 17: // real-name (real_name_type 100-108)
                // Without real_name_type the default 100 is used; it is not 103, 104 or 108, so
                // LGRealNameAuthFragment opens.
                return shouldShowRealNameSelect(getIntent().getIntExtra("real_name_type", 100))
                        ? LgLoginRealNameSelectFragment.newInstance(getIntent().getExtras())
                        : LGRealNameAuthFragment.newInstance(getIntent().getExtras());
            case 201: case 202: case 203: case 204: case 205: case 206: // anti-addiction dialog
                return FragmentBuilder.forFragment(AntiAddiFragment.class).putArguments(getIntent().getExtras()).build();
            default:
                return null;
        }
    }

    /** Guests and the game's own call may log in instead: they get the login-or-verify chooser. */
    public static boolean shouldShowRealNameSelect(int realNameType) {
        // Type 104 with isNoUseLogin false gives true; type 104 with it true, or type 100, gives
        // false.
        return (realNameType == 103 || realNameType == 104 || realNameType == 108)
                && !AppData.getInstance().isNoUseLogin();
    }

    /**
     * Replaces the page without a back-stack entry, so back cannot return to it.
     * commitAllowingStateLoss avoids the exception after state is saved, but such a change can be
     * lost on recreation.
     */
    public void switchFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(getContainerId(), fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Records the change, so back pops to the page that was replaced.
     */
    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(getContainerId(), fragment, fragment.getClass().getSimpleName())
                .addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * The earlier page stays in the container under the new one, and back removes the added page.
     */
    public void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(getContainerId(), fragment, fragment.getClass().getSimpleName())
                .addToBackStack(null).commitAllowingStateLoss();
    }

    private int getContainerId() {
        // The container id is looked up by name, just as the layout is in onCreate.
        return ResourceUtils.getInstance().getResourceId("id", "lg_mobile_container");
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        // The last fragment in the manager's list is taken as the top page; with no fragments, top
        // is null.
        Fragment top = fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
        if (top instanceof AbsMobileFragment && ((AbsMobileFragment) top).onBackPressed()) {
            return;
        }
        // Back first pops a stacked page. With nothing stacked, the activity closes only when the
        // top page is an AbsMobileFragment that allows it; otherwise the key does nothing.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else if (top instanceof AbsMobileFragment && ((AbsMobileFragment) top).isBackPressEnabled()) {
            super.onBackPressed();
        }
    }
}
